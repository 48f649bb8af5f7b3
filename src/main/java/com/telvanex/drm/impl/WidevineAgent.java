/*
 * Manages the Widevine side of a player: building the VOWidevineDrmManager that does the key work,
 * acquiring rights ahead of playback through a helper player, and wiping stored offline licenses.
 * License type, track type, listener, content identifier and the gateway flag are stored on the
 * agent and only take effect in the next createDrmManager call. acquireRights starts a helper
 * VOPlayer, copies this agent's license settings onto the helper's agent, then waits until the
 * helper's callbacks, cancel or releaseDrmManager clear licenseAcquisitionPending. The methods
 * that use drmManager read it into a local first, so a release between the null check and the call
 * does not dereference null.
 */
package com.telvanex.drm.impl;

import android.content.Context;
import android.media.MediaCrypto;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.UnsupportedSchemeException;

import com.telvanex.common.VOUtils;
import com.telvanex.drm.VOWidevineAgent;
import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOStatusCode;
import com.telvanex.voplayer.VOPlayer;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class WidevineAgent extends DrmAgent implements VOWidevineAgent, VOPlayer.OnErrorListener, VOPlayer.OnInfoListener, VOPlayer.OnPreparedListener {
	private String tag = WidevineAgent.class.getSimpleName();

	/**
	 * Same scheme UUID as ProvisioningThread's WIDEVINE_UUID; deleteStore opens its MediaDrm
	 * instances with it.
	 */
	public static final UUID DRM_UUID = new UUID(/* msb */0xEDEF8BA979D64ACEL, /* lsb */0XA3C827DCD51D21EDL);
	
	public enum TrackType {
		AUDIO, VIDEO, UNKNOWN
	}
	
	/**
	 * Passed to each manager built by createDrmManager; UNKNOWN until setTrackType is called.
	 */
	private TrackType trackType = TrackType.UNKNOWN;

	private VOWidevineDrmManager.OnDrmManagerListener drmManagerListener = null;
	private VOWidevineDrmManager drmManager = null;

	private boolean licenseAcquisitionPending = false;
	/**
	 * Set on the helper player's agent by acquireRights and reported by isPreparedForRights.
	 */
	private boolean rightsAcquisition = false;
	private boolean errorOccurred = false;
	// set when the player got prepared before the license acquisition finished
	private boolean preparedBeforeAcquisition = false;
	/**
	 * PERSISTENT by default, and read only when createDrmManager builds a manager.
	 */
	private EDrmLicenseAcquisitionType licenseAcquisitionType = EDrmLicenseAcquisitionType.PERSISTENT;

	public WidevineAgent(Context context, VOPlayer voPlayer) {
		super(context, EDrmType.DRM_TYPE_WIDEVINE, voPlayer);
	}

	public VOWidevineDrmManager createDrmManager(Context context) {
		// Each call snapshots the current URL, cookies, header, track type, listener, gateway flag
		// and identifiers into a new manager and stores it in drmManager.
		drmManager = new VOWidevineDrmManager(context, licenseAcquisitionType, getLicenseAcquisitionURL(), this.getLicenseAcquisitionCookies(), getDrmHeader(), trackType, drmManagerListener, securityGatewayEnabled, opId, contentIdentifier);

		return drmManager;
	}

	public void setDrmManagerListener(VOWidevineDrmManager.OnDrmManagerListener listener) {
		this.drmManagerListener = listener;
	}
	
	public void setTrackType(TrackType type) {
		this.trackType = type;
	}

	/**
	 * Blocks until the helper player reports an error, the info extra
	 * MEDIA_INFO_DRM_RIGHTS_ACQUISITION_END, or completed preparation. The player is then released.
	 */
	@Override
	public synchronized void acquireRights() throws VOException {
		VOPlayer helperPlayer = new VOPlayer(context);

		helperPlayer.setOnInfoListener(this);
		helperPlayer.setOnErrorListener(this);
		helperPlayer.setOnPreparedListener(this);

		try {
			helperPlayer.setDataSource(this.player.getStreamUri());
		} catch (IOException ioE) {
			ioE.printStackTrace();
			// A failed data source becomes a file-access or bad-argument status before any license
			// work starts.
			DrmHelperUtils.throwVOException(VOStatusCode.ERROR_FILE_ACCESS);
		} catch (IllegalArgumentException iaE) {
			iaE.printStackTrace();
			DrmHelperUtils.throwVOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
		}

		// The helper player's own agent receives this agent's URL, parameters, cookies, content
		// identifier and gateway flag. It is marked for rights acquisition.
		WidevineAgent widevineAgent = (WidevineAgent) helperPlayer.getAgentWidevine();
		widevineAgent.setLicenseAcquisitionURL(getLicenseAcquisitionURL());
		widevineAgent.setLicenseAcquisitionURLParameters(getLicenseAcquisitionURLParameters());
		widevineAgent.setLicenseAcquisitionCookies(getLicenseAcquisitionCookies());
		
		widevineAgent.rightsAcquisition = true;
		widevineAgent.contentIdentifier = contentIdentifier;
		widevineAgent.securityGatewayEnabled = securityGatewayEnabled;
		
		// The three flags are reset before prepareAsync so only the callbacks of this helper
		// decide the outcome.
		licenseAcquisitionPending = true;
		errorOccurred = false;
		preparedBeforeAcquisition = false;

		helperPlayer.prepareAsync();

		// Polls every 50 ms. The listener callbacks, cancel and releaseDrmManager clear the flag.
		while (licenseAcquisitionPending) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Released only once waiting ends, whichever of the callbacks, cancel or releaseDrmManager
		// ended it.
		helperPlayer.release();
		
		// Completed preparation means no acquisition end was seen, reported as content not
		// recognized; this check comes before errorOccurred, so it wins when both are set.
		if (preparedBeforeAcquisition) {
			DrmHelperUtils.throwVOException(VOStatusCode.ERROR_DRM_CONTENT_NOT_RECOGNIZED);
		}
		
		if (errorOccurred) {
			DrmHelperUtils.throwVOException(VOStatusCode.ERROR_GENERAL_FAILURE);
		}
	}

	public MediaCrypto getMediaCrypto() {
		VOWidevineDrmManager drmManager = this.drmManager;
		if (drmManager != null) {
			return drmManager.getMediaCrypto();
		}
		return null;
	}

	public boolean isPreparedForRights() {
		return rightsAcquisition;
	}

	@Override
	public synchronized void deleteStore() throws VOException {
		// Below API 18 there is no MediaDrm, so the store cannot be wiped.
		if (VOUtils.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			DrmHelperUtils.throwVOException(VOStatusCode.ERROR_NOT_SUPPORTED);
		}

		// The stored JSON maps each key to a hex key set id; a null or empty object leaves the
		// file untouched.
		JSONObject json = VOWidevineDrmManager.loadOfflineKeys(context);

		if (json != null) {
			if (json.length() > 0) {
				boolean success = true;

				Iterator<String> iterator = json.keys();

				// Stops at the first NotProvisionedException; other failures for one entry are
				// printed and the loop moves on.
				while (iterator.hasNext() && success) {
					String key = iterator.next();

					MediaDrm drm = null;

					try {
						// A fresh MediaDrm is opened for each entry, and for an entry with a key
						// set id it is released after its keys go.
						drm = new MediaDrm(DRM_UUID);
					} catch (final UnsupportedSchemeException e) {
						DrmHelperUtils.throwVOException(VOStatusCode.ERROR_NOT_SUPPORTED);
						drm = null;
					}

					byte[] keySetId = null;

					try {
						String value = json.getString(key);

						if (value != null && value.length() > 0) {
							keySetId = VOWidevineDrmManager.hexToBytes(value);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (keySetId != null && keySetId.length > 0) {
						byte[] sessionId = null;

						try {
							sessionId = drm.openSession();
							// Keys are restored into a session first so that removeKeys can clear
							// them by session id.
							drm.restoreKeys(sessionId, keySetId);
							drm.removeKeys(sessionId);
						} catch (final NotProvisionedException e) {
							e.printStackTrace();
							success = false;
						} catch (final Exception e) {
							e.printStackTrace();
						}

						if (sessionId != null) {
							drm.closeSession(sessionId);
						}

						drm.release();
					}
				}

				// The file is deleted even when the loop stopped early; a failed delete becomes
				// ERROR_FILE_ACCESS.
				File filesDir = context.getFilesDir();

				if (filesDir != null) {
					File wvOfflineFile = new File(filesDir.getAbsolutePath(), "wvOffline.json");

					if (!wvOfflineFile.delete()) {
						DrmHelperUtils.throwVOException(VOStatusCode.ERROR_FILE_ACCESS);
					}
				}
			}
		}
	}

	public void startDrmSession() {
		VOWidevineDrmManager drmManager = this.drmManager;
		if (drmManager != null) {
			drmManager.startSession();
		}
	}

	public void releaseDrmManager() {
		// Clearing the flag first ends any acquireRights wait before the manager is released.
		licenseAcquisitionPending = false;

		VOWidevineDrmManager drmManager = this.drmManager;
		if (drmManager != null) {
			drmManager.releaseResources();
			// Cleared so that getMediaCrypto and startDrmSession do nothing until createDrmManager
			// runs again.
			this.drmManager = null;
		}
	}

	public void cancel() {
		licenseAcquisitionPending = false;

		VOWidevineDrmManager drmManager = this.drmManager;
		if (drmManager != null) {
			drmManager.cancel();
		}
	}

	@Override
	public boolean onError(VOPlayer mp, int what, int extra) {
		licenseAcquisitionPending = false;
		errorOccurred = true;
		return false;
	}

	@Override
	public boolean onInfo(VOPlayer mp, int what, int extra) {
		// Only the extra is compared, whatever the what code is.
		if(VOPlayer.MEDIA_INFO_DRM_RIGHTS_ACQUISITION_END == extra) {
			licenseAcquisitionPending = false;
		}
		return false;
	}

	@Override
	public void onPrepared(VOPlayer mp) {
		// Ends the wait and records that preparation came first, which acquireRights turns into
		// ERROR_DRM_CONTENT_NOT_RECOGNIZED.
		licenseAcquisitionPending = false;
		preparedBeforeAcquisition = true;
	}	

	/**
	 * Stored as the content identifier that createDrmManager passes to the manager.
	 */
	@Override
	public synchronized void setContentIdentifier(String contentIdentifier) throws VOException {
		this.contentIdentifier = contentIdentifier;
	}

	@Override
	public void setLicenseAcquisitionType(EDrmLicenseAcquisitionType type) {
		this.licenseAcquisitionType = type;
	}
	
	/**
	 * Kept as securityGatewayEnabled and passed to the next manager built by createDrmManager.
	 */
	@Override
	public synchronized void useVOSecurityGateway(boolean enable) throws VOException {
		this.securityGatewayEnabled = enable;
	}
}
