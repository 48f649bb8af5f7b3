/*
 * Wraps a native challenge handle and reads its payload, server URL and SOAP action through
 * JniDrmManager calls keyed by that handle. Each getter turns a null native result into a
 * general-failure VOException and a non-SUCCESS status into DrmHelperUtils.throwVOException, then
 * returns the entry's value. Feeding a server response back yields a follow-up challenge around a
 * new handle, or null when the native side returns the null handle. The handle is handed to
 * DisposeChallenge when the object is finalized.
 */
package com.telvanex.drm.impl;

import android.util.Base64;

import com.telvanex.drm.VOCommonDrmAgent;
import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOStatusCode;

import java.util.Map;

final class PersonalizationChallenge implements VOCommonDrmAgent.VODrmChallenge
{
	/**
	 * Handle value 0 means no challenge: the constructor rejects it and processServerResponse
	 * treats it as the end of the exchange.
	 */
	static public int	NULL_HANDLE	= 0;
	
	/**
	 * Refusing the null handle here means every instance holds a handle that the native getters
	 * receive.
	 */
	protected PersonalizationChallenge(int handle) throws VOException
	{
		if (handle == NULL_HANDLE)
		{
			throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE, "failed to generate personalization challenge.");
		}
		
		this.handle = handle;
	}

	@Override
	protected final void finalize()
	{
		try
		{
			// Releases the native challenge; any throwable, including one from super.finalize, is
			// swallowed so finalization never propagates an error.
			JniDrmManager.DisposeChallenge(this.handle);
			super.finalize();
		}
		catch (Throwable e)
		{
		}
	}

	@Override
	public final byte[] getChallengeBytes() throws VOException
	{
		String base64Data = getChallengeString();
		// A null or empty string yields an empty array without calling the decoder; otherwise the
		// base64 text is decoded into the raw challenge bytes.
		return base64Data != null && base64Data.length() != 0 ? Base64.decode(base64Data, Base64.DEFAULT) : new byte[0];
	}

	@Override
	public final String getChallengeString() throws VOException
	{
		Map.Entry<VOStatusCode, String> result = JniDrmManager.GetChallengeString(this.handle);
		
		if (result == null)
		{
			throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
		}
		else
		{
			VOStatusCode status = result.getKey();
			
			if (status != VOStatusCode.SUCCESS)
			{
				DrmHelperUtils.throwVOException(status);
			}
			
			return result.getValue();
		}
	}

	@Override
	public final String getServerUrl() throws VOException
	{
		Map.Entry<VOStatusCode, String> result = JniDrmManager.GetChallengeServerUrl(this.handle);
		
		if (result == null)
		{
			throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
		}
		else
		{
			VOStatusCode status = result.getKey();
			
			if (status != VOStatusCode.SUCCESS)
			{
				DrmHelperUtils.throwVOException(status);
			}
			
			return result.getValue();
		}
	}
	
	@Override
	public final String getSoapAction() throws VOException
	{
		Map.Entry<VOStatusCode, String> result = JniDrmManager.GetChallengeSoapAction(this.handle);
		
		if (result == null)
		{
			throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
		}
		else
		{
			VOStatusCode status = result.getKey();
			
			if (status != VOStatusCode.SUCCESS)
			{
				DrmHelperUtils.throwVOException(status);
			}
			
			return result.getValue();
		}
	}

	@Override
	public final VOCommonDrmAgent.VODrmChallenge processServerResponse(final String serverResponse) throws VOException
	{
		Map.Entry<VOStatusCode, Integer> result = JniDrmManager.ProcessServerResponse(this.handle, serverResponse);
		
		if (result == null)
		{
			throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
		}
		else
		{
			VOStatusCode status = result.getKey();
			
			if (status != VOStatusCode.SUCCESS)
			{
				DrmHelperUtils.throwVOException(status);
			}
			
			int newHandle = result.getValue();
			
			// A null handle from the native side means there is no further challenge, and the
			// caller sees that as null.
			if (newHandle == NULL_HANDLE)
			{
				return null;
			}
			else
			{
				return new PersonalizationChallenge(newHandle);
			}
		}
	}

	@Override
	public final VOCommonDrmAgent.VODrmChallenge processServerResponse(final byte[] serverResponse) throws VOException
	{
		// Encodes the raw bytes as single-line base64 (NO_WRAP) so the string overload does the
		// work; for example, three bytes become four characters with no trailing newline.
		return processServerResponse(Base64.encodeToString(serverResponse, Base64.NO_WRAP));
	}

	/**
	 * Native handle fixed at construction and passed to every JniDrmManager call on this object.
	 */
	private int	handle;
}
