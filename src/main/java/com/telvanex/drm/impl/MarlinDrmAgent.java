package com.telvanex.drm.impl;

import com.telvanex.drm.VOMarlinAgent;

/**
 * Marlin agent. No Marlin decryptor is part of this SDK's Java side or its player interface, so
 * the decryptor cannot be switched.
 */
public final class MarlinDrmAgent implements VOMarlinAgent {

	@Override
	public void setDecryptor(boolean enabled, boolean contentAccess) {
		throw new UnsupportedOperationException("Marlin decryptor not supported");
	}
}
