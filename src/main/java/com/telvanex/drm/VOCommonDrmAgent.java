package com.telvanex.drm;

import com.telvanex.exceptions.VOException;

import java.util.Date;

/**
 * Operations common to the DRM agents that personalize the device and manage rights.
 */
public interface VOCommonDrmAgent {

	/**
	 * One rights object of the content, as the DRM library reports it.
	 */
	public interface VODrmRightsInfo {

		public enum EDrmRightsInfo {
			VALID,
			EXPIRED,
			NOT_YET_VALID
		}

		long getCountLeft();

		Date getEndTime();

		long getInitialCount();

		long getIntervalPeriodInSeconds();

		Date getStartTime();

		EDrmRightsInfo getStatus();

		boolean hasCountConstraint();

		boolean hasIntervalConstraint();

		boolean hasTimeConstraint();
	}

	/**
	 * A challenge to send to a DRM server, and the processing of its answer.
	 */
	public interface VODrmChallenge {

		byte[] getChallengeBytes() throws VOException;

		String getChallengeString() throws VOException;

		String getServerUrl() throws VOException;

		String getSoapAction() throws VOException;

		VODrmChallenge processServerResponse(String serverResponse) throws VOException;

		VODrmChallenge processServerResponse(byte[] serverResponse) throws VOException;
	}

	void acquireRights() throws VOException;

	void deletePersonalization() throws VOException;

	void deleteRights() throws VOException;

	void deleteStore() throws VOException;

	VODrmChallenge generatePersonalizationChallenge() throws VOException;

	VODrmRightsInfo[] getRightsInfo() throws VOException;

	boolean isDrmContent() throws VOException;

	boolean isDrmContent(String contentPath) throws VOException;

	void performPersonalization() throws VOException;

	void setContentIdentifier(String contentIdentifier) throws VOException;

	void setLicenseAcquisitionCookies(String[] cookies);

	void setLicenseAcquisitionCustomData(String customData);

	void setLicenseAcquisitionURL(String url);

	void setLicenseAcquisitionURLParameters(String parameters);

	void setPersonalizationURL(String url) throws VOException;

	void useVOSecurityGateway(boolean enable) throws VOException;

	boolean verifyPersonalization() throws VOException;

	boolean verifyRights() throws VOException;
}
