/*
 * Wraps a native DRM engine, reached through JniDrmManager, behind per-agent settings that the
 * setters store and that later native calls pass on. Native results come back as status/value
 * entries, and DrmHelperUtils.throwVOException receives each status that is not accepted. Before
 * native work, ensureNativeReady runs once per process to wait for provisioning and initialize,
 * then polls the tamper status. It is reached directly or through the open methods that create
 * content handles. Content handles are opened from DRM header bytes or a content path: overloads
 * with an argument open, use and dispose their own handle, while no-argument variants share
 * rightsHandle. Static state sits under the class lock, and most instance methods are
 * synchronized.
 */
package com.telvanex.drm.impl;

import android.content.Context;
import android.net.Uri;

import com.telvanex.common.VOUtils;
import com.telvanex.drm.VOCommonDrmAgent;
import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOSoapException;
import com.telvanex.exceptions.VOStatusCode;
import com.telvanex.voplayer.VOPlayer;

import java.util.Locale;
import java.util.Map.Entry;

public class DrmAgent implements VOCommonDrmAgent {


	/**
	 * toString gives the label rather than the constant name, so DRM_TYPE_PLAYREADY prints as
	 * "PLAYREADY".
	 */
	public static enum EDrmType {
		DRM_TYPE_UNKNOWN("UNKNOWN"),
		DRM_TYPE_PLAYREADY("PLAYREADY"),
		DRM_TYPE_WIDEVINE("WIDEVINE"),
		DRM_TYPE_VODRM("VODRM"),
		DRM_TYPE_VERIMATRIX("VERIMATRIX"),
		DRM_TYPE_MARLIN("MARLIN");
		
		
		private String label;
		
		private EDrmType(String label)
		{
			this.label = label;
		}
		
		@Override
		public final String toString() {
			 return label;
		}
	}
	

	
	
	/**
	 * Each constant carries a TRC_LEVEL number, and getValue is what configureFramework hands to
	 * native configuration, from 0 for FATAL to 60 for VERBOSE.
	 */
	public static enum EDrmLogVerbosity
	{
		DRM_LOG_VERBOSITY_FATAL  (TRC_LEVEL_FATAL),
		DRM_LOG_VERBOSITY_ERROR  (TRC_LEVEL_ERROR),
		DRM_LOG_VERBOSITY_WARNING(TRC_LEVEL_WARNING),
		DRM_LOG_VERBOSITY_INFO  (TRC_LEVEL_INFO),
		DRM_LOG_VERBOSITY_DEBUG (TRC_LEVEL_DEBUG),
		DRM_LOG_VERBOSITY_VERBOSE(TRC_LEVEL_VERBOSE);
		
		
		private int value = 0;
		private EDrmLogVerbosity(int value)
		{
			this.value = value;
		}
		
		public final int getValue() {
			 return value;
		}
	}
	
	/**
	 * Keys for framework configuration.
	 */	
	
	
	
	public static enum EDrmFrameworkConfigurationKey
	{
		/**
		 * Network timeout for http requests in seconds. 
		 * Integer type, clamped to [5, 300] sec.
		 */
		DRM_KEY_NETWORK_TIMEOUT,

		/**
		 * VoDRM Head-end URL. 
		 * String type.
		 */
		DRM_KEY_VODRM_HEAD_END_URL,

		/**
		 * Log verbosity. EDrmLogVerbosity type.
		 */
		DRM_KEY_LOG_VERBOSITY_DRM,

		/**
		 * Household ID. String type.
		 */
		DRM_KEY_HOUSE_HOLD

	}
	

	
	/// DRM trace levels.
	private static final int TRC_LEVEL_FATAL = 0;
	/**
	 * Levels rise with verbosity, and these numbers reach native code only through
	 * EDrmLogVerbosity.getValue.
	 */
	private static final int TRC_LEVEL_ERROR = 10;
	private static final int TRC_LEVEL_WARNING = 30;
	private static final int TRC_LEVEL_INFO = 40;
	private static final int TRC_LEVEL_DEBUG = 50;
	private static final int TRC_LEVEL_VERBOSE = 60;
	
	
	/**
	 * Passed to ensureNativeReady on each instance operation; initialize rejects a null context
	 * with ERROR_BAD_ARGUMENTS.
	 */
	protected Context context = null;
	
	/**
	 * Supplies the stream URI when no DRM header is set, in openRightsHandle and isDrmContent().
	 */
	protected VOPlayer player = null;
	
	/**
	 * Sent with native calls that take a DRM type, such as opening content, personalization and
	 * challenge generation.
	 */
	protected EDrmType drmType = EDrmType.DRM_TYPE_UNKNOWN;

