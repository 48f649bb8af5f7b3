/*
 * Wraps a native media engine in a MediaPlayer-style API: setters keep their value in a field and
 * pass it to a native method, and the engine reports back through postEventFromNative, which
 * queues messages on an EventHandler bound to the main looper that updates playerState and calls
 * the listener sets. Opening runs in stages: prepareAsync starts OpenSessionThread, message 11001
 * applies DRM settings, an optional SurfaceWaitThread waits for the view surface, and startOpening
 * calls the native open, with message 1 marking PREPARED. stop, reset and release raise the
 * released flag so the background stages give up the open between steps.
 */
package com.telvanex.voplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaCrypto;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.Choreographer;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.telvanex.common.VOLibraryLoader;
import com.telvanex.common.VOLogger;
import com.telvanex.common.VOUtils;
import com.telvanex.drm.VOMarlinAgent;
import com.telvanex.drm.VOPlayreadyAgent;
import com.telvanex.drm.VOVerimatrixAgent;
import com.telvanex.drm.VOViaccessAgent;
import com.telvanex.drm.VOWidevineAgent;
import com.telvanex.drm.impl.DrmAgent;
import com.telvanex.drm.impl.MarlinDrmAgent;
import com.telvanex.drm.impl.PlayReadyV1Agent;
import com.telvanex.drm.impl.PlayReadyV2Agent;
import com.telvanex.drm.impl.ViaccessAgent;
import com.telvanex.drm.impl.VOWidevineDrmManager;
import com.telvanex.drm.impl.VerimatrixAgent;
import com.telvanex.drm.impl.WidevineAgent;
import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOStatusCode;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Each instance owns one native player context plus its DRM agents, subtitle handler, cast helper
 * and playback report. Static fields hold per-process state such as the license copy path, the DRM
 * agent version and the set of players that runPlatformBenchmark counts.
 */
public class VOPlayer 
{
	/**
	 * Error codes seen by OnErrorListener as what or extra. handleDrmError maps DRM failure
	 * statuses onto the 31xx codes, and sendPlaybackError sends MEDIA_ERROR_ILLEGAL_STATE as extra
	 * with MEDIA_INFO_GENERIC as what.
	 */
	static public final int MEDIA_ERROR_UNKNOWN = 1;
	static public final int MEDIA_ERROR_NO_ATERNATE_SUPPORTED = 1009;
	static public final int MEDIA_ERROR_ILLEGAL_STATE = 8002;
	static public final int MEDIA_ERROR_MISSING_LICENSE_TIMEOUT = 8006;
	static public final int MEDIA_ERROR_DRM = 3100;
	static public final int MEDIA_ERROR_DRM_NOT_SUPPORTED = 3101;
	static public final int MEDIA_ERROR_DRM_FAIL = 3102;
	static public final int MEDIA_ERROR_DRM_BAD_ARGUMENTS = 3103;
	static public final int MEDIA_ERROR_DRM_MISSING_PERMISSION = 3104;
	static public final int MEDIA_ERROR_DRM_NETWORK_COMMUNICATION_FAILURE = 3105;
	static public final int MEDIA_ERROR_DRM_TRUSTED_TIME_NOT_SET = 3106;
	static public final int MEDIA_ERROR_DRM_INIT_PARAMS_NOT_SET = 3107;
	static public final int MEDIA_ERROR_DRM_NOT_AUTHORIZED = 3108;
	static public final int MEDIA_ERROR_DRM_SERVER_NOT_REACHABLE = 3109;
	static public final int MEDIA_ERROR_DRM_NOT_INITIALIZED = 3110;
	static public final int MEDIA_ERROR_NETWORK_BAD_URL = 4004;
	static public final int MEDIA_ERROR_NETWORK_HTTP_UNAUTHORIZED = 4005;
	static public final int MEDIA_ERROR_NETWORK_HTTP_FORBIDDEN = 4006;
	static public final int MEDIA_ERROR_NETWORK_HTTP_REQUEST_TIMEOUT = 4007;
	static public final int MEDIA_ERROR_NETWORK_HTTP_CONFLICT = 4008;
	static public final int MEDIA_ERROR_NETWORK_HTTP_GONE = 4009;
	static public final int MEDIA_ERROR_NETWORK_HTTP_INTERNAL_SERVER_ERROR = 4010;
	static public final int MEDIA_ERROR_NETWORK_HTTP_NOT_IMPLEMENTED = 4011;
	static public final int MEDIA_ERROR_NETWORK_HTTP_BAD_GATEWAY = 4012;
	static public final int MEDIA_ERROR_NETWORK_HTTP_SERVICE_UNAVAILABLE = 4013;
	static public final int MEDIA_ERROR_NETWORK_HTTP_GATEWAY_TIMEOUT = 4014;
	static public final int MEDIA_ERROR_NETWORK_HTTP_VERSION_NOT_SUPPORTED = 4015;



	static public final int MEDIA_INFO_UNKNOWN = MEDIA_ERROR_UNKNOWN;
	/**
	 * Used as what for streaming info events. onInfoHandled reacts to extras 1001, 1002, 1004 and
	 * 1006 under it, and reportTermination adds a readable suffix for two of the error codes when
	 * they arrive as extra under it.
	 */
	static public final int MEDIA_INFO_HTTP_STREAMING = 1000;
	static public final int MEDIA_INFO_CURRENT_BITRATE = 1001;
	static public final int MEDIA_INFO_EVENT_PLAYLIST_START = 1004;
	static public final int MEDIA_INFO_EVENT_PLAYLIST_STOP = 1005;
	static public final int MEDIA_INFO_HD_DECODING_NOT_SUPPORTED = 1008;
	static public final int MEDIA_INFO_NEW_METADATA_ID3 = 1007;
	static public final int MEDIA_INFO_AES_KEYS_NOT_VALID = 1011;
	/**
	 * Listeners never see extras 1010 or 1006 from the engine; EventHandler replaces both with
	 * this value before calling OnInfoListener and OnInformationListener.
	 */
	static public final int MEDIA_INFO_SEEKABLE_RANGE_CHANGED = 1013;

	static public final int MEDIA_INFO_BAD_INTERLEAVING = 800;
	static public final int MEDIA_INFO_METADATA_UPDATE = 802;
	/**
	 * Benchmark progress: openSession posts what MEDIA_INFO_BENCHMARK with extra STARTED before
	 * running a stale benchmark, then DONE or FAIL with its outcome.
	 */
	static public final int MEDIA_INFO_BENCHMARK = 6000;
	static public final int MEDIA_INFO_BENCHMARK_STARTED = 6001;
	static public final int MEDIA_INFO_BENCHMARK_DONE = 6002;
	static public final int MEDIA_INFO_BENCHMARK_FAIL = 6003;
	static public final int MEDIA_INFO_VIDEOEXPERIENCEHD = 7000;
	static public final int MEDIA_INFO_VIDEOEXPERIENCEHD_ENABLE = 7001;
	static public final int MEDIA_INFO_VIDEOEXPERIENCEHD_DISABLE = 7002;
	static public final int MEDIA_INFO_AD_SEEK_FORBIDDEN = 8007;
	static public final int MEDIA_INFO_SCRUBBING_AVAILABLE = 8004;
	/**
	 * This extra, like the content-start and VAST extras, makes EventHandler refresh
	 * codecTypeCache and the codec label shown on the view.
	 */
	static public final int MEDIA_INFO_FIRST_FRAME_DISPLAYED = 8003;
	static public final int MEDIA_INFO_GENERIC = 8000;
	static public final int MEDIA_INFO_GENERIC_HACKING_DETECTED = 8001;
	static public final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
	static public final int MEDIA_INFO_NEW_SUBTITLE_TRACK = 2003;

	/**
	 * The acquisition begin and end extras are posted by the license thread's DRM listener. Extra
	 * 3003 starts the DRM step in EventHandler and is never passed to listeners.
	 */
	static public final int MEDIA_INFO_DRM = 3000;
	static public final int MEDIA_INFO_DRM_RIGHTS_ACQUISITION_BEGIN = 3001;
	static public final int MEDIA_INFO_DRM_RIGHTS_ACQUISITION_END = 3002;
	static public final int MEDIA_INFO_DRM_PERSONALIZATION_BEGIN = 3004;
	static public final int MEDIA_INFO_DRM_PERSONALIZATION_END = 3005;

	static public final int MEDIA_INFO_NETWORK = 4000;
	static public final int MEDIA_INFO_NETWORK_DOWN = 4001;
	static public final int MEDIA_INFO_NETWORK_NO_FILE = 4002;
	static public final int MEDIA_INFO_NETWORK_UP = 4003;

	static public final int MEDIA_INFO_SUBTITLE = 2000;
	/**
	 * arg1 values of subtitle events; EventHandler forwards them to subtitleHandler, which fetches
	 * text only for BEGIN.
	 */
	static public final int MEDIA_INFO_SUBTITLE_BEGIN = 2100;
	static public final int MEDIA_INFO_SUBTITLE_END = 2200;

	static public final int MEDIA_INFO_NOT_SEEKABLE = 801;
	static public final int MEDIA_INFO_AD_SWITCH_POINT_DETECTED = 11004;

	static final public int MEDIA_INFO_CONTENT_INSERTION = 10000;
	static final public int MEDIA_INFO_PRIMARY_CONTENT_STARTED = 10001;
	static final public int MEDIA_INFO_SECONDARY_CONTENT_STARTED = 10002;
	static final public int MEDIA_INFO_SECONDARY_CONTENT_FINISHED = 10003;
	static public final int MEDIA_INFO_VAST = 11000;

	static public final int MEDIA_INFO_VAST_ADVERTISEMENT = 11001;
	static public final int MEDIA_INFO_VAST_NOT_ADVERTISEMENT = 11002;
	static public final int MEDIA_INFO_VAST_SKIPPABLE_IN_SEC = 11003;
	static public final int MEDIA_INFO_NEW_CHUNK_DOWNLOADED = 1100;


	static public final int MEDIA_INFO_FRAGMENT_TYPE_UNKNOWN = -1;
	static public final int MEDIA_INFO_FRAGMENT_TYPE_VIDEO = 0;
	static public final int MEDIA_INFO_FRAGMENT_TYPE_AUDIO = 1;
	static public final int MEDIA_INFO_FRAGMENT_TYPE_TEXT = 2;
	static public final int MEDIA_INFO_FRAGMENT_TYPE_DATA = 3;
	static public final int MEDIA_INFO_ALTERNATE_CHANGE = 1002;




	/**
	 * Codec type values as returned by getCodecsType. A CODEC_TYPE custom mode value is accepted
	 * only from 0 to 7, so UNKNOWN can never be forced.
	 */
	static public final int CODECS_TYPE_UNKNOWN = -1;
	static public final int CODECS_TYPE_DEFAULT = 0;
	static public final int CODECS_TYPE_HW_MC_TU = 1;
	static public final int CODECS_TYPE_HW_MC_NT = 2;
	static public final int CODECS_TYPE_HW_SF_TU = 3;
	static public final int CODECS_TYPE_HW_SF_NT = 4;
	static public final int CODECS_TYPE_SW = 5;
	static public final int CODECS_TYPE_AML = 6;
	static public final int CODECS_TYPE_HW_MC_TU_TV = 7;

	static public final int CERTIFICATE_TYPE_PEM = 0;
	static public final int CERTIFICATE_TYPE_DER = 1;
	static public final int CERTIFICATE_TYPE_ENG = 2;

	/**
	 * setAudioBoosterMode disables the booster for OFF and passes any other value through as the
	 * booster mode.
	 */
	static public final int AUDIO_BOOSTER_OFF = -1;
	static public final int AUDIO_BOOSTER_GENTLE = 0;
	static public final int AUDIO_BOOSTER_MEDIUM = 1;
	static public final int AUDIO_BOOSTER_EXTREME = 2;


	/*******************************************************************************************
	 * Display mode
	 ******************************************************************************************/
	static public final int DISPLAY_MODE_FIT     = 0;
	static public final int DISPLAY_MODE_STRETCH = 1;
	static public final int DISPLAY_MODE_CROP	 = 2;


	/**
	 * Video experience modes; setVideoExperienceConfig and setVideoExperienceMode ignore any other
	 * value without error.
	 */
	static public final int VIDEO_EXPERIENCE_OFF = 0;
	static public final int VIDEO_EXPERIENCE_HD  = 1;
	static public final int VIDEO_EXPERIENCE_SIDE_BY_SIDE  = 2;

	/**
	 * Ordinals are sent to native as module indexes, so the order of this enum is part of the
	 * native contract. DBG_MODULE_DRM alone is routed to the DrmAgent framework instead.
	 */
	public enum DebugModule {
		DBG_MODULE_LVMC_AUDIO, DBG_MODULE_LVMC_JNI, DBG_MODULE_LVMC_VIDEO, DBG_MODULE_NET_ENG, DBG_MODULE_NET_ENG_AUCB, DBG_MODULE_VIDEO_SINK, DBG_MODULE_VPS, DBG_MODULE_VPS_API, 
		DBG_MODULE_VPS_SUB, DBG_MODULE_VPSIL, DBG_MODULE_VPSIL_CB, DBG_MODULE_VPSIL_OTHERS, DBG_MODULE_VPSIL_UTILS, DBG_MODULE_VIDEO_DECODER, DBG_MODULE_VIDEO_PRESENTER, DBG_MODULE_VIDEO_RENDERER, DBG_MODULE_DRM, DBG_MODULE_LVVTB_VIDEO,
		DBG_MODULE_AUDIO_PRESENTER, DBG_MODULE_QPPROXY, DBG_MODULE_AUDIO_SERVICE, DBG_MODULE_PLAYER_GENERIC, DBG_MODULE_OFFLINE_VIEWING, DBG_MODULE_SUBTITLE_DECODER, DBG_MODULE_SSM, DBG_MODULE_VAST,
		DBG_MODULE_VMAP, DBG_MODULE_DRM_AGENT, DBG_MODULE_PGDL_ENG, DBG_MODULE_HTTP_STACK, DBG_MODULE_M4TOOL_URI, DBG_MODULE_AUDIO_DECODER, DBG_MODULE_MSH, DBG_MODULE_VMX,
		DBG_MODULE_DEPACK
	}

	/**
	 * The ordinal is the level sent to native (DBG_LVL_NO is 0, DBG_LVL_DEV is 5). For the DRM
	 * module each level maps to a DrmAgent verbosity instead.
	 */
	public enum DebugLevel {
		DBG_LVL_NO, DBG_LVL_ERROR, DBG_LVL_WARNING, DBG_LVL_ENTRY, DBG_LVL_INFO, DBG_LVL_DEV
	}

	/**
	 * Ordinals go to native, except DBG_OPT_SHOW_PLAYER_INFO, which setDebugOption handles in Java
	 * by starting or stopping the on-screen debug overlay.
	 */
	public enum DebugOption {
		DBG_OPT_FORCE_MIN_INFO, DBG_OPT_OUTPUT_TO_FILE, DBG_OPT_SHOW_PLAYER_INFO
	}

	/**
	 * adSetRequest passes the ordinal to native as the request type, so the order must not change.
	 */
	public enum AdRequestType {
		AD_REQUEST_VAST_URI, AD_REQUEST_VAST_BUFFER, AD_REQUEST_VMAP_URI, AD_REQUEST_VMAP_BUFFER
	}

	/**
	 * Process-wide singleton that owns a Choreographer on its own HandlerThread. While at least
	 * one player is registered it sends message 11003 to each registered EventHandler from a frame
	 * callback. All Choreographer work runs on frameThread through messages 0, 1 and 2, so the
	 * reference count and the callback are touched by one thread only.
	 */
	private static final class FrameDispatcher implements Handler.Callback, Choreographer.FrameCallback {
		private final HandlerThread frameThread;
		private final android.os.Handler frameHandler;

		/**
		 * Created when the class is initialized, which happens the first time startOpening reads
		 * it; from then the frame thread lives for the rest of the process.
		 */
		private static final FrameDispatcher INSTANCE;
		static {
			INSTANCE = new FrameDispatcher();
		}

		/**
		 * Static and copy-on-write, so doFrame can iterate on the frame thread while players
		 * register or unregister from other threads.
		 */
		private static CopyOnWriteArraySet<EventHandler> frameCallbacks = new CopyOnWriteArraySet<EventHandler>();
		/**
		 * Last vsync time in nanoseconds, written on the frame thread and read on the main thread
		 * by the 11003 handler; reset to 0 once the last player unregisters.
		 */
		public volatile long frameTime = 0;

		/**
		 * Obtained on frameThread by message 0, because Choreographer.getInstance binds to the
		 * looper of the calling thread.
		 */
		private Choreographer choreographer = null;
		/**
		 * Only touched inside handleMessage on frameThread, so it needs no lock.
		 */
		private int frameRefCount = 0;

		private FrameDispatcher() {
			// Below JELLY_BEAN no thread or handler is made, and register and unregister do
			// nothing.
			if (Build.VERSION_CODES.JELLY_BEAN <= VOUtils.SDK_INT) {
				frameThread = new HandlerThread("ChoreographerOwner:Handler");
				frameThread.start();
				frameHandler = new Handler(frameThread.getLooper(), this);
				frameHandler.sendEmptyMessage(0); // start choreographer instance
			} else {
				frameHandler = null;
				frameThread = null;
			}
		}

		/**
		 * The set changes at once, but the count change is queued to frameThread. VOPlayer
		 * registers once per open, because it keeps the dispatcher in its frameDispatcher field
		 * and clears that field when it unregisters.
		 */
		protected final void register(EventHandler player) {
			if (Build.VERSION_CODES.JELLY_BEAN <= VOUtils.SDK_INT) {
				frameCallbacks.add(player);
				frameHandler.sendEmptyMessage(1); // ref-count for choreographer
			}
		}

		/**
		 * The player leaves the set at once, so it gets no further ticks even before the count
		 * drops on frameThread.
		 */
		protected final void unregister(EventHandler player) {
			if (Build.VERSION_CODES.JELLY_BEAN <= VOUtils.SDK_INT) {
				frameCallbacks.remove(player);
				frameHandler.sendEmptyMessage(2); // ref-count for choreographer
			}
		}

		/**
		 * Runs on frameThread. Each call sends message 11003 to every registered player, then
		 * removes and reposts itself 500 ms later, so ticks arrive about twice a second rather
		 * than on every vsync; removing first keeps at most one callback queued.
		 */
		@Override
		public final void doFrame(long frameTimeNanos) {
			frameTime = frameTimeNanos;
			for (EventHandler player : frameCallbacks) {
				if (null != player) {
					player.sendMessage(player.obtainMessage(11003));
				}
			}
			choreographer.removeFrameCallback(this);
			choreographer.postFrameCallbackDelayed(this, 500);
		}

		/**
		 * Message 0 creates the Choreographer, and 1 and 2 count registrations. Callbacks start
		 * when the count goes from 0 to 1 and stop when it returns to 0. Example: two players
		 * register (count 2) and one unregisters (count 1), so ticks go on; when the second
		 * unregisters, callbacks stop and frameTime becomes 0. Message 0 is sent by the
		 * constructor before any register, so the Choreographer exists when 1 is handled.
		 */
		@Override
		public final boolean handleMessage(final Message message) {
			boolean result = false;
			switch (message.what) {
			case 0:
				choreographer = Choreographer.getInstance();
				result = true;
				break;
			case 1:
				if (++frameRefCount == 1) { // ref-count for choreographer
					choreographer.postFrameCallback(this);
				}
				result = true;
				break;
			case 2:
				if (--frameRefCount == 0) { // ref-count for choreographer
					choreographer.removeFrameCallback(this);
					frameTime = 0;
				}
				result = true;
				break;
			}
			return result;
		}
	}

	public interface OnInfoListener {
		/**
		 * Not called for extras 3003, 8005, 2004 and 2005, and extras 1010 and 1006 arrive as
		 * MEDIA_INFO_SEEKABLE_RANGE_CHANGED. The boolean returned is not used by EventHandler.
		 */
		boolean onInfo(VOPlayer mp, int what, int extra);
	}

	/**
	 * Like OnInfoListener, with the object the event carries.
	 */
	public interface OnInformationListener {
		/**
		 * Follows the same rules as onInfo, with message.obj passed as extraObject.
		 */
		boolean onInformation(VOPlayer mp, int what, int extra, Object extraObject);
	}

	public interface OnErrorListener {
		/**
		 * When there are error listeners, the value returned by the last one iterated decides
		 * whether completion listeners are also called; with no error listener they always are.
		 */
		boolean onError(VOPlayer mp, int what, int extra);
	}

	public interface OnVideoSizeChangedListener {
		/**
		 * Width and height come from arg1 and arg2 of message 5; the view is resized after the
		 * listeners run.
		 */
		void onVideoSizeChanged(VOPlayer mp, int width, int height);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(VOPlayer mp);
	}

	public interface OnDownloadUpdateListener {
		/**
		 * percent is arg1 of message 6, passed through unchanged.
		 */
		void onDownloadUpdate(VOPlayer mp, int percent);
	}

	public interface OnBufferingUpdateListener {
		/**
		 * percent is arg1 of message 3; the session report treats 100 or more as the end of
		 * buffering.
		 */
		void onBufferingUpdate(VOPlayer mp, int percent);
	}

	public interface OnCompletionListener {
		/**
		 * Called on message 2, and also after an error that no error listener handled.
		 */
		void onCompletion(VOPlayer mp);
	}

	public interface OnPreparedListener {
		/**
		 * Called on message 1, except when a ready cast session takes over and restarts playback
		 * instead.
		 */
		void onPrepared(VOPlayer mp);
	}

	/**
	 * States set in this class: CREATED to PREOPENING in prepareAsync, OPENING in startOpening,
	 * PREPARED on message 1, PLAYING on info extra 8005 and STOPPED on message 2. Message 100 and
	 * aborted opens return to CREATED, and release or finalize set RELEASING. prepare waits while
	 * the state is PREOPENING or OPENING.
	 */
	private enum PlayerState {CREATED, PREOPENING, OPENING, PREPARED, PLAYING, PAUSED, BUFFERING, STOPPED, RELEASING}

	/**
	 * setLiveSeekMode sends the ordinal; API_MODE_FOR_HTTP_STREAMING_LIVESEEK value 1 selects
	 * VARIABLE and any other value selects FIXED.
	 */
	private enum LiveSeekMode { 
		LIVESEEK_MODE_POSITION_VARIABLE, LIVESEEK_MODE_POSITION_FIXED
	}

	/**
	 * Passed to DrmAgent.getDeviceID when the agent version is not VERSION_1.
	 */
	public static enum EUniqueIdentifierType { VOPLAYER_ID, LEGACY_CSP_ID, LEGACY_QUICKPLAYER_ID, DEFAULT_ID }

