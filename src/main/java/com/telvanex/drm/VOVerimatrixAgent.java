package com.telvanex.drm;

import com.telvanex.exceptions.VOException;

/**
 * Verimatrix client: boot address and company name, then the client is created.
 */
public interface VOVerimatrixAgent {

	void createClient() throws VOException;

	void releaseClient();

	void setBootAddress(String bootAddress);

	void setCompanyName(String companyName);
}