	// PERSONALIZATION
	private String personalizationServerUrl = null;// Personalization URL.
	private String personalizationAppVersion = null;// Application version.
	private String personalizationPublicData = null;// Public data.
	/**
	 * These values go unchanged to GeneratePersonalizationChallenge and PerformPersonalization;
	 * the server URL is sent only by PerformPersonalization, which may rewrite it.
	 */
	private String personalizationPrivateCustomData = null;
	protected String personalizationConfig = null;
	
	
	/**
	 * Read by acquireRightsByHandle on every acquisition; the cookie array is first joined by
	 * generateCookiesHeader.
	 */
	private String licenseAcquisitionCustomData = null;
	private String licenseAcquisitionURL = null;
	private String licenseAcquisitionURLParameters = null;
	private String[] licenseAcquisitionCookies = null;
	
	
	
	
	
	/**
	 * When non-null, takes precedence over the player's stream URI in openRightsHandle and
	 * isDrmContent().
	 */
	private byte [] drmHeader = null;
	
	/**
	 * -1 means no handle is open; openRightsHandle sets it, releaseRightsHandle resets it, and the
	 * no-argument rights methods reuse it while it is open.
	 */
	protected int rightsHandle = -1;
	protected boolean securityGatewayEnabled = false;
	protected String contentIdentifier = null;
	
	
	
	
	
	
	
	
	

	// ---- tamper init stuff ----//
	
	
	static private ProvisioningThread provisioningThread = null;
	/**
	 * Set only after initialize finishes every step, so a failed attempt leaves it false and the
	 * next caller retries.
	 */
	static private boolean initialized = false;
	/**
	 * Set once a tamper poll returns a status other than ERROR_NOT_INITIALIZED, or after an
	 * interrupt, so later callers skip the poll.
	 */
	static private boolean tamperQueryAnswered = false;
	/**
	 * Read from native code right after JniDrmManager.Init in initialize.
	 */
	protected static String opId = null;
	
	/**
	 * Above SDK 17 the provisioning thread is started when the class loads, so provisioning can
	 * progress before initialize() waits on it. On SDK 17 and below provisioningThread stays null, and
	 * initialize() only dereferences it when SDK_INT is above 17.
	 */
	static 
	{
		if (VOUtils.SDK_INT > 17)
		{
			provisioningThread = ProvisioningThread.getInstance();
			if (provisioningThread != null)  
			{
				provisioningThread.start();
			}
		}
		
	}


	
	
	/**
	 * Returns a native content handle that the caller owns and must pass to disposeHandle. The
	 * path is mapped through getLocalPath first, and the assignment rebinds the parameter. A null
	 * path gives ERROR_BAD_ARGUMENTS, and a null native result gives ERROR_GENERAL_FAILURE.
	 */
	private synchronized int openContentByPath(String contentPath) throws VOException{
		ensureNativeReady(context);
		if (null != contentPath)
		{
			contentPath = DrmHelperUtils.getLocalPath(this, contentPath);
			Entry<VOStatusCode, Integer> retContentHandle = JniDrmManager.OpenDrmContentByPath(drmType, contentPath);
	
			if (retContentHandle != null)
			{
				VOStatusCode status =  retContentHandle.getKey();
				switch (status)
				{
					case SUCCESS:
						break;
	
					default:
						DrmHelperUtils.throwVOException(status);
				}
				return retContentHandle.getValue();
			}
		}
		else
		{
			throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
		}
		// Reached when the native open returned a null entry instead of a status.
		throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
	
	}
	
	/**
	 * Same contract as openContentByPath but for raw header bytes: null or empty input gives
	 * ERROR_BAD_ARGUMENTS, a null native entry gives ERROR_GENERAL_FAILURE, and the caller owns
	 * the handle.
	 */
	private synchronized int openContentByData(byte[] drmHeader) throws VOException{
		ensureNativeReady(context);
		if (null != drmHeader && drmHeader.length > 0)
		{
			Entry<VOStatusCode, Integer> retContentHandle = JniDrmManager.OpenDrmContentByData(drmType, drmHeader);
	
			if (retContentHandle != null)
			{
				VOStatusCode status =  retContentHandle.getKey();
				switch (status)
				{
					case SUCCESS:
						break;
	
					default:
						DrmHelperUtils.throwVOException(status);
				}
				return retContentHandle.getValue();
			}
		}
		else
		{
			throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
		}
		throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
	}

	
	
	
	
