package com.telvanex.exceptions;

import java.util.Arrays;

/**
 * Thrown with ERROR_SECURITY_MISSING_PERMISSION when the application lacks permissions the SDK
 * needs; getPermissions() names them.
 */
public class VOMissingPermissionException extends VOException {
	private static final long serialVersionUID = 1L;

	private final String[] permissions;

	public VOMissingPermissionException(String... permissions) {
		super(VOStatusCode.ERROR_SECURITY_MISSING_PERMISSION, "Missing permissions: " + Arrays.toString(permissions));
		this.permissions = permissions;
	}

	public String[] getPermissions() {
		return permissions;
	}
}
