package com.telvanex.exceptions;

/**
 * Checked exception of the SDK, carrying the status code that caused it.
 */
public class VOException extends Exception {
	private static final long serialVersionUID = 1L;

	private final VOStatusCode status;

	public VOException(VOStatusCode status) {
		this(status, String.valueOf(status));
	}

	public VOException(VOStatusCode status, String message) {
		super(message);
		this.status = status;
	}

	public VOStatusCode getStatus() {
		return status;
	}
}