	/**
	 * getDRMAgentVersion resolves UNKNOWN once from the native flag query with flagDrmV2 and
	 * caches the result.
	 */
	public enum DRMAgentVersion { UNKNOWN, VERSION_1, VERSION_2 }

	/**
	 * Players that have called prepareAsync and have not been released. prepareAsync removes
	 * before adding, so each player appears once, and runPlatformBenchmark refuses to run while
	 * this is not empty.
	 */
	private static Vector instances = new Vector();
	/**
	 * Overwritten by every constructor; only setVolume uses it.
	 */
	private static AudioManager audioManager = null;
	/**
	 * getUniqueIdentifier reads it after its static native call, which runs only while this is
	 * null; this class never writes it in Java.
	 */
	private static String mUID = null;
	/**
	 * Set only after quickplayer.lic has been copied from assets. It stays as it was when the copy
	 * fails, and copyQuickPlayerLicense copies again if the file no longer exists.
	 */
	private static String quickPlayerLicensePath = null;
	/**
	 * Process-wide, so resolveAssetPath copies the asset files once per process, even when later
	 * calls give a different asset path.
	 */
	private static boolean assetsCopied = false;
	private static DRMAgentVersion drmAgentVersion = DRMAgentVersion.UNKNOWN;

	/**
	 * initSdkInfo reads these statics after its native call; this class writes none of them in
	 * Java except to trim the version.
	 */
	private static String mSDKVersionStatic = null;
	private static String mSDKCustomerStatic = null;
	private static int mSDKExpirationTimeStatic = -1;
	private static boolean mSDKChromeCastIsEnableStatic = false;

	/**
	 * Flags for the static native flag query: flagTimeline removes the playable height cap in
	 * applyDeviceAdaptation, flagDebugInfo sets the first debug overlay state, and flagDrmV2
	 * selects the DRM agent version.
	 */
	private static int flagPrimary = 1;
	private static int flagTimeline = 2;
	private static int flagDebugInfo = 3;
	private static int flagDrmV2 = 4;
	/**
	 * True when VOLibraryLoader.load succeeded in the static initializer.
	 */
	private static boolean libraryLoaded = false;
	/**
	 * Only numbers the instance tags.
	 */
	private static int instanceCounter = 0;
	/**
	 * Static: once any OpenGL renderer reports deletion, no player takes the OpenGL path again
	 * until a plain registerHandler succeeds and clears it.
	 */
	static private boolean rendererDeleted = false;

	private static String ccChannelName = "CC_Chan";
	private static String defaultCharset = "Cp1252";
	private static String utf16Charset = "UTF-16LE";
	private static String utf8Charset = "UTF-8";
	/**
	 * subtitleCharset is static, so choosing a subtitle track in one player changes how
	 * getSubtitle decodes formats 0 and 1 in every player.
	 */
	private static String utf8SubtitleCharset = "UTF-8";
	private static String subtitleCharset = "Cp1252";
	/**
	 * Parallel to localeCharsets: the same index gives the charset for a track name. Example: a
	 * type 1 track named ja-JP is at index 43 and decodes with MS932, and zh-TW at index 57 with
	 * big5; names not listed keep Cp1252.
	 */
	private static final String[] localeNames = new String[] {"Default - Unknown", "cs-CZ", "da-DK", "de-AT", "de-BE", "de-CH", "de-DE", "de-LI", "de-LU",
			"el-GR", "en-AU", "en-BE", "en-BW", "en-BZ", "en-CA", "en-GB", "en-HK", "en-IE", "en-IN", "en-JM",
			"en-MH", "en-MT", "en-NA", "en-NZ", "en-PH", "en-PK", "en-SG", "en-TT", "en-US", "en-US2", "en-VI",
			"en-ZA", "en-ZW", "es-ES", "es-US", "fr-BE", "fr-CA", "fr-CH", "fr-FR", "fr-LU", "fr-MC", "it-CH",
			"it-IT", "ja-JP", "ko-KR", "nb-NO", "nl-BE", "nl-NL", "pl-PL", "pt-BR", "pt-PT", "ru-RU", "sv-SE",
			"tr-TR", "zh-CN", "zh-HANS", "zh-HANT", "zh-TW"};
	/**
	 * Must keep the same length and order as localeNames, 58 entries each; setSubtitleTrack
	 * indexes both with one index.
	 */
	private static final String[] localeCharsets = new String[] {"UTF-8", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252",
			"Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252",
			"Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252",
			"Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252",
			"Cp1252", "Cp1252", "Cp1252", "Cp1252", "MS932", "MS949", "Cp1252", "Cp1252", "Cp1252", "Cp1252",
			"Cp1252", "Cp1252", "Cp1252", "Cp1252", "Cp1252", "gb2312", "gb2312", "big5", "big5"};

	static {
		// The static native init runs only when the library loaded; libraryLoaded keeps the
		// result.
		if (true == (libraryLoaded = VOLibraryLoader.load())) {
			SqNfMPGDFGDHDZARDDEOUA12300y();
		}
	}

	/**
	 * Set by setDataSource. prepareAsync throws while it is null, and openSession marks the
	 * session OFFLINE in the report when it contains 127.0.0.1.
	 */
	private String streamUri;
	private int mListenerContext;
	/**
	 * EventHandler drops every message while this is 0.
	 */
	private int mNativeContext; // accessed by native methods 
	private Surface mSurface;
	private boolean screenOnWhilePlaying;
	private boolean keepAwake;
	/**
	 * Last success and fail counts kept in default preferences. release loads them with -2 as the
	 * default, so an empty store never matches a real count.
	 */
	private int failBuffer = -1;
	private int successBuffer = -1;
	private MediaPlayer mediaPlayer = null;
	/**
	 * surfaceView is the view in use; lastSurfaceView is the view whose surface was last handed to
	 * native. The older view is detached when another takes over, and prepareAsync reattaches
	 * lastSurfaceView after stop.
	 */
	private VOSurfaceView surfaceView = null;
	private VOSurfaceView lastSurfaceView = null;
	private VOSurfaceViewOpenGL mVideoViewOpenGL = null;
	/**
	 * The TextureView's SurfaceTexture, kept so later attaches reuse it instead of fetching it
	 * again; cleared for MC_TU_TV, which takes its surface from a SurfaceView.
	 */
	private Object mSurfaceTextureMediaCodec = null;
	/**
	 * When true, the view's player layouts are hidden on reset and again at the next open.
	 */
	private boolean clearVideoAtReset = true;
	private int mNativeWindow = 0;
	private int mNativeTexture = 0; 
	private int mNativeSurface = 0; 
	/**
	 * Non-null while this player is registered for frame ticks, from startOpening until reset,
	 * release or finalize.
	 */
	private FrameDispatcher frameDispatcher = null;
	/**
	 * System.nanoTime at the start of the native open, sent with each frame time by the 11003
	 * handler.
	 */
	private long frameStartTime = 0;
	/**
	 * Created only by setWakeMode; without it setKeepAwake only changes keepAwake.
	 */
	private PowerManager.WakeLock wakeLock = null;
	private int subtitleFormat = -1;
	private VOSystemInfo systemInfo = null;
	/**
	 * Set by reset so that the next startOpening hides the old frame when clearVideoAtReset is
	 * also set.
	 */
	private boolean clearVideoPending = false;
	/**
	 * Codec type taken on first-frame and content-start info events and shown on the view; -1
	 * after reset.
	 */
	private int codecTypeCache = -1;
	private int displayMode = DISPLAY_MODE_FIT;
	/**
	 * False until openSession has handed system info to native; before that attachSurfaceView only
	 * remembers the view.
	 */
	private boolean sessionStarted = false;
	/**
	 * Bitrate limits, with -1 meaning unset. Minimum and maximum are sent to native only when
	 * non-negative, and all three are replayed by prepareAsync after stop.
	 */
	private int typicalBitrate = -1;
	private int maxBitrate = -1;
	private int minBitrate = -1;
	/**
	 * Device caps filled by applyDeviceAdaptation while negative; maxPlayableHeight is -1 when no
	 * height cap applies.
	 */
	private int maxSwBitrate = -1;
	private int maxHwBitrate = -1;
	private int maxPlayableHeight = -1;
	/**
	 * getStreamURL reads it right after its native call; this class never writes it in Java.
	 */
	private String mStreamURL = null;
	private String filesDirPath = null;
	private boolean platformAudioDecoding = false;
	private boolean benchmarkEnabled = false;
	/**
	 * Counts saved by stop and reset; release uses them when the native counts come back as -1.
	 */
	private int experienceSuccess = -1;
	private int experienceFail = -1;
	private Context appContext = null;
	/**
	 * Written from the main thread, the open threads and stop or reset without a lock; prepare
	 * polls it every 100 ms rather than relying only on notify.
	 */
	private PlayerState playerState = PlayerState.CREATED;
	/**
	 * Cancellation flag. stop and reset raise it only while they tear down, and release leaves it
	 * raised. openSession, applyDrmSettings, startOpening and waitForSurface check it between
	 * steps and give up the open.
	 */
	private boolean released = false;
	private VOPlaybackSessionReport playbackReport = null;
	/**
	 * While true, buffering below 100 is not recorded as rebuffering in the report; set at the end
	 * of openSession and by seekTo.
	 */
	private boolean seeking = false;
	/**
	 * Once a streaming info event has arrived, seek completion no longer clears seeking; only a
	 * buffering event of 100 or more does.
	 */
	private boolean httpStreamingStarted = false;
	private SubtitleHandler subtitleHandler = null;
	private boolean subtitlesEnabled = false;
	/**
	 * True while a subtitle source is selected and the subtitle area needs sizing; cleared by
	 * clearSubtitles.
	 */
	private boolean subtitlePending = false;
	private AspectRatio playbackMonitor = null;
	private boolean adaptiveEnabled = true;
	private VOFingerprintData fingerprintData = null;
	private String codecTypeName = null;
	/**
	 * 0 means the debug overlay is off; otherwise it is the earliest wall-clock time of the next
	 * overlay refresh.
	 */
	private long debugStartTime = 0;
	/**
	 * 1-based rank of the current alternate by bitrate, shown in the overlay as rank/count.
	 */
	private int alternateBelowCount = 0;
	private int alternateCount = 0;
	VOAlternateInfo[] alternates = null;
	/**
	 * Codec type chosen through the CODEC_TYPE custom mode. openSession uses it only when above 0
	 * and supported, and reset restores the default.
	 */
	private int codecTypeOverride = CODECS_TYPE_DEFAULT;
	/**
	 * When true, applyDeviceAdaptation sends -1 as the maximum playable height.
	 */
	private boolean maxPlayableHeightDisabled = false;
	/**
	 * Set when the SDK version string contains demo_; passed on to each attached view.
	 */
	private boolean demoMode = false;
	private boolean debugPlayerInfo = false;
	private String provisioningUrl = null;
	private VOFlat360Manager flat360Manager = null;
	private final Object stateLock = new Object();
	/**
	 * prepare waits on it, and messages 1 and 100 notify it.
	 */
	private final Object prepareLock = new Object();
	/**
	 * textureLock and surfaceLock are the monitors waitForSurface waits on; messages 12001 and
	 * 12002 notify them.
	 */
	private final Object textureLock = new Object();
	private final Object surfaceLock = new Object();
	/**
	 * True while waitForSurface waits on surfaceLock, so message 12002 wakes it instead of
	 * attaching the surface itself.
	 */
	private boolean surfaceWaiting = false;
	/**
	 * vastClickThrough reads it right after its native call; this class never writes it in Java.
	 */
	private String mClickThroughURL = null; 
	private MediaCrypto mediaCrypto = null;
	/**
	 * License settings kept so prepareAsync can replay them after stop; reset clears them.
	 */
	private String licenseAcquisitionUrl = null;
	private String[] licenseCookies = null;
	/**
	 * Set by the getAgent getters, sent to native by applyDrmSettings, and used by releaseDrmAgent
	 * to pick the agent it releases.
	 */
	private DrmAgent.EDrmType drmType = DrmAgent.EDrmType.DRM_TYPE_UNKNOWN;
	private MarlinDrmAgent marlinAgent = null;
	private PlayReadyV2Agent playReadyV2Agent = null;
	private PlayReadyV1Agent playReadyV1Agent = null;
	private ViaccessAgent viaccessAgent = null;
	private WidevineAgent widevineAgent = null;
	private VerimatrixAgent verimatrixAgent = null;
	/**
	 * DRM error waiting for the DRM step: handleDrmError stores it until drmStarted, and the 3003
	 * info event applies it; 0 means none.
	 */
	private int errorCode = 0; 
	/**
	 * Set by the 3003 info event; from then on handleDrmError reports at once.
	 */
	private boolean drmStarted = false;
	/**
	 * Created on the first 3003 event for DRM_TYPE_WIDEVINE; cancelled and dropped by stop, reset
	 * and release.
	 */
	private WidevineLicenseThread widevineLicenseThread = null;
	/**
	 * Whether widevineAgent already had rights before the session. It decides whether the
	 * key-ready event hands the MediaCrypto to native or only reports acquisition end.
	 */
	private boolean widevinePrepared = false;
	/**
	 * Set by stop so that the next prepareAsync replays the stored settings to native before
	 * opening.
	 */
	private boolean pendingSettings = false;
	private int audioStreamType = 0;
	/**
	 * These fields hold the setters' last arguments, replayed by prepareAsync after stop.
	 */
	private boolean looping = false;
	private String verimatrixServerAddress = null;
	private boolean httpStreamingEventPlaylistEnabled = false;
	private String proxyUrl = null;
	private int proxyPort = 0;
	private int proxyType = 0;
	private String cookie = null;
	private String userAgent = null;
	private String licenseCustomData = null;
	private String licenseUrlParameters = null;
	/**
	 * Created only when the SDK info enables casting; many calls switch to it while isCasting is
	 * true.
	 */
	private ChromeCastHelper castHelper = null;
	/**
	 * Track names kept for startCast, so a cast session starts on the same tracks.
	 */
	private String audioTrackName = null;
	private String subtitleTrackName = null;
	/**
	 * Created by the scrubbing custom-mode keys, started by prepareAsync, and preferred over
	 * native frames by getFrameAt.
	 */
	ScrubbingSpriteLoader spriteLoader = null;
	private String instanceTag;
	/**
	 * Bound to the main looper; every native event and every internal step message goes through
	 * it.
	 */
	protected EventHandler eventHandler;

	/**
	 * Copy-on-write sets, so listeners may be added or removed while EventHandler iterates, and
	 * adding the same listener twice keeps one copy.
	 */
	private CopyOnWriteArraySet<OnPreparedListener> preparedListeners;
	private CopyOnWriteArraySet<OnBufferingUpdateListener> bufferingUpdateListeners;
	private CopyOnWriteArraySet<OnDownloadUpdateListener> downloadUpdateListeners;
	private CopyOnWriteArraySet<OnCompletionListener> completionListeners;
	private CopyOnWriteArraySet<OnSeekCompleteListener> seekCompleteListeners;
	private CopyOnWriteArraySet<OnErrorListener> errorListeners;
	private CopyOnWriteArraySet<OnInfoListener> infoListeners;
	private CopyOnWriteArraySet<OnInformationListener> informationListeners;
	private CopyOnWriteArraySet<OnVideoSizeChangedListener> videoSizeChangedListeners;

	//---------------------------------------------------------------------------------------
	// Native methods
	//---------------------------------------------------------------------------------------
	private native void JarSoAlignedSqNfMPGD080403();

	private native void SqNfMPGDFGDHDZARDDEOUA123002(Object secondaryContent);

	/**
	 * Three overloads take a file descriptor with offset and length, a URL, or a URL with headers;
	 * setDataSource uses the URL form.
	 */
	private native void SqNfMPGDFGDHDZARDDEOUA123003(FileDescriptor fd, long offset, long length) throws IOException, IllegalArgumentException;

	private native void SqNfMPGDFGDHDZARDDEOUA123003(String streamURL) throws IOException, IllegalArgumentException;

	private native void SqNfMPGDFGDHDZARDDEOUA123003(String streamURL, Map headers) throws IOException, IllegalArgumentException;

	private native void SqNfMPGDFGDHDZARDDEOUA123006();

	private native void SqNfMPGDFGDHDZARDDEOUA123007(Object surfaceInfo);

	private native void SqNfMPGDFGDHDZARDDEOUA123008();

	private native void SqNfMPGDFGDHDZARDDEOUA123009();

	private native void SqNfMPGDFGDHDZARDDEOUA123009At(double value);

	private native void SqNfMPGDFGDHDZARDDEOUA12300L(float value);

	private native int SqNfMPGDFGDHDZARDDEOUA12300O();

	private native void SqNfMPGDFGDHDZARDDEOUA12300b();

	private native void SqNfMPGDFGDHDZARDDEOUA12300c(int msec);

	private native int SqNfMPGDFGDHDZARDDEOUA12300d(int position);

	private native boolean SqNfMPGDFGDHDZARDDEOUA12300e(Object handle, int position);

	private native Object[] SqNfMPGDFGDHDZARDDEOUA12300eTracks() throws UnsupportedOperationException;

	private native int SqNfMPGDFGDHDZARDDEOUA12300g(String name, int subType) throws UnsupportedOperationException;

	private native void SqNfMPGDFGDHDZARDDEOUA12300h(String filePath) throws IOException, UnsupportedOperationException;

	private native void SqNfMPGDFGDHDZARDDEOUA12300i();

	private native void SqNfMPGDFGDHDZARDDEOUA12300j(boolean isOn);

	private native void SqNfMPGDFGDHDZARDDEOUA12300k(boolean enable);

	private native void SqNfMPGDFGDHDZARDDEOUA12300m();

	private native boolean SqNfMPGDFGDHDZARDDEOUA12300n();

	private native int SqNfMPGDFGDHDZARDDEOUA12300p();

	private native int SqNfMPGDFGDHDZARDDEOUA12300q();

	private native int SqNfMPGDFGDHDZARDDEOUA12300r();

	private native void SqNfMPGDFGDHDZARDDEOUA12300s();

	private native void SqNfMPGDFGDHDZARDDEOUA12300t();

	private native void SqNfMPGDFGDHDZARDDEOUA12300tContentProtectionDrmObject();

	private native void SqNfMPGDFGDHDZARDDEOUA12300u(int streamType);

	private native void SqNfMPGDFGDHDZARDDEOUA12300v(boolean isLooping);

	private native boolean SqNfMPGDFGDHDZARDDEOUA12300w();

	private native int SqNfMPGDFGDHDZARDDEOUA12300x();

	/**
	 * Called once from the static initializer, after the library has loaded.
	 */
	private static final native void SqNfMPGDFGDHDZARDDEOUA12300y();

	/**
	 * Called first in the constructor with a WeakReference to the player, the kind of object
	 * postEventFromNative expects back as playerReference, plus the app data directory.
	 */
	private final native void SqNfMPGDFGDHDZARDDEOUA12300z(Object mediaplayer_this, String dataDir);

	private final native void SqNfMPGDFGDHDZARDDEOUA123010();

	private final native void SqNfMPGDFGDHDZARDDEOUA123011(String tmpDirPath);

	private native void SqNfMPGDFGDHDZARDDEOUA123012(int mode);

	private native int SqNfMPGDFGDHDZARDDEOUA123013();

	private native int SqNfMPGDFGDHDZARDDEOUA123014();

	private native int SqNfMPGDFGDHDZARDDEOUA123015();

	private native int SqNfMPGDFGDHDZARDDEOUA123016();

	private native float SqNfMPGDFGDHDZARDDEOUA123017();

	private native void SqNfMPGDFGDHDZARDDEOUA123018(Buffer imageBufferToFill, int width, int height, int position);

	private native void SqNfMPGDFGDHDZARDDEOUA123019(int value);

	private native void SqNfMPGDFGDHDZARDDEOUA12301L(String userAgent);

	private native void SqNfMPGDFGDHDZARDDEOUA12301a(int value) throws UnsupportedOperationException;

	private native void SqNfMPGDFGDHDZARDDEOUA12301b(int value) throws UnsupportedOperationException;

	private native int SqNfMPGDFGDHDZARDDEOUA12301c();

	private native int SqNfMPGDFGDHDZARDDEOUA12301e();

	private native boolean SqNfMPGDFGDHDZARDDEOUA12301f();

	private native void SqNfMPGDFGDHDZARDDEOUA12301g(int mode);

	private native void SqNfMPGDFGDHDZARDDEOUA12301h(String url);

	private native void SqNfMPGDFGDHDZARDDEOUA12301i(int port);

	private native void SqNfMPGDFGDHDZARDDEOUA12301j(int type);

	private native void SqNfMPGDFGDHDZARDDEOUA12301k(String value);

	private native void SqNfMPGDFGDHDZARDDEOUA12301m(String value);

	private native void SqNfMPGDFGDHDZARDDEOUA12301n(String value);

	private native void SqNfMPGDFGDHDZARDDEOUA12301o(String value);

	private native void SqNfMPGDFGDHDZARDDEOUA12301p(String value);

	private native void SqNfMPGDFGDHDZARDDEOUA12301q(String libName);

	private native void SqNfMPGDFGDHDZARDDEOUA12301r(String packageName);

	/**
	 * Static flag query used with flagTimeline, flagDebugInfo and flagDrmV2.
	 */
	private static native boolean SqNfMPGDFGDHDZARDDEOUA12301s(int flag);

	private native void SqNfMPGDFGDHDZARDDEOUA12301t(String userName, String password);

	private native void SqNfMPGDFGDHDZARDDEOUA12301u(String path, int type);

	private native void SqNfMPGDFGDHDZARDDEOUA12301v(String clientCertPath, int clientCertType, String clientRsaKeyPath, int clientRsaKeyType);

	private native void SqNfMPGDFGDHDZARDDEOUA12301w(String customHeadersString);

	private native Object[] SqNfMPGDFGDHDZARDDEOUA12301x();

	private native int SqNfMPGDFGDHDZARDDEOUA12301y(String name) throws UnsupportedOperationException;

	private native Object[] SqNfMPGDFGDHDZARDDEOUA12301z();

	private native int SqNfMPGDFGDHDZARDDEOUA123020(int alternateIndex);

	private static native void SqNfMPGDFGDHDZARDDEOUA123021(String licensePath);

	private native void SqNfMPGDFGDHDZARDDEOUA123022(boolean enable) throws UnsupportedOperationException;

	private native void SqNfMPGDFGDHDZARDDEOUA123023(int videoExperienceConfig) throws UnsupportedOperationException;

	private native void SqNfMPGDFGDHDZARDDEOUA123024(int videoExperienceMode) throws UnsupportedOperationException;

	private native int SqNfMPGDFGDHDZARDDEOUA123025() throws UnsupportedOperationException;

	private native boolean SqNfMPGDFGDHDZARDDEOUA123026() throws UnsupportedOperationException;

	private native boolean SqNfMPGDFGDHDZARDDEOUA123027() throws UnsupportedOperationException;

	private native void SqNfMPGDFGDHDZARDDEOUA123028(boolean enabled);

