package com.telvanex.drm.impl;

/**
 * An HTTP request built by the native DRM library and sent by JniCDxJavaHttpAgent.sendRequest.
 * Header names and values are parallel arrays.
 */
final class JniCDxHttpRequest {

	private final String httpUrl;
	private final JniEDxHttpMethod httpMethod;
	private final String[] headerNames;
	private final String[] headerValues;
	private final byte[] httpBody;

	JniCDxHttpRequest(String httpUrl, JniEDxHttpMethod httpMethod, String[] headerNames, String[] headerValues, byte[] httpBody) {
		this.httpUrl = httpUrl;
		this.httpMethod = httpMethod;
		this.headerNames = headerNames;
		this.headerValues = headerValues;
		this.httpBody = httpBody;
	}

	public String getHttpUrl() {
		return httpUrl;
	}

	public JniEDxHttpMethod getHttpMethod() {
		return httpMethod;
	}

	public int getNumOfHttpHeaders() {
		return headerNames == null ? 0 : headerNames.length;
	}

	public void GetHttpHeader(int index, StringBuffer name, StringBuffer value) {
		name.append(headerNames[index]);
		value.append(headerValues[index]);
	}

	public long getHttpBodySize() {
		return httpBody == null ? 0 : httpBody.length;
	}

	/**
	 * Copies the body into the buffer, which must hold getHttpBodySize() bytes.
	 */
	public boolean readHttpBody(byte[] buffer) {
		if (httpBody == null || buffer == null || buffer.length < httpBody.length) {
			return false;
		}
		System.arraycopy(httpBody, 0, buffer, 0, httpBody.length);
		return true;
	}
}