	/**
	 * -1 is the starting value callers use before opening, so their finally blocks can call this
	 * even when the open threw.
	 */
	private synchronized void disposeHandle(int handle) {
		
		if (handle != -1) {

			JniDrmManager.DisposeContentHandler(handle);
		}
	}

	
	/**
	 * Runs before native use: initialize returns at once after a successful first run, permissions
	 * are checked every time, and the tamper poll runs only until answered.
	 */
	private static void ensureNativeReady(Context context) throws VOException {
		initialize(context);
		DrmHelperUtils.checkPermissions();
	
		// Only the first caller per process polls the native tamper status. The class lock keeps
		// concurrent first callers from polling together, and later callers see tamperQueryAnswered
		// already set.
		synchronized (DrmAgent.class) {
			if (!tamperQueryAnswered) {
				// The polled status only decides whether to retry; whether the OS is tampered is
				// reported by isOsTampered, which asks native code again.
				VOStatusCode status = VOStatusCode.SUCCESS;
				
				long timeBegin = System.currentTimeMillis();
				long timeEnd = System.currentTimeMillis();
				boolean done = false;
				
				/* try for 6 sec */
				while ((timeEnd - timeBegin < 6000L) && false == done) 
				{
				
					status = JniDrmManager.isOsTampered();
								
					/* Check status */
					switch(status) {
						
						/* Internal component not initialized yet, retry */
						case ERROR_NOT_INITIALIZED:
							
							try {
								// With 50 ms sleeps the 6000 ms window allows roughly 120 polls
								// before giving up.
								Thread.sleep(50);
							} catch (InterruptedException e) {
								/* stop trying */
								done = true;
							}
							// This break leaves only the switch; the while condition decides
							// whether to poll again.
							break;
						default:
							done = true;
							break;
					}
				
					/* Get new time */
					timeEnd = System.currentTimeMillis();
				
				}
				
					// done is true after any non-retry status or after an interrupt. If the 6 s
					// window ran out first, ERROR_NOT_INITIALIZED is thrown and tamperQueryAnswered
					// stays false, so the next call polls again.
					if (done) {
						
						
						tamperQueryAnswered = true;
					}
					else
					{
						throw new VOException(VOStatusCode.ERROR_NOT_INITIALIZED);
					}
				
				
			}
		}
		
	}

	
	
	
	
	
	/**
	 * Follows the native iteration order: prepare, read the count, fetch each index, then
	 * terminate; with a count of 3 it fetches indices 0, 1 and 2 into a three-element array.
	 */
	private VODrmRightsInfo[] getRightsInfoByHandle(int drmContentHandle) throws VOException {
		VODrmRightsInfo [] rightsInfo = null;

		VOStatusCode status = JniDrmManager.PrepareRightsObjectIterationByHandler(drmContentHandle);

		if (status != VOStatusCode.SUCCESS)
		{
			DrmHelperUtils.throwVOException(status);
		}

		Entry<VOStatusCode, Integer> infoCount = JniDrmManager.GetRightsObjectCountByHandler(drmContentHandle);

		if (infoCount == null)
		{
			throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
		}

		status = infoCount.getKey();

		if (status != VOStatusCode.SUCCESS)
		{
			DrmHelperUtils.throwVOException(status);
		}

		int infoCountValue = infoCount.getValue();
		// A count of zero skips allocation, so the caller gets null rather than an empty array.
		if (infoCountValue > 0)
		{
			rightsInfo = new VODrmRightsInfo[infoCountValue];
			for(int i = 0 ; i < infoCountValue ; i++)
			{
				Entry<VOStatusCode, VODrmRightsInfo> drmRightsInfo = JniDrmManager.GetRightsObjectAtIndexByHandler(drmType, drmContentHandle, i);
				if (drmRightsInfo == null || drmRightsInfo.getKey() != VOStatusCode.SUCCESS)
				{
					DrmHelperUtils.throwVOException(drmRightsInfo.getKey());
				}
				rightsInfo[i] = drmRightsInfo.getValue();
			}


		} 

		JniDrmManager.TerminateRightsObjectIterationByHandler(drmContentHandle);

		return rightsInfo;
	}
	

	/**
	 * With no handle open, disposeHandle skips -1; resetting to -1 makes the next no-argument
	 * rights call reopen.
	 */
	private synchronized void releaseRightsHandle() {
		
		disposeHandle(rightsHandle);
		rightsHandle = -1;
	
	}