	private native void SqNfMPGDFGDHDZARDDEOUA123029(Buffer buffer, int bufferSize);

	private native int SqNfMPGDFGDHDZARDDEOUA123029Size();

	private final native void SqNfMPGDFGDHDZARDDEOUA12302L(Object systemInfo);

	private native boolean SqNfMPGDFGDHDZARDDEOUA12302b(Object fingerprintData);

	private native int SqNfMPGDFGDHDZARDDEOUA12302bSize();

	private native void SqNfMPGDFGDHDZARDDEOUA12302d(boolean enable) throws UnsupportedOperationException;

	private native int[] SqNfMPGDFGDHDZARDDEOUA12302e();

	/**
	 * Runs the platform benchmark for runBenchmark, given the library file name, the files
	 * directory and the screen size.
	 */
	private static native boolean SqNfMPGDFGDHDZARDDEOUA12302f(String libraryName, String filesDirPath, int screenWidth, int screenHeight, boolean fullBenchForced);

	private native void SqNfMPGDFGDHDZARDDEOUA12302g(int maxSwBitrate, int maxHwBitrate, int maxPlayableHeight);

	private native int SqNfMPGDFGDHDZARDDEOUA12302h(Object systemInfo, boolean dynamic);

	private native boolean SqNfMPGDFGDHDZARDDEOUA12302i(Object systemInfo);

	private native void SqNfMPGDFGDHDZARDDEOUA12302j(int optionType, int optionValue);

	private native void SqNfMPGDFGDHDZARDDEOUA12302k(String key, Object value) throws IllegalArgumentException, UnsupportedOperationException;

	private native int SqNfMPGDFGDHDZARDDEOUA12302m();

	private native int SqNfMPGDFGDHDZARDDEOUA12302n();

	private native boolean SqNfMPGDFGDHDZARDDEOUA12302o();

	private native int SqNfMPGDFGDHDZARDDEOUA12302p();

	private native void SqNfMPGDFGDHDZARDDEOUA12302q(String urlParameters);

	private native void SqNfMPGDFGDHDZARDDEOUA12302r(String licenseAcquisitionUrl);

	private native void SqNfMPGDFGDHDZARDDEOUA12302s(String licenseCustomData);

	private native void SqNfMPGDFGDHDZARDDEOUA12302t(String licensePath);

	private static native void SqNfMPGDFGDHDZARDDEOUA12302u(Context context, String licensePath) throws SecurityException;

	private native void SqNfMPGDFGDHDZARDDEOUA12302v(Context context, String licensePath);

	private native void SqNfMPGDFGDHDZARDDEOUA12302w(String uri, int type) throws IOException, IllegalArgumentException;

	private native void SqNfMPGDFGDHDZARDDEOUA12302x();

	private native void SqNfMPGDFGDHDZARDDEOUA12302y();

	private native void SqNfMPGDFGDHDZARDDEOUA12302z(boolean isFullScreen);

	private native void SqNfMPGDFGDHDZARDDEOUA123030(Buffer buffer, int bufferSize);

	private native int SqNfMPGDFGDHDZARDDEOUA123030Size();

	private native void SqNfMPGDFGDHDZARDDEOUA123032(Buffer buffer, int bufferSize);

	private native int SqNfMPGDFGDHDZARDDEOUA123032Size();

	private native void SqNfMPGDFGDHDZARDDEOUA123035(int module, int value) throws IllegalArgumentException, UnsupportedOperationException;

	private native void SqNfMPGDFGDHDZARDDEOUA123036(int option, boolean enable) throws IllegalArgumentException, UnsupportedOperationException;

	private native void SqNfMPGDFGDHDZARDDEOUA123037();

	private native void SqNfMPGDFGDHDZARDDEOUA123038(int engine, boolean isOn, int mode);

	private native void SqNfMPGDFGDHDZARDDEOUA123039(long frameStartTime, long frameTime);

	private native void SqNfMPGDFGDHDZARDDEOUA12303a();

	private native void SqNfMPGDFGDHDZARDDEOUA12303b(boolean enablePlatformAudioDecoding);

	private native void SqNfMPGDFGDHDZARDDEOUA12303c(int errorCode);

	private native Object SqNfMPGDFGDHDZARDDEOUA12303f(int mimetype);

	private native void SqNfMPGDFGDHDZARDDEOUA12303g(boolean seekToAllowed);

	private native int[] SqNfMPGDFGDHDZARDDEOUA12303l();

	private native void SqNfMPGDFGDHDZARDDEOUA12303m();

	private native void SqNfMPGDFGDHDZARDDEOUA12303n(String url);

	private native void SqNfMPGDFGDHDZARDDEOUA12303o(String version);

	private native void SqNfMPGDFGDHDZARDDEOUA12303p(String publicData, String privateData);

	private native void SqNfMPGDFGDHDZARDDEOUA12303q(String cookiesHeader);

	private native void SqNfMPGDFGDHDZARDDEOUA12303r(int mode) throws IllegalStateException;

	private native int SqNfMPGDFGDHDZARDDEOUA12303s();

	private native int SqNfMPGDFGDHDZARDDEOUA12303t();

	private native boolean SqNfMPGDFGDHDZARDDEOUA12303u();

	private native void nativeMP_setContentProtectionDrmObject(Object mediaCrypto, boolean requiresSecureDecoder);

	/**
	 * Takes DrmAgent.EDrmType ordinals, so that enum's order is shared with native.
	 */
	private native void nativeMP_setDRMCurrentType(int drmType);

	protected native void SqNfMPGDFGDHDZARDDEOUA12303h(boolean enabled);

	protected native void SqNfMPGDFGDHDZARDDEOUA12303i(int zoom);

	protected native void SqNfMPGDFGDHDZARDDEOUA12303j(float aspectRatio);

	protected native void SqNfMPGDFGDHDZARDDEOUA12303k(float yaw, float pitch, float roll);
	//---------------------------------------------------------------------------------------

	private VOPlayer() {}

	/**
	 * Sets up in a fixed order: the main-looper EventHandler must exist before the native init
	 * receives the weak reference, since native events are posted to that handler. The DRM
	 * framework is initialized last, and only when the agent version is not VERSION_1.
	 */
	public VOPlayer(Context context) throws SecurityException {
		instanceTag = new String("VOPlayer#" + instanceCounter++);
		// Without a main looper no handler is made and the constructor throws
		// IllegalStateException.
		Looper looper = Looper.getMainLooper();
		if (looper != null)
			eventHandler = new EventHandler(this, looper, instanceTag + "$EventHandler");
		else
			eventHandler = null;

		if (eventHandler == null) {
			throw new IllegalStateException();
		}
		SqNfMPGDFGDHDZARDDEOUA12300z(new WeakReference(this), context.getApplicationInfo().dataDir);
		// Static, so the last player constructed decides which AudioManager setVolume uses.
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setVolume(1.0f, 1.0f);
		preparedListeners = new CopyOnWriteArraySet<OnPreparedListener>();
		bufferingUpdateListeners = new CopyOnWriteArraySet<OnBufferingUpdateListener>();
		downloadUpdateListeners = new CopyOnWriteArraySet<OnDownloadUpdateListener>();
		completionListeners = new CopyOnWriteArraySet<OnCompletionListener>();
		seekCompleteListeners = new CopyOnWriteArraySet<OnSeekCompleteListener>();
		errorListeners = new CopyOnWriteArraySet<OnErrorListener>();
		infoListeners = new CopyOnWriteArraySet<OnInfoListener>();
		informationListeners = new CopyOnWriteArraySet<OnInformationListener>();
		videoSizeChangedListeners = new CopyOnWriteArraySet<OnVideoSizeChangedListener>();
		fingerprintData = new VOFingerprintData();
		systemInfo = VOSystemInfoRetriever.getSystemInfo(context);
		// Clears any codec exception left in the system info object before the first open.
		systemInfo.codecTypeException = -1;
		playbackMonitor = new AspectRatio();
		// Multithread decoding is turned off on devices the platform analyzer does not support.
		if (VOPlatformAnalyzer.isDeviceSupported() == false) {
			forceMultithreadDecoding(false);
		}

		appContext = context;

		if (context != null) {
			File outputDirectory = context.getFilesDir();
			if (outputDirectory != null) {
				filesDirPath = outputDirectory.getAbsolutePath();
				SqNfMPGDFGDHDZARDDEOUA12301m(filesDirPath);
			}

			// The license is copied first, because quickPlayerLicensePath stays unset until the
			// copy succeeds.
			copyQuickPlayerLicense(context);

			SqNfMPGDFGDHDZARDDEOUA12301n(quickPlayerLicensePath);
			// Sends the bitrate and height caps to native before any open.
			applyDeviceAdaptation(context);
			SqNfMPGDFGDHDZARDDEOUA12302v(context, quickPlayerLicensePath);
			SqNfMPGDFGDHDZARDDEOUA12301r(context.getPackageName());
		}
		VOLogger.setForceMinPriority(false);

		// When the native debug flag is set the overlay starts off; otherwise its timer starts
		// now.
		if (SqNfMPGDFGDHDZARDDEOUA12301s(flagDebugInfo)) {
			debugPlayerInfo = true;
			setDebugOption(DebugOption.DBG_OPT_SHOW_PLAYER_INFO, false);
		} else {
			debugPlayerInfo = false;
			setDebugOption(DebugOption.DBG_OPT_SHOW_PLAYER_INFO, true);
		}

		SqNfMPGDFGDHDZARDDEOUA12301q("lib" + VOLibraryLoader.getLibraryName() + ".so");
		// Only permission and aborted-operation failures are recorded, and other
		// DrmAgent.initialize failures are ignored. drmStarted is still false here, so
		// handleDrmError only stores the code until the DRM step starts.
		if (DRMAgentVersion.VERSION_1 != getDRMAgentVersion()) {
			try {
				DrmAgent.initialize(context);
			} catch (VOException exception) {
				if (VOStatusCode.ERROR_SECURITY_MISSING_PERMISSION == exception.getStatus()) {
					handleDrmError(exception);
				} else if (VOStatusCode.ERROR_OPERATION_ABORTED == exception.getStatus()) {
					handleDrmError(exception);
				}
			}
		}
	}

	// Called from native code to forward an event to the main thread handler.
	private static void postEventFromNative(Object playerReference, int what, int arg1, int arg2, Object obj) {
		// May run on any native thread. The WeakReference lets a collected player drop the event
		// instead of being kept alive, and what, arg1, arg2 and obj reach EventHandler unchanged.
		if (playerReference == null) {
			return;
		}
		VOPlayer player = (VOPlayer) ((WeakReference) playerReference).get();
		if (player == null) {
			return;
		}
		EventHandler handler = player.eventHandler;
		if (handler != null) {
			Message message = handler.obtainMessage(what, arg1, arg2, obj);
			player.eventHandler.sendMessage(message);
		}
	}

	//---------------------------------------------------------------------------------------
	// Private helpers
	//---------------------------------------------------------------------------------------
	private void onSeekCompleted() {
		// After streaming info has been seen, seeking stays set until buffering reaches 100
		// instead.
		if (!httpStreamingStarted) {
			seeking = false;
		}
	}

	/**
	 * Runs on the main thread from message 11001, after openSession. Sends the license settings of
	 * the agent that matches drmType to native, then lets the view prepare its renderer for the
	 * codec type. Leaving playerState at CREATED when released makes the 11001 handler skip
	 * startOpening.
	 */
	private void applyDrmSettings() {
		if (!released) {
			setDrmType(drmType);
			try {
				// Two branches share DRM_TYPE_PLAYREADY: the V2 agent also sends personalization
				// settings, and the V1 agent resolves its license path from assets.
				if (drmType == DrmAgent.EDrmType.DRM_TYPE_PLAYREADY && playReadyV2Agent != null) {
					setLicenseAcquisitionUrl(playReadyV2Agent.getLicenseAcquisitionURL());
					setLicenseCustomData(playReadyV2Agent.getLicenseAcquisitionCustomData());
					setLicenseUrlParameters(playReadyV2Agent.getLicenseAcquisitionURLParameters());
					setLicenseCookies(playReadyV2Agent.getLicenseAcquisitionCookies());
					SqNfMPGDFGDHDZARDDEOUA12303n(playReadyV2Agent.getPersonalizationServerUrl());
					SqNfMPGDFGDHDZARDDEOUA12303o(playReadyV2Agent.getPersonalizationAppVersion());
					SqNfMPGDFGDHDZARDDEOUA12303p(playReadyV2Agent.getPersonalizationPublicData(), playReadyV2Agent.getPersonalizationPrivateCustomData());
				} else if (drmType == DrmAgent.EDrmType.DRM_TYPE_PLAYREADY && playReadyV1Agent != null) {
					setLicenseAcquisitionUrl(playReadyV1Agent.getAcquisitionUrl());
					setLicenseCustomData(playReadyV1Agent.getAcquisitionCustomData());
					setLicenseUrlParameters(playReadyV1Agent.getAcquisitionUrlParameters());
					String licensePath = playReadyV1Agent.getLicensePath();
					SqNfMPGDFGDHDZARDDEOUA12302t(resolveAssetPath(appContext, licensePath));
				} else if (drmType == DrmAgent.EDrmType.DRM_TYPE_WIDEVINE && widevineAgent != null) {
					String widevineURL = widevineAgent.getLicenseAcquisitionURLParameters();
					// For DRM_TYPE_WIDEVINE the URL parameters are appended straight to the
					// acquisition URL. Example: URL L with parameters ?a=1 gives L?a=1; null or
					// empty parameters leave the URL alone.
					setLicenseAcquisitionUrl(widevineURL != null && widevineURL.length() > 0 ? widevineAgent.getLicenseAcquisitionURL() + widevineURL : widevineAgent.getLicenseAcquisitionURL());
					setLicenseCookies(widevineAgent.getLicenseAcquisitionCookies());
				} else if (drmType == DrmAgent.EDrmType.DRM_TYPE_VODRM && viaccessAgent != null) {
					setLicenseAcquisitionUrl(viaccessAgent.getLicenseAcquisitionURL());
					setLicenseCustomData(viaccessAgent.getLicenseAcquisitionCustomData());
					setLicenseUrlParameters(viaccessAgent.getLicenseAcquisitionURLParameters());
					setLicenseCookies(viaccessAgent.getLicenseAcquisitionCookies());
					SqNfMPGDFGDHDZARDDEOUA12303n(viaccessAgent.getPersonalizationServerUrl());
				}
			} catch (Exception exception) {
				// Any agent exception ends the open with error message 100 carrying
				// MEDIA_INFO_GENERIC and MEDIA_ERROR_ILLEGAL_STATE.
				sendPlaybackError();
				return;
			}
			// verimatrixAgent is applied whatever drmType is, and its cookies replace any set
			// above.
			if (verimatrixAgent != null) {
				setVerimatrixServerAddress(verimatrixAgent.getServerAddress());
				setLicenseCookies(verimatrixAgent.getCookies());
			}
			if (!released) {
				if (surfaceView != null) {
					try {
						// Passes the codec type native reports for systemInfo; a renderer failure
						// is ignored and the open goes on.
						surfaceView.prepareRenderer(SqNfMPGDFGDHDZARDDEOUA12302h(systemInfo, false), eventHandler);
					} catch (Exception exception) {
					}
				}
				if (released) {
					playerState = PlayerState.CREATED;
				}
				return;
			}
		}
		// Reached when the player was already released on entry.
		playerState = PlayerState.CREATED;
	}

	/**
	 * Called from message 11001 when the surface is ready, or from 11002 after SurfaceWaitThread.
	 * sessionStarted is true by now, so attachSurfaceView binds the surface instead of only
	 * storing the view.
	 */
	private void startOpening() {
		if (!released) {
			try {
				attachSurfaceView(surfaceView, 0);

				if (clearVideoPending && clearVideoAtReset) {
					hidePlayerLayouts();
				}
				playerState = PlayerState.OPENING;
				// Frame ticks run from the open until reset or release unregisters them.
				if (frameDispatcher == null) {
					frameDispatcher = FrameDispatcher.INSTANCE;
					frameDispatcher.register(eventHandler);
				}
				// Taken just before the native open so that the frame times sent by 11003 are
				// measured from it.
				frameStartTime = System.nanoTime();
				SqNfMPGDFGDHDZARDDEOUA123008();
			} catch (IllegalStateException ex) {
				// An illegal state from the native open becomes error message 100.
				sendPlaybackError();
			}
		}

		// When released, the state is still PREOPENING; dropping it to CREATED lets prepare
		// return.
		if (PlayerState.PREOPENING == playerState) {
			playerState = PlayerState.CREATED;
		}
	}

	/**
	 * Example: a version string xyz VOPlayer-1.2.3 gives 1_2_3; without the VOPlayer- marker the
	 * whole string is used with dots replaced by underscores.
	 */
	protected static String getSdkVersionKey(Context context) {
		String version = retrieveSdkInternalVersion(context);
		return (version.contains("VOPlayer-") ? version.split("VOPlayer-")[1] : version).replace(".", "_");
	}

	/**
	 * For paths inside the app assets, copies every file whose name starts with dc= into
	 * filesDir/tmpforqp once per process and returns that directory instead. Other paths, and a
	 * null context, pass through unchanged; the result is null when the asset directory cannot be
	 * listed.
	 */
	private static String resolveAssetPath(Context context, String path) {
		if (path != null && path.contains("/android_asset/") && context != null) {
			File filesDir = context.getFilesDir();
			if (!assetsCopied) {
				String assetPath = path.replaceAll("file:///android_asset/", "").replaceAll("/android_asset/", "");
				AssetManager assets;
				String[] files;
				try {
					assets = context.getAssets();
					files = assets.list(assetPath.length() > 0 && assetPath.charAt(assetPath.length() - 1) == '/'
							? assetPath.substring(0, assetPath.length() - 1) : assetPath);
				} catch (IOException e) {
					return null;
				}
				if (files.length > 0) {
					for (String fileName : files) {
						if (fileName != null && fileName.startsWith("dc=")) {
							try {
								InputStream input = assets.open(assetPath + fileName);
								File file = new File(filesDir.getAbsolutePath() + "/tmpforqp/" + fileName);
								file.getParentFile().mkdir();
								OutputStream output = new FileOutputStream(file);
								byte[] buffer = new byte[1024];
								while (true) {
									int read = input.read(buffer);
									if (read <= 0) {
										break;
									}
									output.write(buffer, 0, read);
								}
								output.close();
								input.close();
							} catch (IOException e) {
							}
						}
					}
				}
				// Set even when single copies failed, so failed files are not retried in this
				// process.
				assetsCopied = true;
			}
			path = filesDir.getAbsolutePath() + "/tmpforqp";
		}
		return path;
	}

	/**
	 * Hands the code to native and clears the pending one, so the same error is not applied twice.
	 */
	private void applyErrorCode(int code) {
		SqNfMPGDFGDHDZARDDEOUA12303c(code);
		errorCode = 0;
	}

	/**
	 * Native gets the ordinal, and an existing cast helper gets the same type.
	 */
	private void setDrmType(DrmAgent.EDrmType type) {
		drmType = type;
		nativeMP_setDRMCurrentType(type.ordinal());
		if (castHelper != null) {
			castHelper.setDrmType(type);
		}
	}

	/**
	 * A code already pending wins over the new exception, so the first DRM failure is the one
	 * reported. Example: ERROR_NETWORK_SERVER_NOT_REACHABLE with nothing pending maps to
	 * MEDIA_ERROR_DRM_NETWORK_COMMUNICATION_FAILURE, 3105; unlisted statuses map to 3102.
	 */
	private void handleDrmError(VOException exception) {
		int code = errorCode;
		if (code == 0) {
			switch (exception.getStatus()) {
			case ERROR_BAD_ARGUMENTS:
			case ERROR_DRM_CONTENT_NOT_RECOGNIZED:
			case ERROR_CONTENT_TYPE_NOT_SUPPORTED:
			case ERROR_FILE_ACCESS:
			case ERROR_INVALID_FORMAT:
				code = MEDIA_ERROR_DRM_BAD_ARGUMENTS;
				break;
			case ERROR_SECURITY_MISSING_PERMISSION:
				code = MEDIA_ERROR_DRM_MISSING_PERMISSION;
				break;
			case ERROR_SECURITY_OS_TAMPERED:
				code = MEDIA_INFO_GENERIC_HACKING_DETECTED;
				break;
			case ERROR_NETWORK_COMMUNICATION_FAILURE:
			case ERROR_NETWORK_SERVER_NOT_REACHABLE:
			case ERROR_NETWORK_NO_INTERNET_CONNECTION:
				code = MEDIA_ERROR_DRM_NETWORK_COMMUNICATION_FAILURE;
				break;
			case ERROR_DRM_TRUSTED_TIME_NOT_SET:
				code = MEDIA_ERROR_DRM_TRUSTED_TIME_NOT_SET;
				break;
			case ERROR_NOT_SUPPORTED:
				code = MEDIA_ERROR_DRM_NOT_SUPPORTED;
				break;
			case ERROR_NOT_INITIALIZED:
			case ERROR_DRM_PROVISIONING_NOT_SET:
				code = MEDIA_ERROR_DRM_INIT_PARAMS_NOT_SET;
				break;
			default:
				code = MEDIA_ERROR_DRM_FAIL;
				break;
			}
		}
		// Once the DRM step has started the error is reported at once, otherwise it is kept for later
		if (true == drmStarted) {
			applyErrorCode(code);
			return;
		}
		errorCode = code;
	}

	/**
	 * A null data clears the overlay with a zero rectangle; view failures are ignored.
	 */
	private void applyFingerprint(VOFingerprintData data) {
		if (surfaceView != null) {
			try {
				if (data != null) {
					surfaceView.showFingerprint(data.getContent(), data.getX(), data.getY(), data.getWidth(), data.getHeight());
				} else {
					surfaceView.showFingerprint(null, 0, 0, 0, 0);
				}
			} catch (Exception e) {
			}
		}
	}

	private void setLiveSeekMode(LiveSeekMode mode) {
		SqNfMPGDFGDHDZARDDEOUA12303r(mode.ordinal());
	}

