/*
 * Reads and sets maturity-rating thresholds through JniDrmManager for an agent of type
 * DRM_TYPE_VODRM. The constructor initializes the agent at once and only prints a failed
 * initialization; the three methods keyed by DRM type call ensureInitialized first. The content
 * threshold is read per rights handle instead, which is opened on demand. Each read maps a null
 * native result to a general-failure VOException and a non-SUCCESS status to
 * DrmHelperUtils.throwVOException, while the setter throws a VOException carrying the status
 * directly.
 */
package com.telvanex.drm.impl;

import android.content.Context;

import com.telvanex.drm.VOViaccessAgent;
import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOStatusCode;
import com.telvanex.voplayer.VOPlayer;

import java.util.Map;

public final class ViaccessAgent extends DrmAgent implements VOViaccessAgent {
	public ViaccessAgent(final Context context, final VOPlayer voPlayer) {
		super(context, EDrmType.DRM_TYPE_VODRM, voPlayer);
		
		try {
			initialize(context);
		} catch (VOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final int getContentMaturityRatingThreshold() throws VOException {
		// -1 means no rights handle is open yet, so one is opened before the native query uses it.
		if (this.rightsHandle == -1) {
			openRightsHandle();
		}
		Map.Entry<VOStatusCode, Integer> result = JniDrmManager.GetContentMaturityRatingThresholdByHandler(this.rightsHandle);

		if (result == null) {
			throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
		} else {
			VOStatusCode status = result.getKey();

			if (status != VOStatusCode.SUCCESS) {
				DrmHelperUtils.throwVOException(status);
			}

			return result.getValue();
		}
	}

	@Override
	public final int getMaturityRatingMaxAuthorizedThreshold() throws VOException {
		ensureInitialized();

		// Unlike the content threshold, this value is keyed by DRM type, not by a rights handle.
		Map.Entry<VOStatusCode, Integer> result = JniDrmManager.GetMaturityRatingMaxAuthorizedThreshold(this.drmType);

		if (result == null) {
			throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
		} else {
			VOStatusCode status = result.getKey();

			if (status != VOStatusCode.SUCCESS) {
				DrmHelperUtils.throwVOException(status);
			}

			return result.getValue();
		}
	}

	@Override
	public final int getMaturityRatingThreshold() throws VOException {
		ensureInitialized();

		Map.Entry<VOStatusCode, Integer> result = JniDrmManager.GetMaturityRatingThreshold(this.drmType);
		if (result == null) {
			throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
		} else {
			VOStatusCode status = result.getKey();

			if (status != VOStatusCode.SUCCESS) {
				DrmHelperUtils.throwVOException(status);
			}

			return result.getValue();
		}
	}

	@Override
	public final void setMaturityRatingThreshold(int threshold) throws VOException {
		ensureInitialized();

		// Only a status comes back; any non-SUCCESS value becomes the exception's code.
		VOStatusCode status = JniDrmManager.SetMaturityRatingThreshold(this.drmType, threshold);

		if (status != VOStatusCode.SUCCESS) {
			throw new VOException(status);
		}
	}
}
