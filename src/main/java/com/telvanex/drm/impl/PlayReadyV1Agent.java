/*
 * Stores four license settings given through the agent interface, one field each, for the getters
 * to hand to other code. Every other operation either does nothing or throws.
 */
package com.telvanex.drm.impl;

import com.telvanex.drm.VOPlayreadyAgent;
import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOStatusCode;

/**
 * PlayReady agent of DRM agent version 1. It only holds the license settings that the player and
 * the downloader hand to the native engine when they prepare; the personalization URL is the
 * folder of the license files. The agent operations belong to version 2 and are not supported.
 */
public final class PlayReadyV1Agent implements VOPlayreadyAgent {

	/**
	 * Each field stays null until its setter is called, and a setter given null clears it again.
	 */
	private String licensePath = null;
	private String acquisitionUrl = null;
	private String acquisitionUrlParameters = null;
	private String acquisitionCustomData = null;

	/**
	 * The getters return the values exactly as stored, with no check of their format.
	 */
	public String getAcquisitionUrl() {
		return acquisitionUrl;
	}

	public String getAcquisitionUrlParameters() {
		return acquisitionUrlParameters;
	}

	public String getAcquisitionCustomData() {
		return acquisitionCustomData;
	}

	public String getLicensePath() {
		return licensePath;
	}

	/**
	 * Declares VOException only because the interface does; storing the path cannot fail.
	 */
	@Override
	public synchronized void setPersonalizationURL(String url) throws VOException {
		licensePath = url;
	}

	@Override
	public synchronized void setLicenseAcquisitionURL(String url) {
		acquisitionUrl = url;
	}

	@Override
	public synchronized void setLicenseAcquisitionURLParameters(String parameters) {
		acquisitionUrlParameters = parameters;
	}

	@Override
	public synchronized void setLicenseAcquisitionCustomData(String customData) {
		acquisitionCustomData = customData;
	}

	/**
	 * Version 1 sends no cookies and personalizes from the license folder alone, so the
	 * following settings are not used.
	 */
	@Override
	public void setLicenseAcquisitionCookies(String[] cookies) {
	}

	@Override
	public void setPersonalizationAppVersion(String appVersion) throws VOException {
	}

	@Override
	public void setPersonalizationCustomData(String customData) {
	}

	@Override
	public void setPersonalizationCustomerIdentifier(String customerIdentifier) {
	}

	/**
	 * Every agent operation throws VOException with status ERROR_OPERATION_NOT_SUPPORTED, so a
	 * caller detects this agent through getStatus() rather than through a false or empty result.
	 */
	@Override
	public void acquireRights() throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	@Override
	public void deletePersonalization() throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	@Override
	public void deleteRights() throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	@Override
	public void deleteStore() throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	@Override
	public VODrmChallenge generatePersonalizationChallenge() throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	@Override
	public VODrmRightsInfo[] getRightsInfo() throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	/**
	 * Throws rather than answering false, so neither isDrmContent overload can be used to probe
	 * content with this agent.
	 */
	@Override
	public boolean isDrmContent() throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	@Override
	public boolean isDrmContent(String contentPath) throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	@Override
	public void performPersonalization() throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	/**
	 * Unlike the license setters above, setting a content identifier counts as an agent operation
	 * here and is refused.
	 */
	@Override
	public void setContentIdentifier(String contentIdentifier) throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	/**
	 * Refused even when enable is false, so the gateway cannot be switched off through this agent
	 * either.
	 */
	@Override
	public void useVOSecurityGateway(boolean enable) throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	@Override
	public boolean verifyPersonalization() throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	@Override
	public boolean verifyRights() throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}
}
