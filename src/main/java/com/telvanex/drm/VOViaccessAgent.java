/*
 * Extends the common agent with maturity rating thresholds, read and set as ints, each call able
 * to throw VOException.
 */
package com.telvanex.drm;

import com.telvanex.exceptions.VOException;

/**
 * VoDRM agent, with maturity rating thresholds.
 */
public interface VOViaccessAgent extends VOCommonDrmAgent {

	int getContentMaturityRatingThreshold() throws VOException;

	int getMaturityRatingMaxAuthorizedThreshold() throws VOException;

	int getMaturityRatingThreshold() throws VOException;

	void setMaturityRatingThreshold(int threshold) throws VOException;
}
