package com.telvanex.drm.impl;

/**
 * Filled in by the native library when a license server answers a rights acquisition with a
 * SOAP fault; left empty otherwise.
 */
public final class JniDrmUserMessage {

	private String soapMessage = null;
	private String customData = null;
	private String redirectUrl = null;

	public boolean isSet() {
		return soapMessage != null || customData != null || redirectUrl != null;
	}

	public String getSoapMessage() {
		return soapMessage;
	}

	public String getCustomData() {
		return customData;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}
}
