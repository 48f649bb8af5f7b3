package com.telvanex.drm.impl;

/**
 * HTTP method of a request built by the native DRM library.
 */
enum JniEDxHttpMethod {
	DX_HTTP_METHOD_GET,
	DX_HTTP_METHOD_POST
}
