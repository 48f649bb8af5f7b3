/*
 * Collects the fixed strings and numbers that the demo player's screens share. These are lookup
 * keys for stored preferences and for values passed along with a request, DRM and subtitle option
 * names, scrubbing and 360-video settings, and the ports and folders of a local HTTP server.
 * Nothing here holds changing state and there are no methods, so callers just read the fields by
 * class name. Most fields are String literals or int literals, which Java treats as compile-time
 * constants and copies into every class that uses them; changing such a value therefore takes
 * effect only once those callers are recompiled.
 */
package com.telvanex.voplayerdemo;

import android.os.Environment;

/**
 * Only static final fields live here, so no instance is ever needed to read them.
 */
public class Constants {

	/** Store the actual filename (web ul) */
	public static final String STORED_NAME_KEY = "storedName";
	/** Store the play list (hls) */
	public static final String PLAYLIST_KEY = "hls_playlist";
	/** Logo URL */
	public static final String LOGO_VO_URL = "https://assets.example/images/logo.png";

	/**
	 * For every PREF_ key, the quoted text, not the Java name, is what a store is searched by.
	 * Renaming the constant is harmless, but editing the text makes later reads miss values that
	 * were written under the old text.
	 */
	public static final String PREF_LOOP_MODE = "autoLoop";
	public static final String PREF_PROXY_TYPE = "proxyType";
	public static final String PREF_PROXY_URL = "proxyURL";
	public static final String PREF_PROXY_PORT = "proxyPort";
	public static final String PREF_TYPICAL_BITRATE = "typicalBitrate";
	/**
	 * Settings keys and keys used when handing values between screens are declared separately;
	 * keep their strings distinct if both kinds could end up in the same map.
	 */
	public static final String PREF_ENABLE_FAAS_OFFLINE = "enableFaasOffline";
	/** Key to define the value of SurfaceView secure flag in video playback layout */
	public static final String PREF_SURFACE_SECURE = "surfaceSecure";
	public static final String PREF_ENABLE_LIVE_SEEKING = "enableLiveSeeking";
	public static final String PREF_ENABLE_TEMPORARY_REDIRECT_AS_PERMANENT = "enableTemporaryRedirectAsPermanent";
	public static final String PREF_FORCE_EVENT_PLAYLIST = "forceEventPlayList";
	/**
	 * The names start with "set" but hold plain key strings like the rest; nothing is called
	 * through them.
	 */
	public static final String PREF_CODEC_TYPE = "setCodecType";
	/**
	 * This is a key only; the meaning and range of the value stored under it are decided by
	 * whatever reads it.
	 */
	public static final String PREF_IP_RESOLVE_TYPE = "setIPResolveType";
	public static final String PREF_DISABLE_MAX_PLAYABLE_HEIGHT = "disableMaxPlayableHeight";
	public static final String PREF_ENABLE_PLATFORM_AUDIO_DECODING = "enablePlatformAudioDecoding";
	public static final String PREF_ENABLE_ABR_GRAPH = "enableABRGraph";
	public static final String PREF_ENABLE_ABR_SENSITIVITY = "enableAbrSensitivity";
    public static final String PREF_ENABLE_INT_SUBTITLE_RENDERING = "enableInternalSubtitleRendering";
	/**
	 * Subtitle colour is kept under its own key, apart from the flag above that switches internal
	 * subtitle rendering.
	 */
	public static final String PREF_TEXT_SUBTITLE_COLOR = "textSubtitlesColor";

	// enabling scrubbing
	public static final String PREF_ENABLE_SCRUBBING = "enableScrubbing";

	/**
	 * Like the scrubbing key above, this is a boolean-style setting name with nothing to tie it to
	 * a type, so reader and writer must agree on the type stored.
	 */
	public static final String PREF_SET_AD_SEEK_TO_ALLOWED = "setAdSeekToAllowed";

	/**
	 * The player info toggle is one more settings key. Its Java name and its stored text differ
	 * ("SHOW" versus "enable"), so search by the text when tracing where it is stored.
	 */
	public static final String PREF_SHOW_PLAYER_INFO = "enablePlayerInfo";

