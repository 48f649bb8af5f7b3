/*
 * Adds three PlayReady personalization settings to the common DRM agent operations;
 * implementations may store or ignore them.
 */
package com.telvanex.drm;

import com.telvanex.exceptions.VOException;

/**
 * PlayReady agent.
 */
public interface VOPlayreadyAgent extends VOCommonDrmAgent {

	void setPersonalizationAppVersion(String appVersion) throws VOException;

	void setPersonalizationCustomData(String customData);

	void setPersonalizationCustomerIdentifier(String customerIdentifier);
}