	/**
	 * ERROR_DRM_NO_RIGHTS becomes false instead of an exception; any other status except SUCCESS
	 * goes to throwVOException.
	 */
	private synchronized boolean verifyRightsByHandle(int drmContentHandle)
			throws VOException {
		VOStatusCode status = JniDrmManager.VerifyRightsByHandler(drmContentHandle);
		boolean ret = false;
		switch (status)
		{
			case SUCCESS: 
				ret = true;
				break;

			case ERROR_DRM_NO_RIGHTS:
				break;

			default:
				DrmHelperUtils.throwVOException(status);
		}
		return ret;
	}
	

	
	/**
	 * @param key framework settings key. 
	 * @param value value to be set. Can be different object type depending on key.
	 * @throws VOException VOException Object. 
	 * ERROR_BAD_ARGUMENTS - if passed value has wrong type or the key is not supported.
	 */

	
	public static void configureFramework(Context context, EDrmFrameworkConfigurationKey key, Object value) throws VOException
	{
		ensureNativeReady(context);
		switch (key)
		{
			case DRM_KEY_NETWORK_TIMEOUT:
				if (value instanceof Integer)
				{
					// Out-of-range timeouts are clamped, not rejected: 2 becomes 5, 600 becomes
					// 300, 30 stays 30.
					int val = (Integer)value;
					if(val < 5) val = 5;
					if(val > 300) val = 300;
					// The timeout is stored on the Java side, whereas the other keys are set in
					// native configuration.
					DrmHelperUtils.setHttpTimeoutInSec(val);
				}
				else
				{
					throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
				}
				break;

			case DRM_KEY_LOG_VERBOSITY_DRM:

				if(value instanceof EDrmLogVerbosity)
				{
					// The native side receives the trace level number, for example 50 for
					// DRM_LOG_VERBOSITY_DEBUG.
					VOStatusCode status = JniDrmManager.SetConfigurationWithInteger(key, ((EDrmLogVerbosity)value).getValue());
										
					if(status != VOStatusCode.SUCCESS)
					{
						DrmHelperUtils.throwVOException(status);
					}
				}
				else
				{
					throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
				}

				break;

			
			case DRM_KEY_VODRM_HEAD_END_URL:
				if (value instanceof String)
				{
					VOStatusCode status = JniDrmManager.SetConfigurationWithString(key, (String)value);
					if(status != VOStatusCode.SUCCESS)
					{
						DrmHelperUtils.throwVOException(status);
					}


				}
				else
				{
					throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
				}
				break;
				
			// Uses the same string path as the head-end URL, with the key itself telling native
			// code which setting it is.
			case DRM_KEY_HOUSE_HOLD:
				if (value instanceof String)
				{
					VOStatusCode status = JniDrmManager.SetConfigurationWithString(key, (String)value);
					if(status != VOStatusCode.SUCCESS)
					{
						DrmHelperUtils.throwVOException(status);
					}


				}
				else
				{
					throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
				}
				break;

			
			// Any key without a case above is rejected here.
			default:
				throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);

		}

	}

	
	
	 
	/**
	 * Unlike verifyRightsByHandle, no status maps to a plain result here; everything except
	 * SUCCESS goes to throwVOException.
	 */
	private synchronized void deleteRightsByHandle(int drmContentHandle)
			throws VOException {
		VOStatusCode status = JniDrmManager.DeleteRightsByHandler(drmContentHandle);
		if (status != VOStatusCode.SUCCESS)
		{
			DrmHelperUtils.throwVOException(status);
		}
	}

	/**
	 * Sends the stored custom data, URL, URL parameters and joined cookies; the handle must come
	 * from an open method, which is where ensureNativeReady ran.
	 */
	private synchronized void acquireRightsByHandle(int drmContentHandle) throws VOException {
		String cookies = generateCookiesHeader(licenseAcquisitionCookies);
		
		JniDrmUserMessage userMessage = new JniDrmUserMessage();
		
		VOStatusCode status = JniDrmManager.AcquireRightsByHandler(drmContentHandle, licenseAcquisitionCustomData,
				licenseAcquisitionURL, licenseAcquisitionURLParameters,cookies, userMessage);
		
		if (status != VOStatusCode.SUCCESS)
		{
			// When native code filled userMessage, the failure is raised as VOSoapException
			// carrying its SOAP message, custom data and redirect URL; otherwise the status alone
			// goes to throwVOException.
			if(!userMessage.isSet())
			{
			    DrmHelperUtils.throwVOException(status);
			}
			else
			{
			    throw new VOSoapException(status, userMessage.getSoapMessage(), userMessage.getCustomData(), userMessage.getRedirectUrl());
			}
		}
	}

	
	
	/**
	 * ******************************************************************
	 * PUBLIC API
	 * ******************************************************************
	 *  
	 */
	
	
	/**
	 * Queries the device unique identifier of the given kind.
	 * @param idKind - kind of identifier
	 * @return device ID.
	 * @throws  VOException
	 */
	
	public static String getDeviceID(Context context, VOPlayer.EUniqueIdentifierType idKind)
	throws VOException
	{
		String res = null;

		ensureNativeReady(context);
		Entry<VOStatusCode, String> result = JniDrmManager.GetDeviceUniqueID(idKind);

		if (result != null)
		{
			VOStatusCode status = result.getKey();

			switch (status)
			{
				case SUCCESS:
					break;
				default :
					DrmHelperUtils.throwVOException(status);

			}
			res = result.getValue();
		}
		else
		{
			// A null entry from native code has no status to report, so it becomes
			// ERROR_GENERAL_FAILURE.
			throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
		}
		return res;
	}
			
	/**
	 * Gets DRM version string.
	 *
	 * @return DRM version.
	 * @throws VOException
	 * 
	 */
	public static String getDrmVersion(Context context) throws VOException
	{

		String version = null;

		ensureNativeReady(context);
		Entry<VOStatusCode, String> result = JniDrmManager.GetDrmVersion();

		if (result != null)
		{
			VOStatusCode  status = result.getKey();
			if (status != VOStatusCode.SUCCESS)
			{
				DrmHelperUtils.throwVOException(status);
			}
			version = result.getValue();
		}
		else
		{
			throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
		}
		return version;
	}

	/**
	 * Initialize the drm Framework
	 *
	 * @param context
	 * @throws VOException
	 * ERROR_BAD_ARGUMENTS if the context is null
	 */
	static public void initialize(Context context) throws VOException
	{
		// The class lock serializes first initialization across all agents, so concurrent callers
		// block while one caller waits up to six seconds for provisioning.
		synchronized(DrmAgent.class)
		{
			if (context != null)
			{
				if(!initialized)
				{
					
					long timeBegin = System.currentTimeMillis();
					long timeEnd = System.currentTimeMillis();
					boolean done = false;
					
					/* try for six sec */
					while ((timeEnd - timeBegin < 6000L) && false == done)
					{
						/* check if os is provisioned, SDK 17 and below count as provisioned */
						if (VOUtils.SDK_INT <= 17)
							done = true;
						else
							if (true == provisioningThread.isProvisioned() ) done = true;
						
						
						if (false == done) {
							
							try {
								// Sleeps 50 ms between provisioning checks instead of spinning.
								Thread.sleep(50);
							} catch (InterruptedException e) {
									// An interrupt ends the wait early; the provisioning check
									// after the loop still decides the outcome.
									done = true;
							}
						}
						
						/* Get new time */
						timeEnd = System.currentTimeMillis();
						
					}
					
					// Checked again after the loop, so a timeout or interrupt without provisioning
					// throws ERROR_NOT_INITIALIZED and leaves initialized false.
					if(VOUtils.SDK_INT > 17 && !provisioningThread.isProvisioned())
					{
						throw new VOException(VOStatusCode.ERROR_NOT_INITIALIZED);
					}
					
					try
					{

						// move the quickplayer.lic
						context = context.getApplicationContext();
						try {
							// A VOException from copying the license asset does not stop
							// initialization.
							DrmHelperUtils.moveAssetFileInApplicationFolder(context, "quickplayer.lic", null);
						} catch (VOException e) {
						}
						// The helpers keep the application context obtained above, not the
						// caller's context.
						DrmHelperUtils.setContext(context);
						DrmHelperUtils.checkPermissions(context, true);

						// Init runs only after the context and permissions are in place;
						// initialized is set last, so any exception before it allows a retry.
						JniDrmManager.Init();
						DrmBroadcastReceiver.getInstance();
						opId = JniDrmManager.GetOPID();
						initialized = true;
					}
					catch(VOException e)
					{
						// VOExceptions keep their own status, while any other exception is
						// reported as ERROR_GENERAL_FAILURE.
						throw e;
					}
					catch(Exception e)
					{
						throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
					}

				}
			}
			else
			{
				throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
			}


		}
	}
	
	/**
	 * SUCCESS means not tampered and ERROR_SECURITY_OS_TAMPERED means tampered; any other status
	 * goes to throwVOException.
	 */
	public static boolean isOsTampered(Context context) throws VOException
	{
		ensureNativeReady(context);
		VOStatusCode status = JniDrmManager.isOsTampered();
		Boolean    ret = false;
		switch (status)
		{
			case SUCCESS:
				ret = false;
				break;

			case ERROR_SECURITY_OS_TAMPERED:
				ret = true;
				break;

			default:
				DrmHelperUtils.throwVOException(status);
		}
		return ret;
	}
	
	/**
	 * 
	 * ******************************************************************
	 * Constructor and helper
	 * ******************************************************************
	 */

	
	
	
	protected DrmAgent(Context context, EDrmType drmType, VOPlayer player) 
	{
		// Only stores its arguments; native work starts on the first operation that calls
		// ensureNativeReady.
		this.context = context;
		this.drmType = drmType;
		this.player = player;
	}
	


	/**
	 ******************************************************************
	 * VOCommonDrmAgent API
	 ******************************************************************
	 */

	protected final synchronized void openRightsHandle() throws VOException{

		// Disposes any handle already open before opening again, so the field never points at a
		// handle that was replaced.
		releaseRightsHandle();
		
		// Header bytes take precedence over the player's stream URI; with neither,
		// ERROR_BAD_ARGUMENTS.
		if(drmHeader != null)
		{
			rightsHandle = openContentByData(drmHeader);
		}
		else
		{
			if( null != player )
			{
				rightsHandle = openContentByPath(player.getStreamUri());
			}
			else
			{
				throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
			}
		}
	}
	
	
	
	@Override
	public synchronized void acquireRights() throws VOException {
		// The shared handle stays open after acquisition, unlike verifyRights and deleteRights,
		// which release it.
		if (rightsHandle == -1) openRightsHandle();
		acquireRightsByHandle(rightsHandle);


	}

	public synchronized void acquireRights(String contentPath) throws VOException {
		
		// Starting at -1 lets the finally block dispose only a handle that was actually opened.
		int drmContentHandle = -1;

		try
		{
			drmContentHandle = openContentByPath(contentPath);
			acquireRightsByHandle(drmContentHandle);
		}
		finally
		{
			disposeHandle(drmContentHandle);
		}
	}

	public synchronized void acquireRights(byte[] drmHeader) throws VOException {
		int drmContentHandle = -1;

		try
		{
			drmContentHandle = openContentByData(drmHeader);
			acquireRightsByHandle(drmContentHandle);
		}
		finally
		{
			disposeHandle(drmContentHandle);
		}
	}


	
	protected final void ensureInitialized() throws VOException {
		// Gives subclasses the same readiness check using this agent's stored context.
		ensureNativeReady(context);
	}


	@Override
	public synchronized void deletePersonalization() throws VOException {
		ensureNativeReady(context);
		VOStatusCode status = JniDrmManager.DeletePersonalization(drmType);
		// The shared handle is released before the status check, so it is dropped whether or not
		// the deletion succeeded.
		releaseRightsHandle();
		if (status != VOStatusCode.SUCCESS)
		{
			DrmHelperUtils.throwVOException(status);
		}
	}

	public synchronized void deleteRights() throws VOException {

		if (rightsHandle == -1) openRightsHandle();
		
		try
		{
			deleteRightsByHandle(rightsHandle);
		}
		finally
		{
			// Released even when deletion throws, so the next no-argument call opens a fresh
			// handle.
			releaseRightsHandle();
		}
	}

	
	public synchronized void deleteRights(String contentPath) throws VOException{
		
		int drmContentHandle = -1;

		try
		{
			drmContentHandle = openContentByPath(contentPath);
			deleteRightsByHandle(drmContentHandle);
		}
		finally
		{
			disposeHandle(drmContentHandle);
		}
	}

	public synchronized void deleteRights(byte[] drmHeader) throws VOException{
		
int drmContentHandle = -1;
		
		try
		{
			drmContentHandle = openContentByData(drmHeader);
			deleteRightsByHandle(drmContentHandle);
		}
		finally
		{
			disposeHandle(drmContentHandle);
		}
		
	}


	@Override
	public synchronized void deleteStore() throws VOException {
		ensureNativeReady(context);
		VOStatusCode status = JniDrmManager.DeleteDrmAssets(drmType);
		// As in deletePersonalization, the handle is released before the status is checked.
		releaseRightsHandle();
		if (status != VOStatusCode.SUCCESS)
		{
			DrmHelperUtils.throwVOException(status);
		}
	}

	
	@Override
	protected void finalize() {
		
		// Frees native resources held by this agent when it is garbage collected.
		this.release();
			
	}

	
	/**
	 * Puts "; " after every entry, the last included, and writes "" back into the caller's array
	 * for null entries; {"a=1", null} yields "a=1; ; ", and a null or empty array yields null.
	 */
	public synchronized String generateCookiesHeader(String[] cookies)
    {
        String cookiesHeader = null;
        if(cookies != null && cookies.length > 0)
        {
            cookiesHeader = "";
            for (int i = 0; i < cookies.length; i++)
            {
                cookies[i] = cookies[i] == null ? "" : cookies[i];
                cookiesHeader +=cookies[i]+"; ";
            }
        }
        return cookiesHeader;
    }
    	

	public  synchronized VODrmChallenge generateLicenseAcquisitionChallenge() throws VOException {

	

		return null;
	}

	public synchronized VODrmChallenge generateLicenseAcquisitionChallenge(String contentPath,
			String drmContentServer) throws VOException{
		ensureNativeReady(context);

		Entry<VOStatusCode, Integer> result = JniDrmManager.GenerateLicenseChallengeFromContent(drmType, contentPath, drmContentServer);

		if (result == null)
		{
			throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
		}
		VOStatusCode  status = result.getKey();
		if (status != VOStatusCode.SUCCESS)
		{
			DrmHelperUtils.throwVOException(status);
		}
		// The native result is an integer, wrapped in a PersonalizationChallenge as in the other
		// challenge methods here.
		return new PersonalizationChallenge(result.getValue());
	}

	public synchronized VODrmChallenge generateLicenseChallengeFromDrmHeader(
			String drmHeader) throws VOException {
		ensureNativeReady(context);

		Entry<VOStatusCode, Integer> result = JniDrmManager.GenerateLicenseChallengeFromDrmHeader(drmType, drmHeader);

		if (result == null)
		{
			throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
		}
		VOStatusCode  status = result.getKey();
		if (status != VOStatusCode.SUCCESS)
		{
			DrmHelperUtils.throwVOException(status);
		}
		return new PersonalizationChallenge(result.getValue());
	}

	
	
	@Override
	public  synchronized VODrmChallenge generatePersonalizationChallenge() throws VOException {
		
		ensureNativeReady(context);
		// Sends the stored personalization values but not the server URL.
		Entry<VOStatusCode, Integer> result = JniDrmManager.GeneratePersonalizationChallenge(drmType, personalizationAppVersion, 
																					  personalizationPublicData,
																					  personalizationPrivateCustomData,
																					  personalizationConfig);


		if (result == null)
		{
			throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
		}

		VOStatusCode  status = result.getKey();
		switch (status)
		{
			case SUCCESS:
				break;
				
			default:
				DrmHelperUtils.throwVOException(status);
		}

		return new PersonalizationChallenge(result.getValue());
	}

	
	

	public synchronized VODrmChallenge generateTrustedTimeChallenge() throws VOException{
		ensureNativeReady(context);

		Entry<VOStatusCode, Integer> result = JniDrmManager.GenerateTrustedTimeChallenge(drmType);

		if (result == null)
		{
			throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
		}
		VOStatusCode  status = result.getKey();
		if (status != VOStatusCode.SUCCESS)
		{
			DrmHelperUtils.throwVOException(status);
		}
		return new PersonalizationChallenge(result.getValue());
	}

	public byte[] getDrmHeader() {
		return drmHeader;
	}

	public String[] getLicenseAcquisitionCookies() {
		return licenseAcquisitionCookies;
	}

	public String getLicenseAcquisitionCustomData() {
		return licenseAcquisitionCustomData;
	}

	public String getLicenseAcquisitionURL() {
		return licenseAcquisitionURL;
	}

	public String getLicenseAcquisitionURLParameters() {
		return licenseAcquisitionURLParameters;
	}

	public String getPersonalizationAppVersion() {
		return personalizationAppVersion;
	}

	public String getPersonalizationPrivateCustomData() {
		return personalizationPrivateCustomData;
	}

	public String getPersonalizationPublicData() {
		return personalizationPublicData;
	}

	public String getPersonalizationServerUrl() {
		return personalizationServerUrl;
	}

	public synchronized VODrmRightsInfo[] getRightsInfo() throws VOException
	{
		
		// The shared handle stays open afterwards, so repeated calls reuse it.
		if (rightsHandle == -1) openRightsHandle();
		
		return getRightsInfoByHandle(rightsHandle);
	}

	public VODrmRightsInfo[] getRightsInfo(String contentPath) throws VOException
	{
		int drmContentHandle = -1;

		try
		{
			drmContentHandle = openContentByPath(contentPath);
			return getRightsInfoByHandle(drmContentHandle);
		}
		finally
		{
			// Disposed in finally, including when reading the rights throws.
			disposeHandle(drmContentHandle);
		}
	}

	
	public VODrmRightsInfo[] getRightsInfo(byte[] rawData) throws VOException
	{
		int drmContentHandle = -1;

		try
		{
			drmContentHandle = openContentByData(rawData);
			return getRightsInfoByHandle(drmContentHandle);
		}
		finally
		{
			disposeHandle(drmContentHandle);
		}
	}
	


	@Override
	public synchronized boolean isDrmContent() throws VOException{

		// Header bytes take precedence over the stream URI, matching openRightsHandle.
		if(drmHeader != null )
		{
			return isDrmContent(drmHeader);
		}
		else
		{

			if( null != player )
			{
				return isDrmContent(player.getStreamUri());
			}
			else
			{
				throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS, "isDrmContent setDataSource first ");
			}
		}

	}
	

	@Override
	public synchronized boolean isDrmContent(String contentPath) throws VOException
	{
		ensureNativeReady(context);
		
		// Maps the path through getLocalPath, as openContentByPath does, before asking native
		// code.
		contentPath = DrmHelperUtils.getLocalPath(this, contentPath);

		VOStatusCode status = JniDrmManager.CheckDrmProtection(drmType, contentPath);
		Boolean    ret = false;
		switch (status)
		{
			case SUCCESS:
				ret = true;
				break;

			// Unrecognized content yields false instead of an exception.
			case ERROR_DRM_CONTENT_NOT_RECOGNIZED:
				break;

			default:
				DrmHelperUtils.throwVOException(status);
		}
		return ret;
	}

	public synchronized boolean isDrmContent(byte[] drmHeader) throws VOException{
		
		ensureNativeReady(context);
		
		// Maps statuses the same way as the path variant: SUCCESS is true,
		// ERROR_DRM_CONTENT_NOT_RECOGNIZED is false.
		VOStatusCode status = JniDrmManager.CheckDrmProtectionByData(drmType, drmHeader);
		Boolean    ret = false;
		switch (status)
		{
			case SUCCESS:
				ret = true;
				break;

			case ERROR_DRM_CONTENT_NOT_RECOGNIZED:
				break;

			default:
				DrmHelperUtils.throwVOException(status);
		}
		return ret;
		
	}

	@Override
	public synchronized void performPersonalization() throws VOException {
		ensureNativeReady(context);
		VOStatusCode status = VOStatusCode.SUCCESS;
		if(personalizationServerUrl != null)
		{

			// a URL without scheme gets "http://" prepended
			String scheme = Uri.parse(personalizationServerUrl).getScheme();
			String lowerCaseUrl = scheme == null ? null : scheme.toLowerCase(Locale.US);
			
			if(!("http".equals(lowerCaseUrl)
					|| "https".equals(lowerCaseUrl)
					|| "mms".equals(lowerCaseUrl)
					|| "rstp".equals(lowerCaseUrl)
					|| "file".equals(lowerCaseUrl)))
			{
				// The prefixed form is stored back in the field, so a later call sees a scheme and
				// does not prefix again.
				personalizationServerUrl = "http://" + personalizationServerUrl;
			}
			
			
			status = JniDrmManager.PerformPersonalization(drmType,
					personalizationAppVersion,
					personalizationServerUrl,
					personalizationPublicData,
					personalizationPrivateCustomData,
					personalizationConfig);

		}
		else
		{
			// setPersonalizationURL rejects null, so this is reached only when no URL was ever
			// set.
			throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE, "Personalization server URL null");
		}
		switch (status)
		{
			case SUCCESS:
				break;

			default:
				DrmHelperUtils.throwVOException(status);
		}
	}
	
	

	/**
	 * Not synchronized itself; the cache cleanup runs first, then the synchronized handle release.
	 */
	public void release() {
	
		DrmHelperUtils.deleteContentCache(this);

		releaseRightsHandle();
	}
	

	@Override
	public synchronized void setContentIdentifier(String contentUriIdentifier) throws VOException {
		// Always throws ERROR_OPERATION_NOT_SUPPORTED for this agent.
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED );
	}

	public synchronized void setDrmHeader(byte[] drmHeader) {
		// The new header takes effect the next time openRightsHandle runs; a handle already open
		// stays bound to the content it was opened from.
		this.drmHeader = drmHeader;
	}
	

	@Override
	public synchronized void setLicenseAcquisitionCookies(String[] cookies) {
		licenseAcquisitionCookies = cookies;
	}

	@Override
	public synchronized void setLicenseAcquisitionCustomData(String customData) {
		licenseAcquisitionCustomData = customData;
	}

	@Override
	public synchronized void setLicenseAcquisitionURL(String url) {
		licenseAcquisitionURL = url;
	}

	@Override
	public synchronized void setLicenseAcquisitionURLParameters(String parameters) {
		licenseAcquisitionURLParameters = parameters;
	}

	public synchronized void setPersonalizationAppVersion(
			String personalizationAppVersion) throws VOException {
		this.personalizationAppVersion = personalizationAppVersion;
		
	}

	public synchronized void setPersonalizationPrivateCustomData(String privateCustomData){
		personalizationPrivateCustomData = privateCustomData;
	}

	public synchronized void setPersonalizationPublicData(String publicData) {
		personalizationPublicData = publicData;		
	}

	@Override
	public synchronized void setPersonalizationURL(String url) throws VOException {
		// Null is rejected here, which lets performPersonalization treat a null URL as never
		// configured.
		if(url == null)
		{
			throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
		}
		else
		{
			personalizationServerUrl = url;
		}
		
	}

	
	
	
	@Override
	public synchronized void useVOSecurityGateway(boolean isSecurityGateway) throws VOException {
		// Always throws ERROR_OPERATION_NOT_SUPPORTED for this agent.
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	@Override
	public synchronized boolean verifyPersonalization() throws VOException {
		ensureNativeReady(context);
		VOStatusCode status = JniDrmManager.VerifyPersonalization(drmType);
		boolean ret = false;
		switch (status)
		{
			case SUCCESS:
				ret = true;
				break;

			// Missing provisioning yields false rather than an exception.
			case ERROR_DRM_PROVISIONING_NOT_SET:
				break;

			default:
				DrmHelperUtils.throwVOException(status);
		}
		return ret;
	}

	
	public synchronized boolean verifyRights() throws VOException {

		if (rightsHandle == -1) openRightsHandle();
		
		try
		{
			return verifyRightsByHandle (rightsHandle);
		}
		finally
		{
			// The shared handle is released after each verification, so every no-argument call
			// opens a fresh one.
			releaseRightsHandle();
		}

	}

	public synchronized boolean verifyRights(String contentPath) throws VOException {
		int drmContentHandle = -1;
		try
		{
			drmContentHandle = openContentByPath(contentPath);
			return verifyRightsByHandle(drmContentHandle);
		}
		finally
		{
			// Disposed in finally whether verification returned or threw.
			disposeHandle(drmContentHandle);
		}
	}


	public synchronized boolean verifyRights(byte[] contentData) throws VOException {
		int drmContentHandle = -1;
		try
		{
			drmContentHandle = openContentByData(contentData);
			return verifyRightsByHandle(drmContentHandle);
		}
		finally
		{
			disposeHandle(drmContentHandle);
		}
	}
	

} // end of class
