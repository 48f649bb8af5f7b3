/*
 * Declares the native entry points of the DRM library as static methods with package access, so
 * only classes of com.telvanex.drm.impl can call them. Content calls work through the int handle
 * that an OpenDrmContent call returns, and challenge calls through the int handle of a Generate
 * call. DisposeContentHandler and DisposeChallenge take those same handles.
 */
package com.telvanex.drm.impl;

import com.telvanex.drm.VOCommonDrmAgent;
import com.telvanex.drm.impl.DrmAgent.EDrmFrameworkConfigurationKey;
import com.telvanex.drm.impl.DrmAgent.EDrmType;
import com.telvanex.exceptions.VOStatusCode;
import com.telvanex.voplayer.VOPlayer;

import java.util.Map.Entry;

/**
 * Java face of the native DRM agent library. Calls that return a value with a status return an
 * Entry of the status and the value; content and challenge handles are ints.
 */
public final class JniDrmManager {

	/**
	 * Private so that no instance is made; every member is static.
	 */
	private JniDrmManager() {
	}

	static native void Init();

	static native String GetOPID();

	static native VOStatusCode isOsTampered();

	/**
	 * The caller chooses the kind of identifier, and the String half of the Entry carries it.
	 */
	static native Entry<VOStatusCode, String> GetDeviceUniqueID(VOPlayer.EUniqueIdentifierType idKind);

	static native Entry<VOStatusCode, String> GetDrmVersion();

	/**
	 * There are two setters for the same key enum, one per value type, and the caller picks the
	 * one that matches the key.
	 */
	static native VOStatusCode SetConfigurationWithInteger(EDrmFrameworkConfigurationKey key, int value);

	static native VOStatusCode SetConfigurationWithString(EDrmFrameworkConfigurationKey key, String value);

	/**
	 * Content is opened either from a file path or from the DRM header bytes; the Integer half of
	 * the Entry is the handle for the ByHandler calls.
	 */
	static native Entry<VOStatusCode, Integer> OpenDrmContentByPath(EDrmType drmType, String contentPath);

	static native Entry<VOStatusCode, Integer> OpenDrmContentByData(EDrmType drmType, byte[] drmHeader);

	static native void DisposeContentHandler(int handle);

	/**
	 * Checks protection without opening a handle, by path here or by header bytes below.
	 */
	static native VOStatusCode CheckDrmProtection(EDrmType drmType, String contentPath);

	static native VOStatusCode CheckDrmProtectionByData(EDrmType drmType, byte[] drmHeader);

	static native VOStatusCode VerifyRightsByHandler(int handle);

	static native VOStatusCode DeleteRightsByHandler(int handle);

	/**
	 * userMessage is passed in empty and is filled by the library on a SOAP fault, so the caller
	 * checks isSet() after the call. Cookies arrive here as a single String.
	 */
	static native VOStatusCode AcquireRightsByHandler(int handle, String customData, String url, String urlParameters,
			String cookies, JniDrmUserMessage userMessage);

	static native VOStatusCode PrepareRightsObjectIterationByHandler(int handle);

	static native Entry<VOStatusCode, Integer> GetRightsObjectCountByHandler(int handle);

	/**
	 * Unlike the other ByHandler calls, this one takes the DRM type as well as the handle, and it
	 * returns one rights object per index.
	 */
	static native Entry<VOStatusCode, VOCommonDrmAgent.VODrmRightsInfo> GetRightsObjectAtIndexByHandler(EDrmType drmType,
			int handle, int index);

	static native void TerminateRightsObjectIterationByHandler(int handle);

	static native VOStatusCode DeletePersonalization(EDrmType drmType);

	static native VOStatusCode DeleteDrmAssets(EDrmType drmType);

	/**
	 * appVersion, publicData and privateCustomData match the agents' personalization settings.
	 * PerformPersonalization also takes the server URL, while GeneratePersonalizationChallenge
	 * takes none.
	 */
	static native VOStatusCode PerformPersonalization(EDrmType drmType, String appVersion, String serverUrl,
			String publicData, String privateCustomData, String config);

	static native VOStatusCode VerifyPersonalization(EDrmType drmType);

	static native Entry<VOStatusCode, Integer> GeneratePersonalizationChallenge(EDrmType drmType, String appVersion,
			String publicData, String privateCustomData, String config);

	static native Entry<VOStatusCode, Integer> GenerateLicenseChallengeFromContent(EDrmType drmType, String contentPath,
			String drmContentServer);

	static native Entry<VOStatusCode, Integer> GenerateLicenseChallengeFromDrmHeader(EDrmType drmType, String drmHeader);

	static native Entry<VOStatusCode, Integer> GenerateTrustedTimeChallenge(EDrmType drmType);

	/**
	 * These three calls read, by the handle of a Generate call, the challenge to send, the server
	 * URL and the SOAP action.
	 */
	static native Entry<VOStatusCode, String> GetChallengeString(int challengeHandle);

	static native Entry<VOStatusCode, String> GetChallengeServerUrl(int challengeHandle);

	static native Entry<VOStatusCode, String> GetChallengeSoapAction(int challengeHandle);

	/**
	 * Hands the server's answer to a challenge back to the library, by the same challenge handle.
	 */
	static native Entry<VOStatusCode, Integer> ProcessServerResponse(int challengeHandle, String serverResponse);

	static native void DisposeChallenge(int challengeHandle);

	/**
	 * Only the content threshold needs a handle; the device thresholds below are read and set per
	 * DRM type.
	 */
	static native Entry<VOStatusCode, Integer> GetContentMaturityRatingThresholdByHandler(int handle);

	static native Entry<VOStatusCode, Integer> GetMaturityRatingMaxAuthorizedThreshold(EDrmType drmType);

	static native Entry<VOStatusCode, Integer> GetMaturityRatingThreshold(EDrmType drmType);

	static native VOStatusCode SetMaturityRatingThreshold(EDrmType drmType, int threshold);

	static native void SetEventKey(String action, String extras);

	static native void NetworkConnectionChanged(boolean connected);
}