	/**
	 * Pauses session time and stores terminated_code as hex what and extra plus a short label.
	 * Example: what 4000 and extra 4001 give 0xfa0 & 0xfa1 Network down. From then on
	 * getPlaybackSessionReport returns null for this session.
	 */
	private void reportTermination(int what, int extra) {
		VOPlaybackSessionReport report = playbackReport;
		if (report == null) {
			return;
		}
		report.pauseSession();
		String detailDescription;
		if (what == MEDIA_ERROR_UNKNOWN) {
			// The constant equals the mask as a signed int, so this holds only when every bit of
			// the mask is set in extra.
			if ((extra & 0x85040000) == -2063335424) {
				detailDescription = " VMX";
			} else {
				detailDescription = "";
			}
		} else if (what == MEDIA_INFO_HTTP_STREAMING) {
			if (MEDIA_INFO_HD_DECODING_NOT_SUPPORTED == extra) {
				detailDescription = " HD not supported";
			} else if (MEDIA_ERROR_NO_ATERNATE_SUPPORTED == extra) {
				detailDescription = " No alternate supported";
			} else {
				detailDescription = "";
			}
		} else if (what == MEDIA_INFO_NETWORK) {
			detailDescription = " Network";
			if (MEDIA_INFO_NETWORK_DOWN == extra) {
				detailDescription = " Network" + " down";
			} else if (MEDIA_INFO_NETWORK_NO_FILE == extra) {
				detailDescription = " Network" + " no file";
			}
		} else {
			detailDescription = "";
		}
		playbackReport.newValue("terminated_code", "0x" + Integer.toHexString(what) + " & 0x" + Integer.toHexString(extra) + detailDescription);
	}

	/**
	 * Before sessionStarted it only stores the view. Mode 0 comes from setVideoView, startOpening
	 * and message 12002, mode 1 from message 12000. With a view it chooses the OpenGL renderer or
	 * the plain handler, then for mode 0 binds a SurfaceView or TextureView surface; native gets
	 * the system info only once a surface is ready or the OpenGL path is used. A null view drops
	 * all surface references and tells native.
	 */
	private void attachSurfaceView(VOSurfaceView view, int mode) {
		if (!sessionStarted && view != null) {
			surfaceView = view;
			return;
		}
		boolean applySurfaceInfo = true;
		if (view != null) {
			surfaceView = view;
			if (view != null && demoMode) {
				view.setDemoMode(true);
			}
			if (surfaceView.isAttached()) {
				updateKeepScreenOn();
			}
			boolean updateCodecType = false;
			boolean useOpenGL = false;
			// Any mode other than 0 or 1 skips renderer selection.
			if (mode == 0 || 1 == mode) {
				// The OpenGL path needs a valid surface, an OpenGL view, and no earlier renderer
				// deletion in this process.
				if (view.isSurfaceValid() && view.getOpenGLView() != null && true != rendererDeleted) {
					mVideoViewOpenGL = surfaceView.getOpenGLView();
					mVideoViewOpenGL.setRendererDeletedListener(new VOSurfaceViewOpenGL.RendererDeletedListener() {
						@Override
						public final void onRendererDeleted() {
							try {
								SqNfMPGDFGDHDZARDDEOUA12303a();
								rendererDeleted = true;
							} catch (Exception e) {
							}
						}
					});
					// The codec label is shown again only when the OpenGL view replaces a
					// different earlier view.
					updateCodecType = lastSurfaceView != null && lastSurfaceView != surfaceView;
					useOpenGL = true;
				} else {
					try {
						view.registerHandler(eventHandler);
						// A successful plain registration lets later attaches take the OpenGL path
						// again.
						rendererDeleted = false;
						updateCodecType = true;
					} catch (IllegalArgumentException e) {
					}
				}
			}
			// Surface binding happens only in mode 0, on API 16 or later, and when the native
			// check on systemInfo passes.
			if (mode == 0 && Build.VERSION_CODES.JELLY_BEAN <= systemInfo.androidVersion && SqNfMPGDFGDHDZARDDEOUA12302i(systemInfo)) {
				// MC_TU_TV takes its surface from the SurfaceView's holder; every other codec type
				// draws through the TextureView's SurfaceTexture.
				if (CODECS_TYPE_HW_MC_TU_TV == SqNfMPGDFGDHDZARDDEOUA12302h(systemInfo, false)) {
					mSurfaceTextureMediaCodec = null;
					if (view.getSurfaceView() == null) {
						view.createSurfaceView(eventHandler);
					}
					// Not ready yet: native is not told now, and message 12002 or
					// SurfaceWaitThread binds the surface later.
					if (!isSurfaceReady()) {
						applySurfaceInfo = false;
					} else {
						mSurface = view.getSurfaceView().getHolder().getSurface();
					}
				} else {
					// A SurfaceTexture kept from an earlier attach is handed to the new view
					// rather than fetched again.
					if (mSurfaceTextureMediaCodec != null) {
						try {
							view.setSurfaceTexture(eventHandler, mSurfaceTextureMediaCodec);
						} catch (IllegalArgumentException | NullPointerException e) {
						}
					} else {
						SurfaceTexture texture;
						try {
							texture = (SurfaceTexture) (mSurfaceTextureMediaCodec = view.getTextureView().getSurfaceTexture());
						} catch (NullPointerException e) {
							// Without a TextureView or its SurfaceTexture the method returns
							// early, leaving display mode and keep-screen-on untouched.
							return;
						}
						if (texture == null) {
							return;
						}
					}
					// If the texture is not available yet, native is not told now.
					if (!isTextureReady()) {
						applySurfaceInfo = false;
					} else {
						mSurface = new Surface((SurfaceTexture) mSurfaceTextureMediaCodec);
					}
				}
			} else {
				// Mode 1, or a system without the surface binding path, hands info to native only
				// on the OpenGL path.
				applySurfaceInfo = useOpenGL;
			}
			if (updateCodecType) {
				try {
					surfaceView.showCodecType(codecTypeCache);
				} catch (IllegalArgumentException e) {
				}
			}
			if (applySurfaceInfo) {
				// Native receives systemInfo, then the previous view is detached so only the new
				// view stays attached.
				SqNfMPGDFGDHDZARDDEOUA123007(systemInfo);
				VOSurfaceView previousView = lastSurfaceView;
				if (previousView != null && previousView != surfaceView) {
					try {
						previousView.detachPlayer();
					} catch (Exception e) {
					}
				}
				lastSurfaceView = surfaceView;
			}
			// The remembered display mode is applied to the new view each time.
			changeDisplayMode(displayMode);
		} else {
			if (surfaceView != null) {
				if (surfaceView.isAttached()) {
					updateKeepScreenOn();
					surfaceView = null;
				}
				surfaceView = null;
				// The OpenGL view is dropped only for modes 0 and 1.
				if (mode == 0 || 1 == mode) {
					mVideoViewOpenGL = null;
				}
				mSurface = null;
				SqNfMPGDFGDHDZARDDEOUA123007(systemInfo);
			}
		}
		// Runs on both paths so the screen flag follows the current view.
		updateKeepScreenOn();
	}

	/**
	 * null is stored but not sent to native.
	 */
	private void setProvisioningUrl(String url) {
		provisioningUrl = url;
		if (url != null) {
			SqNfMPGDFGDHDZARDDEOUA12301o(url);
		}
	}

