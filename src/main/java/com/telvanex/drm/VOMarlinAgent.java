package com.telvanex.drm;

/**
 * Marlin agent.
 */
public interface VOMarlinAgent {

	/**
	 * @throws UnsupportedOperationException when this build has no Marlin decryptor.
	 */
	void setDecryptor(boolean enabled, boolean contentAccess);
}
