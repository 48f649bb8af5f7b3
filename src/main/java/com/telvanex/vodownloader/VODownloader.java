/*
 * Wraps a native download engine: Java code sets the source URL, HTTP and proxy options, quality
 * and track choices, DRM settings and offline keys, and reads back durations, bitrates and tracks.
 * The constructor registers a weak reference to the instance with the native side, copies a
 * license asset into app storage, and passes the license path and context across. Events come back
 * through postEventFromNative, which posts them to an EventHandler on the creating thread's
 * looper. That handler routes them to the prepared, info and error listeners. asyncPrepare needs
 * all three listeners set first. The context, license path, unique identifier and asset-extraction
 * flag are static, so every instance shares them.
 */
package com.telvanex.vodownloader;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telvanex.common.VOLibraryLoader;
import com.telvanex.drm.VOMarlinAgent;
import com.telvanex.drm.VOPlayreadyAgent;
import com.telvanex.drm.VOVerimatrixAgent;
import com.telvanex.drm.VOViaccessAgent;
import com.telvanex.drm.VOWidevineAgent;
import com.telvanex.drm.impl.DrmAgent;
import com.telvanex.drm.impl.PlayReadyV1Agent;
import com.telvanex.drm.impl.VerimatrixAgent;
import com.telvanex.exceptions.VOException;
import com.telvanex.voplayer.VOPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class VODownloader {

	/*
	 * Interface definition for a callback to be invoked when a downloader is ready to be used.
	 */
	public interface OnPreparedListener
	{
		/**
		 * Runs on the handler's looper thread when a message with what 0 arrives.
		 */
		void onPrepared(VODownloader mp);
	};

	/*
	 * Interface for notifying an application about informational events encountered during downloader operation.
	 */
	public interface OnInfoListener
	{
		/*
		 * Called to indicate an info or a non-fatal warning.
		 */
		boolean onInfo(VODownloader mp, int what, int extra);
	}

	/*
	 * Interface definition of a callback to be invoked when there has been an error during an asynchronous operation.
	 */
	public interface OnErrorListener
	{
		/*
		 * Called to indicate an error.
		 */
		boolean onError(VODownloader mp, int what, int extra);
	};

	/*
	 * Class for SubtitleTrack information
	 */
	public static final class SubtitleTrackInfo
	{
		/*
		 * Language code of the subtitle track.
		 */
		public String language;

		/*
		 * Language name of the subtitle track.
		 */
		public String name;
		/*
		 * Downloaded duration of the subtitle track.
		 */
		public int downloadedDuration;

		/*
		 * Is default subtitle track or not.
		 */
		public boolean isDefault;

		/*
		 * Is forced subtitle track or not.
		 */
		public boolean isForce;
	}

	/*
	 * Class for AudioTrack information
	 */
	public static final class AudioTrackInfo
	{
		/*
		 * Language code of the audio track.
		 */
		public String language;

		/*
		 * Language name of the audio track.
		 */
		public String name;

		/*
		 * Downloaded duration of the audio track.
		 */
		public int downloadedDuration;

		/*
		 * Is default audio track or not.
		 */
		public boolean isDefault;
	}


	/**
	 * Last value given to setDownloadRootPath; the same string is also handed to the native side
	 * there.
	 */
	private String downloadRootPath = null;
	/**
	 * Absolute path of the app files directory, filled by updateCachePath; stays null when no
	 * context was given, and then setDataSource and reset skip the native cache-path call.
	 */
	private String cachePath = null;
	private String mediaId = null;
	/**
	 * Switched to the Verimatrix type by getAgentVerimatrix.
	 */
	private DrmAgent.EDrmType drmType = DrmAgent.EDrmType.DRM_TYPE_UNKNOWN;
	private VerimatrixAgent verimatrixAgent = null;
	/**
	 * Created lazily by getAgentPlayready and cleared by reset; asyncPrepare reads its settings
	 * only when the DRM agent version is VERSION_1.
	 */
	private PlayReadyV1Agent playreadyAgent = null;
	/**
	 * Given a per-instance suffix in the constructor, so the first instance gets "VODownloader#0"
	 * and the next "VODownloader#1".
	 */
	private String tag = "VODownloader";

	private static int instanceCounter = 0;
	
	/**
	 * Shared by all instances; each constructor call with a non-null context replaces it, so the
	 * last one wins for setDataSource, reset and asyncPrepare.
	 */
	private static Context appContext = null;
	/**
	 * Cached identifier; stays null after a failed lookup, so the next getUniqueIdentifier call
	 * tries again.
	 */
	private static String mUID = null;
	/**
	 * Set only after a license copy completes; if the file it names still exists, later copies are
	 * skipped.
	 */
	private static String licensePath = null;
	/**
	 * Once true, resolveAssetPath copies nothing more and just returns the extraction folder, even
	 * when asked for a different asset folder.
	 */
	private static boolean assetsExtracted = false;
	
	private static boolean libraryLoaded = false;
	
	static
	{
		// The static native entry below runs only when loading succeeded, so a failed load leaves
		// the class usable only as far as native calls are not reached.
		libraryLoaded = VOLibraryLoader.loadLibraries();

		if (true == libraryLoaded)
		{
			SqNfDlDGDFGDHDZARDDEOUA123003();
		}
	}
	
	/*
	 * Class for DownloadRecord information
	 */
	private static final class DownloadRecord
	{
	}

	/*
	 * Native context handle; events are ignored while it is zero
	 */
	private int mNativeContext = 0;

	/**
	 * Null only when neither the calling thread nor the process has a looper; events are then
	 * dropped in postEventFromNative.
	 */
	private EventHandler eventHandler;
	private OnPreparedListener preparedListener;
	private OnInfoListener infoListener;
	private OnErrorListener errorListener;

	/**
	 * Inner, non-static class, so the listener fields it reads belong to the enclosing instance,
	 * which is the same object as owner.
	 */
	private final class EventHandler extends Handler
	{
		private VODownloader owner = null;
		
		public EventHandler(VODownloader owner, Looper looper)
		{
			super(looper);

			this.owner = owner;
		}

		@Override
		public final void handleMessage(Message msg)
		{
			// Any message that arrives while the native handle is zero is discarded before its
			// code is looked at.
			if (0 == owner.mNativeContext)
			{
				return;
			}

			// Code 0 goes to the prepared listener, 100 to the info listener and 200 to the error
			// listener, with arg1 and arg2 passed as their what and extra; other codes and unset
			// listeners are ignored.
			switch(msg.what)
			{
			case 0:
				if (null != preparedListener)
				{
					preparedListener.onPrepared(owner);
				}
				return;
			case 100:
				if (null != infoListener)
				{
					infoListener.onInfo(owner, msg.arg1, msg.arg2);
				}
				return;
			case 200:
				if (null != errorListener)
				{
					errorListener.onError(owner, msg.arg1, msg.arg2);
				}
				return;
			default:
				return;
			}
		}
	};

	/*
	 * Error codes
	 */
	public static final int DOWNLOADER_ERROR_UNKNOWN = 0xc8; // 200
	public static final int DOWNLOADER_ERROR_NETWORK_BROKEN = 0xc9; // 201
	public static final int DOWNLOADER_ERROR_NOMORESPACE = 0xca; // 202
	public static final int DOWNLOADER_ERROR_VERSION_UNSUPPORTTED = 0xcb; // 203
	public static final int DOWNLOADER_ERROR_LIVE_UNSUPPORTTED = 0xcc; // 204
	public static final int DOWNLOADER_ERROR_BAD_URL = 0xcd; // 205
	public static final int DOWNLOADER_ERROR_CACHEALLOWFLAG_NO = 0xce; // 206
	/**
	 * The value jumps from 0xce to 0xd4, so 207 to 211 are not error codes here.
	 */
	public static final int DOWNLOADER_ERROR_OFFLINE_NOT_ALLOWED = 0xd4; // 212
	/* Notification codes
	 * */
	public static final int DOWNLOADER_INFO_UNKNOWN = 100;
	public static final int DOWNLOADER_INFO_NETWORK_DOWN = 101;
	public static final int DOWNLOADER_INFO_NETWORK_BACK = 102;
	public static final int DOWNLOADER_INFO_DOWNLOAD_PROGRESS = 103;
	public static final int DOWNLOADER_INFO_DOWNLOAD_COMPLETED= 104;
	public static final int DOWNLOADER_INFO_LOWSPACE = 105;
	public static final int DOWNLOADER_INFO_DOWNLOAD_SPEED = 106;
	public static final int DOWNLOADER_INFO_OFFLINE_NOT_ALLOWED = 107;
	public static final int DOWNLOADER_INFO_OFFLINE_KEYS_RENEWAL_STARTED = 108;
	public static final int DOWNLOADER_INFO_OFFLINE_KEYS_RENEWAL_COMPLETED = 109;
	public static final int DOWNLOADER_INFO_OFFLINE_KEYS_RENEWAL_INTERRUPTED = 110;
	public static final int DOWNLOADER_INFO_FRAGMENT_SKIPPED = 111;

	/**
	 * Static native entry, run once from the static initializer after the libraries load.
	 */
	private static final native void SqNfDlDGDFGDHDZARDDEOUA123003();

	private native void SqNfDlDGDFGDHDZARDDEOUA1230032();

	/**
	 * Receives the WeakReference built in the constructor; that same object is what
	 * postEventFromNative later unwraps.
	 */
	private final native void SqNfDlDGDFGDHDZARDDEOUA123004(Object mediaplayer_this, String cachePath, String mId) throws IllegalStateException;

	private native void SqNfDlDGDFGDHDZARDDEOUA123006();

	private native void SqNfDlDGDFGDHDZARDDEOUA123007();

	private native void SqNfDlDGDFGDHDZARDDEOUA123008();

	private native void SqNfDlDGDFGDHDZARDDEOUA123009(boolean ignore);

	private native int SqNfDlDGDFGDHDZARDDEOUA12300F();

	private native void SqNfDlDGDFGDHDZARDDEOUA12300L(String szCookie);

	private native int SqNfDlDGDFGDHDZARDDEOUA12300a(int indexQuality);

	private native int SqNfDlDGDFGDHDZARDDEOUA12300b();

	private native int SqNfDlDGDFGDHDZARDDEOUA12300c();

	private native int SqNfDlDGDFGDHDZARDDEOUA12300d(String language);

	private native int SqNfDlDGDFGDHDZARDDEOUA12300e();

	private native void SqNfDlDGDFGDHDZARDDEOUA12300g();

	private native void SqNfDlDGDFGDHDZARDDEOUA12300h(int bitrate);

	private native void SqNfDlDGDFGDHDZARDDEOUA12300hByIndex(int indexQuality);

	private native void SqNfDlDGDFGDHDZARDDEOUA12300j(String caPath, int caPathType);

	private native void SqNfDlDGDFGDHDZARDDEOUA12300k(String certificatePath, int certificateType, String certificateKeyPath, int certificateKeyType);

	private native void SqNfDlDGDFGDHDZARDDEOUA12300m(String userName, String password);

	private native void SqNfDlDGDFGDHDZARDDEOUA12300n(String szHeader);

	private native void SqNfDlDGDFGDHDZARDDEOUA12300o(String headerPath);

	private native void SqNfDlDGDFGDHDZARDDEOUA12300p(String url);

	private native String SqNfDlDGDFGDHDZARDDEOUA12300q();

	private native void SqNfDlDGDFGDHDZARDDEOUA12300r(int l);

	private native void SqNfDlDGDFGDHDZARDDEOUA12300s();

	private native void SqNfDlDGDFGDHDZARDDEOUA12300t();

	private native void SqNfDlDGDFGDHDZARDDEOUA12300u();

	private native void SqNfDlDGDFGDHDZARDDEOUA12300v(String hostname, int port, int type);

	private native void SqNfDlDGDFGDHDZARDDEOUA12300w(String url);

	private native void SqNfDlDGDFGDHDZARDDEOUA12300x() throws IllegalStateException, UnsupportedOperationException;

	private native void SqNfDlDGDFGDHDZARDDEOUA12300y();

	private native AudioTrackInfo[] SqNfDlDGDFGDHDZARDDEOUA12300z() throws IllegalStateException;

	private native void SqNfDlDGDFGDHDZARDDEOUA123010(String[] strings) throws IllegalStateException;

	private native SubtitleTrackInfo[] SqNfDlDGDFGDHDZARDDEOUA123011() throws IllegalStateException;

	private native void SqNfDlDGDFGDHDZARDDEOUA123012(String[] strings) throws IllegalStateException;


	private native void SqNfDlDGDFGDHDZARDDEOUA123014(String url) throws IllegalStateException;

	private native void SqNfDlDGDFGDHDZARDDEOUA123013(String data) throws IllegalStateException;
	private native void SqNfDlDGDFGDHDZARDDEOUA123015(String data) ;
	private native void SqNfDlDGDFGDHDZARDDEOUA123016(String data) ;
	private native void SqNfDlDGDFGDHDZARDDEOUA123017(String data) ;
	private native void SqNfDlDGDFGDHDZARDDEOUA123018(String data) ;
	private static native void SqNfDlDGDFGDHDZARDDEOUA123019(Context context, String cachePath) throws IllegalStateException, SecurityException ;
	private native int[] nativeDL_getResolutionByIndex(int indexQuality) ;
	private native void SqNfDlDGDFGDHDZARDDEOUA12301E(String cachePath) throws IllegalStateException ;
	private native void SqNfDlDGDFGDHDZARDDEOUA12301G(String licensePath) throws IllegalStateException ;
	private native void SqNfDlDGDFGDHDZARDDEOUA12301a(Context context) throws IllegalStateException;
	private native void SqNfDlDGDFGDHDZARDDEOUA12301b();
	private native int SqNfDlDGDFGDHDZARDDEOUA12301c();
	private native void SqNfDlDGDFGDHDZARDDEOUA12301d(int time) throws IllegalArgumentException, IllegalStateException;
	/**
	 * Backs getDownloadedURLs; static, so it needs no instance or native context.
	 */
	private static native String[] JarSoAlignedSqNfDl1080403(String path);
	private static native DownloadRecord[] SqNfDlDGDFGDHDZARDDEOUA123002(String protocol, String url);
	private static native String SqNfDlDGDFGDHDZARDDEOUA12301f();
	private native void SqNfDlDGDFGDHDZARDDEOUA12301h(boolean isDrmEnabled) throws IllegalStateException ;

	private static String resolveAssetPath(Context context, String path)
	{
		String extractionPrefix = "/android_asset/";
		boolean shouldExtract = path != null && path.contains(extractionPrefix) && context != null;
		if(shouldExtract)
		{
			File rootFolder = context.getFilesDir();
			if(!assetsExtracted)
			{
				AssetManager assetManager;
				String[] files = null;
				path = path.replaceAll("file://" + extractionPrefix, "");
				path = path.replaceAll(extractionPrefix, "");
				try
				{
					assetManager = context.getAssets();

					String subPath = path;
					if(subPath.length() > 0 && subPath.charAt(subPath.length() - 1) == '/')
					{
						subPath = subPath.substring(0, subPath.length() - 1);
					}

					files = assetManager.list(subPath);
				}
				catch (IOException e)
				{
					return null;
				}

				if (files.length > 0)
				{
					for (String filename : files) {
						if (filename != null && filename.startsWith("dc="))
						{
							// Path and filename are joined directly, so the folder part must end
							// with '/' for the open to find the asset.
							try (InputStream in = assetManager.open(path + filename))
							{
								File outFile = new File(rootFolder.getAbsolutePath() +"/tmpforqp/" + filename);
								File parentDir = outFile.getParentFile();
								// mkdir creates only the last level, which is enough because
								// getFilesDir already exists.
								parentDir.mkdir();
								try (OutputStream out = new FileOutputStream(outFile))
								{
									byte[] buffer = new byte[1024];
									int read;
									while((read = in.read(buffer)) > 0) {
										out.write(buffer, 0, read);
									}
								}
							}
							catch (IOException e)
							{
								// skip files that cannot be copied
							}
						}
					}
				}
				assetsExtracted = true;
			}
			path = rootFolder.getAbsolutePath() +"/tmpforqp";
		}
		return path;
	}

	/**
	 * A null files directory leaves cachePath at its previous value.
	 */
	private void updateCachePath(Context context)
	{
		File filesDir = context.getFilesDir();

		if (filesDir != null)
		{
			cachePath = filesDir.getAbsolutePath();
		}
	}

	/**
	 * Copies the license asset into filesDir when licensePath is null or names a missing file,
	 * overwriting any earlier copy. On an IOException it returns quietly and licensePath keeps its
	 * old value.
	 */
	private static void copyLicenseFile(Context context)
	{
		if (context == null)
		{
			return;
		}

		boolean needToCopyLicense = true;

		if (licensePath != null)
		{
			File license = new File(licensePath);
			if (license.exists())
			{
				needToCopyLicense = false;
			}
		}

		if (needToCopyLicense || null == licensePath)
		{
			AssetManager assetManager = context.getAssets();
			InputStream in = null;
			OutputStream out = null;

			try
			{
				in = assetManager.open("quickplayer.lic");

				String destinationLicensePath = context.getFilesDir().getAbsolutePath() + "/quickplayer.lic";
				File outFile = new File(destinationLicensePath);
				out = new FileOutputStream(outFile);
				byte[] buffer = new byte[1024];
				int read;
				while((read = in.read(buffer)) > 0)
				{
					out.write(buffer, 0, read);
				}

				out.close();
				in.close();

				licensePath = destinationLicensePath;
			}
			catch (IOException e)
			{
				return;
			}
		}
	}
	
	/**
	 * Null is rejected here; an empty or unknown path is passed to the native listing unchanged.
	 */
	public static String[] getDownloadedURLs(String path)
	{
		if (path == null)
		{
			throw new IllegalArgumentException("rootPath == null");
		}

		return JarSoAlignedSqNfDl1080403(path);
	}

	/*
	 * Request the QuickPlayer unique identifier
	 */
	public static String getUniqueIdentifier(Context context) throws IllegalStateException, SecurityException
	{
		if (null == mUID)
		{
			copyLicenseFile(context);
			
			try
			{
				mUID = VOPlayer.getUniqueIdentifier(context);
			}
			catch (VOException vo)
			{
			}
		}
		
		return mUID;
	}

	/*
	 * Posts an event from native code to the event handler
	 */
	private static void postEventFromNative(Object downloaderReference, int what, int arg1, int arg2, Object obj)
	{
		// The native side holds only a weak reference, so an instance that has been garbage
		// collected yields null here and the event is dropped.
		VODownloader owner = (VODownloader)((WeakReference)downloaderReference).get();

        if (null == owner)
        {
            return;
        }

        if (null != owner.eventHandler)
        {
        	Message m;

        	// obtainMessage keeps what, arg1, arg2 and obj unchanged, and sendMessage moves
        	// delivery onto the handler's looper thread, so listeners never run on the thread that
        	// posted the event.
        	m = owner.eventHandler.obtainMessage(what, arg1, arg2, obj);

        	owner.eventHandler.sendMessage(m);
        }
	}

	/**
	 * Order matters here. The looper is taken from the current thread, or failing that the main
	 * thread. cachePath is computed before the first native call because that call takes it. The
	 * license, context and identifier steps follow and are skipped when context is null.
	 */
	public VODownloader(Context context, String mediaId)
	{
		tag = new String(tag + "#" + instanceCounter++);
		Looper looper;

		if (null != (looper = Looper.myLooper()))
		{
			eventHandler = new EventHandler(this, looper);
		}
		else if (null != (looper = Looper.getMainLooper()))
		{
			eventHandler = new EventHandler(this, looper);
		}
		else
		{
			eventHandler = null;
		}

		if (context != null)
		{
			updateCachePath(context);
		}
		
		this.mediaId = mediaId;
		SqNfDlDGDFGDHDZARDDEOUA123004(new WeakReference(this), cachePath, mediaId);

		if (context != null)
		{
			appContext = context;

			copyLicenseFile(context);
			SqNfDlDGDFGDHDZARDDEOUA12301G(licensePath);			
			SqNfDlDGDFGDHDZARDDEOUA1230032();

			// Reuses the cached identifier when one exists; otherwise it repeats the license copy
			// and the lookup.
			mUID = VODownloader.getUniqueIdentifier(context);
			SqNfDlDGDFGDHDZARDDEOUA12301a(context);
		}
	}

	/**
	 * Reapplies the shared license path, the shared context and the cache path, each only when
	 * non-null, before the URL is handed over. This lets a later context or license take effect on
	 * an existing instance.
	 */
	public void setDataSource(String url)
	{
		if (url == null)
		{
			throw new IllegalArgumentException("uri == null");
		}

		if (licensePath != null)
		{
			SqNfDlDGDFGDHDZARDDEOUA12301G(licensePath);
		}

		if (appContext != null)
		{
			SqNfDlDGDFGDHDZARDDEOUA12301a(appContext);
		}

		if (cachePath != null)
		{
			SqNfDlDGDFGDHDZARDDEOUA12301E(cachePath);
		}

		SqNfDlDGDFGDHDZARDDEOUA12300w(url);
	}

	public void setDownloadRootPath(String path)
	{
		if (path == null)
		{
			throw new IllegalArgumentException("uri == null");
		}

		downloadRootPath = path;

		SqNfDlDGDFGDHDZARDDEOUA12300o(path);
	}

	public void setLocalServerPort(int port)
	{
		SqNfDlDGDFGDHDZARDDEOUA12300p("http://127.0.0.1:" + port + "/");
	}
	
	public String getLocalServerUrl()
	{
		return SqNfDlDGDFGDHDZARDDEOUA12300q();
	}

	public int getNbQualities()
	{
		return SqNfDlDGDFGDHDZARDDEOUA12300F();
	}

	public int getDownloadedDuration()
	{
		return SqNfDlDGDFGDHDZARDDEOUA12300c();
	}
	
	public int getDuration()
	{
		return SqNfDlDGDFGDHDZARDDEOUA12300e();
	}

	/**
	 * Only negatives are rejected here; an index past the last quality goes to the native side
	 * unchecked.
	 */
	public int getBitrateByIndex(int index)
	{
		if (index < 0)
		{
			throw new IllegalArgumentException("index < 0");
		}

		return SqNfDlDGDFGDHDZARDDEOUA12300a(index);
	}

	public int[] getResolutionByIndex(int index)
	{
		if (index < 0)
		{
			throw new IllegalArgumentException("index < 0");
		}

		// Checked for null and for exactly two entries before being returned, so callers can index
		// 0 and 1 safely.
		int[] resolution = nativeDL_getResolutionByIndex(index);

		if (resolution == null)
		{
			throw new IllegalStateException("getResolutionByIndex returned null");
		}

		if (resolution.length != 2)
		{
			throw new IllegalStateException("getResolutionByIndex returned an array's length different than 2");
		}

		return resolution;
	}

	public int getCurrentBitrate()
	{
		return SqNfDlDGDFGDHDZARDDEOUA12300b();
	}
	
	public void setDigestAuthentication(String user, String password)
	{
		SqNfDlDGDFGDHDZARDDEOUA12300m(user, password);
	}

	public String getMediaId()
	{
		return mediaId;
	}

	public void setHttpCustomHeader(String header)
	{
		SqNfDlDGDFGDHDZARDDEOUA12300n(header);
	}

	public void setProxy(String proxyName, int proxyPort, int proxyType)
	{
		SqNfDlDGDFGDHDZARDDEOUA12300v(proxyName, proxyPort, proxyType);
	}

	public void setCookie(String cookie)
	{
		SqNfDlDGDFGDHDZARDDEOUA12300L(cookie);
	}

	public void setCACertificate(String certificateName, int certificateType)
	{
		SqNfDlDGDFGDHDZARDDEOUA12300j(certificateName, certificateType);
	}

	public void setClientCertificate(String certificateName , int certificateType, String privateKeyName, int privateKeyType)
	{
		SqNfDlDGDFGDHDZARDDEOUA12300k(certificateName, certificateType, privateKeyName, privateKeyType);
	}

	@Override
	protected void finalize() throws Throwable
	{
		// The handler and listeners are dropped before the native release call, so any event
		// posted during release finds no handler.
		eventHandler = null;
		preparedListener = null;
		errorListener = null;
		infoListener = null;

		SqNfDlDGDFGDHDZARDDEOUA123006();

		super.finalize();
	}
	
	public void cleanup()
	{
	}

	public void asyncPrepare()
	{
		// All three listeners must be set before preparing, or an IllegalStateException is thrown.
		if (null == preparedListener
				|| null == infoListener
				|| null == errorListener)
		{
			throw new IllegalStateException("listener had not set");
		}

		// With VERSION_1, each non-null PlayReady setting is pushed, but only if getAgentPlayready
		// was called first. With any other version, false goes to the native DRM switch instead.
		if(VOPlayer.DRMAgentVersion.VERSION_1 == VOPlayer.getDRMAgentVersion())
		{
			if(playreadyAgent != null)
			{
				if(playreadyAgent.getAcquisitionUrl() != null)
				{
					SqNfDlDGDFGDHDZARDDEOUA123016(playreadyAgent.getAcquisitionUrl());
				}
				if(playreadyAgent.getAcquisitionUrlParameters() != null)
				{
					SqNfDlDGDFGDHDZARDDEOUA123017(playreadyAgent.getAcquisitionUrlParameters());
				}
				if(playreadyAgent.getAcquisitionCustomData() != null)
				{
					SqNfDlDGDFGDHDZARDDEOUA123015(playreadyAgent.getAcquisitionCustomData());
				}
				if(playreadyAgent.getLicensePath() != null)
				{
					String path = playreadyAgent.getLicensePath();
					// An asset URL becomes the extraction folder; resolveAssetPath can return null
					// on a listing failure, and that null is passed on.
					SqNfDlDGDFGDHDZARDDEOUA123018(resolveAssetPath(appContext, path));
				}
			}
		}
		else
		{
			SqNfDlDGDFGDHDZARDDEOUA12301h(false);
		}

		// Applied whatever the agent version, once getAgentVerimatrix has been called.
		if(verimatrixAgent != null)
		{
			SqNfDlDGDFGDHDZARDDEOUA123014(verimatrixAgent.getServerAddress());
			SqNfDlDGDFGDHDZARDDEOUA123013(verimatrixAgent.getCompanyName());
		}

		// Called last, so every DRM setting above is in place before the native prepare starts.
		SqNfDlDGDFGDHDZARDDEOUA123007();
	}
	
	public AudioTrackInfo[] getAudioTracks()
	{
		AudioTrackInfo[] audioTracksInfo = SqNfDlDGDFGDHDZARDDEOUA12300z();

		//update downloaded duration for every audio track information
		if(audioTracksInfo != null)
		{
			for(int i=0; i < audioTracksInfo.length; i++)
			{
				// An empty or null name throws partway through the loop, after earlier entries
				// have already had their durations updated.
				if(audioTracksInfo[i].name == null || audioTracksInfo[i].name.equals(""))
				{
					throw new IllegalArgumentException("invalid parameter");
				}

				int duration = SqNfDlDGDFGDHDZARDDEOUA12300d(audioTracksInfo[i].name);

				// A negative native result is clamped, so -1 is reported as 0.
				if( duration < 0)
				{
					duration = 0;
				}
				audioTracksInfo[i].downloadedDuration = duration;
			}
		}
		return audioTracksInfo;
	}

	public void setAudioTracks(String[] audioTracks)
	{
		if (audioTracks == null)
		{
			throw new IllegalArgumentException("invalid parameter");
		}
		SqNfDlDGDFGDHDZARDDEOUA123010(audioTracks);
	}

	public SubtitleTrackInfo[] getSubtitleTracks()
	{
		// Returned as the native side built it; unlike audio tracks, downloadedDuration is not
		// refreshed here.
		return SqNfDlDGDFGDHDZARDDEOUA123011();
	}
	
	public VOWidevineAgent getAgentWidevine()
	{
		return null;
	}

	public VOMarlinAgent getAgentMarlin()
	{
		return null;
	}
	
	/**
	 * Returns null unless the agent version is VERSION_1. Otherwise the same agent is reused until
	 * reset clears it, and the next call after that creates a new one.
	 */
	public VOPlayreadyAgent getAgentPlayready()
	{
		if(VOPlayer.DRMAgentVersion.VERSION_1 != VOPlayer.getDRMAgentVersion())
		{
			return null;
		}
		if(playreadyAgent == null)
		{
			playreadyAgent = new PlayReadyV1Agent();
		}
		return playreadyAgent;
	}			
			
	public VOViaccessAgent getAgentVOdrm()
	{
		return null;
	}

	public VOVerimatrixAgent getAgentVerimatrix()
	{
		// Each call fetches the instance again and marks the DRM type, so asyncPrepare will push
		// its server address and company name.
		verimatrixAgent=VerimatrixAgent.getInstance();
		drmType = DrmAgent.EDrmType.DRM_TYPE_VERIMATRIX;
		return verimatrixAgent;
	}



	public void setID(int id)
	{
	}

	public void deleteData()
	{
		SqNfDlDGDFGDHDZARDDEOUA123008();
	}

	public void init()
	{
	}
	
	public void start() throws IllegalStateException, UnsupportedOperationException
	{
		SqNfDlDGDFGDHDZARDDEOUA12300x();
	}

	public void stop()
	{
		SqNfDlDGDFGDHDZARDDEOUA12300y();
	}

	public void selectQuality(int bitrate)
	{
		// Zero passes the check; only negative bitrates are rejected.
		if (bitrate < 0)
		{
			throw new IllegalArgumentException("bitrate < 0");
		}

		SqNfDlDGDFGDHDZARDDEOUA12300h(bitrate);
	}

	public void selectQualityByIndex(int index)
	{
		if (index < 0)
		{
			throw new IllegalArgumentException("index < 0");
		}

		// Any exception from the native call is swallowed, so a bad index gives the caller no
		// signal; the negative-index check sits before the try and still throws.
		try
		{
			SqNfDlDGDFGDHDZARDDEOUA12300hByIndex(index);
		}
		catch (Exception e)
		{
			return;
		}
	}

	/**
	 * Null is rejected. The listener is stored before its native call, so an event arriving
	 * straight after finds it set.
	 */
	public void setOnPreparedListener(OnPreparedListener listener)
	{
		if (listener == null)
		{
			throw new IllegalArgumentException("listener == null");
		}

		preparedListener = listener;

		SqNfDlDGDFGDHDZARDDEOUA12300u();
	}

	public void setOnInfoListener(OnInfoListener listener)
	{
		if (listener == null)
		{
			throw new IllegalArgumentException("listener == null");
		}

		infoListener = listener;

		SqNfDlDGDFGDHDZARDDEOUA12300t();
	}
	
	public void setOnErrorListener(OnErrorListener listener)
	{
		if (listener == null)
		{
			throw new IllegalArgumentException("listener == null");
		}

		errorListener = listener;

		SqNfDlDGDFGDHDZARDDEOUA12300s();
	}

	public void reset()
	{
		// Like asyncPrepare, reset requires all three listeners.
		if (null == errorListener
				|| null == infoListener
				|| null == preparedListener)
		{
			throw new IllegalStateException("listener had not set");
		}
		
		// cachePath is recomputed from the shared context, then the context, cache path and
		// license path are each reapplied when non-null, before the native reset.
		if (appContext != null)
		{
			updateCachePath(appContext);
		}

		if (appContext != null)
		{
			SqNfDlDGDFGDHDZARDDEOUA12301a(appContext);
		}
		
		if (cachePath != null)
		{
			SqNfDlDGDFGDHDZARDDEOUA12301E(cachePath);
		}
		
		if (licensePath != null)
		{
			SqNfDlDGDFGDHDZARDDEOUA12301G(licensePath);
		}

		SqNfDlDGDFGDHDZARDDEOUA12300g();
		// A null token removes every pending message, so events queued before the reset are never
		// delivered; a null eventHandler would throw here.
		eventHandler.removeCallbacksAndMessages(null);
		// Dropping the agent means the next asyncPrepare skips the PlayReady settings unless
		// getAgentPlayready is called again.
		this.playreadyAgent = null;
	}

	public void setSubtitleTracks(String[] subtitleTracks)
	{
		if (subtitleTracks == null)
		{
			throw new IllegalArgumentException("invalid parameter");
		}
		SqNfDlDGDFGDHDZARDDEOUA123012(subtitleTracks);
	}

	public void ignoreAllowCacheFlag(boolean ignore)
	{
		// Passes the flag through unchanged; the error DOWNLOADER_ERROR_CACHEALLOWFLAG_NO is
		// defined alongside it.
		SqNfDlDGDFGDHDZARDDEOUA123009(ignore);
	}



	public void renewOfflineKeys()
	{
		SqNfDlDGDFGDHDZARDDEOUA12301b();
	}

	public int getOfflineKeysExpiration()
	{
		return SqNfDlDGDFGDHDZARDDEOUA12301c();
	}

	/**
	 * The value is forwarded as is; rejection of bad values, if any, comes from the native call as
	 * IllegalArgumentException or IllegalStateException.
	 */
	public void setAESOfflineKeysExpirationTime(int seconds)
	{
		SqNfDlDGDFGDHDZARDDEOUA12301d(seconds);
	}
}