	/**
	 * The lock is non-reference-counted (see setWakeMode), so acquiring only when not held and
	 * releasing only when held keeps a single state.
	 */
	private void setKeepAwake(boolean awake) {
		if (wakeLock != null) {
			if (awake && !wakeLock.isHeld()) {
				wakeLock.acquire();
			} else if (!awake && wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
		keepAwake = awake;
		updateKeepScreenOn();
	}

	/**
	 * Cookies are stored and sent to the cast helper in every case; only playReadyV2Agent builds a
	 * cookie header for native.
	 */
	private void setLicenseCookies(String[] cookies) {
		licenseCookies = cookies;
		if (castHelper != null) {
			castHelper.setCookies(cookies);
		}
		if (playReadyV2Agent != null && cookies != null) {
			SqNfMPGDFGDHDZARDDEOUA12303q(playReadyV2Agent.generateCookiesHeader(cookies));
		}
	}

	/**
	 * Static and synchronized, so one benchmark runs at a time. A stale result deletes
	 * Experience.txt; a current one returns true unless forced. With ignoreRunningInstances false
	 * it refuses while any player is active; openSession passes true because its own player is
	 * already in instances. Preferences are written only after the native benchmark succeeds,
	 * which is what makes isPlatformBenchmarkUpToDate true afterwards.
	 */
	private static synchronized boolean runBenchmark(Context context, boolean force, boolean ignoreRunningInstances, boolean fullBench) {
		boolean upToDate = isPlatformBenchmarkUpToDate(context);
		if (!upToDate) {
			File filesDir = context.getFilesDir();
			if (filesDir != null) {
				new File(filesDir.getAbsolutePath() + "/Experience.txt").delete();
			}
		}
		if (upToDate && !force) {
			return true;
		}
		if (!ignoreRunningInstances && instances.size() > 0) {
			return false;
		}
		File filesDir = context.getFilesDir();
		if (filesDir != null) {
			VOSystemInfo info = VOSystemInfoRetriever.getSystemInfo(context);
			// Loads the static SDK info so that getSdkVersionKey below has a version to read.
			retrieveSdkInternalVersion(context);
			if (!SqNfMPGDFGDHDZARDDEOUA12302f("lib" + VOLibraryLoader.getLibraryName() + ".so", filesDir.getAbsolutePath() + "/",
					info.screenWidth, info.screenHeight, fullBench)) {
				return false;
			}
			SharedPreferences.Editor editor = context.getSharedPreferences("VOPlayerBenchmarkPrefs", Context.MODE_PRIVATE).edit();
			int versionCode = getAppVersionCode(context);
			String osSignature = getOsSignature();
			editor.putInt("lastAppVersionCode", versionCode);
			editor.putString("lastOSSignature", osSignature);
			editor.putString("lastSDKVersion", getSdkVersionKey(context));
			editor.commit();
			return true;
		}
		return false;
	}

	/**
	 * Prefixes are added in a fixed order, each in front of the previous result, so the last tag
	 * found ends up first. Example: a string containing plr_, wv_ and VOPlayer-1.2 gives
	 * wv_plr_1_2.
	 */
	protected static String getSdkVersionName(Context context) {
		String version = retrieveSdkInternalVersion(context);
		if (version.contains("VOPlayer-")) {
			String name = version.split("VOPlayer-")[1];
			if (version.contains("plr_")) {
				name = "plr_" + name;
			}
			if (version.contains("wv_")) {
				name = "wv_" + name;
			}
			if (version.contains("vsc_")) {
				name = "vsc_" + name;
			}
			if (version.contains("vmx_")) {
				name = "vmx_" + name;
			}
			if (version.contains("vo_")) {
				name = "vo_" + name;
			}
			if (version.contains("mrl_")) {
				name = "mrl_" + name;
			}
			version = name;
		}
		return version.replace(".", "_");
	}

	/**
	 * Runs after the listeners for every info message that reaches them. Records streaming events
	 * in the report; extra 1006 stores the duration in whole seconds, for example 125400 ms as
	 * 125. An alternate change also refreshes aspect ratio and layout.
	 */
	private void onInfoHandled(int what, int extra) {
		VOPlaybackSessionReport report = playbackReport;
		if (report != null && MEDIA_INFO_HTTP_STREAMING == what) {
			httpStreamingStarted = true;
			if (MEDIA_INFO_EVENT_PLAYLIST_START == extra) {
				report.newValue("session_type", "EVENT");
			} else if (MEDIA_INFO_ALTERNATE_CHANGE == extra) {
				Integer bitrate = getHttpStreamingAlternateBitrate();
				playbackReport.newValue("new_alt_bitrate", bitrate);
			} else if (MEDIA_INFO_CURRENT_BITRATE == extra) {
				Integer bandwidth = getHttpStreamingCurrentBitrate();
				report.newValue("bandwidth", bandwidth);
			} else if (1006 == extra) {
				Integer duration = getDuration() / 1000;
				report.newValue("content_duration", duration);
			}
		}
		if (surfaceView != null && what == MEDIA_INFO_HTTP_STREAMING && extra == MEDIA_INFO_ALTERNATE_CHANGE) {
			try {
				surfaceView.setAspectRatio(SqNfMPGDFGDHDZARDDEOUA123017());
			} catch (IllegalArgumentException | NullPointerException e) {
			}
			surfaceView.updateLayout(displayMode, getVideoWidth(), getVideoHeight());
		}
	}

	/**
	 * The secure decoder need is checked for video/avc only; a null crypto is sent with false.
	 */
	private void setContentProtection(MediaCrypto crypto) {
		boolean requiresSecureDecoderComponent;
		if (crypto != null) {
			requiresSecureDecoderComponent = crypto.requiresSecureDecoderComponent("video/avc");
		} else {
			requiresSecureDecoderComponent = false;
		}
		nativeMP_setContentProtectionDrmObject(crypto, requiresSecureDecoderComponent);
	}

	/**
	 * null is stored but not sent to native.
	 */
	private void setVerimatrixServerAddress(String address) {
		verimatrixServerAddress = address;
		if (address != null) {
			SqNfMPGDFGDHDZARDDEOUA12301p(address);
		}
	}

	/**
	 * The field is stored before the native call, so prepareAsync replays the requested value even
	 * when native rejected it.
	 */
	private void setAdaptiveEnabled(boolean enable) {
		try {
			adaptiveEnabled = enable;
			SqNfMPGDFGDHDZARDDEOUA12302d(enable);
		} catch (IllegalStateException e) {
		} catch (UnsupportedOperationException e) {
		}
	}

	/**
	 * MC types and MC_TU_TV need API 16 or later, SF types API 19 or earlier, AML depends on the
	 * loader, and all other values are accepted. Example: HW_SF_TU on API 21 returns false.
	 */
	private static boolean isCodecTypeSupported(int codecType) {
		if (codecType != CODECS_TYPE_HW_MC_TU && codecType != CODECS_TYPE_HW_MC_NT) {
			if (codecType == CODECS_TYPE_HW_SF_TU || codecType == CODECS_TYPE_HW_SF_NT) {
				return Build.VERSION_CODES.KITKAT >= Build.VERSION.SDK_INT;
			}
			if (codecType == CODECS_TYPE_AML) {
				return VOLibraryLoader.isAmlSupported();
			}
			if (codecType != CODECS_TYPE_HW_MC_TU_TV) {
				return true;
			}
		}
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/**
	 * The bitrate caps are fetched only while negative, so each player computes them once. The
	 * height cap is the screen height when it is at least 720, else 640, or -1 when flagTimeline
	 * is set or the cap is disabled. Example: a 600 px screen gives 640, a 1080 px screen gives
	 * 1080.
	 */
	private void applyDeviceAdaptation(Context context) {
		if (maxSwBitrate < 0) {
			maxSwBitrate = VODeviceAdaptation.getRecommendedMaxBitrate(context, false);
		}
		if (maxHwBitrate < 0) {
			maxHwBitrate = VODeviceAdaptation.getRecommendedMaxBitrate(context, true);
		}
		int screenHeight;
		if (true != SqNfMPGDFGDHDZARDDEOUA12301s(flagTimeline) && true != maxPlayableHeightDisabled) {
			VOSystemInfo info = VOSystemInfoRetriever.getSystemInfo(context);
			if (720 <= info.screenHeight) {
				screenHeight = info.screenHeight;
			} else {
				screenHeight = 640;
			}
		} else {
			screenHeight = -1;
		}
		maxPlayableHeight = screenHeight;
		SqNfMPGDFGDHDZARDDEOUA12302g(maxSwBitrate, maxHwBitrate, screenHeight);
	}

	/**
	 * 100 or more ends buffering and clears seeking; lower values count as rebuffering only
	 * outside a seek, so a seek's buffering is not reported.
	 */
	private void buffering(int percent) {
		VOPlaybackSessionReport report = playbackReport;
		if (report == null) {
			return;
		}
		if (percent >= 100) {
			report.newValue("end_buffering", null);
			seeking = false;
			return;
		}
		if (!seeking) {
			report.newValue("new_buffering", percent);
		}
	}

	/**
	 * null is stored but not sent to native.
	 */
	private void setLicenseUrlParameters(String parameters) {
		licenseUrlParameters = parameters;
		if (parameters != null) {
			SqNfMPGDFGDHDZARDDEOUA12302q(parameters);
		}
	}

	/**
	 * Builds the overlay text with bitrates divided by 1000 to show kbps; passing false, or having
	 * no report, hides it. The 1001 info handler refreshes it at most every 500 ms.
	 */
	private void updateDebugInfo(boolean show) {
		if (surfaceView != null) {
			try {
				if (show && playbackReport != null) {
					String info = "url:" + getStreamURL() + "\nmaxSwBr:" + maxSwBitrate + "kbps,maxHwBr:" + maxHwBitrate
							+ "kbps,maxPlayableHeight:" + maxPlayableHeight + "\nr:" + getVideoWidth() + "x" + getVideoHeight()
							+ ",alt:" + getHttpStreamingAlternateBitrate() / 1000 + "kbps(" + alternateBelowCount + "/" + alternateCount + "),bw:"
							+ getHttpStreamingCurrentBitrate() / 1000 + "kbps,buf:" + getCurrentBufferLevel()
							+ "ms\ndispMode:" + displayMode + ",codecType:" + codecTypeName + ",demoL:" + demoMode + ",debugN;" + debugPlayerInfo + playbackReport.getDebugInfo();
					surfaceView.showDebugInfo(info);
					return;
				}
				surfaceView.showDebugInfo(null);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The native query runs only while mSDKVersionStatic is null, so once it is set later calls do
	 * nothing.
	 */
	private static void initSdkInfo(Context context) {
		if (mSDKVersionStatic == null) {
			copyQuickPlayerLicense(context);
			SqNfMPGDFGDHDZARDDEOUA123021(quickPlayerLicensePath);
			if (mSDKVersionStatic != null) {
				mSDKVersionStatic = mSDKVersionStatic.trim();
			}
		}
	}

	/**
	 * While casting the URL goes to the cast helper instead of native; null is stored but not
	 * sent.
	 */
	private void setLicenseAcquisitionUrl(String url) {
		licenseAcquisitionUrl = url;
		if (url != null) {
			if (isCasting()) {
				castHelper.setDefaultLicenseUrl(url);
				return;
			}
			SqNfMPGDFGDHDZARDDEOUA12302r(url);
		}
	}

	/**
	 * cancel only sets a flag that the thread checks between its steps, and the thread is not
	 * interrupted. Dropping the reference lets the next 3003 event start a new thread.
	 */
	private void cancelWidevineThread() {
		if (widevineLicenseThread != null) {
			widevineLicenseThread.cancel();
			widevineLicenseThread = null;
		}
	}

	/**
	 * Same routing as setLicenseAcquisitionUrl: the cast helper while casting, otherwise native.
	 */
	private void setLicenseCustomData(String data) {
		licenseCustomData = data;
		if (data != null) {
			if (isCasting()) {
				castHelper.setDefaultLicenseCustomData(data);
				return;
			}
			SqNfMPGDFGDHDZARDDEOUA12302s(data);
		}
	}

	/**
	 * Loads the static SDK info first so the cast flag is known.
	 */
	private static boolean isChromecastEnabled(Context context) {
		initSdkInfo(context);
		return mSDKChromeCastIsEnableStatic;
	}

	/**
	 * Copies an asset path to filesDir/FaasDbOfflineCopy.zip, replacing any earlier copy, and
	 * returns the copy's path. Other paths, or a failed copy, return the input unchanged.
	 */
	private String copyOfflineDbAsset(String path) {
		if (path != null && path.contains("/android_asset/")) {
			String assetPath = path.replaceAll("file:///android_asset/", "").replaceAll("/android_asset/", "");
			File filesDir = appContext.getFilesDir();
			AssetManager assets = appContext.getAssets();
			try {
				InputStream input = assets.open(assetPath);
				String copyPath = filesDir.getAbsolutePath() + "/FaasDbOfflineCopy.zip";
				File file = new File(copyPath);
				OutputStream output = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				while (true) {
					int read = input.read(buffer);
					if (read <= 0) {
						break;
					}
					output.write(buffer, 0, read);
				}
				output.close();
				input.close();
				return copyPath;
			} catch (IOException e) {
			}
		}
		return path;
	}

	/**
	 * The view keeps the screen on only while both screenOnWhilePlaying and keepAwake are true.
	 */
	private void updateKeepScreenOn() {
		if (surfaceView != null) {
			surfaceView.setKeepScreenOn(screenOnWhilePlaying && keepAwake);
		}
	}

	/**
	 * Copies the asset again when no path is known or the copied file is gone. The path is set
	 * only after the whole copy, so a failed copy leaves it as it was.
	 */
	private static void copyQuickPlayerLicense(Context context) {
		if (context != null && (quickPlayerLicensePath == null || !new File(quickPlayerLicensePath).exists())) {
			AssetManager assets = context.getAssets();
			try {
				InputStream input = assets.open("quickplayer.lic");
				String licensePath = context.getFilesDir().getAbsolutePath() + "/quickplayer.lic";
				File file = new File(licensePath);
				OutputStream output = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				while (true) {
					int read = input.read(buffer);
					if (read <= 0) {
						break;
					}
					output.write(buffer, 0, read);
				}
				output.close();
				input.close();
				quickPlayerLicensePath = licensePath;
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Returns 0 when the package cannot be found.
	 */
	private static int getAppVersionCode(Context context) {
		int versionCode = 0;
		try {
			String packageName = context.getPackageName();
			versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * release is called only on the agent matching drmType (playReadyV2Agent, widevineAgent or
	 * viaccessAgent). Then every agent reference except verimatrixAgent is dropped and drmType
	 * returns to UNKNOWN.
	 */
	private void releaseDrmAgent() {
		DrmAgent agent;
		switch (drmType) {
		case DRM_TYPE_PLAYREADY:
			agent = playReadyV2Agent;
			break;
		case DRM_TYPE_WIDEVINE:
			agent = widevineAgent;
			break;
		case DRM_TYPE_VODRM:
			agent = viaccessAgent;
			break;
		default:
			agent = null;
			break;
		}
		if (agent != null) {
			agent.release();
		}
		drmType = DrmAgent.EDrmType.DRM_TYPE_UNKNOWN;
		marlinAgent = null;
		playReadyV2Agent = null;
		playReadyV1Agent = null;
		viaccessAgent = null;
		widevineAgent = null;
	}

	private void pauseReport() {
		if (playbackReport != null) {
			playbackReport.pauseSession();
		}
		if (playbackReport != null) {
			playbackReport.displayCurrentData();
		}
	}

	/**
	 * Posts error message 100 with what MEDIA_INFO_GENERIC and extra MEDIA_ERROR_ILLEGAL_STATE,
	 * which resets the state and ends a waiting prepare.
	 */
	private void sendPlaybackError() {
		if (eventHandler != null) {
			Message message = eventHandler.obtainMessage(100);
			message.arg1 = MEDIA_INFO_GENERIC;
			message.arg2 = MEDIA_ERROR_ILLEGAL_STATE;
			eventHandler.sendMessage(message);
		}
	}

	/**
	 * Runs on OpenSessionThread so its blocking work stays off the main thread. It starts a fresh
	 * report, checks the rooted state, runs a stale benchmark, copies local provisioning data,
	 * picks a forced codec type and hands system info to native. released is checked between
	 * steps, and a false result makes the thread return the state to CREATED.
	 */
	private boolean openSession() {
		if (released) {
			return false;
		}
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Once 1 is stored the native check is skipped in later sessions; any other stored value
		// is checked again.
		int rooted = sharedPreferences.getInt("ROOT_BUFFER", 0);
		playbackReport = new VOPlaybackSessionReport(appContext);
		if (streamUri.contains("127.0.0.1")) {
			if (playbackReport != null) {
				playbackReport.newValue("network_type", "OFFLINE");
			}
		}
		if (1 != rooted) {
			rooted = SqNfMPGDFGDHDZARDDEOUA12300x();
		}
		editor.putInt("ROOT_BUFFER", rooted);
		editor.commit();
		if (playbackReport != null) {
			playbackReport.newValue("rooted_device", rooted);
		}
		if (playbackReport != null) {
			playbackReport.startSession();
		}
		if (released) {
			return false;
		}
		// Benchmark progress is reported through info messages with what MEDIA_INFO_BENCHMARK.
		if (!isPlatformBenchmarkUpToDate(appContext)) {
			eventHandler.sendMessage(Message.obtain(eventHandler, 200, MEDIA_INFO_BENCHMARK, MEDIA_INFO_BENCHMARK_STARTED));
			int result;
			if (runBenchmark(appContext, false, true, benchmarkEnabled)) {
				result = MEDIA_INFO_BENCHMARK_DONE;
			} else {
				result = MEDIA_INFO_BENCHMARK_FAIL;
			}
			eventHandler.sendMessage(Message.obtain(eventHandler, 200, MEDIA_INFO_BENCHMARK, result));
		}
		if (released) {
			return false;
		}
		String provisioningPath = null;
		if (playReadyV2Agent != null && appContext != null && playReadyV2Agent.getPersonalizationServerUrl() != null
				&& playReadyV2Agent.getPersonalizationServerUrl().contains("debug://localpersonalization")) {
			String localPath = appContext.getFilesDir() + "/provisioning.dat";
			if (!new File(localPath).exists()) {
				provisioningPath = localPath;
			}
		}
		if (provisioningPath != null) {
			AssetManager assets = appContext.getAssets();
			if (assets != null) {
				try {
					InputStream input = assets.open("PlayReady" + "/" + "provisioning.dat");
					File file = new File(provisioningPath);
					file.getParentFile().mkdir();
					OutputStream output = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					while (true) {
						int read = input.read(buffer);
						if (read <= 0) {
							break;
						}
						output.write(buffer, 0, read);
					}
					output.close();
					input.close();
				} catch (IOException e) {
				}
			}
		}
		if (released) {
			return false;
		}
		VOFragmentationManager.getCodecTypeException(appContext, true);
		if (released) {
			return false;
		}
		systemInfo.codecTypeException = -1;
		systemInfo.codecTypeForce = -1;
		systemInfo = VOSystemInfoRetriever.getSystemInfo(appContext);
		// An override wins when above 0 and supported. Otherwise DRM_TYPE_WIDEVINE forces
		// MC_TU_TV, an emulator before API 23 forces SW, and a TV with MC_TU_TV support and no
		// codec exception forces MC_TU_TV; any other case leaves -1.
		if (codecTypeOverride <= 0 || !isCodecTypeSupported(codecTypeOverride)) {
			if (DrmAgent.EDrmType.DRM_TYPE_WIDEVINE != drmType) {
				if (systemInfo.isEmulator && VOUtils.SDK_INT < Build.VERSION_CODES.M) {
					systemInfo.codecTypeForce = CODECS_TYPE_SW;
				} else if (true == systemInfo.isTV && isCodecTypeSupported(CODECS_TYPE_HW_MC_TU_TV) && systemInfo.codecTypeException == 0) {
					systemInfo.codecTypeForce = CODECS_TYPE_HW_MC_TU_TV;
				}
			} else {
				systemInfo.codecTypeForce = CODECS_TYPE_HW_MC_TU_TV;
			}
		} else {
			systemInfo.codecTypeForce = codecTypeOverride;
		}
		if (released) {
			return false;
		}
		SqNfMPGDFGDHDZARDDEOUA12302L(systemInfo);
		// From here on attachSurfaceView binds surfaces instead of only storing the view.
		sessionStarted = true;
		if (released) {
			return false;
		}
		SqNfMPGDFGDHDZARDDEOUA123037();
		if (released) {
			return false;
		}
		VOSystemInfoRetriever.runCpuBenchmarkOnce();
		String sdkVersionKey = getSdkVersionKey(appContext);
		if (true == VOFragmentationManager.isFragmentationReportRequired(appContext, sdkVersionKey)) {
			VOFragmentationManager.sendFragmentationReport(appContext, sdkVersionKey);
		}
		if (released) {
			return false;
		}
		if (released) {
			return false;
		}
		// Marks the first buffering as part of a seek, so it is not counted as rebuffering.
		seeking = true;
		return true;
	}

	/**
	 * Waits up to 50 rounds of 100 ms, 5 seconds, for the TextureView or the SurfaceView; messages
	 * 12001 and 12002 wake it early, and an interrupt ends the wait. Returns false only when
	 * released meanwhile; a surface still missing after 5 s does not stop the open.
	 */
	private boolean waitForSurface() {
		if (released) {
			return false;
		}
		if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {
			if (surfaceView != null) {
				if (surfaceView.getTextureView() != null) {
					synchronized (textureLock) {
						int count = 0;
						try {
							for (; !isTextureReady() && count < 50; count++) {
								textureLock.wait(100L);
							}
						} catch (InterruptedException e) {
						}
					}
				} else if (surfaceView.getSurfaceView() != null) {
					// Tells the 12002 handler to wake this wait rather than attach the surface
					// itself.
					surfaceWaiting = true;
					synchronized (surfaceLock) {
						int count = 0;
						try {
							for (; !isSurfaceReady() && count < 50; count++) {
								surfaceLock.wait(100L);
							}
						} catch (InterruptedException e) {
						}
					}
					surfaceWaiting = false;
				}
			}
		}
		return !released;
	}

	private boolean isTextureReady() {
		if (surfaceView != null) {
			TextureView textureView = surfaceView.getTextureView();
			if (textureView != null) {
				return textureView.isAvailable();
			}
		}
		return false;
	}

	private boolean isSurfaceReady() {
		return surfaceView != null && surfaceView.getSurfaceView() != null && surfaceView.getSurfaceView().getHolder() != null
				&& surfaceView.getSurfaceView().getHolder().getSurface() != null && true == surfaceView.getSurfaceView().getHolder().getSurface().isValid();
	}

	/**
	 * Earlier queued refreshes are removed first, so at most one 11004 is pending.
	 */
	private void scheduleSubtitleRefresh() {
		if (eventHandler != null && true == subtitlePending) {
			eventHandler.removeMessages(11004);
			Message message = eventHandler.obtainMessage(11004);
			eventHandler.sendMessage(message);
		}
	}

	/**
	 * Joins the release name, incremental build and SDK level; any OS update changes it and makes
	 * the stored benchmark stale.
	 */
	private static String getOsSignature() {
		return Build.VERSION.RELEASE + Build.VERSION.INCREMENTAL + Build.VERSION.SDK_INT;
	}

	/**
	 * Removes queued subtitle begin and end messages, which use what 0, and clears the text on
	 * screen.
	 */
	private void clearSubtitles() {
		if (subtitleHandler != null) {
			subtitleHandler.removeMessages(0);
			if (surfaceView != null) {
				surfaceView.clearAllSubtitles();
			}
		}
		subtitlePending = false;
	}

	private void hidePlayerLayouts() {
		if (surfaceView != null) {
			try {
				surfaceView.hidePlayerLayouts();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sizes the subtitle area only when native returns exactly two non-zero dimensions; an illegal
	 * state leaves it unsized.
	 */
	private void inlineSubtitleUpdate() {
		if (surfaceView != null && true == subtitlePending) {
			surfaceView.resetSubtitleArea();
			int[] videoSize = null;
			try {
				videoSize = SqNfMPGDFGDHDZARDDEOUA12303l();
			} catch (IllegalStateException e) {
			}
			if (null != videoSize && 2 == videoSize.length && 0 != videoSize[0] && 0 != videoSize[1]) {
				surfaceView.setSubtitleVideoSize(videoSize[0], videoSize[1]);
			}
		}
	}

	//---------------------------------------------------------------------------------------
	// Static API
	//---------------------------------------------------------------------------------------
	public static DRMAgentVersion getDRMAgentVersion() {
		// After the first call this never returns UNKNOWN.
		if (DRMAgentVersion.UNKNOWN == drmAgentVersion) {
			drmAgentVersion = SqNfMPGDFGDHDZARDDEOUA12301s(flagDrmV2) ? DRMAgentVersion.VERSION_2 : DRMAgentVersion.VERSION_1;
		}
		return drmAgentVersion;
	}

	public static int getSDKExpirationTime(Context context) {
		initSdkInfo(context);
		return mSDKExpirationTimeStatic;
	}

	/**
	 * Agents other than VERSION_1 report the DRM framework version; VERSION_1 reports the internal
	 * SDK version.
	 */
	public static String getSdkVersion(Context context) throws VOException {
		String version = retrieveSdkInternalVersion(context);
		return DRMAgentVersion.VERSION_1 != getDRMAgentVersion() ? DrmAgent.getDrmVersion(context) : version;
	}

	public static String getUniqueIdentifier(Context context) throws VOException {
		return getUniqueIdentifier(context, EUniqueIdentifierType.DEFAULT_ID);
	}

	/**
	 * The native query runs only while mUID is null. For agents other than VERSION_1 the DrmAgent
	 * identifier is returned directly, null included, unless it equals QP; then mUID is returned,
	 * as for VERSION_1.
	 */
	public static String getUniqueIdentifier(Context context, EUniqueIdentifierType type) throws VOException {
		if (mUID == null) {
			copyQuickPlayerLicense(context);
			SqNfMPGDFGDHDZARDDEOUA12302u(context, quickPlayerLicensePath);
		}
		String deviceID;
		if (DRMAgentVersion.VERSION_1 != getDRMAgentVersion()) {
			deviceID = DrmAgent.getDeviceID(context, type);
			if (deviceID == null || !deviceID.equals("QP")) {
				return deviceID;
			}
		}
		deviceID = mUID;
		return deviceID;
	}

	/**
	 * Always false for VERSION_1 agents.
	 */
	public static boolean isOsTampered(Context context) throws VOException {
		initSdkInfo(context);
		if (DRMAgentVersion.VERSION_1 == getDRMAgentVersion()) {
			return false;
		}
		return DrmAgent.isOsTampered(context);
	}

	/**
	 * Stale when the app version code, OS signature or SDK version key differs from the values
	 * stored after the last successful benchmark. With nothing stored, the defaults of -1 and
	 * empty strings make it stale.
	 */
	public static boolean isPlatformBenchmarkUpToDate(Context context) {
		boolean appChanged = context.getSharedPreferences("VOPlayerBenchmarkPrefs", Context.MODE_PRIVATE).getInt("lastAppVersionCode", -1) != getAppVersionCode(context);
		boolean osChanged = !context.getSharedPreferences("VOPlayerBenchmarkPrefs", Context.MODE_PRIVATE).getString("lastOSSignature", "")
				.equalsIgnoreCase(getOsSignature());
		String lastSdkVersion = context.getSharedPreferences("VOPlayerBenchmarkPrefs", Context.MODE_PRIVATE).getString("lastSDKVersion", "");
		initSdkInfo(context);
		boolean sdkChanged = !lastSdkVersion.equals(getSdkVersionKey(context));
		return !appChanged && !osChanged && !sdkChanged;
	}

	protected static String retrieveSdkInternalVersion(Context context) {
		if (mSDKVersionStatic == null) {
			initSdkInfo(context);
			if (mSDKVersionStatic != null) {
				mSDKVersionStatic = mSDKVersionStatic.trim();
			}
		}
		return mSDKVersionStatic;
	}

	/**
	 * Returns false while any player is between prepareAsync and release.
	 */
	public static synchronized boolean runPlatformBenchmark(Context context, boolean force, boolean fullBench) {
		return runBenchmark(context, force, false, fullBench);
	}

	//---------------------------------------------------------------------------------------
	// Public API
	//---------------------------------------------------------------------------------------
	protected final float getDisplayAspectRatio() {
		return SqNfMPGDFGDHDZARDDEOUA123017();
	}

	public void adSetRequest(String uri, AdRequestType type) throws IOException, IllegalArgumentException {
		SqNfMPGDFGDHDZARDDEOUA12302w(uri, type.ordinal());
	}

	public void addSecondaryContent(VOSecondaryContent newSC) {
		SqNfMPGDFGDHDZARDDEOUA123002(newSC);
	}

	protected final boolean isNativePlaying() {
		return SqNfMPGDFGDHDZARDDEOUA12300n();
	}

	protected final int getNativeCodecType() {
		return SqNfMPGDFGDHDZARDDEOUA12303t();
	}

	public boolean canVideoExperienceBeEnabled() throws UnsupportedOperationException {
		return SqNfMPGDFGDHDZARDDEOUA123026();
	}

	public void cancelSecondaryContent() {
		JarSoAlignedSqNfMPGD080403();
	}

	/**
	 * Native gets the mode first, so the aspect ratio read back reflects it; the field keeps the
	 * mode for later attaches.
	 */
	public void changeDisplayMode(int mode) {
		SqNfMPGDFGDHDZARDDEOUA123012(mode);
		if (surfaceView != null) {
			try {
				surfaceView.setAspectRatio(SqNfMPGDFGDHDZARDDEOUA123017());
			} catch(IllegalArgumentException e) {
			} catch(NullPointerException e) {
			}
			surfaceView.updateLayout(mode, getVideoWidth(), getVideoHeight());
		}
		displayMode = mode;
	}

	public void closeSubtitleFile() throws UnsupportedOperationException {
		clearSubtitles();
		SqNfMPGDFGDHDZARDDEOUA12300i();
	}

	public int decodeFrame(int position) {
		return SqNfMPGDFGDHDZARDDEOUA12300d(position);
	}

	/**
	 * Disabling clears subtitles on screen, and SubtitleHandler drops begin and end messages while
	 * disabled.
	 */
	public void enableSubtitlesOSD(boolean enable) {
		if (true == enable) {
			subtitlesEnabled = true;
		} else {
			subtitlesEnabled = false;
			clearSubtitles();
		}
	}

	/**
	 * Garbage-collection path: marks the player released, cancels the license thread and frame
	 * ticks, tears down the native context and closes the report, without the listener, preference
	 * and DRM work that release does.
	 */
	@Override
	protected void finalize() {
		playerState = PlayerState.RELEASING;
		released = true;
		cancelWidevineThread();
		instances.remove(this);
		if (frameDispatcher != null) {
			frameDispatcher.unregister(eventHandler);
			frameDispatcher = null;
		}
		SqNfMPGDFGDHDZARDDEOUA123010();
		pauseReport();
		playbackReport = null;
	}

	public void forceDisplayAspectRatio(float newRatio) {
		SqNfMPGDFGDHDZARDDEOUA12300L(newRatio);
		if (surfaceView != null) {
			try {
				surfaceView.setAspectRatio(SqNfMPGDFGDHDZARDDEOUA123017());
			} catch(IllegalArgumentException e) {
			} catch(NullPointerException e) {
			}
		}
	}

	public void forceMultithreadDecoding(boolean enable) {
		SqNfMPGDFGDHDZARDDEOUA12300k(enable);
	}

	/**
	 * Each getAgent getter sets drmType, so the last one called decides which agent
	 * applyDrmSettings reads; native learns the type only at that point.
	 */
	public VOMarlinAgent getAgentMarlin() {
		if (marlinAgent == null) {
			marlinAgent = new MarlinDrmAgent();
		}
		drmType = DrmAgent.EDrmType.DRM_TYPE_MARLIN;
		return marlinAgent;
	}

	/**
	 * Builds the V1 or V2 agent according to the resolved agent version; drmType is set only when
	 * an agent is returned.
	 */
	public VOPlayreadyAgent getAgentPlayready() {
		VOPlayreadyAgent agent = null;

		switch (getDRMAgentVersion()) {
		case VERSION_1: {
			if (playReadyV1Agent == null)
				playReadyV1Agent = new PlayReadyV1Agent();
			agent = playReadyV1Agent;
			break;
		}
		case VERSION_2: {
			if (playReadyV2Agent == null)
				playReadyV2Agent = new PlayReadyV2Agent(appContext, this);
			agent = playReadyV2Agent;
			break;
		}
		default:
			break;
		}

		if (agent != null) {
			drmType = DrmAgent.EDrmType.DRM_TYPE_PLAYREADY;
		}

		return agent;
	}

	/**
	 * Fetches the agent again on every call. If the identifier lookup throws, the earlier agent
	 * stays in verimatrixAgent, and drmType is still set.
	 */
	public VOVerimatrixAgent getAgentVerimatrix() {
		try {
			verimatrixAgent = VerimatrixAgent.getInstance(filesDirPath, getUniqueIdentifier(appContext));
		} catch (VOException exception) {
			exception.printStackTrace();
		}
		drmType = DrmAgent.EDrmType.DRM_TYPE_VERIMATRIX;
		return verimatrixAgent;
	}

	public VOViaccessAgent getAgentVodrm() {
		if (viaccessAgent == null) {
			viaccessAgent = new ViaccessAgent(appContext, this);
		}
		drmType = DrmAgent.EDrmType.DRM_TYPE_VODRM;
		return viaccessAgent;
	}

	public VOWidevineAgent getAgentWidevine() {
		if (widevineAgent == null) {
			widevineAgent = new WidevineAgent(appContext, this);
		}
		drmType = DrmAgent.EDrmType.DRM_TYPE_WIDEVINE;
		return widevineAgent;
	}

	public VOAlternateInfo[] getAlternatesInfo() {
		return (VOAlternateInfo[]) SqNfMPGDFGDHDZARDDEOUA12301z();
	}

	/**
	 * While casting, the tracks come from the cast session instead of native.
	 */
	public VOAudioTrack[] getAudioTracks() {
		VOAudioTrack[] audioTracks = null;

		if (isCasting()) {
			audioTracks = ChromeCastHelper.getAudioTracks();
		} else {
			audioTracks = (VOAudioTrack[]) SqNfMPGDFGDHDZARDDEOUA12301x();
		}

		return audioTracks;
	}

	/**
	 * Asks native with dynamic set to true and keeps a display name for the debug overlay; unknown
	 * values leave the name null.
	 */
	public int getCodecsType() {
		int codecTypeValue = SqNfMPGDFGDHDZARDDEOUA12302h(systemInfo, true);
		String codecTypeNameStr = null;
		switch (codecTypeValue) {
		case CODECS_TYPE_HW_MC_TU:
			codecTypeNameStr = "HW/MC_TU";
			break;
		case CODECS_TYPE_HW_MC_NT:
			codecTypeNameStr = "HW/MC_NT";
			break;
		case CODECS_TYPE_HW_SF_TU:
			codecTypeNameStr = "HW/SF_TU";
			break;
		case CODECS_TYPE_HW_SF_NT:
			codecTypeNameStr = "HW/SF_NT";
			break;
		case CODECS_TYPE_SW:
			codecTypeNameStr = "SW";
			break;

		case CODECS_TYPE_AML:
			codecTypeNameStr = "HW/AML";
			break;
		case CODECS_TYPE_HW_MC_TU_TV:
			codecTypeNameStr = "HW/MC_TU_TV";
			break;			

		default:
			break;
		}
		codecTypeName = codecTypeNameStr;
		return codecTypeValue;
	}

	public int getCurrentBufferLevel() {
		return SqNfMPGDFGDHDZARDDEOUA12300q();
	}

	/**
	 * While casting the position comes from the cast session, and a native illegal state gives 0.
	 * Positive positions are passed to the cast helper so a later cast can resume there.
	 */
	public int getCurrentPosition() {
		int ret = 0;
		if (isCasting()) {
			ret = ChromeCastHelper.getPosition();
		} else {
			try {
				ret = SqNfMPGDFGDHDZARDDEOUA12300O();
			}
			catch(IllegalStateException e) {}
		}

		if (ret > 0 && castHelper != null) {
			castHelper.updatePosition(ret);
		}
		return ret;
	}

	public int getCurrentPositionAbsolute() {
		int ret = 0;
		if (isCasting()) {
			ret = ChromeCastHelper.getPosition();
		} else {
			try {
				ret = SqNfMPGDFGDHDZARDDEOUA12303s();
			}
			catch(IllegalStateException e) {}
		}

		if (ret > 0 && castHelper != null) {
			castHelper.updatePosition(ret);
		}
		return ret;
	}

	public int getCurrentUTCTime() {
		return SqNfMPGDFGDHDZARDDEOUA12300p();
	}

	public VODownloadedFragment getDownloadedFragment(final int mimeType) {
		return (VODownloadedFragment) SqNfMPGDFGDHDZARDDEOUA12303f(mimeType);
	}

	public int getDuration() {
		return SqNfMPGDFGDHDZARDDEOUA12300r();
	}

	public int getExperienceMetricsFail() throws UnsupportedOperationException {
		return SqNfMPGDFGDHDZARDDEOUA12302n();
	}

	public int getExperienceMetricsSuccess() throws UnsupportedOperationException {
		return SqNfMPGDFGDHDZARDDEOUA12302m();
	}

	public VOFlat360Manager getFlat360Manager() {
		if (null == flat360Manager) {
			flat360Manager = new VOFlat360Manager(this);
		}
		flat360Manager.setPlayer(this);

		return flat360Manager;
	}

	/**
	 * A sprite loader, when set, supplies the frame. Otherwise native fills a direct buffer of two
	 * bytes per pixel (RGB_565), so a 320x180 frame needs 115200 bytes; the position is reset to 0
	 * before and after the fill so copyPixelsFromBuffer reads from the start. Returns null while
	 * the frame size is unknown.
	 */
	public Bitmap getFrameAt(int position) {
		Bitmap result = null;

		if (spriteLoader != null) {
			result = spriteLoader.getThumbnail(position);
		} else {
			int frameWidth = SqNfMPGDFGDHDZARDDEOUA123014();
			int frameHeight = SqNfMPGDFGDHDZARDDEOUA123016();
			if (frameWidth > 0 && frameHeight > 0) {
				result = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.RGB_565);
				ShortBuffer frameBuffer = ByteBuffer.allocateDirect(frameWidth * frameHeight * 2).asShortBuffer();
				((Buffer) frameBuffer).position(0);
				SqNfMPGDFGDHDZARDDEOUA123018(frameBuffer, frameWidth, frameHeight, position);
				((Buffer) frameBuffer).position(0);
				result.copyPixelsFromBuffer(frameBuffer);
			}
		}

		return result;
	}

	public int getHttpStreamingAlternateBitrate() {
		return SqNfMPGDFGDHDZARDDEOUA12301e();
	}

	public int getHttpStreamingCurrentBitrate() {
		return SqNfMPGDFGDHDZARDDEOUA12301c();
	}

	/**
	 * Returns null when native reports no data.
	 */
	public ByteBuffer getHttpStreamingMetadataId3() {
		ByteBuffer jByteBuffer = null;
		int size = SqNfMPGDFGDHDZARDDEOUA123029Size();
		if (size > 0) {
			jByteBuffer = ByteBuffer.allocateDirect(size);
			if (jByteBuffer != null) {
				SqNfMPGDFGDHDZARDDEOUA123029(jByteBuffer, size);
			}
		}
		return jByteBuffer;
	}

	/**
	 * Keeps the first two values of the extended range.
	 */
	public int[] getHttpStreamingSeekableRange() {
		int[] range = getHttpStreamingSeekableRangeExtended();
		return  Arrays.copyOfRange(range, 0, 2);
	}

	/**
	 * When native gives nothing or -1 first, falls back to the range from 0 to the duration, for
	 * example {0, 60000, 60000} for a 60 s asset.
	 */
	protected int[] getHttpStreamingSeekableRangeExtended() {
		int[] values = SqNfMPGDFGDHDZARDDEOUA12302e();
		if (null == values || -1 == values[0]) {
			values = new int[] { 0, 0, 0 };
			values[1] = values[2] = getDuration();
		}
		return values;
	}

	VOPlaybackSessionReport getNonFilteredPlaybackSessionReport() {
		if (false == SqNfMPGDFGDHDZARDDEOUA12302o()) {
			return null;
		}
		return playbackReport;
	}

	/**
	 * Returns null when the native check fails, when there is no report, when the session ended on
	 * an error (terminated_code is not empty), or when any listed metric is negative.
	 */
	public VOPlaybackSessionReport getPlaybackSessionReport() {
		if (false == SqNfMPGDFGDHDZARDDEOUA12302o()) {
			return null;
		}
		if (null == playbackReport) {
			return null;
		}

		int length = ((String) playbackReport.getFields().get("terminated_code")).length();
		if (length > 0) {
			return null;
		}
		int value = ((Integer)playbackReport.getValue("average_bitrate")).intValue();
		if (value < 0) {
			return null;
		}
		value = ((Integer)playbackReport.getValue("average_bandwidth")).intValue();
		if (value < 0) {
			return null;
		}
		value = ((Integer)playbackReport.getValue("average_time_in_rebuffering")).intValue();
		if (value < 0) {
			return null;
		}
		value = ((Integer)playbackReport.getValue("nb_alternate_switch_dn")).intValue();
		if (value < 0) {
			return null;
		}
		value = ((Integer)playbackReport.getValue("nb_alternate_switch_up")).intValue();
		if (value < 0) {
			return null;
		}
		value = ((Integer)playbackReport.getValue("session_duration")).intValue();
		if (value < 0) {
			return null;
		}
		value = ((Integer)playbackReport.getValue("rebuffering_count")).intValue();
		if (value < 0) {
			return null;
		}

		return playbackReport;
	}

	public String getStreamURL() {
		SqNfMPGDFGDHDZARDDEOUA123006();
		return mStreamURL;
	}

	//---------------------------------------------------------------------------------------
	public String getStreamUri() {
		return streamUri;
	}

	/**
	 * Returns null when native has no subtitle for callId. Formats 0 and 1 use the charset chosen
	 * by setSubtitleTrack; 2 is UTF-8, 3 UTF-16LE, and any other format unicode.
	 */
	public VOSubtitle getSubtitle(int callId) throws UnsupportedEncodingException {
		boolean trackCharsetFits = true;
		VOSubtitle subtitle = new VOSubtitle("emptySub");
		if (false == SqNfMPGDFGDHDZARDDEOUA12300e(subtitle, callId)) {
			return null;
		}
		subtitleFormat = subtitle.getFormat();
		switch (subtitleFormat) {
		case 0:
		case 1:
			// A UTF-8 track is checked by decoding and re-encoding: invalid bytes become
			// replacement characters of three bytes, so the length changes. Example: a lone 0xE9
			// byte turns into three bytes, and the text falls back to Cp1252.
			if (subtitleCharset.equals("UTF-8") == true) {
				String utf8Text = new String(subtitle.getRAWText(), "UTF-8");				
				if (utf8Text.getBytes().length != subtitle.getRAWText().length) {
					trackCharsetFits = false;
				}
			}
			if (true == trackCharsetFits) {
				subtitle.setText(subtitle.getRAWText(), subtitleCharset);
			} else {
				subtitle.setText(subtitle.getRAWText(), "Cp1252");				
			}
			break;
		case 2:
			subtitle.setText(subtitle.getRAWText(), "UTF-8");
			break;
		case 3:
			subtitle.setText(subtitle.getRAWText(), "UTF-16LE");
			break;
		default:
			subtitle.setText(subtitle.getRAWText(), "unicode");
			break;
		}
		return subtitle;
	}

	public VOSubtitleTrack[] getSubtitleTracks() {
		VOSubtitleTrack[] tracks = null;

		if (isCasting()) {
			tracks = ChromeCastHelper.getSubtitleTracks();
		} else {
			tracks = (VOSubtitleTrack[]) SqNfMPGDFGDHDZARDDEOUA12300eTracks();
		}

		return tracks;
	}

	public int getVideoExperienceMode() throws UnsupportedOperationException {
		return SqNfMPGDFGDHDZARDDEOUA123025();
	}

	public int getVideoHeight() {
		return SqNfMPGDFGDHDZARDDEOUA123015();
	}

	public int getVideoWidth() {
		return SqNfMPGDFGDHDZARDDEOUA123013();
	}

	public boolean isCasting() {
		return ChromeCastHelper.isConnected();
	}

	public boolean isHttpStreamingAlternateAudioOnly() {
		return SqNfMPGDFGDHDZARDDEOUA12301f();
	}

	public boolean isLooping() {
		return SqNfMPGDFGDHDZARDDEOUA12300w();
	}

	/**
	 * Cast state is used only when this player has a cast helper.
	 */
	public boolean isPlaying() {
		boolean result = false;

		if (castHelper != null && isCasting()) {
			result = ChromeCastHelper.isPlaying();
		} else {
			result = SqNfMPGDFGDHDZARDDEOUA12300n();
		}
		return result;
	}

	public boolean isPrimaryContentPlaying() {
		return SqNfMPGDFGDHDZARDDEOUA12303u();
	}

	/**
	 * Loads the file and resets format and charset, then selects the first type 1 track, which
	 * also picks its charset, and finally queues a subtitle area refresh.
	 */
	public void openSubtitleFile(String filePath) throws IOException, UnsupportedOperationException {
		clearSubtitles();
		SqNfMPGDFGDHDZARDDEOUA12300h(filePath);
		subtitleFormat = -1; //reset subtitle format
		subtitleCharset = defaultCharset; 

		VOSubtitleTrack[] subtitleTracks = this.getSubtitleTracks();
		if (subtitleTracks != null && subtitleTracks.length > 0) {
			for (int i = 0; i < subtitleTracks.length; ++i) {
				if (1 == subtitleTracks[i].getSubtitleType()) {
					setSubtitleTrack(subtitleTracks[i].getName(), 1);
					break;
				}
			}
		}

		subtitlePending = true;
		scheduleSubtitleRefresh();
	}

	/**
	 * Releases the wake lock and pauses session time before pausing playback.
	 */
	public void pause() {
		setKeepAwake(false);
		VOPlaybackSessionReport report = playbackReport;
		if(report != null) {
			report.pauseSession();
		}

		if (isCasting()) {
			ChromeCastHelper.pausePlayback();
		} else {
			SqNfMPGDFGDHDZARDDEOUA12300m();
		}
	}

	/**
	 * Blocking variant of prepareAsync. It is refused on the main thread because the messages that
	 * end the wait (1 and 100) are handled on the main looper, so waiting there could never
	 * return. It returns once the open has ended (prepared, failed or released), or when the
	 * thread is interrupted. The state is checked again every 100 ms, since not every end of the
	 * open notifies prepareLock, and a notify may come before the wait begins.
	 */
	public void prepare() throws IOException {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException();
		}

		prepareAsync();
		try {
			synchronized (prepareLock) {
				while (PlayerState.PREOPENING == playerState || PlayerState.OPENING == playerState) {
					prepareLock.wait(100L);
				}
			}
		} catch (InterruptedException exception) {
		}
	}

	/**
	 * Sets demo mode, adds the player to instances, replays stored settings when stop left them
	 * pending, then starts OpenSessionThread in PREOPENING. The replay begins with the data source
	 * and view, then network, bitrate and DRM settings; an IOException from the data source is
	 * ignored.
	 */
	public void prepareAsync() {
		if (this.streamUri == null) {
			throw new IllegalStateException("No data source set");
		}

		String sdkInternalVersion = retrieveSdkInternalVersion(appContext);
		if (sdkInternalVersion != null && sdkInternalVersion.contains("demo_")) {
			demoMode = true;
			if (surfaceView != null) {
				surfaceView.setDemoMode(true);
			}
		}

		// Removing and then adding keeps one entry per player.
		instances.remove(this);
		instances.add(this);

		if (true == pendingSettings) {
			try {
				this.setDataSource(streamUri);
			} catch (IOException e) {
			}
			this.setVideoView(lastSurfaceView);
			this.setScreenOnWhilePlaying(screenOnWhilePlaying);
			this.setAudioStreamType(audioStreamType);
			this.setLooping(looping);
			this.setHttpStreamingEventPlaylistEnabled(httpStreamingEventPlaylistEnabled);
			this.setHttpStreamingTypicalBitrate(typicalBitrate);
			this.setHttpStreamingMinimumBitrate(minBitrate);
			this.setHttpStreamingMaximumBitrate(maxBitrate);
			this.setAdaptiveEnabled(adaptiveEnabled);
			this.setProxyUrl(proxyUrl);
			this.setProxyPort(proxyPort);
			this.setProxyType(proxyType);
			this.setCookie(cookie);
			this.setUserAgent(userAgent);
			this.setProvisioningUrl(provisioningUrl);
			this.setVerimatrixServerAddress(verimatrixServerAddress);
			this.setDrmType(drmType);
			this.setLicenseUrlParameters(licenseUrlParameters);
			this.setLicenseAcquisitionUrl(licenseAcquisitionUrl);
			this.setLicenseCookies(licenseCookies);
			this.setLicenseCustomData(licenseCustomData);
			pendingSettings = false;
		}

		// Sent on every open, not only after stop.
		this.setAdaptiveEnabled(adaptiveEnabled);

		if (null != eventHandler) {
			// The state changes before the thread starts, so prepare sees PREOPENING at once.
			playerState = PlayerState.PREOPENING;
			OpenSessionThread openSessionThread = new OpenSessionThread();
			openSessionThread.start();
		}

		if (null != spriteLoader) {
			spriteLoader.start();
		}
	}

	/**
	 * Stops frame ticks and clears all listeners first, so no callback reaches the app during
	 * teardown. It then sends an experience report with the native counts, or with the counts
	 * saved by the last stop or reset when native gives -1. The report goes out only when a count
	 * is known, the two are not both zero, and they differ from the stored values; example: 3
	 * successes and 1 failure against stored -2 send it.
	 */
	public void release() {
		if (frameDispatcher != null) {
			frameDispatcher.unregister(eventHandler);
			frameDispatcher = null;
		}

		setKeepAwake(false);
		updateKeepScreenOn();
		preparedListeners.clear();
		bufferingUpdateListeners.clear();
		downloadUpdateListeners.clear();
		completionListeners.clear();
		seekCompleteListeners.clear();
		errorListeners.clear();
		infoListeners.clear();
		informationListeners.clear();
		videoSizeChangedListeners.clear();
		surfaceView = null;
		mVideoViewOpenGL = null;
		released = true;
		cancelWidevineThread();
		playerState = PlayerState.RELEASING;
		instances.remove(this);
		pauseReport();
		playbackReport = null;
		fingerprintData.setData(null, 0);

		int successCount;
		int failCount = -1;

		try {
			successCount = SqNfMPGDFGDHDZARDDEOUA12302m();
			failCount = SqNfMPGDFGDHDZARDDEOUA12302n();
		} catch (Exception exception) {
			successCount = -1;
		}

		if (-1 == successCount) {
			successCount = experienceSuccess;
		}
		if (-1 == failCount) {
			failCount = experienceFail;
		}

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		successBuffer = sharedPreferences.getInt("SUCCESS_BUFFER", -2);
		failBuffer = sharedPreferences.getInt("FAIL_BUFFER", -2);

		if (-1 != successCount || -1 != failCount) {
			if (0 != successCount || 0 != failCount) {
				if (successBuffer != successCount || failBuffer != failCount) {
					VOSystemInfoRetriever.runCpuBenchmarkOnce();
					String sdkVersionKey = getSdkVersionKey(appContext);
					VOFragmentationManager.sendExperienceReport(appContext, sdkVersionKey, failCount, successCount);
				}
			}
		}

		clearSubtitles();
		SqNfMPGDFGDHDZARDDEOUA12300s();
		cancelWidevineThread();

		if (playbackMonitor != null) {
			playbackMonitor = null;
		}
		mediaPlayer = null;
		if (widevineAgent != null) {
			widevineAgent.releaseDrmManager();
			widevinePrepared = false;
		}
		releaseDrmAgent();

		if (mSurfaceTextureMediaCodec != null) {
			mSurfaceTextureMediaCodec = null;
		}
		if (null != castHelper) {
			castHelper.removeListener();
		}

		if (spriteLoader != null) {
			spriteLoader.stop();
			spriteLoader = null;
		}
	}

	public void removeOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		bufferingUpdateListeners.remove(listener);
	}

	public void removeOnCompletionListener(OnCompletionListener listener) {
		completionListeners.remove(listener);
	}

	public void removeOnDownloadUpdateListener(OnDownloadUpdateListener listener) {
		downloadUpdateListeners.remove(listener);
	}

	public void removeOnErrorListener(final OnErrorListener listener) {
		errorListeners.remove(listener);
	}

	public void removeOnInfoListener(final OnInfoListener listener) {
		infoListeners.remove(listener);
	}

	public void removeOnInformationListener(final OnInformationListener listener) {
		informationListeners.remove(listener);
	}

	public void removeOnPreparedListener(OnPreparedListener listener) {
		preparedListeners.remove(listener);
	}

	public void removeOnSeekCompleteListener(OnSeekCompleteListener listener) {
		seekCompleteListeners.remove(listener);
	}

	public void removeOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		videoSizeChangedListeners.remove(listener);
	}

	/**
	 * Cancels an open in progress and waits for it, then rebuilds the native configuration as the
	 * constructor does and clears DRM and license settings, so the next open starts from defaults.
	 * Unlike stop, it does not mark settings for replay.
	 */
	public void reset() {
		released = true;
		cancelWidevineThread();

		if (isCasting()) {
			ChromeCastHelper.stopPlayback();
		}

		if (frameDispatcher != null) {
			frameDispatcher.unregister(eventHandler);
			frameDispatcher = null;
		}
		if (eventHandler != null) {
			// A queued 11001, 11002 or 1 means an open is in flight; the state goes to CREATED
			// before the queue is cleared, so prepare stops waiting.
			if (eventHandler.hasMessages(11001))
				playerState = PlayerState.CREATED;
			if (eventHandler.hasMessages(11002))
				playerState = PlayerState.CREATED;
			if (eventHandler.hasMessages(1))
				playerState = PlayerState.CREATED;

			eventHandler.removeCallbacksAndMessages(null);
		}
		// Waits up to 1 s, 20 rounds of 50 ms, for OpenSessionThread to leave PREOPENING.
		for (int loopTime = 0; PlayerState.PREOPENING == playerState && loopTime < 1000; loopTime += 50) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}

		clearSubtitles();
		subtitlesEnabled = false;
		// released is lowered again so the player can be reused.
		released = false;

		clearVideoPending = true;

		setKeepAwake(false);

		alternates = null;
		alternateCount = 0;
		audioTrackName = null;
		experienceSuccess = SqNfMPGDFGDHDZARDDEOUA12302m();
		experienceFail = SqNfMPGDFGDHDZARDDEOUA12302n();

		SqNfMPGDFGDHDZARDDEOUA12300t();
		cancelWidevineThread();

		if (clearVideoAtReset) {
			hidePlayerLayouts();
		}
		attachSurfaceView(null, 0);
		lastSurfaceView = null;
		sessionStarted = false;
		codecTypeCache = -1;
		// Clears messages queued during the teardown above.
		eventHandler.removeCallbacksAndMessages(null);
		adaptiveEnabled = true;
		codecTypeOverride = CODECS_TYPE_DEFAULT;
		if (widevineAgent != null) {
			widevineAgent.cancel();
			widevinePrepared = false;
		}
		releaseDrmAgent();

		licenseAcquisitionUrl = null;
		licenseCookies = null;
		licenseCustomData = null;
		licenseUrlParameters = null;
		provisioningUrl = null;
		verimatrixServerAddress = null;
		drmStarted = false;
		errorCode = 0;

		pauseReport();
		// A fresh report replaces the closed one.
		playbackReport = new VOPlaybackSessionReport(appContext);
		if (null != filesDirPath) {
			SqNfMPGDFGDHDZARDDEOUA12301m(filesDirPath);
		}
		if (null != quickPlayerLicensePath) {
			SqNfMPGDFGDHDZARDDEOUA12301n(quickPlayerLicensePath);
		}

		SqNfMPGDFGDHDZARDDEOUA12302v(appContext, quickPlayerLicensePath);
		SqNfMPGDFGDHDZARDDEOUA12301q("lib" + VOLibraryLoader.getLibraryName() + ".so");
		SqNfMPGDFGDHDZARDDEOUA12301r(appContext.getPackageName());
		if (VOPlatformAnalyzer.isDeviceSupported() == false) {
			forceMultithreadDecoding(false);
		}
		applyDeviceAdaptation(appContext);
		VOLogger.setForceMinPriority(false);

		if (SqNfMPGDFGDHDZARDDEOUA12301s(flagDebugInfo)) {
			setDebugOption(DebugOption.DBG_OPT_SHOW_PLAYER_INFO, false);
		} else {
			setDebugOption(DebugOption.DBG_OPT_SHOW_PLAYER_INFO, true);
		}
		fingerprintData.setData(null, 0);
		if (spriteLoader != null) {
			spriteLoader.stop();
		}
	}

	/**
	 * While a sprite loader is AVAILABLE, a non-zero value from takePendingPosition replaces the
	 * requested position.
	 */
	public void seekTo(int value) {
		// seeking keeps buffering below 100 out of the rebuffering count; while casting, the cast
		// session seeks instead.
		seeking = true;
		if (isCasting()) {
			ChromeCastHelper.seekTo(value);
		} else {
			int position = value;
			if (spriteLoader != null && ScrubbingSpriteLoader.SpriteStatus.AVAILABLE == spriteLoader.getStatus()) {
				int newPosition = spriteLoader.takePendingPosition();
				if (0 != newPosition) {
					position = newPosition;
				}
			}
			SqNfMPGDFGDHDZARDDEOUA12300c(position);
		}
	}

	public void setAdSeekToAllowed(boolean seekToAllowed) {
		SqNfMPGDFGDHDZARDDEOUA12303g(seekToAllowed);
	}

	public int setAlternateByIndex(int alternateIndex) throws UnsupportedOperationException {
		return SqNfMPGDFGDHDZARDDEOUA123020(alternateIndex);
	}

	/**
	 * Engine 1 receives the booster setting: disabled with mode 0 for OFF, enabled with the given
	 * mode otherwise.
	 */
	public void setAudioBoosterMode(int mode) throws UnsupportedOperationException {
		if (AUDIO_BOOSTER_OFF == mode) {
			SqNfMPGDFGDHDZARDDEOUA123038(1, false, 0);
		} else {
			SqNfMPGDFGDHDZARDDEOUA123038(1, true, mode);
		}
	}

	public void setAudioStreamType(int audioStreamType) {
		this.audioStreamType = audioStreamType;
		SqNfMPGDFGDHDZARDDEOUA12300u(audioStreamType);
	}

	/**
	 * The name is stored even when null, for a later cast start; null returns -1 without any call.
	 */
	public int setAudioTrack(String name) throws UnsupportedOperationException {
		int result = -1;
		audioTrackName = name;
		if (name != null) {
			if (isCasting()) {
				result = castHelper.findAudioTrack(name);
			} else {
				result = SqNfMPGDFGDHDZARDDEOUA12301y(name);
			}
		}
		return result;
	}

	/**
	 * The cast helper is made only when the static SDK info enables casting; later calls
	 * reconfigure it.
	 */
	public void setCastChannelName(String value) {
		if (isChromecastEnabled(appContext)) {
			if (castHelper == null) {
				castHelper = new ChromeCastHelper(value, this);
			} else {
				castHelper.initMessageChannel(value);
			}
		}
	}

	public void setCastContext(CastContext value) {
		if (isChromecastEnabled(appContext)) {
			if (castHelper == null) {
				castHelper = new ChromeCastHelper(value, this);
			} else {
				castHelper.setCastContext(value);
			}
		}
	}

	public void setCastMetadata(MediaMetadata value) {
		if (castHelper != null) {
			castHelper.setMetadata(value);
		}
	}

	public void setChromeCastAlternateParameters(String url, String licenseAcquisitionURL, DrmAgent.EDrmType drmType, String[] cookies, String subtitleFileURL) {
		if (castHelper != null) {
			castHelper.setDrmParameters(url, licenseAcquisitionURL, drmType, cookies, subtitleFileURL);
		}
	}

	public void setClearVideoViewAtReset(boolean value) {
		clearVideoAtReset = value;
	}

	public void setCookie(String value) {
		cookie = value;
		if (null != cookie) {
			SqNfMPGDFGDHDZARDDEOUA12301k(cookie);
		}
	}

	/**
	 * Each key is handled on its own. Most integer values are unboxed, so a value that is not an
	 * Integer throws ClassCastException. maxPlayableHeightDisabled starts false on each call, so
	 * leaving its key out turns the cap back on; device adaptation is reapplied only when that
	 * flag changed. Keys not listed go to native with their value.
	 */
	public void setCustomMode(Map parameters) throws IllegalArgumentException, UnsupportedOperationException {
		boolean previousMaxPlayableHeightDisabled = maxPlayableHeightDisabled;
		maxPlayableHeightDisabled = false;
		if (parameters != null) {
			Iterator<String> iterator = parameters.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				if (key.equals(CustomMode.ADAPTIVE_BITRATE_SENSITIVITY)) {
					int value = (int) parameters.get(key);
					// Sensitivity 1 and 2 map to native options; other values are ignored.
					if (1 == value) {
						SqNfMPGDFGDHDZARDDEOUA12302j(1, 0);
					} else if (2 == value) {
						SqNfMPGDFGDHDZARDDEOUA12302j(3, -1);
					}
				} else if (key.equals(CustomMode.LIVE_LATENCY)) {
					SqNfMPGDFGDHDZARDDEOUA12302j(4, (int) parameters.get(key));
				} else if (key.equals("ZeroLagAlternateSwicthDemo")) {
					SqNfMPGDFGDHDZARDDEOUA12302j(2, 0);
				} else if (key.equals(CustomMode.API_MODE_FOR_HTTP_STREAMING_LIVESEEK)) {
					int value = (int) parameters.get(key);
					if (1 == value) {
						setLiveSeekMode(LiveSeekMode.LIVESEEK_MODE_POSITION_VARIABLE);
					} else {
						setLiveSeekMode(LiveSeekMode.LIVESEEK_MODE_POSITION_FIXED);
					}
				} else if (key.equals(CustomMode.FAAS_OFFLINE_MODE)) {
					// An asset path is copied to the files directory first; see
					// copyOfflineDbAsset.
					VOFragmentationManager.setOfflineMode(copyOfflineDbAsset((String)parameters.get(key)));
				} else if (key.equals(CustomMode.SCRUBBING_MODE)) {
					SqNfMPGDFGDHDZARDDEOUA12302k(key, parameters.get(key));
				} else if (key.equals(CustomMode.SCRUBBING_OPTION_ASSET)) {
					// Scrubbing keys build the sprite loader on first use; a value of the wrong
					// type is ignored.
					if (spriteLoader == null) {
						spriteLoader = new ScrubbingSpriteLoader(this);
					}
					Object object = parameters.get(key);
					if (object instanceof String) {
						spriteLoader.setAsset((String)object);
					}
				} else if (key.equals(CustomMode.SCRUBBING_OPTION_CHANNEL)) {
					if (spriteLoader == null) {
						spriteLoader = new ScrubbingSpriteLoader(this);
					}
					Object object = parameters.get(key);
					if (object instanceof String) {
						spriteLoader.setChannel((String)object);
					}
				} else if (key.equals(CustomMode.SCRUBBING_OPTION_END)) {
					if (spriteLoader == null) {
						spriteLoader = new ScrubbingSpriteLoader(this);
					}
					Object object = parameters.get(key);
					if (object instanceof String) {
						spriteLoader.setEnd((String)object);
					}
				} else if (key.equals(CustomMode.SCRUBBING_OPTION_SERVER)) {
					if (spriteLoader == null) {
						spriteLoader = new ScrubbingSpriteLoader(this);
					}
					Object object = parameters.get(key);
					if (object instanceof String) {
						spriteLoader.setServer((String)object);
					}
				} else if (key.equals(CustomMode.SCRUBBING_OPTION_SERVICE_TYPE)) {
					if (spriteLoader == null) {
						spriteLoader = new ScrubbingSpriteLoader(this);
					}
					Object object = parameters.get(key);
					if (object instanceof ScrubbingSpriteServiceType) {
						spriteLoader.setServiceType((ScrubbingSpriteServiceType)object);
					}
				} else if (key.equals(CustomMode.SCRUBBING_OPTION_SPRITE)) {
					if (spriteLoader == null) {
						spriteLoader = new ScrubbingSpriteLoader(this);
					}
					Object object = parameters.get(key);
					if (object instanceof ScrubbingSpriteInfo) {
						spriteLoader.setSpriteInfo((ScrubbingSpriteInfo) object);
					}
				} else if (key.equals(CustomMode.SCRUBBING_OPTION_START)) {
					if (spriteLoader == null) {
						spriteLoader = new ScrubbingSpriteLoader(this);
					}
					Object object = parameters.get(key);
					if (object instanceof String) {
						spriteLoader.setStart((String)object);
					}
				} else if (key.equals(CustomMode.CODEC_TYPE)) {
					int type = (int) parameters.get(key);
					// Only 0 to 7 are accepted; other values keep the previous override.
					if (type >= 0 && type <= 7) {
						codecTypeOverride = type;
					}
				} else if (key.equals(CustomMode.ALTERNATIVE_MEDIACODEC_MODE)) {
					SqNfMPGDFGDHDZARDDEOUA12302k(key, parameters.get(key));
				} else if (key.equals(CustomMode.DISABLE_MAX_PLAYABLE_HEIGHT_MODE)) {
					int value = (int) parameters.get(key);
					if (1 == value) {
						maxPlayableHeightDisabled = true;
					} else {
						maxPlayableHeightDisabled = false;
					}
				} else if (key.equals(CustomMode.FORCE_MSS_UPDATE_MANIFEST_MODE)) {
					int value = (int) parameters.get(key);
					if (1 == value) {
						// Only 1 and 0 are forwarded; other values are ignored.
						SqNfMPGDFGDHDZARDDEOUA12302j(5, 1);
					} else if (value == 0) {
						SqNfMPGDFGDHDZARDDEOUA12302j(5, 0);
					}
				} else if (key.equals(CustomMode.PREFERRED_IP_RESOLVE_TYPE)) {
					int value = (int) parameters.get(key);
					SqNfMPGDFGDHDZARDDEOUA12302j(6, value);
				} else if (key.equals(CustomMode.FORCE_TEMPORARY_REDIRECT_AS_PERMANENT)) {
					int value = (int) parameters.get(key);
					if (1 == value) {
						SqNfMPGDFGDHDZARDDEOUA12302j(7, 1);
					} else {
						SqNfMPGDFGDHDZARDDEOUA12302j(7, 0);
					}
				} else { 
					SqNfMPGDFGDHDZARDDEOUA12302k(key, parameters.get(key));
				}
			} 
		} 
		// Re-apply the device adaptation when the max playable height limit was toggled
		if (previousMaxPlayableHeightDisabled != maxPlayableHeightDisabled) {
			applyDeviceAdaptation(appContext);
		}
	}

	/**
	 * File URIs and URIs without a scheme pass only their path part; any other URI is passed as
	 * its whole string.
	 */
	public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException {
		final String scheme = uri.getScheme();
		String path = null;
		if ((scheme == null) || scheme.equals("file")) {
			path = uri.getPath();
			setDataSource(path);
		}
		else {
			path = uri.toString();
			setDataSource(path);
		}
	}

	/**
	 * The path is stored before the native call, so it is kept even if native throws, and the cast
	 * helper gets it as its fallback URL.
	 */
	public void setDataSource(String path) throws IOException, IllegalArgumentException {
		if (path != null) {
			if (path.isEmpty()) {
				throw new IllegalArgumentException("Invalid file path or URL: must not be empty");
			}
		} else {
			throw new IllegalArgumentException("Invalid file path or URL: cannot be null");
		}

		streamUri = path;
		SqNfMPGDFGDHDZARDDEOUA123003(streamUri);

		if (castHelper != null) {
			castHelper.setFallbackUrl(streamUri);
		}
	}

	/**
	 * Keys must be DebugModule and values DebugLevel. DBG_MODULE_DRM sets the DrmAgent log
	 * verbosity, ignoring failures; other modules send both ordinals to native. Example:
	 * DBG_MODULE_VPS at DBG_LVL_INFO sends (6, 4).
	 */
	public void setDebugLevel(Map level) throws IllegalArgumentException, UnsupportedOperationException {
		if (level != null) {
			Iterator iterator = level.keySet().iterator();
			while (iterator.hasNext()) {
				DebugModule module = (DebugModule) iterator.next();
				int moduleIndex = -1;
				int debugLevel = -1;
				moduleIndex = module.ordinal();
				debugLevel = ((DebugLevel)level.get(module)).ordinal();
				DrmAgent.EDrmLogVerbosity drmLogValue;
				switch (module) {

				case DBG_MODULE_DRM:
					drmLogValue = DrmAgent.EDrmLogVerbosity.DRM_LOG_VERBOSITY_FATAL;
					switch ((DebugLevel)level.get(module)) {

					case DBG_LVL_NO:
						drmLogValue = DrmAgent.EDrmLogVerbosity.DRM_LOG_VERBOSITY_FATAL;
						break;
					case DBG_LVL_ERROR:
						drmLogValue = DrmAgent.EDrmLogVerbosity.DRM_LOG_VERBOSITY_ERROR;
						break;
					case DBG_LVL_WARNING:
						drmLogValue = DrmAgent.EDrmLogVerbosity.DRM_LOG_VERBOSITY_WARNING;
						break;
					case DBG_LVL_ENTRY:
						drmLogValue = DrmAgent.EDrmLogVerbosity.DRM_LOG_VERBOSITY_INFO;
						break;
					case DBG_LVL_INFO:
						drmLogValue = DrmAgent.EDrmLogVerbosity.DRM_LOG_VERBOSITY_DEBUG;
						break;
					default: drmLogValue = DrmAgent.EDrmLogVerbosity.DRM_LOG_VERBOSITY_VERBOSE;
					}  
					try {
						DrmAgent.configureFramework(appContext, DrmAgent.EDrmFrameworkConfigurationKey.DRM_KEY_LOG_VERBOSITY_DRM, drmLogValue);
					} catch (VOException e) {
					}
					break;
				default:
					SqNfMPGDFGDHDZARDDEOUA123035(moduleIndex, debugLevel);
					break;
				}


			}
		}
	}

	/**
	 * DBG_OPT_SHOW_PLAYER_INFO stays in Java: false hides the overlay and resets its counters,
	 * true starts its timer. Other options go to native, and DBG_OPT_FORCE_MIN_INFO also sets the
	 * logger.
	 */
	public void setDebugOption(DebugOption option, Boolean value) throws IllegalArgumentException, UnsupportedOperationException {
		if (DebugOption.DBG_OPT_SHOW_PLAYER_INFO == option) {
			if (value == false) {
				debugStartTime = 0;
				codecTypeName = null;
				debugStartTime = 0;
				alternateBelowCount = 0;
				alternateCount = 0;
				alternates = null;
				updateDebugInfo(false);
			} else {
				debugStartTime = System.currentTimeMillis();
			}
		} else {
			if (DebugOption.DBG_OPT_FORCE_MIN_INFO == option) {
				VOLogger.setForceMinPriority(value);
			}
			SqNfMPGDFGDHDZARDDEOUA123036(option.ordinal(), value);
		}
	}

	public void setHttpAuthentication(String userName, String password) {
		SqNfMPGDFGDHDZARDDEOUA12301t(userName, password);
	}

	public void setHttpCustomHeader(String value) {
		SqNfMPGDFGDHDZARDDEOUA12301w(value);
	}

	public void setHttpStreamingEventPlaylistEnabled(boolean enable) throws UnsupportedOperationException {
		httpStreamingEventPlaylistEnabled = enable;
		SqNfMPGDFGDHDZARDDEOUA123022(enable);
	}

	/**
	 * A new non-negative maximum below the typical bitrate pulls the typical value down first.
	 * Example: typical 3000 and maximum 2000 send typical 2000, then maximum 2000. A negative
	 * maximum is stored but not sent.
	 */
	public void setHttpStreamingMaximumBitrate(int value) throws UnsupportedOperationException {
		maxBitrate = value;
		if (typicalBitrate > value && value >= 0 && typicalBitrate >= 0) {
			typicalBitrate = value;
			SqNfMPGDFGDHDZARDDEOUA123019(typicalBitrate);
		}
		if (maxBitrate >= 0) {
			SqNfMPGDFGDHDZARDDEOUA12301b(maxBitrate);
		}
	}

	public void setHttpStreamingMetadataId3Enabled(boolean enable) {
		SqNfMPGDFGDHDZARDDEOUA123028(enable);
	}

	/**
	 * Mirror of the maximum: a non-negative minimum above the typical bitrate raises the typical
	 * value first.
	 */
	public void setHttpStreamingMinimumBitrate(int value) throws UnsupportedOperationException {
		minBitrate = value;
		if (typicalBitrate < value && value >= 0 && typicalBitrate >= 0) {
			typicalBitrate = value;
			SqNfMPGDFGDHDZARDDEOUA123019(typicalBitrate);
		}
		if (minBitrate >= 0) {
			SqNfMPGDFGDHDZARDDEOUA12301a(minBitrate);
		}
	}

	/**
	 * Sent to native even when negative.
	 */
	public void setHttpStreamingTypicalBitrate(int value) {
		typicalBitrate = value;
		SqNfMPGDFGDHDZARDDEOUA123019(typicalBitrate);
	}

	public void setLooping(boolean isLooping) {
		looping = isLooping;
		SqNfMPGDFGDHDZARDDEOUA12300v(isLooping);
	}

	protected void setNetworkEmulator(int mode) {
		SqNfMPGDFGDHDZARDDEOUA12301g(mode);
	}

	/**
	 * Listeners are kept in a set: several may be registered, the same one only once.
	 */
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		bufferingUpdateListeners.add(listener);
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		completionListeners.add(listener);
	}

	public void setOnDownloadUpdateListener(OnDownloadUpdateListener listener) {
		downloadUpdateListeners.add(listener);
	}

	public void setOnErrorListener(final OnErrorListener listener) {
		errorListeners.add(listener);
	}

	public void setOnInfoListener(final OnInfoListener listener) {
		infoListeners.add(listener);
	}

	public void setOnInformationListener(final OnInformationListener listener) {
		informationListeners.add(listener);
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		preparedListeners.add(listener);
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		seekCompleteListeners.add(listener);
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		videoSizeChangedListeners.add(listener);
	}

	/**
	 * Stored after the native call, so a rejected value is not kept; stop sends the stored value
	 * again.
	 */
	public void setPlatformAudioDecodingEnabled(boolean enable) throws UnsupportedOperationException {
		SqNfMPGDFGDHDZARDDEOUA12303b(enable);
		platformAudioDecoding = enable;
	}

	public void setProxyPort(int port) {
		proxyPort = port;
		SqNfMPGDFGDHDZARDDEOUA12301i(port);
	}

	public void setProxyType(int type) {
		proxyType = type;
		SqNfMPGDFGDHDZARDDEOUA12301j(type);
	}

	public void setProxyUrl(String url) {
		proxyUrl = url;
		if (null != proxyUrl) {
			SqNfMPGDFGDHDZARDDEOUA12301h(proxyUrl);
		}
	}

	public void setSSLCACert(String path, int format) {
		SqNfMPGDFGDHDZARDDEOUA12301u(path, format);
	}

	public void setSSLClientCert(String clientCertPath, int clientCertType, String clientRsaKeyPath, int clientRsaKeyType) {
		SqNfMPGDFGDHDZARDDEOUA12301v(clientCertPath, clientCertType, clientRsaKeyPath, clientRsaKeyType);
	}

	/**
	 * Only a change updates the view.
	 */
	public void setScreenOnWhilePlaying(boolean screenOn) {
		if (screenOnWhilePlaying != screenOn) {
			screenOnWhilePlaying = screenOn;
			updateKeepScreenOn();
		}
	}

	/**
	 * Clears displayed subtitles, then picks a charset for getSubtitle when native returns 0. Type
	 * 1 looks the name up in localeNames ignoring case, type 2 uses UTF-16LE, types 3 and 6 UTF-8,
	 * and others Cp1252. While casting the cast helper selects the track.
	 */
	public int setSubtitleTrack(String name, int subtitleType) throws UnsupportedOperationException {
		int result = -1;

		clearSubtitles();
		subtitleTrackName = name;

		if (isCasting()) {
			result = castHelper.findSubtitleTrack(name);
		} else {
			result = SqNfMPGDFGDHDZARDDEOUA12300g(name, subtitleType);
			if (0 == result) {
				subtitlePending = true;
				scheduleSubtitleRefresh();
				if (1 == subtitleType) {
					subtitleCharset = defaultCharset;
					if (name != null) {
						for (int i = 0; i < localeNames.length; ++i) {
							if (localeNames[i].toLowerCase(Locale.getDefault()).equals(name.toLowerCase(Locale.getDefault()))) {
								subtitleCharset = localeCharsets[i];
								break;
							}
						}
					}
				} else if (2 == subtitleType) {
					subtitleCharset = utf16Charset;
				} else if (3 == subtitleType) {
					subtitleCharset = utf8Charset;
				} else if (6 == subtitleType) {
					subtitleCharset = utf8SubtitleCharset;
				} else {
					subtitleCharset = defaultCharset;
				}
			}
		}
		return result;
	}

	/**
	 * Hiding also turns off cast subtitles and clears the text on screen.
	 */
	public void setSubtitleVisibility(final boolean visibility) {
		if (!visibility) {
			if (isCasting()) {
				castHelper.disableSubtitles();
			}
			clearSubtitles();
		}
		SqNfMPGDFGDHDZARDDEOUA12300j(visibility);
	}

	public void setUserAgent(String userAgentString) {
		userAgent = userAgentString;
		if (null != userAgentString) {
			SqNfMPGDFGDHDZARDDEOUA12301L(userAgentString);
		}
	}

	public void setVideoExperienceBenchmarkEnabled(boolean enable) {
		benchmarkEnabled = enable;
	}

	/**
	 * Packs the mode above the low 8 bits and the threshold into them. Example: HD (1) with
	 * threshold 40 sends 296. Invalid modes or thresholds outside 0 to 100 are ignored without
	 * error.
	 */
	public void setVideoExperienceConfig(int mode, int threshold) throws UnsupportedOperationException {
		if ((mode == VIDEO_EXPERIENCE_OFF || mode == VIDEO_EXPERIENCE_HD || mode == VIDEO_EXPERIENCE_SIDE_BY_SIDE)
				&& 0 <= threshold && threshold <= 100) {
			SqNfMPGDFGDHDZARDDEOUA123023((mode << 8) | threshold);
		}
	}

	public void setVideoExperienceMode(int mode) throws UnsupportedOperationException {
		if (mode == VIDEO_EXPERIENCE_OFF || mode == VIDEO_EXPERIENCE_HD || mode == VIDEO_EXPERIENCE_SIDE_BY_SIDE) {
			SqNfMPGDFGDHDZARDDEOUA123024(mode);
		}
	}

	/**
	 * Creates a new SubtitleHandler bound to the calling thread's looper, so this must be called
	 * on a looper thread, as Handler throws otherwise. A null view also clears the fingerprint
	 * overlay.
	 */
	public void setVideoView(VOSurfaceView videoView) {
		subtitleHandler = new SubtitleHandler(new WeakReference(this));
		attachSurfaceView(videoView, 0);
		if (videoView == null) {
			applyFingerprint(null);
		}
		scheduleSubtitleRefresh();
	}

	/**
	 * Sets the system music stream volume, not a per-player gain; MediaPlayer stays at full
	 * volume. The two gains are averaged as a percent of the stream maximum. Example: 0.5 and 1.0
	 * give 75 percent, and with a maximum of 15 the index is 11.
	 */
	public void setVolume(float leftGain, float rightGain) {
		mediaPlayer.setVolume(1.0f, 1.0f);
		if (audioManager != null) {
			int volumeValue = (int) ((leftGain + rightGain) * 100.0f) / 2;
			int volumeIndex = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volumeValue / 100;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeIndex, 0);
		}
	}

	/**
	 * Replaces the lock and re-acquires it when the old one was held, so changing the mode during
	 * playback keeps the device awake. ON_AFTER_RELEASE is always added, and the lock is
	 * non-reference-counted.
	 */
	public void setWakeMode(final Context context, final int mode) {
		boolean held = false;
		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				held = true;
				wakeLock.release();
			}
			wakeLock = null;
		}

		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(mode | PowerManager.ON_AFTER_RELEASE, VOPlayer.class.getName());
		wakeLock.setReferenceCounted(false);
		if (held) {
			wakeLock.acquire();
		}
	}

	public void signalFullScreen(boolean isFullScreen) {
		SqNfMPGDFGDHDZARDDEOUA12302z(isFullScreen);
	}

	public void skipMedia() {
		SqNfMPGDFGDHDZARDDEOUA12302x();
	}

	/**
	 * While casting, starts the cast with the current tracks and names, a live flag when the
	 * duration is 0, and the seekable range. Otherwise starts native and then the report; startAt
	 * starts the report first.
	 */
	public void start() {
		setKeepAwake(true);

		if (isCasting()) {
			castHelper.startCast(0.0, (VOAudioTrack[]) SqNfMPGDFGDHDZARDDEOUA12301x(), audioTrackName, (VOSubtitleTrack[]) SqNfMPGDFGDHDZARDDEOUA12300eTracks(), subtitleTrackName, (getDuration() == 0), getHttpStreamingSeekableRange());
		} else {
			SqNfMPGDFGDHDZARDDEOUA123009();
			VOPlaybackSessionReport report = playbackReport;
			if (null != report) {
				report.startSession();
			}
		}
	}

	public void startAt(double value) {
		setKeepAwake(true);

		if (isCasting()) {
			castHelper.startCast(value, (VOAudioTrack[]) SqNfMPGDFGDHDZARDDEOUA12301x(), audioTrackName, (VOSubtitleTrack[]) SqNfMPGDFGDHDZARDDEOUA12300eTracks(), subtitleTrackName, (getDuration() == 0), getHttpStreamingSeekableRange());
		} else {
			VOPlaybackSessionReport report = playbackReport;
			if (null != report) {
				report.startSession();
			}
			SqNfMPGDFGDHDZARDDEOUA123009At(value);
		}
	}

	/**
	 * Like reset, cancels an open in flight and waits up to 1 s, then stops native and reapplies
	 * the base native settings. DRM agents and stored settings are kept, and pendingSettings makes
	 * the next prepareAsync replay them. Frame ticks stay registered.
	 */
	public void stop() {
		released = true;
		cancelWidevineThread();
		if (eventHandler != null) {
			if (eventHandler.hasMessages(11001)) {
				playerState = PlayerState.CREATED;
			}
			if (eventHandler.hasMessages(11002)) {
				playerState = PlayerState.CREATED;
			}
			if (eventHandler.hasMessages(1)) {
				playerState = PlayerState.CREATED;
			}
			eventHandler.removeCallbacksAndMessages(null);
		}
		for (int loopTime = 0; PlayerState.PREOPENING == playerState && loopTime < 1000; loopTime += 50) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		clearSubtitles();
		released = false;

		experienceSuccess = SqNfMPGDFGDHDZARDDEOUA12302m();
		experienceFail = SqNfMPGDFGDHDZARDDEOUA12302n();
		setKeepAwake(false);
		SqNfMPGDFGDHDZARDDEOUA12300t();
		cancelWidevineThread();
		attachSurfaceView(null, 0);
		if (null != filesDirPath) {
			SqNfMPGDFGDHDZARDDEOUA12301m(filesDirPath);
		}
		if (null != quickPlayerLicensePath) {
			SqNfMPGDFGDHDZARDDEOUA12301n(quickPlayerLicensePath);
		}
		if (null != quickPlayerLicensePath) {
			SqNfMPGDFGDHDZARDDEOUA12302v(appContext, quickPlayerLicensePath);
		}
		SqNfMPGDFGDHDZARDDEOUA12301q("lib" + VOLibraryLoader.getLibraryName() + ".so");
		SqNfMPGDFGDHDZARDDEOUA12301r(appContext.getPackageName());
		SqNfMPGDFGDHDZARDDEOUA12303b(platformAudioDecoding);
		pendingSettings = true;
	}

	public String vastClickThrough() {
		SqNfMPGDFGDHDZARDDEOUA12302y();
		return mClickThroughURL;
	}

	//---------------------------------------------------------------------------------------
	// Inner classes
	//---------------------------------------------------------------------------------------
	protected final class EventHandler extends Handler {
		private VOPlayer owner;
		private String tag = "";

		protected EventHandler(VOPlayer mplayer, final Looper looper, final String tag) {
			super(looper);
			owner = mplayer;
			this.tag = tag;
		}

		/**
		 * Handles every player message on the main looper. As an inner class it reads the player's
		 * fields directly as well as through owner, which is the same player. Messages that arrive
		 * while mNativeContext is 0 are dropped.
		 */
		@Override
		public final void handleMessage(Message message) {
			if (owner.mNativeContext == 0) {
				return;
			}
			switch (message.what) {
			// Prepared: fills the report, ranks the alternate for the overlay, wakes prepare, then
			// either hands over to a ready cast session or calls the prepared listeners.
			case 1:
				playerState = PlayerState.PREPARED;

				if (playbackReport != null) {
					int duration = owner.getDuration();
					// A duration of 0 marks a live session, and the report stores -1 as its
					// duration.
					if (duration == 0) {
						playbackReport.newValue("session_type", "LIVE");
						playbackReport.newValue("content_duration", -1);
					} else {
						playbackReport.newValue("session_type", "VOD");
						playbackReport.newValue("content_duration", duration / 1000);
					}

					if (CODECS_TYPE_SW != owner.getCodecsType()) {
						playbackReport.newValue("decoder_type", "HW");
					} else {
						playbackReport.newValue("decoder_type", "SW");
					}

					switch (SqNfMPGDFGDHDZARDDEOUA12302p()) {
					case 0: {
						playbackReport.newValue("videoShield", "NONE");
						break;
					}
					case 1: {
						playbackReport.newValue("videoShield", "DISABLED");
						break;
					}
					case 2: {
						playbackReport.newValue("videoShield", "ENABLED");
						break;
					}
					default:
						break;
					}

					playbackReport.newValue("new_alt_bitrate", owner.getHttpStreamingAlternateBitrate());

				}

				if (0 < debugStartTime) {
					alternates = owner.getAlternatesInfo();
					if (null != alternates) {
						alternateCount = alternates.length;
						// The rank starts at 1 and counts alternates with a lower bitrate.
						// Example: bitrates 500, 1000 and 2000 with 1000 current give rank 2 of 3.
						alternateBelowCount = 1;
						int currentAltBitrate = owner.getHttpStreamingAlternateBitrate();
						for (int i = 0; i < alternateCount; ++i) {
							if (alternates[i].getBitrate() < currentAltBitrate) {
								++alternateBelowCount;
							}
						}
					}
				}

				synchronized (prepareLock) {
					prepareLock.notify();
				}

				// A ready cast session restarts at its pending position, and the prepared
				// listeners are not called in that case.
				if (owner.castHelper != null && true == owner.castHelper.isReady()) {
					owner.startAt(owner.castHelper.getPendingStartPosition());
					// Pauses again when casting has ended and playback was not running before the
					// session.
					if (!owner.isCasting() && !owner.castHelper.wasPlayingBeforeSession()) {
						owner.pause();
					}
					castHelper.setReady(false);
				} 
				else {
					if(preparedListeners != null) {
						for(OnPreparedListener listener : preparedListeners)
							listener.onPrepared(this.owner);
					}
				}

				if (surfaceView != null) {
					try {
						surfaceView.setAspectRatio(owner.getDisplayAspectRatio());
					} catch (IllegalArgumentException exception) {
					} catch (NullPointerException exception) {
					}
					surfaceView.updateLayout(displayMode, owner.getVideoWidth(), owner.getVideoHeight());
					owner.inlineSubtitleUpdate();
				}
				return;

			case 2:
				// Completion: pauses report time, calls the listeners, then lets the wake lock go.
				owner.playerState = PlayerState.STOPPED;
				final VOPlaybackSessionReport report = owner.playbackReport;
				if(report != null)report.pauseSession();
				if(completionListeners != null) {
					for(OnCompletionListener listener : completionListeners)
						listener.onCompletion(this.owner);
				}
				owner.setKeepAwake(false);
				return;

			case 3:
				buffering(message.arg1);
				if(bufferingUpdateListeners != null) {
					for(OnBufferingUpdateListener listener : bufferingUpdateListeners)
						listener.onBufferingUpdate(this.owner, message.arg1);
				}
				return;
			case 4:
				onSeekCompleted();

				if(seekCompleteListeners != null) {
					for(OnSeekCompleteListener listener : seekCompleteListeners)
						listener.onSeekComplete(this.owner);
				}
				return;

			case 5:
				if(videoSizeChangedListeners != null) {
					for (OnVideoSizeChangedListener listener : videoSizeChangedListeners)
						listener.onVideoSizeChanged(this.owner, message.arg1, message.arg2);
				}
				if(surfaceView != null) {
					surfaceView.onVideoSizeChanged(message.arg1, message.arg2);
				}
				return;

			case 6:
				if(downloadUpdateListeners != null) {
					for (OnDownloadUpdateListener listener : downloadUpdateListeners)
						listener.onDownloadUpdate(this.owner, message.arg1);
				}
				return;

			case 100: {
				// Error: the state returns to CREATED and prepare is woken before the listeners
				// run.
				playerState = PlayerState.CREATED;
				synchronized (prepareLock) {
					prepareLock.notify();
				}

				owner.reportTermination(message.arg1, message.arg2);
				boolean handled = false;
				if(errorListeners != null) {
					for(OnErrorListener listener : errorListeners)
						handled = listener.onError(owner, message.arg1, message.arg2);
				}
				if(completionListeners != null && handled == false) {
					for(OnCompletionListener listener : completionListeners)
						listener.onCompletion(owner);                	
				}
				owner.setKeepAwake(false);
			}
			return;

			// Info events. The first group refreshes the codec label; extras 8005, 2004 and 2005
			// return before any listener is called.
			case 200: {
				if (MEDIA_INFO_FIRST_FRAME_DISPLAYED == message.arg2
						|| MEDIA_INFO_PRIMARY_CONTENT_STARTED == message.arg2
						|| MEDIA_INFO_SECONDARY_CONTENT_STARTED == message.arg2
						|| MEDIA_INFO_VAST_ADVERTISEMENT == message.arg2
						|| MEDIA_INFO_VAST_NOT_ADVERTISEMENT == message.arg2) {
					codecTypeCache = owner.getCodecsType();
					if (null != surfaceView) {
						try {
							surfaceView.showCodecType(owner.codecTypeCache);
						} catch (Exception exception) {
						}
					}
				} else if (8005 == message.arg2) {
					// Extra 8005 sets PLAYING without informing listeners.
					playerState = PlayerState.PLAYING;
					return;
				} else if (2004 == message.arg2) {
					// The fingerprint is read only when a view can show it; copies queued behind
					// this message are dropped.
					if (null != surfaceView) {
						int size = SqNfMPGDFGDHDZARDDEOUA12302bSize();
						if (size > 0) {
							ByteBuffer jByteBuffer = ByteBuffer.allocateDirect(size);
							if (jByteBuffer != null) {
								fingerprintData.setData(jByteBuffer, size);
								if (SqNfMPGDFGDHDZARDDEOUA12302b(fingerprintData)) {
									applyFingerprint(fingerprintData);
								}
							}
						}
					}
					owner.eventHandler.removeMessages(2004);
					return;
				} else if (2005 == message.arg2) {
					fingerprintData.setData(null, 0);// Remove any existing fingerprint
					applyFingerprint(null);

					owner.eventHandler.removeMessages(2005);
					return;
				} else if (3003 == message.arg2) {

					// DRM step start. A stored error is applied now; DRM_TYPE_WIDEVINE starts the
					// license thread, or hands its MediaCrypto to native when the thread already
					// exists; any other type fails with init params not set.
					drmStarted = true;
					if (errorCode != 0) {
						applyErrorCode(errorCode);
					} else if (drmType == DrmAgent.EDrmType.DRM_TYPE_WIDEVINE) {
						// Needs API 18 or later; otherwise the error is not-supported.
						if (VOUtils.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							if (widevineLicenseThread == null) {
								widevineLicenseThread = new WidevineLicenseThread();
								widevineLicenseThread.start();
							} else {
								mediaCrypto = widevineAgent.getMediaCrypto();
								setContentProtection(mediaCrypto);
							}
						} else {
							applyErrorCode(MEDIA_ERROR_DRM_NOT_SUPPORTED);
						}
					} else {
						applyErrorCode(MEDIA_ERROR_DRM_INIT_PARAMS_NOT_SET);
					}
				} else if (MEDIA_INFO_CURRENT_BITRATE == message.arg2) {
					owner.SqNfMPGDFGDHDZARDDEOUA12303m();
					// Throttles the overlay to one refresh per 500 ms.
					if (0 < debugStartTime && debugStartTime <= System.currentTimeMillis()) {
						debugStartTime = System.currentTimeMillis() + 500;
						updateDebugInfo(true);
					}
				} else if (MEDIA_INFO_ALTERNATE_CHANGE == message.arg2) {
					// Reuses the alternates list taken at prepare and ranks as in message 1.
					if (0 < debugStartTime) {
						alternateBelowCount = 1;
						int currentAltBitrate = owner.getHttpStreamingAlternateBitrate();
						for (int i = 0; i < alternateCount; ++i) {
							if (alternates[i].getBitrate() < currentAltBitrate) {
								++alternateBelowCount;
							}
						}
					}
				} else if (surfaceView != null && subtitlesEnabled == true && (MEDIA_INFO_SUBTITLE_BEGIN == message.arg1 || MEDIA_INFO_SUBTITLE_END == message.arg1)) // Subtitle event 
				{
					// Subtitle begin and end are passed to subtitleHandler as what 0, keeping arg1
					// and arg2.
					Message messageBegin = Message.obtain(null, 0, MEDIA_INFO_SUBTITLE_BEGIN, message.arg2);
					Message messageEnd = Message.obtain(null, 0, MEDIA_INFO_SUBTITLE_END, message.arg2);
					subtitleHandler.removeMessages(0, messageBegin);
					subtitleHandler.removeMessages(0, messageEnd);			
					messageBegin = Message.obtain(null, 0, message.arg1, message.arg2);
					subtitleHandler.sendMessage(messageBegin);
				}

				if(infoListeners != null) {
					if (message.arg2 == 1010 || message.arg2 == 1006) { // reported to the listeners as MEDIA_INFO_SEEKABLE_RANGE_CHANGED
						for(OnInfoListener listener : infoListeners)
							listener.onInfo(owner, message.arg1, MEDIA_INFO_SEEKABLE_RANGE_CHANGED);
					} else if (message.arg2 != 3003) {
						for(OnInfoListener listener : infoListeners)
							listener.onInfo(owner, message.arg1, message.arg2);
					}
				}
				if (message.arg2 != 3003) {
					for(OnInformationListener listener : informationListeners)
						listener.onInformation(owner, message.arg1, (message.arg2 == 1010 || message.arg2 == 1006) ? MEDIA_INFO_SEEKABLE_RANGE_CHANGED : message.arg2, message.obj);
				}
				// Report and layout updates run after all listeners.
				owner.onInfoHandled(message.arg1, message.arg2);
			}
			return;

			case 11001: {
				// Open step after openSession. A surface that is not ready moves the wait to
				// SurfaceWaitThread so the main thread does not block; that thread sends 11002
				// when done.
				owner.applyDrmSettings();

				if (PlayerState.PREOPENING == playerState) {

					boolean surfaceAvailable = true;
					if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT && surfaceView != null) {
						TextureView textureView = surfaceView.getTextureView();
						// A TextureView needs an available texture; without a TextureView, the
						// SurfaceView's surface must be valid.
						if ((!isTextureReady() && textureView != null) || (!isSurfaceReady() && textureView == null)) {
							SurfaceWaitThread surfaceWaitThread = new SurfaceWaitThread();
							surfaceWaitThread.start();
							surfaceAvailable = false;
						}
					}

					if (surfaceAvailable) {
						owner.startOpening();
					}
				}
			}
			return;

			case 11002:
				owner.startOpening();
				return;

			case 11003: {
				// Frame tick: passes the open start time and the latest vsync time to native.
				owner.SqNfMPGDFGDHDZARDDEOUA123039(owner.frameStartTime, owner.frameDispatcher.frameTime);
			}
			return;

			case 11004:
				owner.inlineSubtitleUpdate();
				return;

			// Message 12000 carries a view in obj and attaches it in mode 1.
			case 12000:
				if (null != message.obj) {
					owner.attachSurfaceView((VOSurfaceView) message.obj, 1);
				}
				return;

			// Wakes a waitForSurface wait on the TextureView.
			case 12001:
				synchronized (textureLock) {
					textureLock.notify();
				}
				return;

			// Attaches the surface directly unless waitForSurface is waiting; in that case the
			// wait is woken and the open continues from it.
			case 12002:
				if (!surfaceWaiting) {
					owner.attachSurfaceView(surfaceView, 0);
				} else {
					synchronized (surfaceLock) {
						surfaceLock.notify();
					}
				}
				return;

			default:
				return;
			}

		}
	}


	/**
	 * Static with a weak reference, so queued subtitle messages do not keep a player alive; uses
	 * the looper of the thread that constructed it. arg1 2201 clears all text when a view exists,
	 * 2100 fetches text by the id in arg2, and other events pass a null subtitle to the view.
	 */
	private static final class SubtitleHandler extends Handler {
		WeakReference playerRef;
		public SubtitleHandler(WeakReference playerReference) {
			playerRef = playerReference;
		}

		@Override
		public final void handleMessage(final Message message) {
			VOPlayer player;
			if (playerRef.get() == null)
			{
				return;
			}
			player = (VOPlayer)playerRef.get();

			if (2201 == message.arg1) {
				if (null != player.surfaceView) {
					player.surfaceView.clearAllSubtitles();
					return;
				}
			}
			if (player.subtitlesEnabled == false) {
				return;
			}

			VOSubtitle subtitle = null;

			if (MEDIA_INFO_SUBTITLE_BEGIN == message.arg1) {
				try {
					subtitle = player.getSubtitle(message.arg2);
				} catch (java.io.UnsupportedEncodingException e) {
				}
			}

			if (null != player.surfaceView) {
				player.surfaceView.showSubtitle(message.arg1, message.arg2, subtitle);
			}
		}
	}

	/**
	 * Reads the audio and video DRM headers from native, gives widevineAgent the video header or,
	 * without one, the audio header, sets up its DRM manager and starts the session. cancelled is
	 * synchronized and checked between steps, because cancel never interrupts the thread.
	 */
	private final class WidevineLicenseThread extends Thread {
		private boolean cancelled = false;

		private synchronized boolean isCancelled() {
			return cancelled;
		}

		public synchronized final void cancel() {
			cancelled = true;
		}

		@Override
		public final void run() {
			if (isCancelled()) {
				return;
			}

			ByteBuffer audioHeader = null;
			ByteBuffer videoHeader = null;
			byte[] drmHeaderAudio = null;
			byte[] drmHeaderVideo = null;

			int drmHeaderAudioSize = SqNfMPGDFGDHDZARDDEOUA123030Size();
			if (drmHeaderAudioSize > 0) {
				audioHeader = ByteBuffer.allocateDirect(drmHeaderAudioSize);
				if (audioHeader != null) {
					SqNfMPGDFGDHDZARDDEOUA123030(audioHeader, drmHeaderAudioSize);
				}
			}

			if (audioHeader != null) {
				drmHeaderAudio = new byte[audioHeader.remaining()];
				audioHeader.get(drmHeaderAudio);
			}

			if (isCancelled()) {
				return;
			}

			int drmHeaderVideoSize = SqNfMPGDFGDHDZARDDEOUA123032Size();
			if (drmHeaderVideoSize > 0) {
				videoHeader = ByteBuffer.allocateDirect(drmHeaderVideoSize);
				if (videoHeader != null) {
					SqNfMPGDFGDHDZARDDEOUA123032(videoHeader, drmHeaderVideoSize);
				}
			}

			if (videoHeader != null) {
				drmHeaderVideo = new byte[videoHeader.remaining()];
				videoHeader.get(drmHeaderVideo);
			}

			if (isCancelled()) {
				return;
			}

			// Recorded before the session starts, so the listener knows whether rights were
			// already present.
			widevinePrepared = widevineAgent.isPreparedForRights();
			if (drmHeaderVideo != null) {
				widevineAgent.setDrmHeader(drmHeaderVideo);
				widevineAgent.setTrackType(WidevineAgent.TrackType.VIDEO);
			} else if (drmHeaderAudio != null) {
				widevineAgent.setDrmHeader(drmHeaderAudio);
				widevineAgent.setTrackType(WidevineAgent.TrackType.AUDIO);
			}

			WidevineDrmListener drmManagerListener = new WidevineDrmListener();
			widevineAgent.setDrmManagerListener(drmManagerListener);
			widevineAgent.createDrmManager(appContext);

			if (isCancelled()) {
				return;
			}

			widevineAgent.startDrmSession();
		}

		/**
		 * Event 1 fetches the MediaCrypto, 2 applies MEDIA_ERROR_DRM_FAIL, and 3 and 4 post
		 * acquisition begin and end info. Events 1 and 2 are ignored once the thread is cancelled
		 * or dropped, and app-facing work goes through eventHandler.
		 */
		private final class WidevineDrmListener implements VOWidevineDrmManager.OnDrmManagerListener {
			@Override
			public final void onDrmEvent(int event) {
				switch (event) {
				case 1:
					mediaCrypto = widevineAgent.getMediaCrypto();
					if (widevineLicenseThread != null && widevineLicenseThread.isCancelled() == false) {
						// Without earlier rights the crypto goes to native; with them only
						// acquisition end is reported.
						if (widevinePrepared == false) {
							setContentProtection(mediaCrypto);
						} else {
							Message message = eventHandler.obtainMessage(200, MEDIA_INFO_DRM, MEDIA_INFO_DRM_RIGHTS_ACQUISITION_END, null);
							eventHandler.sendMessage(message);
						}
					}
					break;

				case 2:
					if (widevineLicenseThread != null && widevineLicenseThread.isCancelled() == false) {
						applyErrorCode(MEDIA_ERROR_DRM_FAIL);
					}
					break;

				case 3: {
					Message message = eventHandler.obtainMessage(200, MEDIA_INFO_DRM, MEDIA_INFO_DRM_RIGHTS_ACQUISITION_BEGIN, null);
					eventHandler.sendMessage(message);
					break;
				}

				case 4:
					if (widevinePrepared == false) {
						Message message = eventHandler.obtainMessage(200, MEDIA_INFO_DRM, MEDIA_INFO_DRM_RIGHTS_ACQUISITION_END, null);
						eventHandler.sendMessage(message);
					}
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Runs openSession off the main thread and continues with message 11001 on success; otherwise
	 * returns PREOPENING to CREATED so that prepare stops waiting.
	 */
	private final class OpenSessionThread extends Thread {
		@Override
		public final void run() {
			if (openSession() && eventHandler != null) {
				Message message = eventHandler.obtainMessage(11001);
				eventHandler.sendMessage(message);
			}
			else {
				if (PlayerState.PREOPENING == playerState) {
					playerState = PlayerState.CREATED;
				}
			}
		}
	}

	/**
	 * Waits for the surface off the main thread, then continues the open with message 11002; the
	 * same state rollback applies when released.
	 */
	private final class SurfaceWaitThread extends Thread {
		@Override
		public final void run() {
			if (waitForSurface() && eventHandler != null) {
				Message message = eventHandler.obtainMessage(11002);
				eventHandler.sendMessage(message);
			}
			else {
				if (PlayerState.PREOPENING == playerState) {
					playerState = PlayerState.CREATED;
				}
			}
		}
	}

	/**
	 * Keys and values for setCustomMode; string keys it does not handle itself are passed to
	 * native as they are.
	 */
	public static class CustomMode {		 
		static public final String ADAPTIVE_BITRATE_SENSITIVITY = "AdaptiveBitrateSensitivity";
		static public final int ALTERNATE = 1;
		static public final String ALTERNATIVE_MEDIACODEC_MODE = "AlternativeMediaCodecTime";
		static public final String API_MODE_FOR_HTTP_STREAMING_LIVESEEK = "APIModeForHLSLiveSeek";
		static public final String CODEC_TYPE = "CodecType";
		public static final String CUSTOM_DNS_SERVERS = "CustomDNSServers";
		static public final int DEFAULT = 0;
		static public final String DISABLE_MAX_PLAYABLE_HEIGHT_MODE = "DisableMaxPlayableHeight";
		static public final int ENABLE = 1;
		static public final String FAAS_OFFLINE_MODE = "FaasOfflineMode";
		static public final String FORCE_MSS_UPDATE_MANIFEST_MODE = "SmoothStreamingUpdateManifest";
		static public final String FORCE_TEMPORARY_REDIRECT_AS_PERMANENT = "TemporaryRedirectAsPermanent";
		static public final int HIGH = 2;
		static public final int IPV4 = 1;
		static public final int IPV6 = 2;
		static public final String LIVE_LATENCY = "LiveLatency";
		static public final int LOW = 1;
		static public final String PREFERRED_IP_RESOLVE_TYPE = "PreferredIPResolveType";
		static public final String SCRUBBING_MODE = "ScrubbingMode";
		static public final String SCRUBBING_OPTION_ASSET = "ScrubbingOptionAsset";
		static public final String SCRUBBING_OPTION_CHANNEL = "ScrubbingOptionChannel";
		static public final String SCRUBBING_OPTION_END = "ScrubbingOptionEnd";
		static public final String SCRUBBING_OPTION_SERVER = "ScrubbingOptionServer";
		static public final String SCRUBBING_OPTION_SERVICE_TYPE = "ScrubbingOptionServiceType";
		static public final String SCRUBBING_OPTION_SPRITE = "ScrubbingOptionSprite";
		static public final String SCRUBBING_OPTION_START = "ScrubbingOptionStart";
	}

	/**
	 * Passed as the SCRUBBING_OPTION_SPRITE value; setCustomMode ignores values of other types.
	 */
	public static class ScrubbingSpriteInfo {
		public int mInterval;
		public String mResolution;
		public int mSpriteColums;
		public int mSpriteLines;
	}

	/**
	 * Passed as the SCRUBBING_OPTION_SERVICE_TYPE value.
	 */
	public static enum ScrubbingSpriteServiceType {
		CATCHUP, VOD, NPVR;
	}
}