	/**
	 * Each log-level key names one logging area, and all of these texts are different from each
	 * other. Two constants sharing one text would make those two settings overwrite a single
	 * stored entry.
	 */
	public static final String PREF_LOGLEVEL_LVVTB_VIDEO = "loglevelLvvtbVideo";
	public static final String PREF_LOGLEVEL_LVMC_JNI = "loglevelLvmcJni";
	public static final String PREF_LOGLEVEL_LVMC_VIDEO = "loglevelLvmcVideo";
	public static final String PREF_LOGLEVEL_LVMC_AUDIO = "loglevelLvmcAudio";
    /**
     * The indentation changes here, but these keys are the same kind of String constant as the
     * lines around them.
     */
    public static final String PREF_LOGLEVEL_MSH = "loglevelMsh";
    public static final String PREF_LOGLEVEL_OFFLINE_VIEWING = "loglevelOfflineViewing";
	public static final String PREF_LOGLEVEL_NET_ENG = "loglevelNetEngine";
	public static final String PREF_LOGLEVEL_NET_ENG_AUCB = "loglevelNetEngineAuCb";
	public static final String PREF_LOGLEVEL_M4TOOL_URI = "loglevelM4toolUri";
	public static final String PREF_LOGLEVEL_PGDL_ENG = "loglevelPgdlEng";
	public static final String PREF_LOGLEVEL_QP_PROXY = "loglevelQpProxy";
	public static final String PREF_LOGLEVEL_DEPACK = "loglevelDepack";
	public static final String PREF_LOGLEVEL_HTTP_STACK = "loglevelHttpStack";
	public static final String PREF_LOGLEVEL_SSM = "loglevelSsm";
	/**
	 * The DRM and DRM agent log keys differ only by the "Agent" suffix, so each one reaches a
	 * separate entry.
	 */
	public static final String PREF_LOGLEVEL_DRM = "loglevelDrm";
	public static final String PREF_LOGLEVEL_DRM_AGENT = "loglevelDrmAgent";
	public static final String PREF_LOGLEVEL_VPSIL = "loglevelVpsil";
	public static final String PREF_LOGLEVEL_VIDEO_PRESENTER = "loglevelVideoPresenter";
	public static final String PREF_LOGLEVEL_AUDIO_PRESENTER = "loglevelAudioPresenter";
	public static final String PREF_LOGLEVEL_PLAYER_GENERIC = "loglevelPlayerGeneric";
	public static final String PREF_LOGLEVEL_VPS = "loglevelVps";
	public static final String PREF_LOGLEVEL_VPS_API = "loglevelVpsApi";
	public static final String PREF_LOGLEVEL_VPS_SUB = "loglevelVpsSub";
	public static final String PREF_LOGLEVEL_VPSIL_CB = "loglevelVpsilCb";
	public static final String PREF_LOGLEVEL_VPSIL_UTILS = "loglevelVpsilUtils";
	public static final String PREF_LOGLEVEL_VPSIL_OTHERS = "loglevelVpsilOthers";
	public static final String PREF_LOGLEVEL_AUDIO_DECODER = "loglevelAudioDecoder";
	public static final String PREF_LOGLEVEL_VIDEO_DECODER = "loglevelVideoDecoder";
	public static final String PREF_LOGLEVEL_SUBTITLE_DECODER = "loglevelSubtitleDecoder";
	public static final String PREF_LOGLEVEL_VIDEO_RENDERER = "loglevelVideoRenderer";
	public static final String PREF_LOGLEVEL_VMX = "loglevelVmx";
	public static final String PREF_LOGLEVEL_VAST = "loglevelVast";
	public static final String PREF_LOGLEVEL_VMAP = "loglevelVmap";
    public static final String PREF_LOGLEVEL_VIDEO_SINK = "loglevelVideoSink";
    /**
     * This ends the log-level group. A new logging area needs a key text that no other constant in
     * this class uses.
     */
    public static final String PREF_LOGLEVEL_AUDIO_SERVICE = "loglevelAudioService";

