package com.telvanex.drm.impl;

import java.util.List;

/**
 * Helpers for the header data the native DRM library hands to Java.
 */
interface JniIDxDataReader {

	/**
	 * Joins the values of one header into a single request property value, separated by ", ".
	 */
	static String concatenateHeaders(List<?> values) {
		if (values == null) {
			return null;
		}
		StringBuilder header = new StringBuilder();
		for (Object value : values) {
			if (value != null) {
				if (header.length() > 0) {
					header.append(", ");
				}
				header.append(value);
			}
		}
		return header.toString();
	}
}
