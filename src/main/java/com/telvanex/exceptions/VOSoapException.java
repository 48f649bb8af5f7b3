package com.telvanex.exceptions;

/**
 * A license acquisition failure for which the server answered with a SOAP fault.
 */
public class VOSoapException extends VOException {
	private static final long serialVersionUID = 1L;

	public VOSoapException(VOStatusCode status, String soapMessage, String customData, String redirectUrl) {
		super(status, status + ": " + soapMessage + " (custom data: " + customData + ", redirect URL: " + redirectUrl + ")");
	}
}