    //Player preference (360 video)
    public static final String PREF_FLAT_360_RATIO = "flat360Ratio";
    /**
     * The defaults for this key and the ratio key further down are Strings. "70" and "16/9" must
     * be parsed before any arithmetic; for example, 16 divided by 9 gives about 1.78.
     */
    public static final String PREF_FLAT_360_ZOOM = "flat360Zoom";
    //DL options
    public static final String PREF_DL_START_DELAY = "DlStartDelay";
    /***********************************
     VPS Demo application intent keys
     ************************************/

    /** type of SSL CA certificate file*/
	public static final String SSL_CA_CERT_FILE_TYPE_INTENT_SKEY = "SSLCACertFileType";
	/** path of SSL CA certificate file*/
	public static final String SSL_CA_CERT_FILE_PATH_INTENT_SKEY = "SSLCACertFilePath";
	/** type of SSL client certificate file*/
	public static final String SSL_CLIENT_CERT_FILE_TYPE_INTENT_SKEY = "SSLClientCertFileType";
	/** path of SSL client certificate file*/
	public static final String SSL_CLIENT_CERT_FILE_PATH_INTENT_SKEY = "SSLClientCertFilePath";
	/** type of SSL client key file*/
	public static final String SSL_CLIENT_KEY_FILE_TYPE_INTENT_SKEY = "SSLClientKeyFileType";
	/** path of SSL client key file*/
	public static final String SSL_CLIENT_KEY_FILE_PATH_INTENT_SKEY = "SSLClientKeyFilePath";

	/** Unique DRM agent type*/
	public static final String DRM_AGENT_TYPE_SKEY = "DrmAgentType";
	/** Media identifier*/
	public static final String MEDIA_ID_SKEY = "mediaId";

