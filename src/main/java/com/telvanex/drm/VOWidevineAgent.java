package com.telvanex.drm;

/**
 * Widevine agent: licenses are acquired through the platform's MediaDrm.
 */
public interface VOWidevineAgent extends VOCommonDrmAgent {

	public enum EDrmLicenseAcquisitionType {
		PERSISTENT,
		TEMPORARY
	}

	void setLicenseAcquisitionType(EDrmLicenseAcquisitionType type);
}