	/** DrmLicenseAcquisitionUrl */
	public static final String DRM_LICENSE_URL_SKEY = "DrmLicenseAcquisitionUrl";
	/** Marlin URL parameters (<code>"|param1;param2|TermsCode"</code>)*/
	public static final String DRM_LICENSE_URL_PARAMETERS_SKEY = "DrmLicenseAcquisitionUrlParameters";
	/** DrmLicenseAcquisitionCookie */
	public static final String DRM_LICENSE_COOKIE_SKEY = "DrmLicenseAcquisitionCookie";
	/** DRM license acquisition custom data */
	public static final String DRM_LICENSE_CUSTOM_DATA_SKEY = "DrmLicenseAcquisitionCustomData";
	/** DRM personalization URL*/
	public static final String DRM_PERSONALIZATION_URL = "DrmPersonalizationUrl";
	/** DRM personalization application version */
	public static final String DRM_PERSONALIZATION_APPVERSION = "DrmPersonalizationAppVersion";
	/** DRM personalization customer ID*/
	public static final String DRM_PERSONALIZATION_CUSTOMER_ID = "DrmPersonalizationCustomerID";
	/** DRM personalization custom data */
	public static final String DRM_PERSONALIZATION_CUSTOM_DATA = "DrmPersonalizationCustomData";
	/** DRM use VOSecurityGateway boolean*/
	public static final String DRM_LICENSE_USE_VOSECURITYGATEWAY = "DrmUseVOSecurityGateway";
	/** Local server enabled boolean*/
	public static final String LOCAL_SERVER_INTENT_ZKEY = "localServer";
	/** Local server root path*/
	public static final String LOCAL_HTTP_SERVER_WWWROOT = Environment.getExternalStorageDirectory().getAbsolutePath()+"/qp_cache";
	/**
	 * Unlike the literal constants, the path fields call Environment.getExternalStorageDirectory()
	 * while the class initializes. They are computed once and not copied into callers. If the
	 * storage root is R, this value is R/qp_cache_demoIS, a folder separate from R/qp_cache above.
	 * Reading only literal constants does not initialize the class; the first read of any path
	 * field does, and evaluates every path.
	 */
	public static final String LOCAL_HTTP_SERVER_WWWROOT_FOR_IS = Environment.getExternalStorageDirectory().getAbsolutePath()+"/qp_cache_demoIS";
	/** Local server port*/
	public static final int LOCAL_HTTP_SERVER_PORT = 8889;
	/**
	 * The three server ports, 8889, 8666 and 8777, all differ, so servers bound to them at the
	 * same time do not compete for one port.
	 */
	public static final int LOCAL_HTTP_SERVER_PORT_FAST = 8666;
    /**
     * Being int literals, these ports are compiled into their callers just like the String keys.
     */
    public static final int LOCAL_HTTP_SERVER_PORT_SLOW = 8777;
	/** HTTP Authentication username*/
	public static final String AUTH_USER_NAME_INTENT_SKEY = "HttpAuthUsername";
	/** HTTP Authentication password*/
	public static final String AUTH_PASSWORD_INTENT_SKEY = "HttpAuthPassword";
	/** Custom HTTP header*/
	public static final String HTTP_CUSTOM_HEADER_INTENT_SKEY = "HttpCustomHeader";
	/** Original Uri */
	public static final String DL_ORG_URI_INTENT_SKEY = "dlOriginalUri";
	/** Live latency selected by the user */
	public static final String ABR_LIVE_LATENCY_IKEY = "LiveLatency";
	/** Resume time selected by the user */
	public static final String RESUME_TIME_INTENT_IKEY = "resumeTime";
	/** Data source type */
	public static final String DATA_SOURCE_INTENT_SKEY = "dataSource";
	/** Faas Offline activated */
	public static final String DB_FAAS_OFFLINE_SKEY = "dbFaasOffline";
	/** DRM AgentType AES128HLS	*/
	public static final String DRM_AGENT_TYPE_AES ="DrmAgentTypeAES";
	/** DRM AgentType WideVine	*/
	public static final String DRM_AGENT_TYPE_WIDEVINE ="DrmAgentTypeWidevine";
	/** DRM AgentType Playready	*/
	public static final String DRM_AGENT_TYPE_PLAYREADY ="DrmAgentTypePlayready";
	/** DRM AgentType VoDrm */
	public static final String DRM_AGENT_TYPE_VODRM ="DrmAgentTypeVoDrm";
	/** DRM Content identifier */
	public static final String DRM_CONTENT_IDENTIFIER ="DrmContentIdentifier";
	/** VMX boot address*/
	public static final String VCAS_BOOT_ADDRESS_INTENT_SKEY = "vmxBootAddress";
	/** VMX company name*/
	public static final String VCAS_COMPANY_NAME_INTENT_SKEY = "vmxCompanyName";
	/** Marlin protected key*/
	public static final String MARLIN_PROTECTED_SKEY = "MarlinProtected";
	/** DRM agent type */
	public static final String DRM_AGENT_TYPE = "DrmAgentType";
	/** External thumbnails zip URL */
	public static final String EXT_THUMBNAILS_ZIP_URL_INTENT_SKEY = "ext_thumbnailzip_url" ;
	/** Subtitle track index */
	public static final String SUBTITLE_TRACK_INTENT_SKEY = "subtitleTrack";
	/** Subtitle track type */
	public static final String SUBTITLE_TRACKTYPE_INTENT_SKEY = "subtitleTrackType";
	/** Subtitle file */
	public static final String SUBTITLE_FILE_INTENT_SKEY = "subtitleFile";
	/** Audio language */
	public static final String AUDIO_LANGUAGE_INTENT_SKEY = "audio_lng";
	/** Secondary ad content */
	public static final String SECONDARY_CONTENT_URI_SKEY = "SecondaryContentUri";
	/** Fast load option */
	public static final String FAST_STARTUP_BKEY = "FastStartup";
	/** Local server demo mode */
	public static final String LOCAL_SERVER_DEMO_BKEY = "LocalServerDemo";
	/** VMAP URL */
	public static final String VMAP_URL_INTENT_SKEY ="VmapUrl";
	/** HLS custom bitrates for "zero lag" mode */
	public static final String HLS_CUSTOM_BITRATES_ZERO_LAG_AIKEY = "hls_zerolag_bitrates";
	/** Vast URL */
	public static final String VAST_URL_INTENT_SKEY = "VastUrl";
	/** MediaList override file */
	public static final String MEDIA_LIST_OVERRIDE_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/vop_medias.xml";
	/** scrubbing options*/
	public static final String SCRUBBING_OPTION_SERVER = "SrubbingOptionServer";
	/**
	 * Each scrubbing option key text is unique. The two sprite-grid keys, lines and columns, are
	 * stored separately, so readers must read both to get a grid size.
	 */
	public static final String SCRUBBING_OPTION_ASSET = "ScrubbingOptionAsset";
	public static final String SCRUBBING_OPTION_CHANNEL = "ScrubbingOptionChannel";
	public static final String SCRUBBING_OPTION_START = "ScrubbingOptionStart";
	public static final String SCRUBBING_OPTION_END = "ScrubbingOptionEnd";
	public static final String SCRUBBING_OPTION_SERVICE_TYPE = "ScrubbingOptionServiceType";
	/**
	 * The sprite interval and resolution are plain keys here; this class sets no default or unit
	 * for the values stored under them.
	 */
	public static final String SCRUBBING_OPTION_SPRITE_INTERVAL = "ScrubbingOptionSpriteInterval";
	public static final String SCRUBBING_OPTION_SPRITE_RESOLUTION = "ScrubbingOptionSpriteResolution";
	public static final String SCRUBBING_OPTION_SPRITE_COLUMS = "ScrubbingOptionSpriteColums";
	public static final String SCRUBBING_OPTION_SPRITE_LINES = "ScrubbingOptionSpriteLines";

	/** Chromecast alternate content keys */
	public static final String CCAST_ALTERNATE_URL_KEY = "CCastAlternateURL";
	/**
	 * These alternate-content keys match the main DRM keys (agent type, licence URL, cookie,
	 * custom data) with different texts, so both sets can sit side by side in one bundle without
	 * replacing each other.
	 */
	public static final String CCAST_ALTERNATE_DRM_KEY = "CCastAlternateDrmAgentType";
	public static final String CCAST_ALTERNATE_DRM_LICENSER_URL_KEY = "CCastAlternateDrmLicenserUrl";
	public static final String CCAST_ALTERNATE_DRM_COOKIE_KEY = "CCastAlternateDrmCookie";
	public static final String CCAST_ALTERNATE_DRM_CUSTOM_DATA_KEY = "CCastAlternateDrmCustomData";

	/**
	 * SSL CA certificate file type
	 */
	public static final int SSL_TYPE_PEM = 0;
	/**
	 * The certificate type codes are 0, 1 and 2, with -1 for unknown. A test such as code >= 0
	 * therefore separates the known types from SSL_TYPE_UNKNOWN.
	 */
	public static final int SSL_TYPE_DER = 1;
	public static final int SSL_TYPE_ENG = 2;
	/**
	 * Choosing -1, outside the 0 to 2 range, means a value of 0 (PEM) is never mistaken for
	 * "unknown".
	 */
	public static final int SSL_TYPE_UNKNOWN = -1;

    /**
     * This key and the two defaults below sit with the other 360-video entries; the defaults pair
     * with PREF_FLAT_360_RATIO and PREF_FLAT_360_ZOOM.
     */
    public static final String FLAT_360_PLAYBACK_SUPPORT = "Flat360PlaybackSupport";
    /**
     * The ratio default is written as a fraction, not a number, so any reader must split it on the
     * slash before using it.
     */
    public static final String FLAT_360_RATIO_DEFAULT = "16/9";
    public static final String FLAT_360_ZOOM_DEFAULT = "70";

    /**
     * Like the other keys in this class, only the text matters to whatever looks it up; the value
     * stored under it is not limited here.
     */
    public static final String FORCE_MSS_UPDATE_MANIFEST_ZKEY = "ForceMSSUpdateManifest";
}
