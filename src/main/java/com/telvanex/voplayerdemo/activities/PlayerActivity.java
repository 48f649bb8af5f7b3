/*
 * Runs a full-screen playback screen around one VOPlayer. It reads the media URI and its options
 * from the launching intent and the default preferences, then creates the player once the display
 * surface exists. preparePlayback applies proxy, DRM, HTTP, adaptive-bitrate, subtitle, ad and
 * custom-mode settings, and playback starts from the prepared callback. Every listener interface
 * is implemented by the activity itself, so player, seek bar, surface, slider, quick action,
 * downloader, animation and touch handlers all share its fields. Countdown timers refresh the seek
 * bar and an ABR graph page, while a java.util.Timer posts control auto-hide back to the main
 * thread. Downloaded media can delay preparation until enough data exists, and a deserialized
 * playlist lets the zapping buttons reset and re-prepare the player on the next or previous item.
 */
package com.telvanex.voplayerdemo.activities;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.mediarouter.app.MediaRouteButton;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.npaw.youbora.lib6.YouboraLog;
import com.npaw.youbora.lib6.plugin.Options;
import com.npaw.youbora.lib6.plugin.Plugin;
import com.npaw.youbora.lib6.telvanex.TelvanexAdapter;
import com.npaw.youbora.lib6.telvanex.TelvanexAdsAdapter;
import com.npaw.youbora.lib6.utils.youboraconfigutils.YouboraConfigManager;
import com.telvanex.common.VOUtils;
import com.telvanex.drm.VOWidevineAgent;
import com.telvanex.drm.impl.DrmAgent;
import com.telvanex.exceptions.VOException;
import com.telvanex.vodownloader.VODownloader;
import com.telvanex.voplayer.VOAlternateInfo;
import com.telvanex.voplayer.VOAudioTrack;
import com.telvanex.voplayer.VODeviceAdaptation;
import com.telvanex.voplayer.VODownloadedFragment;
import com.telvanex.voplayer.VOFlat360Manager;
import com.telvanex.voplayer.VOPlayer.DebugLevel;
import com.telvanex.voplayer.VOPlayer.DebugModule;
import com.telvanex.voplayer.VOPlayer;
import com.telvanex.voplayer.VOSecondaryContent;
import com.telvanex.voplayer.VOSubtitleTrack;
import com.telvanex.voplayer.VOSurfaceView;
import com.telvanex.voplayer.VOSystemInfo;
import com.telvanex.voplayer.VOSystemInfoRetriever;
import com.telvanex.voplayerdemo.Constants;
import com.telvanex.voplayerdemo.R;
import com.telvanex.voplayerdemo.Utils;
import com.telvanex.voplayerdemo.adapters.BasicStringAdapter;
import com.telvanex.voplayerdemo.adapters.SubtitleListAdapter;
import com.telvanex.voplayerdemo.database.DatabaseInfo;
import com.telvanex.voplayerdemo.database.MediaMetaInfoDB;
import com.telvanex.voplayerdemo.demo.FastStartupDemo;
import com.telvanex.voplayerdemo.demo.LocalServerDemo;
import com.telvanex.voplayerdemo.demo.VoDemo;
import com.telvanex.voplayerdemo.downloader.DownloadManager;
import com.telvanex.voplayerdemo.downloader.DownloaderWrapper;
import com.telvanex.voplayerdemo.mediamgt.LocalMediasFinder;
import com.telvanex.voplayerdemo.mediamgt.MediaItem;
import com.telvanex.voplayerdemo.mediamgt.MediaTypeMapper;
import com.telvanex.voplayerdemo.mediamgt.StreamingMediaItem;
import com.telvanex.voplayerdemo.mediamgt.StreamingMediaList;
import com.telvanex.voplayerdemo.quickaction.ActionItem;
import com.telvanex.voplayerdemo.quickaction.QuickAction;
import com.telvanex.voplayerdemo.quickaction.SliderPopup;
import com.telvanex.voplayerdemo.quickaction.ThumbnailHoverPopup;
import com.telvanex.voplayerdemo.utils.LVID3MetadataParser;
import com.telvanex.voplayerdemo.utils.VORenderingWebView;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This one object receives the callbacks for the player, seek bar, surface, popups, downloader,
 * animations and touch. All of those handlers therefore read and write the same fields below.
 * Player screen that drives a VOPlayer and its controls. The player is created when the display
 * surface first appears, and playback starts from onPrepared.
 * Player screen that receives the player, seek bar, surface, popup and animation callbacks. It
 * keeps the per-item playback settings in fields filled by updatePrivateValues.
 * @class PlayerActivity.java
 * @short Activity for VoPlayerDemo player screen. Instantiates the VOPlayer, sets a surface for video
 *                 output, forwards the player commands and notifications.
 */
public class PlayerActivity extends AppCompatActivity implements
        View.OnClickListener /// To handle buttons click events
        , VOPlayer.OnInfoListener                           /// To catch player event
        , VOPlayer.OnPreparedListener                       /// To catch prepared state
        , VOPlayer.OnSeekCompleteListener                   /// To catch end of seek request
        , VOPlayer.OnCompletionListener                     /// To catch end of playback
        , VOPlayer.OnVideoSizeChangedListener               /// To catch video size change information
        , VOPlayer.OnBufferingUpdateListener                /// To update the buffering level
        , VOPlayer.OnDownloadUpdateListener                 /// To update PGDL download progress
        , VOPlayer.OnErrorListener                          //   to be notified of errors
        , SeekBar.OnSeekBarChangeListener                   /// To control the seekbar slider
        , SurfaceHolder.Callback
        , SliderPopup.OnSliderPopupDismissListener          /// To handle dismiss event on slider popup
        , SliderPopup.OnSliderPopupUpdateListener           /// To read the cursor value change on slider popup
        , SliderPopup.OnSliderButtonClickListener           /// To handle end slider popup on button click
        , QuickAction.OnActionItemClickListener
        , DownloaderWrapper.OnInfoListener
        , Animation.AnimationListener
        , View.OnTouchListener
{

    /**
     * Log tag used by a few methods; most log calls in this class pass the class name as a literal
     * string instead.
     */
    private static final String TAG = "PlayerActivity";

    /**
     * UNKNOWN is the starting value of mMediaType before the media is classified. It is distinct
     * from HTTPSTR_UNKNOWN.
     * HTTPSTR_UNKNOWN is what URI detection yields for HTTP streaming before VOD, live or event is
     * known.
     * HTTPSTR_UNKNOWN is replaced by VOD or LIVE in onPrepared, and by EVENT in event mode.
     * Kind of stream being played. It stays UNKNOWN until an intent has been parsed. Only
     * HTTPSTR_LIVE changes how updateMediaControls() draws the controls.
     */
    /// Stream type of the opened media
    private enum StreamType {
        /**
         * Returned by getMediaTypeFromUri for any URI whose scheme is neither http nor https,
         * including a URI with no scheme at all, such as a resolved file path.
         */
        LOCAL_FILE,             // Local Mp4, Mp3, ...
        HTTPSTR_UNKNOWN,        // Any other HTTP stream fitting none of type below
        HTTPSTR_VOD,            // Http Vod Stream
        HTTPSTR_LIVE,           // Http Live Stream
        HTTPSTR_EVENT,          // Http Event Stream
        /**
         * Returned for http or https URIs whose extension is 3gp, mp4, mp3, avi or ogg;
         * updateUIElements treats it like LOCAL_FILE and disables the ID3 button.
         */
        HTTP_PGDL,              // HTTP Progressive Download stream

        /**
         * Also returned for http or https URIs whose extension is not recognised and whose full
         * text does not contain "anifest"; updateUIElements then disables both the ID3 and the
         * subtitle buttons.
         */
        UNKNOWN                 //  No media or wrong media type
    }

    /**
     * The button starts out in DISABLE; see mPlayPauseState.
     * The button shows the action it offers: PAUSE while the player is playing, PLAY
     * otherwise, and DISABLE when there is no player instance.
     * DISABLE greys out the button but keeps its current icon.
     * Each value names the action the button will perform, not the current playback state.
     */
    private enum PlayPauseBtnState {
        /**
         * Requested by updateMediaControls when a player exists but is not playing, by
         * internalPause and by onCompletion; a click in this state makes togglePlayPause call
         * internalResume.
         */
        PLAY,
        PAUSE,
        /**
         * togglePlayPause acts only on PLAY or PAUSE, so a click while disabled only restarts the
         * auto-hide timer.
         */
        DISABLE
    }

    /**
     * Values of mDrmType read by setDRMType to pick the DRM badge; NO_DRM_FLAG hides both the
     * badge and its separator.
     */
    private static final int DRM_LOCKED_FLAG = 2;
    private static final int DRM_UNLOCKED_FLAG = 3;
    /**
     * Typical bitrate in kbps chosen by computeABRStreamingTypicalBitrate when Wi-Fi is
     * unavailable, whether or not a mobile network is; preparePlayback multiplies it by 1000
     * before sending it to the player.
     */
    private static final int TYPICAL_HTTP_STREAMING_BITRATE_3G = 256;
    /**
     * Values stored in mCurrentDialogType by createAndShowCustomListDialog; ListAdapterListener
     * uses them to route a clicked row to subtitles, audio tracks or alternates.
     */
    private static final int SUBTITLE_FILES_LIST_DIALOG = 0;
    private static final int AUDIO_TRACKS_LIST_DIALOG = 1;
    private static final int ALTERNATES_LIST_DIALOG = 2;

    // Quick action buttons constants
    private static final int ACTION_ID_SELECT_SUBTITLE = 0;
    /**
     * onItemClick switches on these ids, so each value must stay distinct; every CLOSE id for an
     * embedded track family leads to the same reset of both the subtitle file and the subtitle
     * track.
     */
    private static final int ACTION_ID_CLOSE_SUBTITLE = 1;
    private static final int ACTION_ID_SELECT_CC_TRACK = 4;
    private static final int ACTION_ID_CLOSE_CC_TRACK = 5;
    private static final int ACTION_ID_SELECT_WEBVTT_TRACK = 6;
    private static final int ACTION_ID_CLOSE_WEBVTT_TRACK = 7;
    private static final int ACTION_ID_SELECT_SMPTE_TRACK = 8;
    private static final int ACTION_ID_CLOSE_SMPTE_TRACK = 9;
    private static final int ACTION_ID_SELECT_TTML_TRACK = 10;
    private static final int ACTION_ID_CLOSE_TTML_TRACK = 11;
    private static final int ACTION_ID_SELECT_DVB_TRACK = 12;
    private static final int ACTION_ID_CLOSE_DVB_TRACK = 13;
    /**
     * Offered only when no subtitle file path is set, the remembered track type is 1 and the
     * player lists more than one track of type 1.
     */
    private static final int ACTION_ID_SELECT_SUBTITLE_TRACK = 3;

    private static final int NO_DRM_FLAG = 0;
    private static final int SECURED_ABR_FLAG = 1;
    /**
     * Default for the "typicalBitrate" preference in kbps, used only when Wi-Fi is available; the
     * preference string is read and parsed with Integer.parseInt.
     */
    private static final int TYPICAL_HTTP_STREAMING_BITRATE_WIFI = 2048;

    /**
     * Duration in ms of both control fade animations built in onCreate.
     */
    private static final long ANIMATION_DURATION = 200;
    /**
     * Delay in ms before AutoHideControlsTask runs; startAutoHideTimer cancels any pending task
     * first, so the 3 s count restarts after each interaction.
     */
    private static final int AUTO_HIDE_DELAY = 3000;
    /**
     * Tick interval of ProgressUpdateCDT; with a Long.MAX_VALUE total duration the timer keeps
     * refreshing about twice a second until cancelProgressTimer stops it.
     */
    private static final int PROGRESS_UPDATE_TIMER_PERIOD = 500; // 500ms

    private static final int HTTPSTR_DOWNLOAD_DATA_DOWNLOADED_DELTA = 2000;

    private static final String MEMORY_MANAGER_DUMP_FILE =
        Environment.getExternalStorageDirectory().getAbsolutePath() +
        "/qp3_medias/QPMemoryLeak.log";

    /**
     * Analytics plugin rebuilt by each initializeYoubora call, with content and ads adapters bound
     * to the player instance current at that moment.
     */
    private Plugin youboraPlugin;

    /**
     * Last mode passed to setDisplayMode while a player existed; nextDisplayMode cycles from it
     * and onPrepared reapplies it to the newly prepared stream.
     */
    private int mCurrentDisplayMode;
    /**
     * Assigned both in onCreate and in getAllUIReferences; mBatteryInfoReceiver writes the battery
     * level extra into it followed by a percent sign.
     */
    private TextView mBatteryUIText = null;
    private TextView mWifiNetworkText = null;
    private ImageView mCellularNetworkImg = null;
    /**
     * Its icon is kept in step with the Wi-Fi state by toggleWIFI and by
     * updateConnectivityInformation.
     */
    private ImageButton mWifiToggleBtn = null;

    /**
     * Made visible by event-playlist start and by live playback with live seeking; a click seeks
     * the player to mSeekableRangeLength.
     */
    private Button mJumpToLiveBtn = null;
    private ImageButton mPlayPauseBtn = null;
    /**
     * Shown by handleVastSkippableEvent, hidden again when primary content resumes or right after
     * the user skips.
     */
    private Button mSkipAdBtn = null;           /// Button to skip vast ad
    /**
     * Each click moves to the next display mode through internalDisplayMode; nextDisplayMode swaps
     * its icon to match the mode applied.
     */
    private ImageButton mDisplayBtn = null;

    /**
     * Icons swapped into mPlayPauseBtn by setPlayPauseBtnState; both are loaded once in onCreate.
     */
    private Drawable mPlayBtnDrawable = null;
    private Drawable mPauseBtnDrawable = null;

    /**
     * Its max is either the media duration or the live seekable range length, so progress values
     * are positions in milliseconds.
     */
    private SeekBar mSeekbar = null;            /// Playback Progress indication
    /**
     * Opens the subtitle quick action menu; updateUIElements enables it for every stream type
     * except UNKNOWN.
     */
    private Button mSubtitleActionBtn = null;
    private Button mAudioTrackBtn = null;
    /**
     * Both limit buttons open the shared slider popup; for downloaded media updateUIElements shows
     * "-" on them and disables them.
     */
    private Button mAbrStreamingMinBRBtn = null;
    private Button mAbrStreamingMaxBRBtn = null;
    private Button mAudioBoosterBtn = null;
    /**
     * Cycles the video experience mode off, HD, side-by-side; hidden whenever
     * mbIsVideoExperienceAllowed is false.
     */
    private Button mVideoBoosterBtn = null;
    /**
     * Opens the boost slider, but onClick ignores it while the video experience mode is off.
     */
    private Button mVEBoostBtn = null;
    /**
     * Its text doubles as the on/off state: toggleId3MetadataRetrieval compares it with the
     * metadata_id3_off string to decide which way to switch.
     */
    private Button mId3MetadataBtn = null;
    /**
     * Both zapping buttons are hidden in onCreate unless the intent carried a playlist with at
     * least one item; they call switchChannel up or down.
     */
    private Button mFastZappingPPlusBtn = null;
    private Button mFastZappingPMinusBtn = null;
    /**
     * Step through mZeroLagBitrates one rung at a time; the down button starts disabled because
     * the rung index starts at 0.
     */
    private Button mAbrStreamingCustomBRUpBtn = null;
    private Button mAbrStreamingCustomBRDownBtn = null;
    /**
     * Opens the list of alternates reported by the player, plus an automatic entry.
     */
    private Button mSetAlternateBtn = null;

    /**
     * Also receives subtitle CSS, the secure flag, the audio-only background and the UI-on-top
     * hint.
     */
    private VOSurfaceView mDisplaySurface = null;       /// Surface used as output for the media player
    /**
     * ID3 overlay views are created in code by getAllUIReferences and anchored to the top right of
     * the player layout; setId3MetadataRetrieval drives their visibility.
     */
    private TextView mId3TextView = null;
    private ImageView mId3ImageView = null;
    private LinearLayout mId3Layout = null;
    /**
     * Set at each preparePlayback to the last path segment of mMediaUri.
     */
    private TextView mMediaNameUIText = null;
    /**
     * Shared by every status message (opening, buffering, benchmark, DRM, download progress,
     * errors); setNotification toggles it, while updateBufferingIndication writes the text
     * directly.
     */
    private FrameLayout mNotificationLayout = null;
    private TextView mNotificationText = null;
    /**
     * Filled in onPrepared from the codec type the player reports; unknown codec types leave the
     * previous text.
     */
    private TextView mHwCodecIndicText = null;
    private TextView mElapsedTimeTxt = null;    /// Playback time indication
    private TextView mDurationTxt = null;
    // Audio only background
    private Drawable mAudioOnlyDrawable = null;
    /**
     * Shows the current alternate bitrate in kbps; handleAlternateChange turns it red and
     * ResetABRStreamingAlternateTextColorTask restores white 1.5 s later.
     */
    private TextView mAbrStreamingVariantBRText = null;
    private TextView mAbrStreamingCurrentThroughPutBR = null;
    private TextView mAbrStreamingCurrentBufferLevel = null;
    /**
     * Updated by onVideoSizeChanged as width x height in pixels.
     */
    private TextView mVideoResolutionText = null;
    /**
     * Shows the current video experience mode label from the hd_experience_choice array, with a
     * red background when off and green otherwise.
     */
    private TextView mVideoBoosterText = null;
    /**
     * Large overlay copies of the alternate bitrate and resolution; computeScreenDepentSizes sizes
     * their font to a tenth of the screen height.
     */
    private TextView mOverlayBitrateText = null;
    private TextView mOverlayVResolutionText = null;
    /**
     * Sized to 150 dp at startup; showing or hiding it also tells the player whether the video is
     * full screen.
     */
    private LinearLayout mSidePanel = null;
    /**
     * Section tabs of the side panel; the selected tab background gets mSelectedBtnColorFilter and
     * the others are cleared.
     */
    private ImageButton mGenericOptBtn = null;
    private ImageButton mAbrStreamingOptBtn = null;
    private ImageButton mTracksOptBtn = null;
    /**
     * Multiplies by white and adds white, so any filtered background renders white and marks the
     * selected section tab.
     */
    private LightingColorFilter mSelectedBtnColorFilter = null;
    /**
     * One popup serves three uses: ABR minimum, ABR maximum and video boost. mSettingVEBoost and
     * mSettingABRStreamingMinLimit tell its callbacks which one is open.
     */
    private SliderPopup mSliderPopup = null;
    /**
     * Shown only when onCreate has extra text to display, which today is the local streaming
     * server notice.
     */
    private TextView mAdditionalInfoText = null;
    /**
     * Tagged UI_READY_TO_HIDE by getAllUIReferences, so the first toggle or auto-hide fades the
     * controls out.
     */
    private View mControlsLayout = null;
    /**
     * Made visible only when zero-lag mode is selected in preparePlayback.
     */
    private LinearLayout mOverlayInfosLayout = null;
    /**
     * Only one of the three sections is visible at a time; displaySideSection switches them
     * together with the tab highlights.
     */
    private LinearLayout mGenericOptSection = null;
    private ScrollView mAbrStreamingOptSection = null;
    private LinearLayout mTracksOptSection = null;

    /**
     * Handles taps on the surface: a confirmed single tap toggles the controls and checks for an
     * ad click-through, a double tap toggles the side panel.
     */
    private GestureDetector mGestureDetector = null;
    /**
     * Fed the same touch events as mGestureDetector; its listener turns drags into 360 head
     * rotation.
     */
    private GestureDetector mGestureDetector360 = null;
    /**
     * Null while no refresh runs; startProgressTimer only creates a timer when this is null, so
     * repeated starts do not stack timers.
     */
    private ProgressUpdateCDT mProgressUpdateTimer = null;  /// Progress bar update Timer

    /**
     * Created by createMediaplayer from surfaceCreated or switchChannel; released and nulled by
     * internalCleanUp, or by switchChannel in error state. Most handlers check it for null first.
     */
    private VOPlayer mMediaPlayer = null;               /// VOPlayer
    /**
     * preparePlayback refuses to run while this is false, so the phone-idle receiver and download
     * trigger cannot prepare without a surface.
     */
    private boolean mSurfaceCreated = false; // Set while the display surface exists
    //the media url transmitted by the videolist activity
    private Uri mMediaUri = null;                       /// Media URI
    // type of stream
    private StreamType mMediaType = StreamType.UNKNOWN; /// Type of opened media (file, stream)
    // Transmitted name on storage
    private String mStoredName = null;
    /**
     * Set true only by internalStart; seekTo does nothing while it is false, so seek bar moves
     * before playback first starts are ignored.
     */
    private boolean mCanSeek = false;
    /**
     * From the "autoLoop" preference; applied to the player with setLooping in onPrepared.
     */
    private boolean mLoopingPlayback = false;
    //the transmitted value indicating where to start the playback if not 0
    private double mResumePlaybackPosition = 0.0;
    /**
     * Cleared each time a player is created; switchChannel releases and recreates the player when
     * it is set, and resets it otherwise.
     */
    private boolean mIsInErrorState = false;
    /**
     * Index into mPlaylistItem of the item being played; switchChannel moves it cyclically within
     * 0 to mMediaListSize - 1.
     */
    private int mCurrentStream = 0;
    /**
     * Snapshot taken in onPause; onResume restarts playback only if it was playing then and the
     * player is not casting.
     */
    private boolean mWasPlaying = false;

    /**
     * Cleared by onStartTrackingTouch and set again by applySeekToAtEndOfSeekAction.
     */
    private boolean mbBufferingIndicationEnabled = true;    /// used to avoid buffering indication during seek
    /**
     * A bound of zero or less turns that side of the range check off in onProgressChanged and
     * applySeekToAtEndOfSeekAction, because both require the bound to be above 0.
     */
    private int mJumpAllowedRangeStartTime = -1;            /// Time (expressed in ms) below which any jump is forbidden
    private int mJumpAllowedRangeEndTime = -1;              /// Time (expressed in ms) beyond which any jump is forbidden

    /**
     * Read by togglePlayPause; written only by setPlayPauseBtnState, after the local-server
     * override has been applied.
     */
    private PlayPauseBtnState mPlayPauseState = PlayPauseBtnState.DISABLE;
    /**
     * From the "enablePlayerInfo" preference; pushed as the player's show-info debug option in
     * preparePlayback.
     */
    private boolean mbShowPlayerInfo = false;
    /**
     * Read both when setting the player's ad seek option and in handleVastInfoEvent, where false
     * disables the seek bar during ads.
     */
    private boolean mbSetAdSeeToAllowed = false;            /// if false, the seek bar is disabled while an ad is playing

    /**
     * Starts false and stays false until the player's prepared callback is received.
     * With the local server, play/pause stays disabled until this is true.
     */
    private boolean mbPreparedCBReceived = false;

    // playlist
    //the streamingMediaList associated to the current selected item
    private StreamingMediaItem[] mPlaylistItem;
    /**
     * Per-item durations in ms, filled with the player's duration when switchChannel leaves an
     * item; zero means the item was never left, so its resume offset is not wrapped.
     */
    private long[] mPlaylistDuration;

    // Subtitles Management
    //the external subtitle file path resulting of the user's selection
    private String mSubtitleFilePath = null;
    //the embedded subtitle track name resulting of the user's selection
    private String mSubtitleTrackName = null;
    //the embedded subtitle track type resulting of the user's selection
    private int mSubtitleTrackType = 0;
    /**
     * Loaded lazily the first time the subtitle file list opens, then reused; checkSubtitleList
     * marks the current file in it on later openings.
     */
    private List<MediaItem> mSubtitleFilesList = null;
    /**
     * Built together with mSubtitleFilesList and reused by every subtitle list dialog.
     */
    private SubtitleListAdapter mSubtitlesListAdapter = null;
    /**
     * From the "enableInternalSubtitleRendering" preference; passed to enableSubtitlesOSD in
     * setPlayerCustomModes.
     */
    private boolean mbEnableSubtitleRendering = true;
    /**
     * CSS rule chosen from the "textSubtitlesColor" preference; null for any value other than
     * Yellow or Green, and handed to the surface before prepareAsync.
     */
    private String mCustomSubtitleCSSStyling = null;

    // Audio Tracks Management
    //the embedded audio track name resulting of the user's selection
    private String mCurrentAudioTrackName = null;      // string containing the name of the currently playing audio track
    /**
     * Rebuilt each time the audio dialog opens, so a clicked position maps to the name shown at
     * that position.
     */
    String[] mAudioTrackNameList = null;     /// list of audio track names
    /**
     * From the "enablePlatformAudioDecoding" preference; pushed to the player in preparePlayback.
     */
    private boolean mbPlatformAudioDecodingEnabled = false;

    // DRM
    private int mDrmType = NO_DRM_FLAG;
    /**
     * Badge image chosen by setDRMType; hidden together with the separator when mDrmType is
     * NO_DRM_FLAG.
     */
    private ImageView mDrmUIImg = null;
    private ImageView mDrmSeparatorUIImg = null;

    //the DRM specifics messages
    //the verimatrix boot address
    private String mVmxBootAddress = null;
    //the verimatrix company name
    private String mVmxCompanyName = null;

    //boolean to know DRM is of Marlin type.
    private boolean mbMarlinProtected = false;
    /**
     * DRM settings come from the intent or, with a playlist, from the current item;
     * preparePlayback passes them only to the agent named by mDrmAgentType. The personalization
     * customer ID is read from the intent only.
     */
    private String mDrmPersonalizationUrl = null;
    private String mDrmPersonalizationAppVersion = null;
    private String mDrmPersonalizationCustomData = null;
    private String mDrmPersonalizationCustomerID = null;
    private String mDrmLicenseAcquisitionUrl = null;
    private String mDrmLicenseAcquisitionUrlParameters = null;
    private String mDrmLicenseAcquisitionCustomData = null;
    private String mDrmLicenseAcquisitionCookie = null;

    /**
     * Compared with "DrmAgentTypePlayready", "DrmAgentTypeWidevine" and "DrmAgentTypeVoDrm"; any
     * other non-null value configures no agent and skips the vmx checks.
     */
    private String mDrmAgentType = null;
    /**
     * Passed to the Widevine agent only, together with the security gateway flag.
     */
    private String mDrmContentIdentifier = null;

    /**
     * Passed to the Widevine agent only; other agents ignore it.
     */
    private boolean mDrmUseVOSecurityGateway = false;

    // http streaming
    //optional: http authentification username
    private String mHttpAuthUsername = null;
    //optional: http authentification password
    private String mHttpAuthPassword = null;
    //optional: https authentification ca certificate file path
    private String mSSLCACertFilePath = null;
    //optional: https authentification ca certificate file type
    private int mSSLCACertFileType = Constants.SSL_TYPE_UNKNOWN;
    //optional: https authentification client certificate file path
    private String mSSLClientCertFilePath = null;
    //optional: https authentification client certificate file type
    private int mSSLClientCertFileType = Constants.SSL_TYPE_UNKNOWN;
    //optional: https authentification client key file path
    private String mSSLClientKeyFilePath = null;
    //optional: https authentification client key file type
    private int mSSLClientKeyFileType = Constants.SSL_TYPE_UNKNOWN;
    //optional: http custom header
    private String mHttpCustomHeader = null;
    //optional: proxy url access
    private String mProxyUrl = null;
    //optional: proxy port access
    private int mProxyPort = 0;
    //optional: proxy type
    private int mProxyType = 0;
    //optional: Faas Offline indicator for playback
    private String mDbFaasOffline = null;
    /**
     * From the "enableFaasOffline" preference; setPlayerCustomModes enables offline mode when this
     * is true or when mDbFaasOffline is set, and an explicit path from the intent wins over the
     * default file.
     */
    private boolean mFaasOfflineEnabled = false;
    /**
     * 0 means no custom network mode; 1 and 2 come from LOW and HIGH sensitivity, 3 from zero-lag
     * bitrates. setPlayerCustomModes maps them to custom-mode keys.
     */
    private int mCustomNetworkMode = 0;
    /**
     * Codec constant chosen from the "setCodecType" preference; setPlayerCustomModes sends it as
     * "CodecType" only when it is above 0.
     */
    private int mCodecType = 0;
    //This indicator is used to force the SmoothStreaming to download the Update Manifest
    private boolean mbForceMSSUpdateManifest = false;

    // Adaptive bitrate streaming
    private int mMinABRStreamingBitrate = -1;
    /**
     * Both ABR limits are in kbps and -1 means unset; preparePlayback multiplies each by 1000 and
     * pushes it only when set.
     */
    private int mMaxABRStreamingBitrate = -1;
    /**
     * Recomputed at each preparePlayback from network availability, then sent in bps.
     */
    private int mTypicalABRStreamingBitrate = -1;
    /**
     * Last alternate bitrate in bps seen by handleAlternateChange; an unchanged value skips the
     * text update and red highlight.
     */
    private int mCurrentAlternateBitrate = 0;
    /**
     * Tells the slider callbacks which ABR limit is being edited; only read while mSettingVEBoost
     * is false.
     */
    private boolean mSettingABRStreamingMinLimit = false;
    /**
     * Bitrate limits are in kbps.
     * Initial values shown by the bitrate limit slider; the maximum must be at least 100 and the
     * minimum at most 5000.
     */
    private int mAbrStreamingMaxBitrateLimit = 4000;
    /**
     * Slider ranges are 0 to 5000 for this minimum and 100 to 10000 for the maximum, both in kbps.
     */
    private int mAbrStreamingMinBitrateLimit = 0;

    /**
     * Two-element array, starting at {0, 0}.
     */
    // This value does not change until a new stream is prepared.
    private int[] mSeekableRange = {0, 0};
    //the seekable range length in case of live
    private int mSeekableRangeLength = 0;         /// Keep a local copy of seekable range length for Live stream. Expressed in milliseconds
    /**
     * From the "forceEventPlayList" preference; passed to setHttpStreamingEventPlaylistEnabled in
     * preparePlayback.
     */
    private boolean mForceEventPlaylist = false;
    //indicates whether seeking in live streams is enabled
    private boolean mLiveSeekingEnabled = false;  /// Option to enable seek during Live stream

    // ad management
    private boolean mbInEventMode = false;
    //the VAST parameter
    private String mVastUrl = null;
    //the VMAP parameter
    private String mVmapUrl = null;
    //the Overlay parameter
    private String mSecondaryContentUri = null;

    // thumbnail scrubbing
    private boolean mbIsScrubbingAvailable = false; /// real-time seeking availability
    /**
     * Holds the scrubbing flag while an ad plays: handleVastInfoEvent clears
     * mbIsScrubbingAvailable during ads and restores it from here when primary content starts.
     */
    private boolean mbIsScrubbingAvailableCache = false;
    /**
     * True until the first scrubbing step of a drag, which only pauses playback; the last step
     * sets it back to true.
     */
    private boolean mFirstSeek = true;
    /**
     * Playing state captured at the first scrubbing step; the last step resumes playback only if
     * this is true.
     */
    private boolean mPlayingBeforeSeek = false;
    /**
     * Set by each seekTo call; when the first frame after the final step is displayed, onInfo
     * schedules the thumbnail fade 650 ms later.
     */
    private boolean mLastSeekStep = false;
    /**
     * Full-size thumbnail drawn over the video while scrubbing, darkened by a grey color filter.
     */
    private ImageView mThumbnailImageViewOverlay = null;
    /**
     * 300 ms fade whose end listener hides the overlay again.
     */
    private AlphaAnimation mThumbnailFadeOutAnim = null;
    /**
     * Small popup above the seek bar showing the frame at the scrub position; dismissed on the
     * last step.
     */
    private ThumbnailHoverPopup mThOverlay = null;

    // scrubbing options
    // enable scrubbing and provide vsp information
    private boolean mScrubbingEnabled = false;
    /**
     * From the "disableMaxPlayableHeight" preference; sends DisableMaxPlayableHeight = 1 when
     * true.
     */
    private boolean mDisableMaxPlayableHeight = false;
    //the scrubbing option parameters
    private String mSrubbingOptionServer = null;
    /**
     * Scrubbing strings come from the intent or playlist item; setPlayerCustomModes parses the
     * sprite values to int and sends sprite info only when all four sprite strings are present.
     */
    private String mScrubbingOptionChannel = null;
    private String mScrubbingOptionAsset = null;
    private String mScrubbingOptionServiceType = null;
    private String mScrubbingOptionStart = null;
    private String mScrubbingOptionEnd = null;
    private String mScrubbingOptionSpriteResolution = null;
    private String mScrubbingOptionSpriteColums = null;
    private String mScrubbingOptionSpriteLines = null;
    private String mScrubbingOptionSpriteInterval = null;

    // boosters
    /**
     * Boolean flag set if the audio booster mode is activated
     */
    private boolean mbAudioBoosterEnabled = false;
    /**
     * Last mode and value accepted by the player through setVideoExperienceConfig; internalStart
     * replays them 50 ms after start through mVideoExpHandler when the mode is above 0.
     */
    private int mVideoExperienceEffectValue = 50;
    // video experience effect on demand
    private int mVideoExperienceEffectMode = 0;
    /**
     * Current Video Experience mode (0: off)
     */
    private int mCurrentVideoExperienceMode = 0;
    /**
     * Decides the visibility of the video experience buttons; set in onPrepared and changed by the
     * player's video-experience info events.
     */
    private boolean mbIsVideoExperienceAllowed = false;
    /**
     * VEBoost value 
     */
    private int mVEBoost = 50;
    /**
     * Boolean flag set if the VeBoost value is being set using a slider 
     */
    private boolean mSettingVEBoost = false;

    // these variables are used to handle http pgdl playback on the fly
    /**
     * Duration of downloaded media.
     * A negative value means no downloaded duration is known. handleSeekableRangeUpdate only sets
     * the duration while this stays negative.
     * -1 means the playable duration is not limited by a download.
     */
    private int mDownloadedMediaDuration = -1;
    //indicator to know when the internal server needs to be used
    private boolean mStreamFromLocalServer = false;
    //Store the original download uri
    private String mDlOriginalUri = null;
    //Keep the current playing id
    private String mCurrentMediaId = null;          /// id of the current media, used as key in the media db
	private boolean mUseSmartDelayForDownload = false;     //When set to true, a smart delay is computed based on download speed
    /**
     * Fixed delay in ms, 30000 or 60000, added to the resume position to get the playback trigger;
     * -1 when the smart delay is used instead.
     */
    private int mStartDelayForDownload = -1;
    /**
     * Downloaded duration in ms at which preparePlayback may run; a negative value means not yet
     * known, so playback keeps waiting.
     */
    private long mDlTimeTriggerForPlaybackStart = -1;
    /**
     * Set once playback has been started for a download, so the trigger is applied only once.
     */
    private boolean mDownloadPlaybackStarted = false;
    /**
     * Milliseconds downloaded so far; set to -1 on completion, which
     * startPlaybackIfDownloadTriggerTimeIsReached treats as download finished and starts playback.
     */
    private long mDownloadedDuration = 0;

    // 360° display mode
    private VOFlat360Manager mFlat360Manager = null;
    //indicates that this is a 360 content
    private boolean mb360Content = false;
    /**
     * Field defaults are replaced by the flat360Zoom and flat360Ratio preferences; internalResume
     * and internalStart reapply both before each start.
     */
    private int m360zoom = 30;
    private float m360ratio = 1.0f;
    /**
     * Head orientation accumulated from drag gestures; dragListener sends it to the 360 manager
     * with a roll of 0.
     */
    private float mYaw = 0.0f;
    private float mPitch = 0.0f;

    // Google Cast
    private String mCastAlternateUrl = null;
    /**
     * Cast alternate settings; preparePlayback maps the agent type string to Widevine or PlayReady
     * and splits the cookie string on ";".
     */
    private String mCastAlternateDrmAgentType = null;
    private String mCastAlternateDrmLicenserUrl = null;
    private String mCastAlternateDrmCustomData = null;
    private String mCastAlternateDrmCookie = null;

    // AndroidTV management
    private boolean isAndroidTV = false;            /// true if running on Android TV
    /**
     * Set at the first user seek bar change on a TV; the release of DPAD_CENTER then commits the
     * seek, clears it and resumes playback.
     */
    private boolean seekingInAndroidTV = false;     /// value used to handle seeking in  Android TV player
    /**
     * Time and key code of the first ACTION_DOWN since the last ACTION_UP; -1 means no press is
     * being timed. dispatchKeyEvent uses them to detect presses longer than 450 ms.
     */
    private long startKeyEventTime = -1;
    private int startKeyEventCode = -1;

    /**
     * Turns drag distances on the surface into yaw and pitch for the 360 view.
     */
    private GestureDetector.SimpleOnGestureListener dragListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets GestureDetector deliver the scroll events that
            // follow.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Drags on flat content do nothing here; they still reach the tap detector.
            if (mFlat360Manager != null &&
                    mFlat360Manager.isEnabled()) {
                // Each pixel of drag adds 1/1000: a 250-pixel horizontal drag adds 0.25 to the
                // yaw.
                mYaw += (distanceX / 1000);
                mPitch += (distanceY / 1000);
                mFlat360Manager.setHeadPosition(mYaw, mPitch, 0.0f);
            }
            return true;
        }
    };

    /**
     * Number of playlist items; zero hides the zapping buttons and makes switchChannel refuse, and
     * a positive value makes preparePlayback ask the player to clear the view on reset.
     */
    private int mMediaListSize = 0;

    /// Timer to update the progress bar (seek bar) periodically
    private class ProgressUpdateCDT extends CountDownTimer
    {
        /**
         * Always built with Long.MAX_VALUE and the 500 ms period, so in practice only onTick runs
         * until cancellation.
         */
        public ProgressUpdateCDT(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Also called directly by cancelProgressTimer, giving one last refresh of progress and
         * controls before the timer stops.
         */
        @Override
        public void onFinish()
        {
            internalUpdateProgress(); /// Progress value update
            updateMediaControls();   /// UI buttons indication update
        }

        /**
         * Only the progress is refreshed on ticks; buttons are refreshed by onFinish and by
         * explicit updateMediaControls calls.
         */
        @Override
        public void onTick(long millisUntilFinished)
        {
            /// Update the seekbar progress and elapsed time indicator
            internalUpdateProgress();
        }
    }

    //the timestamp at the playlist playback start
    long mTimeAtStart = 0;
    /**
     * Wall-clock time of the latest switch to an unclassified HTTP streaming item; only used to
     * compute the resume offset from mTimeAtStart.
     */
    long mCurrentTime = 0;
    ////////////// ABR MONITORING MODE USED TO DISPLAY GRAPH/////////////
    GestureDetector abrGraphGestureDetector;
    /**
     * Refreshes the graph every 2 s for the whole playback; created in onPrepared if absent and
     * stopped in internalCleanUp.
     */
    private ABRGraphUpdateTimer abrGraphUpdateTimer;
    /**
     * Web view loading the bundled abr_graph.html; new samples and resolution are pushed by
     * running javascript: URLs through loadUrl.
     */
    private VORenderingWebView abrGraphWebView;

    private class ABRGraphUpdateTimer extends CountDownTimer {

        /**
         * Built with Long.MAX_VALUE and 2000 ms by startABRGraphUpdateTimer.
         */
        public ABRGraphUpdateTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Also called directly by cancelABRGraphUpdateTimer for one last sample.
         */
        @Override
        public void onFinish() {
            updateABRGraph();
        }

        /**
         * Every tick sends one sample of buffer level and bitrates to the page.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            updateABRGraph();
        }
    }

    ////////////// END OF ABR MONITORING MODE DECLARATION ////////////////////
    // Auto hide controls task
    private AutoHideControlsTask mAutoHideTask = null;
    /**
     * One timer thread for the activity's lifetime; its tasks run off the main thread and post
     * AutoHideRunnable through mAsyncHandler. onDestroy cancels it.
     */
    private Timer mAutoHideTimer = new Timer("autoHideTimer");
    /**
     * Fade-in and fade-out of the controls; both report to this activity's AnimationListener
     * methods, which keep the ControlsState tag.
     */
    private Animation mFadeInAnimation = null;
    private Animation mFadeOutAnimation = null;
    /// QuickAction dialog
    private QuickAction mQuickAction = null;
    /**
     * Most recent list dialog; ListAdapterListener dismisses it before acting on the clicked row.
     */
    private Dialog mListDialog = null;
    /**
     * -1 while no list dialog is open; otherwise one of the *_LIST_DIALOG values.
	 * -1 means no list dialog is open; 0 is subtitles, 1 is audio and 2 is alternates.
	 */
	private int         mCurrentDialogType = -1;    //0 for subtitle list
    /**
     * One listener instance shared by every list dialog.
     */
    private ListAdapterListener mInternalDialogListListener = new ListAdapterListener();
    /**
     * Created in onCreate on the main thread; used to post auto-hide work from the timer thread
     * and delayed color resets.
     */
    private Handler mAsyncHandler = null;
    /**
     * Optional demo driver chosen from the intent, fast startup first, then local server; it
     * receives UI events and is torn down in internalCleanUp.
     */
    private VoDemo mDemoMode = null;
    /**
     * Multiplies by white and adds red, tinting a zero-lag button 3 s after a step;
     * handleAlternateChange clears it.
     */
    private LightingColorFilter mHighlightBtnColorFilter = null;

    // Indicate whether the activity is in foreground
    private boolean mIsActivtyResumed = false;

    /**
     * Bitrate ladder in kbps from the intent; non-null swaps the ABR min/max buttons for up/down
     * buttons and sets limits 50 kbps either side of the chosen rung.
     */
    private int[] mZeroLagBitrates = null;
    //only used when the Zero Lag is enabled, indicates the bitrate index currently played
    /**
     * Index into mZeroLagBitrates; it must be valid whenever mZeroLagBitrates is non-null and no
     * sensitivity value is set.
     * -1 means no zero-lag rung has been selected yet.
     */
    private int mCurrentZeroLagBitrate = -1;
    /**
     * From the preference, replaced by the intent extra when null or "Default"; LOW and HIGH pick
     * custom network modes, and any non-null value keeps zero-lag mode off.
     */
    private String mAbrStreamingSensitivityValue = null;
    //Live Latency value
    private int mLiveLatencyValue = -1;

    /**
     * "IPv4" or "IPv6" send PreferredIPResolveType 1 or 2; any other value sends nothing.
     */
    private String mIPResolveType = null;
    /**
     * From the "enableTemporaryRedirectAsPermanent" preference; sends TemporaryRedirectAsPermanent
     * = 1 when true.
     */
    private boolean mbTemporaryRedirectAsPermanent = false;

    /**
     * Tracks whether the graph fills the screen; toggleABRFullscreen flips it after each resize.
     */
    private boolean abrGraphFullscreen = false;
    /**
     * Toggled by the graph button; the graph starts visible when enabled.
     */
    private boolean abrGraphVisible = true;
    private ImageButton abrGraphBtn = null;
    /**
     * Double tap on the graph toggles its full-screen size.
     */
    ABRGraphGestureListener abrGraphGestureListener = new ABRGraphGestureListener();

    // Google Cast Framework
    private SessionManager mSessionManager = null;
    /**
     * Cast button set up in onCreate; a failure there only shows a message.
     */
    private MediaRouteButton mMediaRouteButton = null;
    /**
     * Added in onResume and removed in onPause; none of its callbacks does any work.
     */
    private final SessionManagerListener mSessionManagerListener = new SessionManagerListenerImpl();
    /**
     * Registered on the remote media client in preparePlayback only when a cast session with a
     * client already exists.
     */
    private final RemoteMediaClient.Callback mRemoteMediaClient = new RemoteMediaClientImpl();

    /**
     * Routes a row click by mCurrentDialogType, which createAndShowCustomListDialog sets just
     * before showing the dialog.
     */
    private class ListAdapterListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View currentView, int position, long id) {

            Log.d(TAG, "ListAdapterListener.onItemClick: " + position);

            // A click without a dialog reference is ignored entirely.
            if (mListDialog != null) {
                mListDialog.dismiss();

                if (mCurrentDialogType == SUBTITLE_FILES_LIST_DIALOG) {
                    setSubtitleFromDialogList(position);
                } else if (AUDIO_TRACKS_LIST_DIALOG == mCurrentDialogType) {
                    setAudioTrack(position);
                } else if (ALTERNATES_LIST_DIALOG == mCurrentDialogType) {
                    setAlternateByIndex(position);
                }
                // Reset so that a later click cannot reuse the old dialog type.
                mCurrentDialogType = -1;
            }
        }
    }


    /**
     * Refreshes the local controls when the cast receiver reports pause or play.
     */
    private class RemoteMediaClientImpl extends RemoteMediaClient.Callback
    {

        public RemoteMediaClientImpl() {
        }

        @Override
        public void onStatusUpdated()
        {
            // Reads the state from the current cast session on each update; only paused and
            // playing states refresh the local controls.
            switch (mSessionManager.getCurrentCastSession().getRemoteMediaClient().getPlayerState())
            {
                case com.google.android.gms.cast.MediaStatus.PLAYER_STATE_IDLE:
                    break;

                case com.google.android.gms.cast.MediaStatus.PLAYER_STATE_BUFFERING:
                    break;

                case com.google.android.gms.cast.MediaStatus.PLAYER_STATE_PAUSED:
                    updateMediaControls();
                    break;

                case com.google.android.gms.cast.MediaStatus.PLAYER_STATE_PLAYING:
                    updateMediaControls();
                    break;

                default:
                    break;
            }
            super.onStatusUpdated();
        }
    }

    /**
     * Every session event is ignored; the listener does no work.
     */
    private class SessionManagerListenerImpl implements SessionManagerListener
    {

        @Override
        public void onSessionEnded(Session session, int error)
        {
        }

        @Override
        public void onSessionEnding(Session session)
        {
        }

        @Override
        public void onSessionResumeFailed(Session session, int error)
        {
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended)
        {
        }

        @Override
        public void onSessionResuming(Session session, String sessionId)
        {
        }

        @Override
        public void onSessionStartFailed(Session session, int error)
        {
        }

        @Override
        public void onSessionStarted(Session session, String sessionId)
        {
        }

        @Override
        public void onSessionStarting(Session session)
        {
        }

        @Override
        public void onSessionSuspended(Session session, int error)
        {
        }
    }

    /**
     * Gesture listener for the ABR graph web view.
     */
    private class ABRGraphGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            //DOWN is mandatory
            return true;
        }

        /**
         * A double tap on the graph switches between its small and full-screen size.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // toggle ABR graph fullscreen
            toggleABRFullscreen ();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }
    }
    /**
     * Loaded from "enableABRGraph" before the layout is read; when false the graph view, its
     * button and its touch handler are not set up.
     */
    boolean abrGraphEnabled = false;

    /**
     * Runs on the Timer thread, so it only posts the hide work to the main thread.
     */
    private class AutoHideControlsTask extends TimerTask
    {
        @Override
        public void run()
        {
            // mAsyncHandler is only null before onCreate assigns it.
            if(mAsyncHandler != null) {
                /// run hideControls
                mAsyncHandler.post(new AutoHideRunnable());
            }
        }
    }

    /**
     * Tap handling for the video surface.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            //DOWN is mandatory
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // toggle side panel open or close
            toggleSidePanelVisibility();
            return true;
        }

        /**
         * A confirmed single tap waits for the double-tap timeout, so a double tap does not also
         * toggle the controls.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // toggle menu visibility
            toggleControlsVisibility();
            checkAdClickThrough();
            return super.onSingleTapConfirmed(e);
        }
    }

    /** THUMBNAILS **/
    // Fades out the thumbnail overlay
    private final Handler mHideThumbnailHandler = new Handler(Looper.getMainLooper())
    {
        // Any message starts the thumbnail fade; onInfo removes pending messages with what 10000
        // before posting, so only the latest request fires.
        @Override
        public void handleMessage(Message msg)
        {
            // The fade's end listener then hides the overlay.
            mThumbnailImageViewOverlay.startAnimation(mThumbnailFadeOutAnim);
        }
    };

    /**
     * Bound to the looper of the creating thread, the main thread here; ID3 events are coalesced
     * because pending what 0 messages are removed before each send.
     */
    private final Handler mId3UpdatesHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            Log.d("PlayerActivity", "id3UpdatesHandler - handleMessage");
            // Parsing and overlay updates run on the main thread.
            handleID3Metadata();
        }
    };

	/**
	 * Reapplies the last video experience mode and value; internalStart posts to it 50 ms after
	 * start.
	 */
	private final Handler mVideoExpHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Log.d("PlayerActivity", "videoExpHandler - handleMessage");


			if (mMediaPlayer != null) {
				try {
					// A player without this feature is ignored here.
					mMediaPlayer.setVideoExperienceConfig(mVideoExperienceEffectMode, mVideoExperienceEffectValue);
					Log.v("PlayerActivity", "setVideoExperienceConfig: + " + mVideoExperienceEffectMode + ", value=" + mVideoExperienceEffectValue);
				} catch (UnsupportedOperationException e) {

				}

			}
		}
	};

	/**
	 * Ringing resets the player and clears the prepared flag; going idle calls preparePlayback
	 * again, which still needs the surface and a player.
	 */
	private BroadcastReceiver mPhoneCallInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the current call state rather than the intent extras, so both registered
			// actions lead to the same check.
			TelephonyManager tm = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			switch (tm.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING:
					// an incoming call is ringing: stop video playback
					if (mMediaPlayer != null)
					{
						// Cleared before reset so that, with the local server, play/pause stays
						// disabled until the next prepared callback.
						mbPreparedCBReceived = false;
						mMediaPlayer.reset();
					}
					break;
				// Idle is also reported outside calls, which then prepares the current media
				// again.
				case TelephonyManager.CALL_STATE_IDLE:
					// no call in progress: restart video playback
					preparePlayback();
					break;
				default:break;
			}
		}
	};

	/**
	 * ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level arrives as soon as
	 * onResume registers the receiver.
	 */
	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Defaults to 0 when the extra is missing; the raw level is shown as is, followed by a
			// percent sign.
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			mBatteryUIText.setText(level + "%");
		}
	};

	/**
	 * Refreshes the network indicators on every connectivity change and notifies the demo driver.
	 */
	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only connectivity changes are handled, the one action this receiver is registered
			// for.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				updateConnectivityInformation();
				if (mDemoMode != null) mDemoMode.updateFromEvent(VoDemo.WIFI_TOGGLE_EVENT);
			}
		}
	};


	/**
	 * Order matters: preferences and the intent are read before setContentView and
	 * getAllUIReferences, because view setup depends on abrGraphEnabled, mZeroLagBitrates and
	 * mMediaListSize. The player itself is created later in surfaceCreated.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v("PlayerActivity", "onCreate - "+savedInstanceState);
		super.onCreate(savedInstanceState);

		// requestWindowFeature must be called before setContentView, otherwise the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window w = getWindow();
		if (w != null) {
			w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			Log.w("PlayerActivity", "onCreate - getWindow returns null");
		}

		// Created on the main thread, so posted runnables update views safely.
		mAsyncHandler = new Handler();


		// Must run before the intent is parsed, so intent proxy values and sensitivity can
		// override the preferences.
		loadAppPreferences();

		Intent intent = getIntent();

		// A missing URI or any other failure is only printed; the screen is still built with
		// whatever fields were set before the exception.
		try {
			extractInfoFromIncomingIntent(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		setContentView(R.layout.player_screen);

		// Must follow setContentView, since every reference is looked up in the inflated layout.
		getAllUIReferences();

		// White multiply and white add: any filtered background renders plain white.
		mSelectedBtnColorFilter = new LightingColorFilter(0xffffffff, 0xffffffff);

		mHighlightBtnColorFilter = new LightingColorFilter(0xFFFFFFFF,0xFFFF0000);

		// The generic section starts selected, matching its initial visibility.
		mGenericOptBtn.getBackground().setColorFilter(mSelectedBtnColorFilter);

		mAudioOnlyDrawable = getResources().getDrawable(R.drawable.lvwidget_bg_audio_only);
		mPlayBtnDrawable = getResources().getDrawable(R.drawable.lvwidget_play_btn);
		mPauseBtnDrawable = getResources().getDrawable(R.drawable.lvwidget_pause_btn);

		// Zapping buttons stay hidden unless a playlist was parsed from the intent.
		mFastZappingPPlusBtn.setVisibility(View.GONE);
		mFastZappingPMinusBtn.setVisibility(View.GONE);

		if (mMediaListSize  > 0) {
			mFastZappingPPlusBtn.setVisibility(View.VISIBLE);
			mFastZappingPMinusBtn.setVisibility(View.VISIBLE);
		}

		mBatteryUIText = (TextView) findViewById(R.id.battery_level);


		// Lists optional notices; only the local streaming server adds one, and the text view is
		// shown only when something was added.
		String additionalInfos = "";
		if (mStreamFromLocalServer) additionalInfos += "Local Streaming server\n";
		if (additionalInfos.length() > 0) {
			mAdditionalInfoText.setText(additionalInfos);
			mAdditionalInfoText.setVisibility(View.VISIBLE);
		}

		mSubtitleActionBtn.setOnClickListener(this);
		mAudioTrackBtn.setOnClickListener(this);
		mAudioBoosterBtn.setOnClickListener(this);
		mVideoBoosterBtn.setOnClickListener(this);
		mVEBoostBtn.setOnClickListener(this);
		mId3MetadataBtn.setOnClickListener(this);
		mWifiToggleBtn.setOnClickListener(this);
		mSetAlternateBtn.setOnClickListener(this);
		mAbrStreamingOptBtn.setOnClickListener(this);
		mTracksOptBtn.setOnClickListener(this);
		mGenericOptBtn.setOnClickListener(this);
		mFastZappingPPlusBtn.setOnClickListener(this);
		mFastZappingPMinusBtn.setOnClickListener(this);

		// One popup, three listeners; the flags set before each show decide how callbacks are
		// interpreted.
		mSliderPopup = new SliderPopup(this);
		mSliderPopup.setOnDismissListener(this);
		mSliderPopup.setOnUpdateListener(this);
		mSliderPopup.setOnBtnClickListener(this);


		mFadeInAnimation=new AlphaAnimation(0.0f, 1.1f);
		mFadeInAnimation.setDuration(ANIMATION_DURATION);
		mFadeInAnimation.setAnimationListener(this);

		mFadeOutAnimation=new AlphaAnimation(1.0f, 0.0f);
		mFadeOutAnimation.setDuration(ANIMATION_DURATION);
		mFadeOutAnimation.setAnimationListener(this);

		// Thumbnail fade lasts 300 ms and hides the overlay at its end.
		mThumbnailFadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
		mThumbnailFadeOutAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// nothing to do
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// nothing to do
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hidden once faded, so the overlay no longer covers the video.
				mThumbnailImageViewOverlay.setVisibility(View.GONE);
			}
		});
		mThumbnailFadeOutAnim.setDuration(300);

		// Uses the application context, and the GestureListener callbacks drive controls, side
		// panel and ad click-through.
		mGestureDetector = new GestureDetector(getApplicationContext(), new GestureListener());

		mThOverlay = new ThumbnailHoverPopup(getApplicationContext());


		// Must run after getAllUIReferences, since it resizes the side panel and overlay texts.
		computeScreenDepentSizes();

		// With no player yet this draws the idle state: play disabled, duration 0, seek bar hidden
		// unless a download URI is set.
		updateMediaControls();

		// A cast setup failure leaves mSessionManager null, which preparePlayback, onResume and
		// onPause check before using it.
		try {
			mMediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);
			CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mMediaRouteButton);

			CastContext castContext = CastContext.getSharedInstance(this);
			mSessionManager = castContext.getSessionManager();
		}
		catch (RuntimeException e)
		{
			Toast.makeText(this,"Cast service not available",Toast.LENGTH_SHORT).show();
		}

		// Surface callbacks drive the player lifecycle: surfaceCreated creates and prepares it.
		VOSurfaceView surfaceView = (VOSurfaceView) findViewById(R.id.VideoSurface);

		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);

		// Second detector for 360 drags, fed from the same touch listener.
		mGestureDetector360 = new GestureDetector(getApplicationContext(), dragListener);
		// One touch listener feeds both the tap detector and the 360 drag detector.
		surfaceView.setOnTouchListener(this);


		abrGraphBtn = (ImageButton) findViewById(R.id.abr_grah_btn);
		// The graph's gesture detector and button are only wired when the graph is enabled;
		// otherwise the button is hidden.
		if(abrGraphEnabled){
			abrGraphGestureDetector = new GestureDetector(getApplicationContext(), abrGraphGestureListener);
			abrGraphWebView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					abrGraphGestureDetector.onTouchEvent(motionEvent);
					return true;
				}
			});
			abrGraphBtn.setOnClickListener(this);
		}else {
			abrGraphBtn.setVisibility(View.GONE);
		}

		// Only isTV is used: on TV the controls never auto-hide, and seek bar drags pause playback
		// until DPAD_CENTER is released.
		VOSystemInfo sysInfo = VOSystemInfoRetriever.getSystemInfo(getApplicationContext());

		isAndroidTV = sysInfo.isTV;
	}

	/**
	 * Saves the position, remembers the playing state and pauses local playback unless casting;
	 * receivers and the download listener registered in onResume are released here.
	 */
	@Override
	protected void onPause() {
		Log.v("PlayerActivity", "onPause");
		super.onPause();
		mIsActivtyResumed = false;

		if (mMediaPlayer != null)
		{
			// Only non-live media are written to the database.
			recordLastPositionIfNecessary();

			mWasPlaying = mMediaPlayer.isPlaying();
			// While casting, the remote device keeps playing.
			if(!mMediaPlayer.isCasting()) {
				mMediaPlayer.pause();
			}
		}

		// Each receiver registered in onResume is unregistered here.
		unregisterReceiver(mBatteryInfoReceiver);
		unregisterReceiver(mIntentReceiver);
		unregisterReceiver(mPhoneCallInfoReceiver);
		DownloadManager dMgr = DownloadManager.getInstance(getApplicationContext());
		dMgr.unregisterOnInfoListener(this);
		
		if (mSessionManager != null) {
			mSessionManager.removeSessionManagerListener(mSessionManagerListener);
		}
	}

	/**
	 * Registers receivers and, when a player exists, reattaches the surface and resumes if
	 * playback was running at pause time.
	 */
	@Override
	protected void onResume() {
		Log.v("PlayerActivity", "onResume");
		super.onResume();

		// onPrepared only starts playback while this is true.
		mIsActivtyResumed = true;

		// register battery receiver
		registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// register connectivity receiver
		registerReceiver(mIntentReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// register phone call info receiver
		registerReceiver(mPhoneCallInfoReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		// The phone-call receiver also listens for outgoing calls.
		registerReceiver(mPhoneCallInfoReceiver, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));

		// Refreshed now, since connectivity may have changed while paused.
		updateConnectivityInformation();

		// Nothing to restore on the first resume: the player does not exist until the surface is
		// created.
		if (mMediaPlayer != null) {
			// onPause unregistered the download info listener; it is registered again while the download runs.
			DownloadManager dMgr = DownloadManager.getInstance(getApplicationContext());
			if (mDlOriginalUri != null && dMgr.getDownloaderForMediaId(mCurrentMediaId) != null) {
				dMgr.registerOnInfoListener(this);
			}
			// Reattaches the surface, which may have been recreated while paused.
			restoreVideoView();

			// Casting players are left to the remote device.
			if (mWasPlaying) {
				if (!mMediaPlayer.isCasting()) {
					internalResume();
				}
			}
		}

		if (mSessionManager != null) {
			mSessionManager.addSessionManagerListener(mSessionManagerListener);
		}
	}

	/**
	 * Releases the player and demo driver, then stops the auto-hide timer thread.
	 */
	@Override
	protected void onDestroy() {
		Log.w("PlayerActivity", "onDestroy");
		internalCleanUp();
		mAutoHideTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Detects long presses by timing from the first ACTION_DOWN to the ACTION_UP of the same key.
	 * Example: down at t=1000 ms and up at t=1500 ms on DPAD_DOWN gives 500 > 450, so the side
	 * panel toggles and the event is consumed.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean eventProcessed = false;

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// Held keys repeat ACTION_DOWN; only the first one is timed.
			if (startKeyEventCode == -1 && startKeyEventTime == -1) {
				startKeyEventTime = System.currentTimeMillis();
				startKeyEventCode = event.getKeyCode();
			}
		}

		if (event.getAction() == KeyEvent.ACTION_UP) {
			long now = System.currentTimeMillis();

			// long press on up/down toggles controls/side panel
			if (((now - startKeyEventTime) > 450) && (event.getKeyCode() == startKeyEventCode)) {
				switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_DPAD_UP:
						toggleControlsVisibility();
						eventProcessed = true;
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						toggleSidePanelVisibility();
						eventProcessed = true;
						break;
				}
			}

			// Reset on every key release, whether processed or not.
			startKeyEventCode = -1;
			startKeyEventTime = -1;
			// On TV, releasing DPAD_CENTER commits a seek bar seek that onProgressChanged started
			// and paused.
			if (seekingInAndroidTV && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) {
				applySeekToAtEndOfSeekAction();
				seekingInAndroidTV = false;
				internalResume();
			}
		}

		if (!eventProcessed) {
			return super.dispatchKeyEvent(event);
		} else {
			Log.i("PlayerActivity", "Key event caught and processed in PlayerActivity");
			return true;
		}
	}

	// Animation controller to alter between controls showed and hidden states
	/**
	 * Cycle kept by the animation callbacks: READY_TO_SHOW, SHOWING, READY_TO_HIDE, HIDING, back
	 * to READY_TO_SHOW.
	 * The current value is kept as the tag of mControlsLayout and read back by AutoHideRunnable.
	 */
	private enum ControlsState
	{
		/**
		 * UI_SHOWING and UI_HIDING are set in onAnimationStart and replaced in onAnimationEnd.
		 */
		UI_READY_TO_SHOW,
		UI_READY_TO_HIDE,
		UI_SHOWING,
		UI_HIDING
	}

	/**
	 * Copies the default shared preferences into fields; extractInfoFromIncomingIntent runs
	 * afterwards and may override proxy and sensitivity.
	 */
	private void loadAppPreferences() {
		SharedPreferences lAppPreferences = PreferenceManager
				.getDefaultSharedPreferences(PlayerActivity.this
						.getApplicationContext());

		mLoopingPlayback = lAppPreferences.getBoolean("autoLoop", false); //$NON-NLS-1$
		String proxyType = lAppPreferences.getString("proxyType", "No proxy"); //$NON-NLS-1$ //$NON-NLS-2$
		// Proxy types: 0 none, 1 HTTP, 2 SOCKS v4, 3 SOCKS v5
		if (proxyType.equals("HTTP")) { //$NON-NLS-1$
			mProxyType = 1;
		} else {
			if (proxyType.equals("SOCKS v4")) { //$NON-NLS-1$
				mProxyType = 2;
			} else {
				if (proxyType.equals("SOCKS v5")) {//$NON-NLS-1$
					mProxyType = 3;
				} else {
					mProxyType = 0;
				}
			}
		}
		mProxyUrl = lAppPreferences.getString("proxyURL", null); //$NON-NLS-1$
		mProxyPort = Utils.getProxyPort(lAppPreferences);
		// "1 min" gives 60000 ms, "30 s" (also the default) gives 30000 ms, and any other value
		// switches to the smart delay computed from download speed.
		String dlStartDelay = lAppPreferences.getString("DlStartDelay", //$NON-NLS-1$
				"30 s");//$NON-NLS-1$
		if (dlStartDelay.equalsIgnoreCase("1 min")) { //$NON-NLS-1$
			mUseSmartDelayForDownload = false;
			mStartDelayForDownload = 60000;
		} else {
			if (dlStartDelay.equalsIgnoreCase("30 s")) { //$NON-NLS-1$
				mUseSmartDelayForDownload = false;
				mStartDelayForDownload = 30000;
			} else {
				mUseSmartDelayForDownload = true;
				mStartDelayForDownload = -1;
			}
		}
		mForceEventPlaylist = lAppPreferences.getBoolean("forceEventPlayList",
				false); //$NON-NLS-1$
		mLiveSeekingEnabled = lAppPreferences.getBoolean(
				"enableLiveSeeking", true); //$NON-NLS-1$
		mScrubbingEnabled = lAppPreferences.getBoolean(
				"enableScrubbing", true); //$NON-NLS-1$
		mDisableMaxPlayableHeight = lAppPreferences.getBoolean(
				"disableMaxPlayableHeight", false); //$NON-NLS-1$
		mFaasOfflineEnabled = lAppPreferences.getBoolean(
				"enableFaasOffline", false); //$NON-NLS-1$
		mbShowPlayerInfo = lAppPreferences.getBoolean(
				"enablePlayerInfo", false);//$NON-NLS-1$
		mAbrStreamingSensitivityValue = lAppPreferences.getString(
				"enableAbrSensitivity", "Default");//$NON-NLS-1$
		mbEnableSubtitleRendering = lAppPreferences.getBoolean(
				"enableInternalSubtitleRendering", true);//$NON-NLS-1$
		mbSetAdSeeToAllowed = lAppPreferences.getBoolean(
				"setAdSeekToAllowed", false);

		mbPlatformAudioDecodingEnabled = lAppPreferences.getBoolean(
				"enablePlatformAudioDecoding", false);

		mIPResolveType = lAppPreferences.getString("setIPResolveType", "Default");

		mbTemporaryRedirectAsPermanent = lAppPreferences.getBoolean("enableTemporaryRedirectAsPermanent", false);

		String strCodecType = lAppPreferences.getString(
				"setCodecType", "DEFAULT");
		// Only Yellow and Green set a CSS rule; other values leave the field as it was.
		String subtitleColor = lAppPreferences.getString("textSubtitlesColor", "Default");
		switch(subtitleColor){
			case "Yellow":
				mCustomSubtitleCSSStyling = ".text-sub { color: yellow!important; }";
				break;
			case "Green":
				mCustomSubtitleCSSStyling = ".text-sub { color: green!important; }";
				break;
		}
		// Unknown codec names fall back to the default codec type.
		if (strCodecType.equals("DEFAULT")) {
			mCodecType = VOPlayer.CODECS_TYPE_DEFAULT;
		} else if (strCodecType.equals("HW-MC-TU")) {
			mCodecType = VOPlayer.CODECS_TYPE_HW_MC_TU;
		} else if (strCodecType.equals("HW-MC-NT")) {
			mCodecType = VOPlayer.CODECS_TYPE_HW_MC_NT;
		} else if (strCodecType.equals("HW-SF-TU")) {
			mCodecType = VOPlayer.CODECS_TYPE_HW_SF_TU;
		} else if (strCodecType.equals("HW-SF-NT")) {
			mCodecType = VOPlayer.CODECS_TYPE_HW_SF_NT;
		} else if (strCodecType.equals("SW")) {
			mCodecType = VOPlayer.CODECS_TYPE_SW;
		} else if (strCodecType.equals("AMLOGIC")) {
			mCodecType = VOPlayer.CODECS_TYPE_AML;
		} else if (strCodecType.equals("HW-MC-TU-TV")) {
			mCodecType = VOPlayer.CODECS_TYPE_HW_MC_TU_TV;
		} else {
			mCodecType = VOPlayer.CODECS_TYPE_DEFAULT;
		}
		String zoom360 = lAppPreferences.getString(
				"flat360Zoom", "70");//$NON-NLS-1$
		// Parsed as an integer; the preference default "70" replaces the field default of 30.
		m360zoom = Integer.parseInt(zoom360);
		String ratio360 = lAppPreferences.getString(
				"flat360Ratio", "16/9");
		// matches is a whole-string regular expression match, and "/" has no special meaning, so
		// only the exact strings "16/9" and "9/9" match.
		if (ratio360.matches("16/9")) {
			m360ratio = 16.0F / 9.0F;
		} else {
			if (ratio360.matches("9/9")) {
				// "9/9" gives a square ratio of 1; any other value falls back to 16/9, about 1.78.
				m360ratio = 1;
			} else {
				m360ratio = 16.0F / 9.0F;
			}
		}
		// Read here, before getAllUIReferences uses it to set up the graph view.
		abrGraphEnabled = lAppPreferences.getBoolean(
				"enableABRGraph", false);//$NON-NLS-1$
		Log.d("PlayerActivity",
				"loadAppPreferences: autoloop " + mLoopingPlayback + " mProxyType " + mProxyType + " mProxyUrl " + mProxyUrl + " proxy port " + mProxyPort);
	}


	/**
	 * Get reference of every UI component used
	 */
	private void getAllUIReferences() {
		// Looks up every view once after setContentView and sets the initial state of buttons and
		// overlays.
		mDisplaySurface = (VOSurfaceView) findViewById(R.id.VideoSurface);
		mSidePanel = (LinearLayout) findViewById(R.id.side_panel_zone);
		mNotificationText = (TextView) findViewById(R.id.player_notification_txt);
		mNotificationLayout = (FrameLayout) findViewById(R.id.player_notification_layout);
		mElapsedTimeTxt = (TextView) findViewById(R.id.player_elapsed_txt);
		mDurationTxt = (TextView) findViewById(R.id.player_duration_txt);
		mControlsLayout = findViewById(R.id.player_controls_layout);
		// Controls are visible at startup, so the first transition is a hide.
		mControlsLayout.setTag(ControlsState.UI_READY_TO_HIDE);
		mJumpToLiveBtn = (Button) findViewById(R.id.player_jumpToLiveBtn);
		mJumpToLiveBtn.setVisibility(View.GONE);
		mJumpToLiveBtn.setOnClickListener(this);
		mPlayPauseBtn = (ImageButton) findViewById(R.id.player_playpause_btn);
		mPlayPauseBtn.setOnClickListener(this);
		mPlayPauseBtn.setVisibility(View.VISIBLE);
		// Disabled until updateMediaControls sees a player.
		mPlayPauseBtn.setEnabled(false);
		mSkipAdBtn = (Button) findViewById(R.id.player_skip_ad_btn);
		mSkipAdBtn.setOnClickListener(this);
		mDisplayBtn = (ImageButton) findViewById(R.id.player_display_btn);
		mDisplayBtn.setOnClickListener(this);
		mDisplayBtn.setVisibility(View.VISIBLE);
		mDisplayBtn.setEnabled(true);

		mSeekbar = (SeekBar) findViewById(R.id.player_seekbar);
		mSeekbar.setOnSeekBarChangeListener(this);

		mMediaNameUIText = (TextView) findViewById(R.id.mediaNameText);
		mBatteryUIText = (TextView) findViewById(R.id.battery_level);
		mHwCodecIndicText = (TextView) findViewById(R.id.hw_codec_indic);
		mDrmUIImg = (ImageView) findViewById(R.id.media_DRM_img);
		mDrmSeparatorUIImg = (ImageView) findViewById(R.id.separator);

		/* create the Id3 overlay if does not exist. */
		RelativeLayout playerLayout = (RelativeLayout) findViewById(R.id.mediaplayer_layout);
		// Overlay views are only built when absent, so a second call does not add duplicates.
		if (mId3TextView == null) {
			mId3TextView = new TextView(getApplicationContext());
			mId3TextView.setTextColor(0xffffffff);
			mId3TextView.setBackgroundColor(Color.TRANSPARENT);
			mId3TextView
					.setShadowLayer(3.0f, 5.0f, 5.0f, Color.BLACK);
			mId3TextView.setPadding(1, 1, 1, 5);
			mId3TextView.setVisibility(View.GONE);
		}

		if (mId3ImageView == null) {
			mId3ImageView = new ImageView(getApplicationContext());
			mId3ImageView.setBackgroundColor(Color.TRANSPARENT);
			mId3ImageView.setVisibility(View.GONE);
		}
		if (mId3Layout == null) {
			mId3Layout = new LinearLayout(getApplicationContext());
			mId3Layout.setOrientation(LinearLayout.VERTICAL);
			mId3Layout.addView(mId3TextView);
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
					RelativeLayout.TRUE);
			layout.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			layout.topMargin = 10;
			playerLayout.addView(mId3Layout, layout);
			mId3Layout.setVisibility(View.GONE);
		}

		RelativeLayout.LayoutParams paramsAds = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsAds.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		paramsAds.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		paramsAds.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		paramsAds.height = RelativeLayout.LayoutParams.MATCH_PARENT;

		mThumbnailImageViewOverlay = (ImageView) findViewById(R.id.player_scrubbing_thumbnail_overlay);
		mThumbnailImageViewOverlay.setScaleY((float) 1.01);
		mThumbnailImageViewOverlay.setVisibility(View.GONE);
		// Multiplies each channel by 100/255 and adds nothing, darkening the thumbnail to about
		// 39% brightness.
		ColorFilter filter = new LightingColorFilter(Color.rgb(100, 100, 100),
				Color.BLACK);
		mThumbnailImageViewOverlay.setColorFilter(filter);

		mGenericOptSection = (LinearLayout) findViewById(R.id.genericinfo_section_lyt);
		mAbrStreamingOptSection = (ScrollView) findViewById(R.id.abr_section_lyt);
		mTracksOptSection = (LinearLayout) findViewById(R.id.tracks_section_lyt);
		mGenericOptBtn = (ImageButton) findViewById(R.id.generic_section_btn);

		mAbrStreamingOptBtn = (ImageButton) findViewById(R.id.abr_section_btn);

		mTracksOptBtn = (ImageButton) findViewById(R.id.cc_section_btn);

		// CC section reference
		mSubtitleActionBtn = (Button) findViewById(R.id.subtitle_track_btn);
		mAudioTrackBtn = (Button) findViewById(R.id.audio_track_btn);
		mSetAlternateBtn = (Button) findViewById(R.id.set_alternate_btn);

		mWifiToggleBtn = (ImageButton) findViewById(R.id.BtnWifiToggle);
		mVideoResolutionText = (TextView) findViewById(R.id.video_res_text);
		mAdditionalInfoText = (TextView) findViewById(R.id.additional_info_text);
		mAudioBoosterBtn = (Button) findViewById(R.id.audio_booster_btn);
		mVideoBoosterText = (TextView) findViewById(R.id.video_experience_text);
		mVideoBoosterBtn = (Button) findViewById(R.id.video_experience_btn);
		mVEBoostBtn = (Button) findViewById(R.id.ve_boost_btn);
		mId3MetadataBtn = (Button) findViewById(R.id.metadata_id3_btn);
		mFastZappingPPlusBtn = (Button) findViewById(R.id.fastzapping_pplus_btn);
		mFastZappingPMinusBtn = (Button) findViewById(R.id.fastzapping_pminus_btn);
		mWifiNetworkText = (TextView) findViewById(R.id.wifi_network_info);
		mCellularNetworkImg = (ImageView) findViewById(R.id.cellular_state_img);

		/* overlay instance and init */
		mOverlayBitrateText = (TextView) findViewById(R.id.overlay_current_br);
		mOverlayVResolutionText = (TextView) findViewById(R.id.overlay_current_display);

		mOverlayInfosLayout = (LinearLayout) findViewById(R.id.stream_info_overlay);

		// Must run after mZeroLagBitrates is read from the intent, since it chooses between limit
		// buttons and zero-lag buttons.
		loadAndSetABRStreamingControls();
		abrGraphWebView = (VORenderingWebView) findViewById(R.id.abrGraphWebView);
		abrGraphWebView.setFocusable(false);
		// JavaScript must be enabled because samples are pushed with javascript: URLs.
		if (abrGraphEnabled) {
			WebSettings webSettings = abrGraphWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBlockNetworkLoads(false);
			webSettings.setBlockNetworkImage(true);
			webSettings.setGeolocationEnabled(false);
			abrGraphWebView.setBackgroundColor(Color.TRANSPARENT);
			abrGraphWebView.loadUrl("file:///android_asset/abr_graph.html");
		} else{
			abrGraphWebView.setVisibility(View.GONE);
		}
	}

	/**
	 * Converts the buffer level from ms to s and bitrates from bps to kbps before calling the
	 * page's addNewMeasures. Example: 4500 ms and 1,800,000 bps are sent as 4 and 1800, with
	 * integer division.
	 */
	private void updateABRGraph() {
		// Without a player no sample is sent.
		if (mMediaPlayer != null) {
			int bufferLevel = mMediaPlayer.getCurrentBufferLevel() / 1000;
			int alternateBitrate = mMediaPlayer.getHttpStreamingAlternateBitrate() / 1000;
			int currentBitrate = mMediaPlayer.getHttpStreamingCurrentBitrate() / 1000;
			abrGraphWebView.loadUrl("javascript:addNewMeasures(" + bufferLevel + ", " + currentBitrate + ", "
					+ alternateBitrate + ")");
		}
	}

	/**
	 * Looks up the ABR texts and buttons; with zero-lag bitrates only the up/down buttons are
	 * shown.
	 */
	private void loadAndSetABRStreamingControls() {
		mAbrStreamingVariantBRText = (TextView) findViewById(R.id.http_streaming_alternate);
		mAbrStreamingCurrentThroughPutBR = (TextView) findViewById(R.id.http_streaming_current_br);
		mAbrStreamingCurrentBufferLevel = (TextView) findViewById(R.id.http_streaming_current_buffer);
		mAbrStreamingMinBRBtn = (Button) findViewById(R.id.abr_min_limit);
		mAbrStreamingMinBRBtn.setText("Min: 0 kbps");
		mAbrStreamingMinBRBtn.setOnClickListener(this);
		mAbrStreamingMaxBRBtn = (Button) findViewById(R.id.abr_max_limit);
		mAbrStreamingMaxBRBtn.setText("Max: - kbps");
		mAbrStreamingMaxBRBtn.setOnClickListener(this);
		if (mZeroLagBitrates != null) {
			mAbrStreamingMaxBRBtn.setVisibility(View.GONE);
			mAbrStreamingMinBRBtn.setVisibility(View.GONE);
			findViewById(R.id.abr_custom_bitrates).setVisibility(View.VISIBLE);
		}
		mAbrStreamingCustomBRDownBtn = (Button) findViewById(R.id.abr_custom_bitrate_down);
		mAbrStreamingCustomBRDownBtn.setOnClickListener(this);
		// Disabled because the zero-lag rung index starts at 0, the lowest rung.
		mAbrStreamingCustomBRDownBtn.setEnabled(false);

		mAbrStreamingCustomBRUpBtn = (Button) findViewById(R.id.abr_custom_bitrate_up);
		mAbrStreamingCustomBRUpBtn.setOnClickListener(this);
	}

		////////////////////////////////
		@SuppressWarnings("unused")
		private void extractInfoFromIncomingIntent(Intent aIntent) throws Exception {

			//retrieve the content uri
			Uri mediaURI = aIntent.getData();
			// Copies every launch option into fields; a null URI throws here before anything else
			// is set, leaving all fields at their defaults.
			Log.d("PlayerActivity", "extractInfoFromIncomingIntent - intent URI: " + mediaURI);

			if(null==mediaURI) {
				Log.w("PlayerActivity", "intent URI is null");
				throw new Exception("no content uri");
			}

			String scheme = mediaURI.getScheme();
			// content URIs are resolved to a file path; a path without a scheme is classified
			// LOCAL_FILE by getMediaTypeFromUri.
			if((null != scheme) && (scheme.equalsIgnoreCase("content"))) {
				//convert the content uri into a file path uri

				Log.d("PlayerActivity", "extractInfoFromIncomingIntent - intent URI: " + mediaURI + " => scheme = " + mediaURI.getScheme());
				String resolvedFilePath = Utils.getRealPathFromURI(this, mediaURI);

				mMediaUri = Uri.parse(resolvedFilePath);
			}
			else {
				mMediaUri = mediaURI;
			}

			//retrieve the Unique Identifier of the Video
			mCurrentMediaId = aIntent.getStringExtra("mediaId");
			//retrieve the type of stream
			mMediaType = getMediaTypeFromUri(mMediaUri);
			// The resume time read next defaults to -1, which internalStart treats as no resume
			// because only positive values use startAt.
			Log.d("PlayerActivity", "extractInfoFromIncomingIntent - end of media URI parsing");

			//retrieve the transmitted value indicating where to start the playback if not 0
			mResumePlaybackPosition = aIntent.getIntExtra("resumeTime", -1);

			//retrieve the external subtitle file path resulting of the user's selection
			mSubtitleFilePath = aIntent.getStringExtra("subtitleFile");
			//retrieve the embedded subtitle track name resulting of the user's selection
			mSubtitleTrackName = aIntent.getStringExtra("subtitleTrack");
			//retrieve the embedded subtitle track type resulting of the user's selection
			mSubtitleTrackType = aIntent.getIntExtra("subtitleTrackType", 0);
			Log.d("PlayerActivity", "extractInfoFromIncomingIntent - subtitle file = " + mSubtitleFilePath + "; trackname = " + mSubtitleTrackName + "; tracktype = " + mSubtitleTrackType);

			//retrieve the embedded audio track name resulting of the user's selection
			mCurrentAudioTrackName = aIntent.getStringExtra("audio_lng");
			Log.d("PlayerActivity", "extractInfoFromIncomingIntent - audio language = " + mCurrentAudioTrackName );

			//retrieve VAST url if any
			mVastUrl = aIntent.getStringExtra("VastUrl");
			Log.d("PlayerActivity", "extractInfoFromIncomingIntent - vast url = " + mVastUrl);

			//retrieve VMAP url if any
			mVmapUrl = aIntent.getStringExtra("VmapUrl");
			Log.d("PlayerActivity", "extractInfoFromIncomingIntent - vmap url = " + mVmapUrl);

			//retrieve Secondary Content url if any
			mSecondaryContentUri = aIntent.getStringExtra("SecondaryContentUri");
			Log.d("PlayerActivity", "extractInfoFromIncomingIntent - secondary content url = " + mSecondaryContentUri);

			//retrieve the verimatrix boot address
			mVmxBootAddress = aIntent.getStringExtra("vmxBootAddress");

			//retrieve the verimatrix companyName
			mVmxCompanyName = aIntent.getStringExtra("vmxCompanyName");
			//Retrieves all the DRM Type values.
			mDrmAgentType = aIntent.getStringExtra("DrmAgentType");
			mDrmPersonalizationUrl = aIntent.getStringExtra("DrmPersonalizationUrl");
			mDrmPersonalizationAppVersion = aIntent.getStringExtra("DrmPersonalizationAppVersion");
			mDrmPersonalizationCustomData = aIntent.getStringExtra("DrmPersonalizationCustomData");
			mDrmPersonalizationCustomerID = aIntent.getStringExtra("DrmPersonalizationCustomerID");
			mDrmLicenseAcquisitionUrl = aIntent.getStringExtra("DrmLicenseAcquisitionUrl");
			mDrmLicenseAcquisitionUrlParameters = aIntent.getStringExtra("DrmLicenseAcquisitionUrlParameters");
			mDrmLicenseAcquisitionCustomData = aIntent.getStringExtra("DrmLicenseAcquisitionCustomData");
			mDrmLicenseAcquisitionCookie = aIntent.getStringExtra("DrmLicenseAcquisitionCookie");
			mDrmContentIdentifier = aIntent.getStringExtra("DrmContentIdentifier");
			// Both flags default to false when the extras are missing.
			mDrmUseVOSecurityGateway = aIntent.getBooleanExtra("DrmUseVOSecurityGateway", false);
			mbMarlinProtected = aIntent.getBooleanExtra("MarlinProtected", false);


			Log.d("PlayerActivity", "extractInfoFromIncomingIntent - verimatrix Boot Address = "
					+ mVmxBootAddress + "; verimatrix Company Name = " + mVmxCompanyName);

			Log.d("PlayerActivity", "extractInfoFromIncomingIntent - mDrmLicenseAcquisitionUrl = " + mDrmLicenseAcquisitionUrl);
			Log.d("PlayerActivity", "extractInfoFromIncomingIntent - mDrmLicenseAcquisitionUrlParameters = " + mDrmLicenseAcquisitionUrlParameters);
			Log.d("PlayerActivity", "extractInfoFromIncomingIntent - mDrmPersonalizationUrl = " + mDrmPersonalizationUrl);
			Log.d("PlayerActivity", "extractInfoFromIncomingIntent - mDrmAgentType = " + mDrmAgentType);
			Log.d("PlayerActivity", "extractInfoFromIncomingIntent - mbMarlinProtected = " + mbMarlinProtected);

			//parameter used to alert the player to play the video in 360 mode
			mb360Content = aIntent.getBooleanExtra("Flat360PlaybackSupport", false);

			//retrieve the parameter used to set offline Faas
			mDbFaasOffline = aIntent.getStringExtra("dbFaasOffline");
			Log.d("PlayerActivity", "extractInfoFromIncomingIntent - dbFaasOffline = " + mDbFaasOffline);

			//retrieve the optional http authentication parameters if any
			mHttpAuthUsername = aIntent.getStringExtra("HttpAuthUsername");
			mHttpAuthPassword = aIntent.getStringExtra("HttpAuthPassword");
			// The password is masked in the log.
			Log.d("PlayerActivity","extractInfoFromIncomingIntent - mHttpAuthUsername = "
					+ mHttpAuthUsername + "; mHttpAuthPassword = " + (mHttpAuthPassword != null ? "***" : null));

			//CA certificate used
			mSSLCACertFilePath = aIntent.getStringExtra("SSLCACertFilePath");
			// Missing or unknown type strings are mapped by Utils; preparePlayback only applies
			// certificates whose type is not SSL_TYPE_UNKNOWN.
			mSSLCACertFileType = Utils.getIntValueForSSLType(aIntent.getStringExtra("SSLCACertFileType"));
			Log.d("PlayerActivity","extractInfoFromIncomingIntent - mSSLCACertFilePath = "
					+ mSSLCACertFilePath + "; mSSLCACertFileType = " + mSSLCACertFileType);

			// Client certificate used
			mSSLClientCertFilePath = aIntent.getStringExtra("SSLClientCertFilePath");
			mSSLClientCertFileType = Utils.getIntValueForSSLType(aIntent.getStringExtra("SSLClientCertFileType"));
			Log.d("PlayerActivity","extractInfoFromIncomingIntent - mSSLClientCertFilePath = "
					+ mSSLClientCertFilePath + "; mSSLClientCertFileType = " + mSSLClientCertFileType);

			// Client Key used
			mSSLClientKeyFilePath = aIntent.getStringExtra("SSLClientKeyFilePath");
			mSSLClientKeyFileType = Utils.getIntValueForSSLType(aIntent.getStringExtra("SSLClientKeyFileType"));
			Log.d("PlayerActivity","extractInfoFromIncomingIntent - mSSLClientKeyFilePath = "
					+ mSSLClientKeyFilePath + "; mSSLClientKeyFileType = " + mSSLClientKeyFileType);

			//retrieve the optional http custom header if any
			mHttpCustomHeader = aIntent.getStringExtra("HttpCustomHeader");
			Log.d("PlayerActivity","extractInfoFromIncomingIntent - mHttpCustomHeader = "
					+ mHttpCustomHeader);

			//retrieve the optional Live Latency value
			mLiveLatencyValue = aIntent.getIntExtra("LiveLatency", -1);
			Log.d("PlayerActivity","extractInfoFromIncomingIntent - mLiveLatencyValue = "
					+ mLiveLatencyValue);

			// With the local server, the data-connection check is skipped and play/pause stays
			// disabled until prepared.
			mStreamFromLocalServer = aIntent.getBooleanExtra("localServer", false);

			// The Boolean to force the Mss to download the Updated Manifest
			mbForceMSSUpdateManifest = aIntent.getBooleanExtra("ForceMSSUpdateManifest", false);
			Log.d("PlayerActivity","extractInfoFromIncomingIntent - mbForceMSSUpdateManifest = " + mbForceMSSUpdateManifest);

			// Fast startup wins when both demo flags are set, because the local-server check only
			// runs while mDemoMode is still null.
			if (mDemoMode == null) {
				boolean bFastStartup = aIntent.getBooleanExtra("FastStartup", false);
				Log.d("PlayerActivity", "extractInfoFromIncomingIntent - bFastStartup = " + bFastStartup);
				if (bFastStartup) {
					mDemoMode = new FastStartupDemo(getApplicationContext());
				}
			}

			if (mDemoMode == null) {
				boolean bLocalServerDemo = aIntent.getBooleanExtra("LocalServerDemo", false);
				Log.d("PlayerActivity", "extractInfoFromIncomingIntent - bLocalServerDemo = " + bLocalServerDemo);
				if (bLocalServerDemo) {
					mDemoMode = new LocalServerDemo(getApplicationContext());
				}
			}

			//retrieve the optional proxy parameters if any
			int proxyType = aIntent.getIntExtra("proxyType", -1);
			int proxyPort = aIntent.getIntExtra("proxyPort", -1);
			String proxyUrl = aIntent.getStringExtra("proxyUrl");
			Log.d("PlayerActivity","extractInfoFromIncomingIntent - proxy URL = "
					+ proxyUrl + "; proxy port = " + proxyPort + "; proxy type = " + proxyType);

			// Intent proxy settings replace the preference values only when type, port and URL are
			// all valid.
			if((proxyType > 0) && (proxyPort > 0) && (proxyUrl != null)) {
				mProxyType = proxyType;
				mProxyUrl = proxyUrl;
				mProxyPort = proxyPort;
			}

			//keep the original uri
			mDlOriginalUri = aIntent.getStringExtra("dlOriginalUri");

			//retrieve the zero lag bitrate table if any
			mZeroLagBitrates = aIntent.getIntArrayExtra("hls_zerolag_bitrates");
			//if a table is given, zero lag is enabled, so start with the 1st bitrate index
			if(null != mZeroLagBitrates) {
				mCurrentZeroLagBitrate = 0;
			}

			//Set ABR Streaming Sensitivity
			if(mAbrStreamingSensitivityValue == null || mAbrStreamingSensitivityValue.equals("Default")){
				// A non-default preference value takes priority over the intent; otherwise the
				// intent value, possibly null, is used.
				mAbrStreamingSensitivityValue = aIntent.getStringExtra("enableAbrSensitivity");

			}

			//Cast Parameters
			mCastAlternateUrl = aIntent.getStringExtra("CCastAlternateURL");
			Log.d("PlayerActivity", "extractInfoFromIncomingIntent - mCastAlternateUrl = " + mCastAlternateUrl);
			mCastAlternateDrmAgentType = aIntent.getStringExtra("CCastAlternateDrmAgentType");
			Log.d("PlayerActivity", "extractInfoFromIncomingIntent - mCastAlternateDrmAgentType = " + mCastAlternateDrmAgentType);
			mCastAlternateDrmLicenserUrl = aIntent.getStringExtra("CCastAlternateDrmLicenserUrl");
			Log.d("PlayerActivity", "extractInfoFromIncomingIntent - mCastAlternateDrmLicenserUrl = " + mCastAlternateDrmLicenserUrl);
			mCastAlternateDrmCustomData = aIntent.getStringExtra("CCastAlternateDrmCustomData");
			Log.d("PlayerActivity", "extractInfoFromIncomingIntent - mCastAlternateDrmCustomData = " + mCastAlternateDrmCustomData);
			mCastAlternateDrmCookie = aIntent.getStringExtra("CCastAlternateDrmCookie");
			Log.d("PlayerActivity", "extractInfoFromIncomingIntent - mCastAlternateDrmCookie = " + mCastAlternateDrmCookie);

			//scrubbing option parameters
			mSrubbingOptionServer = aIntent.getStringExtra("SrubbingOptionServer");
			mScrubbingOptionChannel = aIntent.getStringExtra("ScrubbingOptionChannel");
			mScrubbingOptionAsset = aIntent.getStringExtra("ScrubbingOptionAsset");
			mScrubbingOptionServiceType = aIntent.getStringExtra("ScrubbingOptionServiceType");
			mScrubbingOptionStart = aIntent.getStringExtra("ScrubbingOptionStart");
			mScrubbingOptionEnd = aIntent.getStringExtra("ScrubbingOptionEnd");
			mScrubbingOptionSpriteResolution = aIntent.getStringExtra("ScrubbingOptionSpriteResolution");
			mScrubbingOptionSpriteColums = aIntent.getStringExtra("ScrubbingOptionSpriteColums");
			mScrubbingOptionSpriteLines = aIntent.getStringExtra("ScrubbingOptionSpriteLines");
			mScrubbingOptionSpriteInterval = aIntent.getStringExtra("ScrubbingOptionSpriteInterval");

			//name of the media on storage
			mStoredName = aIntent.getStringExtra("storedName");
			Log.d("PlayerActivity", "extractInfoFromIncomingIntent - mStoredName = " + mStoredName);

			//retrieve the associated playlist
			byte[]list = aIntent.getByteArrayExtra("hls_playlist");
			// With a playlist, item 0 overwrites the URI, media type, ads, DRM, cast, scrubbing
			// and stored-name fields read above.
			if (list != null) {
				//convert the array of bytes into a StreamingMediaList object
				StreamingMediaList associatedList = StreamingMediaList.deserialize(list);

				// A failed deserialization leaves no playlist and mMediaListSize at 0.
				if (associatedList != null) {
					//be sure to set the total number of item for table dimension
					mMediaListSize = associatedList.getStreamingMediaListLength();
					//create the corresponding table
					mPlaylistItem = new StreamingMediaItem[mMediaListSize];
					//create the corresponding table always set to 0
					mPlaylistDuration = new long[mMediaListSize];
					// Every item is copied; durations start at 0, meaning not yet played.
					for (int index = 0 ; index < mMediaListSize ; index ++) {
						//update the table with each item
						mPlaylistItem[index] = associatedList.getStreamingMediaItemFromList(index);
						//and also update each duration table with 0
						mPlaylistDuration[index] = 0 ;
					}
					//save the timestamp at the playback start
					mTimeAtStart = System.currentTimeMillis();
					//initialize the internal values for index 0 and display them
					updatePrivateValues(0);
				}
			}
		}

		private void computeScreenDepentSizes() {

			//we need Resources and DisplayMetrics
			Resources resources = this.getResources();
			DisplayMetrics metrics = resources.getDisplayMetrics();

			//we want the sideview panel to be 150dp
			final float sidePanelDpWidth = 150;
			// Example: at density 2.0, 150 dp becomes 300 px.
			int sidePanelPixelsWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sidePanelDpWidth, metrics);

			//retrieve the sidePanel layout params
			ViewGroup.LayoutParams layoutParams = mSidePanel.getLayoutParams();
			layoutParams.width = sidePanelPixelsWidth;

			//re-apply the layout params
			mSidePanel.setLayoutParams(layoutParams);

			//we also want to scale the text displayed on the overlay but relative
			//to the height of the screen, only the height....
			int heightPixels = metrics.heightPixels;

			final double fontSizeFactor = 0.1;
			// Example: a 1080-pixel-high screen gives 108-pixel overlay text.
			int fontSizeInPx = (int) (heightPixels * fontSizeFactor);

			//update the text size in pixel unit
			mOverlayBitrateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeInPx);
			mOverlayVResolutionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeInPx);

		}

		private void updateMediaControls() {

			// Refreshes the play/pause icon, seek bar max and position, and time labels; for live
			// the bar spans the seekable range and the label shows a negative offset from the live
			// edge.
			boolean seekBarVisible = true;

			//display playback controls
			if (mMediaPlayer != null) {

				if (mMediaPlayer.isPlaying()) {
					//update play/pause button
					setPlayPauseBtnState(PlayPauseBtnState.PAUSE);
				} else {
					//update play/pause button
					setPlayPauseBtnState(PlayPauseBtnState.PLAY);
				}

				int position = mMediaPlayer.getCurrentPosition();
				int duration = getMediaDuration();

				// Example: with live seeking, position 50000 ms in a 60000 ms window shows minus
				// ten seconds.
				if (StreamType.HTTPSTR_LIVE == mMediaType) {
					// in case of live, duration display is useless, and the position is assimilated to the time
					if(true == mLiveSeekingEnabled) {

						//the displayed time is relative to the seekable range
						int livePosition = (position - mSeekableRangeLength);
						setPlaybackCursorPosition(position);
						setPlaybackTime(livePosition);
					} else if (mDlOriginalUri == null) {
						// hide the cursor when live seeking is not available
						seekBarVisible = false;
					}
					// The seek bar max is the seekable window length, even when the bar is hidden.
					setMaxPlaybackCursorProgressValue(mSeekableRangeLength);

				} else {
					// Duration comes from getMediaDuration, that is the downloaded duration or the
					// seekable range length, not from the player's own duration.
					setMediaDuration(duration);
					setMaxPlaybackCursorProgressValue(duration);
					setPlaybackCursorPosition(position);
					setPlaybackTime(position);
				}
			} else {
				// disable the playback button if there no associated player instance
				setPlayPauseBtnState(PlayPauseBtnState.DISABLE);
				setMediaDuration(0);
				setPlaybackCursorPosition(0);
				// Downloads keep the seek bar visible to show download progress even before a
				// player exists.
				if (mDlOriginalUri == null) {
					seekBarVisible = false;
				}

			}
			//show the cursor or not
			setSeekBarVisibility(seekBarVisible);
		}

	/**
	 * Side section identifiers
	 */
	private enum SideSection {
		/**
		 * Tabs of the side panel handled by displaySideSection.
		 */
		GENERIC_INFO,
		TRACKS,
		ABR_STREAMING
	}
	

	/**
	 * Toggle the ABR metric graph view between full screen and its default size
	 */
	public void toggleABRFullscreen() {
		// Switches between 350 x 175 dp and match-parent; the flag flips after the new size is
		// applied.
		RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) this.abrGraphWebView.getLayoutParams();
		
		if(abrGraphFullscreen){
			rp.width=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350, getResources().getDisplayMetrics());
			rp.height=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 175, getResources().getDisplayMetrics());
		}else{
			rp.width=RelativeLayout.LayoutParams.MATCH_PARENT;
			rp.height=RelativeLayout.LayoutParams.MATCH_PARENT;
		}
		abrGraphWebView.setLayoutParams(rp);
		abrGraphFullscreen=!abrGraphFullscreen;
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Both detectors see every event; returning true keeps the rest of the gesture coming to
		// this listener.
		mGestureDetector.onTouchEvent(event);
		mGestureDetector360.onTouchEvent(event);
		return true;
	}

	/**
	 * Update the UI elements depending on the current player's state.
	 */
	private void updateUIElements() {
		// ABR information
		if(mDlOriginalUri != null) {
			// Bitrate limits do not apply to downloaded media, so the buttons show "-" and are
			// disabled.
			mAbrStreamingMaxBRBtn.setText("Max: - kbps");
			mAbrStreamingMaxBRBtn.setEnabled(false);
			mAbrStreamingMinBRBtn.setText("Min: - kbps");
			mAbrStreamingMinBRBtn.setEnabled(false);
		} else {
			mAbrStreamingMaxBRBtn.setText("Max: " + mAbrStreamingMaxBitrateLimit + " kbps");
			mAbrStreamingMinBRBtn.setText("Min: " + mAbrStreamingMinBitrateLimit + " kbps");
		}

		// Refreshes the DRM badge from mDrmType.
		setDRMType();

		// Various buttons
		switch (mMediaType) {
		case LOCAL_FILE:
		case HTTP_PGDL:
			// Local and progressive-download media have the ID3 button disabled but subtitles
			// enabled.
			mId3MetadataBtn.setEnabled(false);
			mSubtitleActionBtn.setEnabled(true);
			break;
		case HTTPSTR_UNKNOWN:
		case HTTPSTR_LIVE:
		case HTTPSTR_VOD:
		case HTTPSTR_EVENT:
			mId3MetadataBtn.setEnabled(true);
			mSubtitleActionBtn.setEnabled(true);
			break;
		case UNKNOWN:
			mId3MetadataBtn.setEnabled(false);
			mSubtitleActionBtn.setEnabled(false);
			break;
		default:
			// Do nothing
		}

		// Shows or hides video experience controls from mbIsVideoExperienceAllowed.
		updateVideExperienceBtn();

		// Also refreshes the alternate bitrate text and the audio-only background.
		handleAlternateChange();
	}

	/**
	 * Display/Hide the notification zone
	 * @param bEnabled		Whether the notification zone is visible
	 * @param text			Notification text, left unchanged if null
	 */
	private void setNotification(boolean bEnabled, String text) {
		// Visibility and text change independently; a null text keeps the previous message.
		if (mNotificationLayout != null) {
			if (bEnabled) {
				mNotificationLayout.setVisibility(View.VISIBLE);
			} else {
				mNotificationLayout.setVisibility(View.GONE);
			}
		}
		if (text != null && mNotificationText != null) {
			mNotificationText.setText(text);
		}

	}

	/**
	 * Set the allowed jump range boundaries.
	 * @param jumpRestrictionStart			Start of the restricted area
	 * @param jumpRestrictionEnd			End of the restricted area
	 */
	private void setJumpRestrictionBoundaries(int jumpRestrictionStart, int jumpRestrictionEnd) {
		// Values are stored even when inverted; only a log reports it.
		mJumpAllowedRangeStartTime = jumpRestrictionStart;
		mJumpAllowedRangeEndTime = jumpRestrictionEnd;
		if (jumpRestrictionEnd < jumpRestrictionStart) {
			Log.e("PlayerActivity", "setJumpRestrictionBoundaries, inverted boundaries!");
		}
	}

	/**
	 * Record last played position to be resumed from
	 */
	private void recordLastPositionIfNecessary() {
		// Only LOCAL_FILE, HTTP_PGDL, HTTPSTR_VOD and UNKNOWN are written; live, event and
		// unclassified HTTP streams are skipped.
		if ((StreamType.HTTPSTR_LIVE != mMediaType) && (StreamType.HTTPSTR_UNKNOWN != mMediaType) && (StreamType.HTTPSTR_EVENT != mMediaType)) {
			writeCurrentPlaybackPositionInDb();
		}
	}
	
	/**
	 * Attach the display surface to the player as its video view
	 */
	private void restoreVideoView() {
		// Needs both the player and the surface; otherwise nothing happens.
		if ((this.mMediaPlayer != null) && (this.mDisplaySurface != null)) {
			this.mMediaPlayer.setVideoView(this.mDisplaySurface);
		}
	}

	/**
	 * Set the ABR Streaming bitrates limits
	 * @param bitrateMin		Minimum limit	(kbps)
	 * @param bitrateMax		Maximum limit	(kbps)
	 */
	private void setHttpBitratesLimits(int bitrateMin, int bitrateMax) {
		// Stored even without a player, so preparePlayback can apply them later.
		this.mMinABRStreamingBitrate = bitrateMin;
		this.mMaxABRStreamingBitrate = bitrateMax;

		if (this.mMediaPlayer != null) {
			try {
				// Set the limits. Conversion from kbps to bps
				this.mMediaPlayer.setHttpStreamingMinimumBitrate(this.mMinABRStreamingBitrate * 1000);
				// Example: a 1500 kbps maximum becomes 1,500,000 bps.
				this.mMediaPlayer.setHttpStreamingMaximumBitrate(this.mMaxABRStreamingBitrate * 1000);

			} catch (UnsupportedOperationException e1) {
				e1.printStackTrace();
			}
		}

	}

	/**
	 * Set the current media duration and display according UI elements
	 * @param duration		Duration value extracted from the media
	 */
	private void setMediaDuration(int duration) {
		// A duration of 0 or less is shown as a live broadcast, unless a download is ongoing,
		// where the duration set earlier is kept.
		if (duration > 0) {
			// Also sets the seek bar max, so positions map one to one to milliseconds.
			mSeekbar.setMax(duration);
			mDurationTxt.setText(VOUtils.convertTimeToText(duration));
			mDurationTxt.setVisibility(View.VISIBLE);
		} else {
			if (mDlOriginalUri != null) {
				// File downloading, duration is the one extracted from initial parsing
			} else {
				mDurationTxt.setVisibility(View.GONE);
				mElapsedTimeTxt.setText("Live Broadcast");
			}
		}
	}

	/**
	 * Cross check method to get the media duration.
	 * Decide about the real duration depending on the media/stream type
	 * @return duration
	 */
	private int getMediaDuration() {
		// Never asks the player: it returns the download duration when known (0 or more),
		// otherwise the seekable range length from the last prepare or range update.
		int realDuration = -1;

		if (mDownloadedMediaDuration >= 0) {
			// Downloaded media, duration is the one extracted at DL initialization
			realDuration = mDownloadedMediaDuration;
		} else {
			realDuration = mSeekableRangeLength;
		}

		return realDuration;
	}

	/**
	 * Retrieve the media type from a given URI
	 * @param mediaUri		Selected media path
	 * @return StreamType	Local file, HTTP streaming, HTTP progressive download or unknown type
	 */
	private StreamType getMediaTypeFromUri(Uri mediaUri) {
		// Classifies by scheme and extension only; no network access is done.
		StreamType mediaType = StreamType.UNKNOWN;
		if (mediaUri != null) {
			String scheme = mediaUri.getScheme();
			String mediaPath = mediaUri.toString();
			String pathWithoutParams = mediaPath;

			Log.i("PlayerActivity","getMediaTypeFromUri - media path: "+mediaPath);

			// Remove any parameters
			int paramIdx = mediaPath.lastIndexOf("?");
			// Only the text from the last "?" onward is removed.
			if (paramIdx != -1) {
				pathWithoutParams = mediaPath.substring(0, mediaPath.lastIndexOf("?"));
				Log.d("PlayerActivity","getMediaTypeFromUri - Removing parameters from path: "+pathWithoutParams);
			}

			// Get file extension
			String extension = null;
			// Paths ending in /Manifest or /manifest have no dot extension, so they get the
			// synthetic extension "Manifest".
			if (pathWithoutParams.endsWith("/Manifest") || pathWithoutParams.endsWith("/manifest")) {
				extension = "Manifest";
			} else if (pathWithoutParams.lastIndexOf('.') < pathWithoutParams.length() - 1) {
				extension = pathWithoutParams.substring(pathWithoutParams.lastIndexOf('.') + 1,pathWithoutParams.length());
			}

			Log.d("PlayerActivity","getMediaTypeFromUri - media extension: "+extension);

			// Only http and https reach the stream checks; any other scheme, or none, is a local
			// file.
			if (scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
				// HLS, DASH and Manifest URIs become HTTPSTR_UNKNOWN until onPrepared can tell VOD
				// from live by the reported duration.
				if ("m3u8".equalsIgnoreCase(extension) || "event".equalsIgnoreCase(extension)) {
					Log.i("PlayerActivity","getMediaTypeFromUri - HTTP streaming uri detected");
					mediaType = StreamType.HTTPSTR_UNKNOWN;
				} else if ("mpd".equalsIgnoreCase(extension) || "Manifest".equalsIgnoreCase(extension)) {
					mediaType = StreamType.HTTPSTR_UNKNOWN;
				} else if ("3gp".equalsIgnoreCase(extension) || "mp4".equalsIgnoreCase(extension) || "mp3".equalsIgnoreCase(extension) || "avi".equalsIgnoreCase(extension) || "ogg".equalsIgnoreCase(extension)) {
					Log.i("PlayerActivity","getMediaTypeFromUri - HTTP progressive download uri detected");
					mediaType = StreamType.HTTP_PGDL;
				} else {
					// Checked against the full uri, parameters included
					if(mediaPath.contains("anifest")) {
						mediaType = StreamType.HTTPSTR_UNKNOWN;
					}
				}
			} else {
				mediaType = StreamType.LOCAL_FILE;
			}
		}
		Log.v("PlayerActivity","getMediaTypeFromUri - found type: "+ mediaType.name());
		return mediaType;
	}

	/**
	 * Internal method to release the player
	 */
	private void internalCleanUp(){
		// The graph timer is stopped first, since its last sample still reads the player.
		cancelABRGraphUpdateTimer();
		if (this.mMediaPlayer != null) {
			this.mMediaPlayer.release();
			// Nulled so every later handler sees that no player exists.
			this.mMediaPlayer = null;
		}

		if (mAudioOnlyDrawable != null) {
			mAudioOnlyDrawable = null;
		}
		
		if (mDemoMode != null) {
			mDemoMode.tearDown();
			mDemoMode = null;
		}
		
	}

	/**
	 * Write the player current playback position to the meta info database.
	 * If downloading is in progress, set resume position and media duration
	 */
	private void writeCurrentPlaybackPositionInDb(){

		MediaMetaInfoDB db = MediaMetaInfoDB.getInstance(this.getApplicationContext());

		// Needs a player; it is only reached through recordLastPositionIfNecessary from onPause,
		// inside its null check.
		int resumePos = mMediaPlayer.getCurrentPosition();

		Log.d("PlayerActivity", "writeCurrentPlaybackPositionInDb: " + resumePos);

		// For downloads the saved duration is mDownloadedMediaDuration rather than the player's
		// getDuration.
		if (this.mDlOriginalUri != null) {
			// Downloading, set resume position and media duration
			db.setResumePositionForMedia(mCurrentMediaId, resumePos, mDownloadedMediaDuration);
		} else {
			db.setResumePositionForMedia(mCurrentMediaId, resumePos, mMediaPlayer.getDuration());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys at the top of the range drive the audio booster: volume up at maximum turns
		// it on, volume down while still at maximum turns it off. The key is always passed on, so
		// the system volume also changes.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){

			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int currVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

				if((maxVol == currVol) && !mbAudioBoosterEnabled){
					activateAudioBooster(true, false);
				}

			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){

				if((maxVol == currVol) && mbAudioBoosterEnabled){
					activateAudioBooster(false, false);
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

		// Dispatch by view identity; the graph button is matched by id because it is only wired
		// when the graph is enabled.
		if (v == mSubtitleActionBtn) {
			displaySubtitleQuickActionMenu();
		} else if (v == mAudioTrackBtn) {
			displayAudioTracksListAlert();
		} else if (v == mSetAlternateBtn) {
			displaySetAlternateListAlert();
		} else if (v == mWifiToggleBtn) {
			toggleWIFI();
		} else if (v == mAbrStreamingMinBRBtn) {
			setABRStreamingBitrateLimitUsingSlider(true);
		} else if (v == mAbrStreamingMaxBRBtn) {
			setABRStreamingBitrateLimitUsingSlider(false);
		} else if (v == mAbrStreamingOptBtn) {
			displaySideSection(SideSection.ABR_STREAMING);
		} else if (v == mTracksOptBtn) {
			displaySideSection(SideSection.TRACKS);
		} else if (v == mGenericOptBtn) {
			displaySideSection(SideSection.GENERIC_INFO);
		} else if (v == mAudioBoosterBtn) {
			toggleAudioBooster();
		} else if (v == mVideoBoosterBtn) {
			switchToNextVideoExperienceMode();
		} else if (v == mVEBoostBtn) {
			if (mCurrentVideoExperienceMode != VOPlayer.VIDEO_EXPERIENCE_OFF) {
				setVEBoosttUsingSlider();
			}
		} else if (v == mId3MetadataBtn) {
			toggleId3MetadataRetrieval();
		} else if (v == mAbrStreamingCustomBRDownBtn) {
			switchNextAlternateZeroLag(false);
		} else if (v == mAbrStreamingCustomBRUpBtn) {
			switchNextAlternateZeroLag(true);
		} else if (v == mFastZappingPPlusBtn) {
			switchChannel(true);
		} else if (v == mFastZappingPMinusBtn) {
			switchChannel(false);
		} else if (v == mJumpToLiveBtn) {
			// Seeks to the end of the seekable window, the live edge used by the live time
			// display.
			mMediaPlayer.seekTo(mSeekableRangeLength);
		} else if (v == mPlayPauseBtn) {
			togglePlayPause();
		} else if (v == mDisplayBtn) {
			internalDisplayMode();
		} else if(v == mSkipAdBtn) {
			// Hidden right away; handleVastSkippableEvent can show it again for the next ad.
			mMediaPlayer.skipMedia();
			mSkipAdBtn.setVisibility(View.GONE);
		} else if(v.getId() == R.id.abr_grah_btn) {
			if(abrGraphVisible) {
				abrGraphWebView.setVisibility(View.GONE);
			} else {
				abrGraphWebView.setVisibility(View.VISIBLE);
			}
			abrGraphVisible=!abrGraphVisible;
		}

	}


	@Override
	public void onSliderBtnClick() {
		Log.d("PlayerActivity","onSliderBtnClick");
		// Only ABR sliders have a reset action; for the boost slider the click only closes the
		// popup.
		if (!mSettingVEBoost) {
			if (mSettingABRStreamingMinLimit) {
				// Reset min limit to minimum rate
				setABRStreamingMinBitrateLimit(0);
			} else {
				// Reset max limit to recommended max
				int devRecommendedMax = VODeviceAdaptation.getRecommendedMaxBitrate(this.getApplicationContext(), true);
				setABRStreamingMaxBitrateLimit(devRecommendedMax);
			}
		}
		
		// Any btn click on sliders leads to a popup dismiss
		mSliderPopup.userDismiss();
	}

	@Override
	public void onSliderUpdate(int newLimit)
	{
		// Only the boost applies live while dragging; bitrate limits wait until the popup is
		// dismissed.
		if (mSettingVEBoost) {
			// Selected value update
			setVEBoost(newLimit);
			Log.v("PlayerActivity", "setVideoExperienceConfig with VE Boost= " + mVEBoost);
			setVideoExperienceConfig(mCurrentVideoExperienceMode, mVEBoost);
		} else {
			// Nothing to do here for Limits
		}
	}

	@Override
	public void onSliderDismiss(int newLimit)
	{
		// The flags set when the popup opened decide which value receives the slider's final
		// position.
		if (!mSettingVEBoost) {
			if (mSettingABRStreamingMinLimit) {
				setABRStreamingMinBitrateLimit(newLimit);
			} else {
				setABRStreamingMaxBitrateLimit(newLimit);
			}
		} else {
			// Selected value update
			setVEBoost(newLimit);
		}
	}
	
	
	/**
	 * Set the player's display mode
	 */
	private void internalDisplayMode(){
		// Changes the mode and restarts the auto-hide delay.
		nextDisplayMode();
		startAutoHideTimer();
	}

	/**
	 * Set the player's next display mode.
	 */
	private void nextDisplayMode(){
		// Cycle FIT, STRETCH, CROP and back to FIT; the icon shows the mode being applied.
		int displayMode = VOPlayer.DISPLAY_MODE_FIT;
		switch(mCurrentDisplayMode){
		case VOPlayer.DISPLAY_MODE_FIT:
			displayMode = VOPlayer.DISPLAY_MODE_STRETCH;
			mDisplayBtn.setImageResource(R.drawable.aspect_ratio_stretch);
			break;
		case VOPlayer.DISPLAY_MODE_STRETCH:
			displayMode = VOPlayer.DISPLAY_MODE_CROP;
			mDisplayBtn.setImageResource(R.drawable.aspect_ratio_crop);
			break;
		// CROP reaches the default branch, which only breaks, so the result is FIT.
		case VOPlayer.DISPLAY_MODE_CROP:
			displayMode = VOPlayer.DISPLAY_MODE_FIT;
			mDisplayBtn.setImageResource(R.drawable.aspect_ratio_fit);
		default:
			// Do nothing, default mode 0 already set
			break;
		}

		// Applied and stored only if a player exists.
		setDisplayMode(displayMode);
	}

	
	/**
	 * Display/Hide the selected side section
	 * @param section	Side section to(un)display
	 */
	private void displaySideSection(SideSection section) {
		// Shows one section, hides the other two, and highlights the matching tab.
		switch (section) {
			case GENERIC_INFO:
				mGenericOptSection.setVisibility(View.VISIBLE);
				mTracksOptSection.setVisibility(View.GONE);
				mAbrStreamingOptSection.setVisibility(View.GONE);
				mGenericOptBtn.getBackground().setColorFilter(mSelectedBtnColorFilter);
				mTracksOptBtn.getBackground().clearColorFilter();
				mAbrStreamingOptBtn.getBackground().clearColorFilter();
				break;
	
			case TRACKS:
				mGenericOptSection.setVisibility(View.GONE);
				mTracksOptSection.setVisibility(View.VISIBLE);
				mAbrStreamingOptSection.setVisibility(View.GONE);
				mGenericOptBtn.getBackground().clearColorFilter();
				mTracksOptBtn.getBackground().setColorFilter(mSelectedBtnColorFilter);
				mAbrStreamingOptBtn.getBackground().clearColorFilter();
				break;
	
			case ABR_STREAMING:
				mGenericOptSection.setVisibility(View.GONE);
				mTracksOptSection.setVisibility(View.GONE);
				mAbrStreamingOptSection.setVisibility(View.VISIBLE);
				mGenericOptBtn.getBackground().clearColorFilter();
				mTracksOptBtn.getBackground().clearColorFilter();
				mAbrStreamingOptBtn.getBackground().setColorFilter(mSelectedBtnColorFilter);
				break;
	
			default:
				break;
		}
	}


    private void displaySetAlternateListAlert() {
        VOAlternateInfo[] alternatesInfo = mMediaPlayer.getAlternatesInfo();
        if (alternatesInfo != null && alternatesInfo.length > 0) {
            // one entry per alternate, plus a last one for automatic ABR
            String[] alternatesInfoList = new String[alternatesInfo.length+1];
            // Example: 3 alternates give 4 entries, index 3 being automatic mode.
            int i=0, selectedAlternate = 0;
            for (VOAlternateInfo alternateInfo : alternatesInfo) {
                alternatesInfoList[i] = "Resolution: " + alternateInfo.getVideoWidth() + "x" + alternateInfo.getVideoHeight() + " bitrate: " + alternateInfo.getBitrate();
                Log.d(TAG, "displaySetAlternateListAlert Alternate: " + alternatesInfoList[i]);
                // Preselects the selected alternate; if none is selected the first entry stays
                // marked, not the automatic entry.
                if (alternateInfo.IsSelected()) {
                    selectedAlternate = i;
                }
                ++i;
            }
            alternatesInfoList[i] = "Automatic ABR Streaming mode";
            BasicStringAdapter alternatesListAdapter = new BasicStringAdapter(getApplicationContext(),
                    R.layout.list_basic_item, alternatesInfoList);
            alternatesListAdapter.setSelectedItem(selectedAlternate);
            // dialog type 2: set alternate
            createAndShowCustomListDialog(ALTERNATES_LIST_DIALOG, R.string.title_select_alternate, alternatesListAdapter);
        }
        else {
            Toast.makeText(getApplicationContext(), "No set alternate option", Toast.LENGTH_SHORT).show();
        }
    }

    private void setAlternateByIndex(int trackId){
        Log.d(TAG,"setAlternateByIndex: "+trackId);
        VOAlternateInfo[] alternatesInfo = mMediaPlayer.getAlternatesInfo();
        try {
            // Any index past the alternates, which is the automatic entry, is sent as -1.
            if (trackId >= alternatesInfo.length) {
                mMediaPlayer.setAlternateByIndex(-1);
            } else {
                mMediaPlayer.setAlternateByIndex(trackId);
            }

        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
    }

    private void setABRStreamingBitrateLimitUsingSlider(boolean minLimit) {
        // Ranges in kbps: minimum 0 to 5000, maximum 100 to 10000, both in 100 kbps steps.
        mSettingABRStreamingMinLimit = minLimit;
        mSettingVEBoost = false;
        mSliderPopup.setSliderStepSize(100);
        if (mSettingABRStreamingMinLimit) {
            mSliderPopup.setSliderMinValue(0);
            mSliderPopup.setSliderMaxValue(5000);
            mSliderPopup.setSliderText("Min: ");
            mSliderPopup.show(mAbrStreamingMinBRBtn, mAbrStreamingMinBitrateLimit);
        } else {
            mSliderPopup.setSliderMinValue(100);
            mSliderPopup.setSliderMaxValue(10000);
            mSliderPopup.setSliderText("Max: ");
            mSliderPopup.show(mAbrStreamingMinBRBtn,  mAbrStreamingMaxBitrateLimit);
        }
    }

    private void toggleWIFI() {
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Only stable enabled or disabled states can be toggled; transitional or unknown states
        // show a message.
        switch (wifiMgr.getWifiState())
        {
            case WifiManager.WIFI_STATE_DISABLED:
                // The icon changes only if the request returns true.
                if(wifiMgr.setWifiEnabled(true))
                {
                    mWifiToggleBtn.setImageResource(R.drawable.wifi_on);
                    Toast.makeText(getApplicationContext(), R.string.enabling_wifi, Toast.LENGTH_SHORT).show();
                }
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                if(wifiMgr.setWifiEnabled(false))
                {
                    mWifiToggleBtn.setImageResource(R.drawable.wifi_off);
                    Toast.makeText(getApplicationContext(), R.string.disabling_wifi, Toast.LENGTH_SHORT).show();
                }
                break;
            case WifiManager.WIFI_STATE_DISABLING:
            case WifiManager.WIFI_STATE_ENABLING:
            case WifiManager.WIFI_STATE_UNKNOWN:
            default:
                Toast.makeText(getApplicationContext(), "Current WIFI state cannot be changed...", Toast.LENGTH_SHORT).show();
                break;
        }
        // The demo driver is notified whatever the outcome.
        if(null != mDemoMode) mDemoMode.updateFromEvent(VoDemo.WIFI_TOGGLE_EVENT);
    }


    private void setLiveBtnVisible(boolean enable) {
        // GONE removes the button from the layout when hidden.
        if (enable) {
            mJumpToLiveBtn.setVisibility(View.VISIBLE);
        } else {
            mJumpToLiveBtn.setVisibility(View.GONE);
        }
    }

    private void setPlaybackTime(int time) {
        if ( mElapsedTimeTxt != null) {
            // Negative times, used for live offsets, print as a minus sign followed by the
            // absolute value.
            if( time < 0 )
            {
                mElapsedTimeTxt.setText("-" + VOUtils.convertTimeToText(-time));
            }
            else
            {
                mElapsedTimeTxt.setText(VOUtils.convertTimeToText(time));
            }
            if(null != mDemoMode) mDemoMode.updateFromEvent(VoDemo.PROGRESS_CHANGED_EVENT);
        }
    }

    private void setPlayPauseBtnState(PlayPauseBtnState state) {
        if (mPlayPauseBtn == null) {
            Log.w(TAG, "wrong/no reference for play/pause button");
            return;
        }

        // With the local server, any requested state becomes DISABLE until the prepared callback
        // arrives.
        if (mStreamFromLocalServer && !mbPreparedCBReceived) {
            // Connection not established yet, force disable state
            state = PlayPauseBtnState.DISABLE;
        }

        switch(state) {
            case PLAY:
                mPlayPauseBtn.setEnabled(true);
                mPlayPauseBtn.setImageDrawable(mPlayBtnDrawable);
                break;
            case PAUSE:
                mPlayPauseBtn.setEnabled(true);
                mPlayPauseBtn.setImageDrawable(mPauseBtnDrawable);
                break;
            case DISABLE:
                mPlayPauseBtn.setEnabled(false);
                break;
            default:
                break;
        }
        mPlayPauseBtn.invalidate();
        // Stores the state actually applied, so togglePlayPause sees the override.
        mPlayPauseState = state;
    }

    private void setPlaybackCursorPosition(int position) {
        // Positions beyond the current max are dropped rather than clamped, leaving the thumb
        // where it was.
        if (position <= mSeekbar.getMax()) {
            mSeekbar.setProgress(position);
        }
    }

    private void setDebugLevelFromPreference(HashMap<DebugModule, DebugLevel> levels, VOPlayer.DebugModule debugModule, String prefLogLevelName){
        // Reads one per-module preference and adds a level only for the six known names.
        String logLevel = PreferenceManager.getDefaultSharedPreferences(this).getString(prefLogLevelName, "Default");
        // "Default" and unknown values leave the module's level unset
        switch (logLevel){
            case "None":
                levels.put(debugModule, DebugLevel.DBG_LVL_NO);
                break;
            case "Error":
                levels.put(debugModule, DebugLevel.DBG_LVL_ERROR);
                break;
            case "Warning":
                levels.put(debugModule, DebugLevel.DBG_LVL_WARNING);
                break;
            case "Entry":
                levels.put(debugModule, DebugLevel.DBG_LVL_ENTRY);
                break;
            case "Info":
                levels.put(debugModule, DebugLevel.DBG_LVL_INFO);
                break;
            case "Dev":
                levels.put(debugModule, DebugLevel.DBG_LVL_DEV);
                break;
        }
    }

    private boolean createMediaplayer() {
        // Creates the player only if absent; with an existing player it only refreshes the 360
        // manager and debug levels. Returns false only when creation fails.
        if (mMediaPlayer == null) {
            Log.v(TAG, "createMediaplayer - VOPlayer is null => create it");
            // Create VOPlayer instance
            try {
                mMediaPlayer = new VOPlayer(getApplicationContext());

                    // Every new player gets a fixed VMAP ad request; its IOException is handled by
                    // the last catch below.
                    mMediaPlayer.adSetRequest("https://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/124319096/external/ad_rule_samples&ciu_szs=300x250&ad_rule=1&impl=s&gdfp_req=1&env=vp&output=vmap&unviewed_position_start=1&cust_params=deployment%3Ddevsite%26sample_ar%3Dpremidpostoptimizedpod&cmsid=496&vid=short_onecue&correlator=", VOPlayer.AdRequestType.AD_REQUEST_VMAP_URI);

                mIsInErrorState = false;

                // Analytics adapters wrap the new instance, so they are rebuilt for each new
                // player.
                initializeYoubora();

            } catch (IllegalStateException e) {
                Log.e(TAG, "Impossible to create VOPlayer instance, device is probably rooted");
                Toast.makeText(getApplicationContext(), "Impossible to create MediaPlayer, device is probably rooted", Toast.LENGTH_LONG).show();
                return false;
            } catch (SecurityException e) {
                Log.e(TAG, "Impossible to create VOPlayer instance, read phone state permission probably not granted");
                Toast.makeText(getApplicationContext(), "Impossible to create MediaPlayer, missing READ_PHONE_STATE permission", Toast.LENGTH_LONG).show();
                return false;
            } catch (IOException e) {
                // Only the ad request throws this, once the player exists: the rest of its setup
                // still runs.
                e.printStackTrace();
                mIsInErrorState = false;
                initializeYoubora();
            }
        }
        // Reached with a non-null player, either existing or just created.
        mFlat360Manager = mMediaPlayer.getFlat360Manager();

        // One entry per module whose preference names a level; the whole map is sent in one call.
        HashMap<DebugModule, VOPlayer.DebugLevel> debugLevels = new HashMap<>();
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_AUDIO_DECODER, "loglevelAudioDecoder");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_AUDIO_PRESENTER, "loglevelAudioPresenter");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_AUDIO_SERVICE, "loglevelAudioService");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_DEPACK, "loglevelDepack");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_DRM, "loglevelDrm");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_DRM_AGENT, "loglevelDrmAgent");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_HTTP_STACK, "loglevelHttpStack");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_LVMC_AUDIO, "loglevelLvmcAudio");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_LVMC_JNI, "loglevelLvmcJni");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_LVMC_VIDEO, "loglevelLvmcVideo");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_LVVTB_VIDEO, "loglevelLvvtbVideo");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_M4TOOL_URI, "loglevelM4toolUri");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_MSH, "loglevelMsh");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_NET_ENG, "loglevelNetEngine");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_NET_ENG_AUCB, "loglevelNetEngineAuCb");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_OFFLINE_VIEWING, "loglevelOfflineViewing");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_PGDL_ENG, "loglevelPgdlEng");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_PLAYER_GENERIC, "loglevelPlayerGeneric");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_QPPROXY, "loglevelQpProxy");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_SSM, "loglevelSsm");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_SUBTITLE_DECODER, "loglevelSubtitleDecoder");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_VIDEO_DECODER, "loglevelVideoDecoder");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_VIDEO_PRESENTER, "loglevelVideoPresenter");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_VIDEO_RENDERER, "loglevelVideoRenderer");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_VIDEO_SINK, "loglevelVideoSink");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_VPS, "loglevelVps");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_VPS_API, "loglevelVpsApi");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_VPS_SUB, "loglevelVpsSub");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_VPSIL, "loglevelVpsil");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_VPSIL_CB, "loglevelVpsilCb");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_VPSIL_OTHERS, "loglevelVpsilOthers");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_VPSIL_UTILS, "loglevelVpsilUtils");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_VAST, "loglevelVast");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_VMAP, "loglevelVmap");
        setDebugLevelFromPreference(debugLevels, DebugModule.DBG_MODULE_VMX, "loglevelVmx");
        // Applied on every call, including for an existing player.
        mMediaPlayer.setDebugLevel(debugLevels);


        return true;
    }

    private void initializeYoubora() {
        // Verbose analytics logging is turned on at each initialization.
        YouboraLog.setDebugLevel(YouboraLog.Level.VERBOSE);
        // Youbora initialization
        Options options = YouboraConfigManager.Companion.getInstance().getOptions(this);

        // Options come from the library's configuration manager for this context.
        youboraPlugin = new Plugin(options, this);
        youboraPlugin.setAdapter(new TelvanexAdapter(mMediaPlayer));
        youboraPlugin.setAdsAdapter(new TelvanexAdsAdapter(mMediaPlayer));
    }

    private void preparePlayback()
    {
        // Requires both the surface and the player; surfaceCreated, switchChannel, the phone-idle
        // receiver and the download trigger all call it.
        if (false == mSurfaceCreated)
        {
            Log.e("PlayerActivity", "preparePlayback - error, the surface does not exists");
            return;
        }

        if (null == mMediaPlayer)
        {
            Log.e("PlayerActivity", "playerSetup - error, the player does not exists");
            return;
        }

        // If the version cannot be read it stays empty, so none of the "vmx_" checks below match.
        String currentVersion = "";
        try
        {
            currentVersion = VOPlayer.getSdkVersion(getApplicationContext());
        }
        catch (VOException e)
        {
            e.printStackTrace();
        }

        Context appContext = getApplicationContext();

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Only a false preference changes the surface; true leaves its current setting.
        Boolean bSurfaceSecure = sharedPrefs.getBoolean("surfaceSecure", true);
        if(false == bSurfaceSecure)
            mDisplaySurface.setSecure(false);

        // Shows the last URI path segment as the media name.
        setMediaName(mMediaUri.getLastPathSegment());

        String mediaScheme = mMediaUri.getScheme();
        boolean dataConnectionAvailable = true;
        if (null != mediaScheme)
        {
            // Only remote http(s) URIs without the local server are checked; a missing connection
            // only warns and preparation continues.
            if(mediaScheme.startsWith("http") && false == mStreamFromLocalServer)
            {
                dataConnectionAvailable = isDataConnectionAvailable();

                if (false == dataConnectionAvailable)
                {
                    Log.w("PlayerActivity", "start - No data connection available !!");
                    Toast.makeText(getApplicationContext(),
                            "Warning, no data connection available.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Event mode is learnt again from the player for each preparation.
        mbInEventMode = false;

        // Listeners are set on every preparation, since switchChannel may have created a new
        // player.
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        mMediaPlayer.setOnSeekCompleteListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnDownloadUpdateListener(this);
        mMediaPlayer.setOnCompletionListener(this);

        try
        {
            // Configure cast when a cast session manager is available
            if (mSessionManager != null)
            {
                // Cast metadata title is mStoredName when present, otherwise a fixed title.
                MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                if (mStoredName != null)
                {
                    movieMetadata.putString(MediaMetadata.KEY_TITLE, mStoredName);
                }
                else
                {
                    movieMetadata.putString(MediaMetadata.KEY_TITLE, "my content title");
                }

                // icon displayed on the cast receiver
                movieMetadata.addImage(new WebImage(Uri.parse("https://images.example/cast/logo.png")));

                // configure the media player for chromecast
                mMediaPlayer.setCastContext(CastContext.getSharedInstance(this));
                mMediaPlayer.setCastChannelName(getString(R.string.custom_receiver_channel_urn));
                mMediaPlayer.setCastMetadata(movieMetadata);

                // register callback cast events if supported
                if(mSessionManager != null &&
                        (mSessionManager.getCurrentCastSession() != null &&
                                mSessionManager.getCurrentCastSession().getRemoteMediaClient() != null))
                {
                    // Registered only when a cast session already has a remote client at
                    // preparation time.
                    mSessionManager.getCurrentCastSession().getRemoteMediaClient().registerCallback(mRemoteMediaClient);
                }

                // Unrecognised agent types pass DRM_TYPE_UNKNOWN to the cast alternate.
                DrmAgent.EDrmType castAlternateDrmAgentType = DrmAgent.EDrmType.DRM_TYPE_UNKNOWN;
                if(mCastAlternateDrmAgentType != null)
                {
                    if(mCastAlternateDrmAgentType.equals("DrmAgentTypeWidevine"))
                    {
                        castAlternateDrmAgentType = DrmAgent.EDrmType.DRM_TYPE_WIDEVINE;
                    }
                    else if(mCastAlternateDrmAgentType.equals("DrmAgentTypePlayready"))
                    {
                        castAlternateDrmAgentType = DrmAgent.EDrmType.DRM_TYPE_PLAYREADY;
                    }
                    else
                    {
                        Log.w("PlayerActivity", "DRM Agent Type " + mCastAlternateDrmAgentType + " not supported by chromecast");
                    }
                }

                // The cookie string is split on ";" into an array, or null when absent.
                mMediaPlayer.setChromeCastAlternateParameters(mCastAlternateUrl,
                                                              mCastAlternateDrmLicenserUrl,
                                                              castAlternateDrmAgentType,
                                                              mCastAlternateDrmCookie == null ? null : mCastAlternateDrmCookie.split(";"),
                                                              mCastAlternateDrmCustomData);
            }

            // Port and URL are sent only for proxy types above 0.
            mMediaPlayer.setProxyType(mProxyType);

            if(mProxyType > 0)
            {
                mMediaPlayer.setProxyPort(mProxyPort);
                mMediaPlayer.setProxyUrl(mProxyUrl);
            }

            // set allowSeekIntoAds option
            mMediaPlayer.setAdSeekToAllowed(mbSetAdSeeToAllowed);

            // set usePlatformAudioDecoder option
            mMediaPlayer.setPlatformAudioDecodingEnabled(mbPlatformAudioDecodingEnabled);

            // Also stores the flag and tells the player's decryptor whether the URI contains
            // "content-access".
            setMarlinDecryptorEnabled(mbMarlinProtected);

            if(null != mDrmAgentType)
            {
                // A "vmx_" build refuses PlayReady and VoDrm content and returns before
                // setDataSource, leaving the player unprepared.
                if (currentVersion.contains("vmx_") &&
                        (mDrmAgentType.equals("DrmAgentTypePlayready") ||
                                mDrmAgentType.equals("DrmAgentTypeVoDrm")))
                {
                    Log.w("PlayerActivity", "Wrong file format for the player");
                    Toast.makeText(getApplicationContext(), "Wrong file format for the player", Toast.LENGTH_SHORT).show();
                    return;
                }
                else if(mDrmAgentType.equals("DrmAgentTypePlayready"))
                {
                    try
                    {
                        // Version 1 agents use bundled personalization assets; later versions use
                        // the given URL or a local debug personalization.
                        if (VOPlayer.getDRMAgentVersion() == VOPlayer.DRMAgentVersion.VERSION_1)
                        {
                            mMediaPlayer.getAgentPlayready().setPersonalizationURL("file:///android_asset/PlayReady/");
                        }
                        else
                        {
                            if(null != mDrmPersonalizationUrl)
                            {
                                mMediaPlayer.getAgentPlayready().setPersonalizationURL(mDrmPersonalizationUrl);
                            }
                            else
                            {
                                mMediaPlayer.getAgentPlayready().setPersonalizationURL("debug://localpersonalization");
                            }

                            if (null != mDrmPersonalizationAppVersion)
                            {
                                mMediaPlayer.getAgentPlayready().setPersonalizationAppVersion(mDrmPersonalizationAppVersion);
                            }
                            if (null != mDrmPersonalizationCustomerID)
                            {
                                mMediaPlayer.getAgentPlayready().setPersonalizationCustomerIdentifier(mDrmPersonalizationCustomerID);
                            }
                            mMediaPlayer.getAgentPlayready().setPersonalizationCustomData(mDrmPersonalizationCustomData);
                        }
                        mMediaPlayer.getAgentPlayready().setLicenseAcquisitionURL(mDrmLicenseAcquisitionUrl);
                        mMediaPlayer.getAgentPlayready().setLicenseAcquisitionURLParameters(mDrmLicenseAcquisitionUrlParameters);
                        mMediaPlayer.getAgentPlayready().setLicenseAcquisitionCustomData(mDrmLicenseAcquisitionCustomData);
                        if (null != mDrmLicenseAcquisitionCookie)
                        {
                            // The cookie is sent as a single-element array; null clears cookies.
                            mMediaPlayer.getAgentPlayready().setLicenseAcquisitionCookies(new String[]{mDrmLicenseAcquisitionCookie});
                        }
                        else
                        {
                            mMediaPlayer.getAgentPlayready().setLicenseAcquisitionCookies(null);
                        }
                    }
                    catch (VOException e)
                    {
                        Log.e("PlayerActivity", "exception during DRM parameters set" + e.getStatus().toString());
                    }
                }
                else if(mDrmAgentType.equals("DrmAgentTypeWidevine"))
                {
                    mMediaPlayer.getAgentWidevine().setLicenseAcquisitionURL(mDrmLicenseAcquisitionUrl);
                    mMediaPlayer.getAgentWidevine().setLicenseAcquisitionURLParameters(mDrmLicenseAcquisitionUrlParameters);
                    // Widevine licenses are requested as persistent.
                    mMediaPlayer.getAgentWidevine().setLicenseAcquisitionType(VOWidevineAgent.EDrmLicenseAcquisitionType.PERSISTENT);

                    if (null != mDrmLicenseAcquisitionCookie)
                    {
                        mMediaPlayer.getAgentWidevine().setLicenseAcquisitionCookies(new String[]{mDrmLicenseAcquisitionCookie});
                    }

                    try
                    {
                        mMediaPlayer.getAgentWidevine().setContentIdentifier(mDrmContentIdentifier);
                        mMediaPlayer.getAgentWidevine().useVOSecurityGateway(mDrmUseVOSecurityGateway);
                    }
                    catch (VOException e)
                    {
                        Log.e("PlayerActivity", "exception during DRM parameters set" + e.getStatus().toString());
                    }
                }
                else if(mDrmAgentType.equals("DrmAgentTypeVoDrm"))
                {
                    try
                    {
                        mMediaPlayer.getAgentVodrm().setPersonalizationURL(mDrmPersonalizationUrl);
                        mMediaPlayer.getAgentVodrm().setLicenseAcquisitionURL(mDrmLicenseAcquisitionUrl);
                        mMediaPlayer.getAgentVodrm().setLicenseAcquisitionURLParameters(mDrmLicenseAcquisitionUrlParameters);
                        if(null != mDrmLicenseAcquisitionCookie)
                        {
                            mMediaPlayer.getAgentVodrm().setLicenseAcquisitionCookies(new String[]{mDrmLicenseAcquisitionCookie});
                        }
                    }
                    catch (VOException e)
                    {
                        Log.e("PlayerActivity", "exception during DRM parameters set" + e.getStatus().toString());
                    }
                }
            }
            else if(mVmxBootAddress != null && mVmxCompanyName != null)
            {
                // Boot address and company name without an agent type need a "vmx_" build;
                // otherwise the method returns unprepared.
                if (false == currentVersion.contains("vmx_"))
                {
                    Log.w("PlayerActivity", "Wrong file format for the player");
                    Toast.makeText(getApplicationContext(), "Wrong file format for the player", Toast.LENGTH_SHORT).show();
                    return;
                }
                else
                {
                    if (mMediaPlayer.getAgentVerimatrix() != null)
                    {
                        Log.v("PlayerActivity", "set verimatrix parameters:" + mVmxBootAddress + ", " + mVmxCompanyName);
                        if (null != mVmxBootAddress)
                            mMediaPlayer.getAgentVerimatrix().setBootAddress(mVmxBootAddress);

                        if (null != mVmxCompanyName)
                            mMediaPlayer.getAgentVerimatrix().setCompanyName(mVmxCompanyName);
                    }
                    // Marks the media as secured so the DRM badge appears.
                    mDrmType = SECURED_ABR_FLAG;
                    setDRMType();
                }
            }

            // Authentication is set only when both user name and password exist.
            if (mHttpAuthUsername != null && mHttpAuthPassword != null)
            {
                mMediaPlayer.setHttpAuthentication(mHttpAuthUsername, mHttpAuthPassword);
            }

            if (null != mSSLCACertFilePath &&
                Constants.SSL_TYPE_UNKNOWN != mSSLCACertFileType)
            {
                mMediaPlayer.setSSLCACert(mSSLCACertFilePath, mSSLCACertFileType);
            }

            // A client certificate is set only together with its key, and only when both types are
            // known.
            if (null != mSSLClientCertFilePath &&
                    Constants.SSL_TYPE_UNKNOWN != mSSLClientCertFileType &&
                    null != mSSLClientKeyFilePath &&
                    Constants.SSL_TYPE_UNKNOWN != mSSLClientKeyFileType)
            {
                mMediaPlayer.setSSLClientCert(mSSLClientCertFilePath, mSSLClientCertFileType, mSSLClientKeyFilePath, mSSLClientKeyFileType);
            }

            if (null != mHttpCustomHeader)
                mMediaPlayer.setHttpCustomHeader(mHttpCustomHeader);

            try
            {
                // Bitrate limits are sent in bps, so kbps values are multiplied by 1000.
                mMediaPlayer.setHttpStreamingEventPlaylistEnabled(mForceEventPlaylist);

                if(-1 != mMaxABRStreamingBitrate)
                    mMediaPlayer.setHttpStreamingMaximumBitrate(mMaxABRStreamingBitrate * 1000);

                if(-1 != mMinABRStreamingBitrate)
                    mMediaPlayer.setHttpStreamingMinimumBitrate(mMinABRStreamingBitrate * 1000);

                computeABRStreamingTypicalBitrate();
                // The typical bitrate is always pushed; example: on Wi-Fi with no preference, 2048
                // kbps becomes 2,048,000 bps.
                mMediaPlayer.setHttpStreamingTypicalBitrate(mTypicalABRStreamingBitrate * 1000);

                if (mCurrentAudioTrackName != null)
                {
                    Log.d("PlayerActivity", "preparePlayerForPlayback - audio track: " + mCurrentAudioTrackName);
                    mMediaPlayer.setAudioTrack(mCurrentAudioTrackName);
                }

                // Tracks of types 3, 6 and 5 are selected before prepare; other remembered types
                // are applied later by handleSubtitleTrackUpdate or setSubtitlesOnPrepared.
                if (3 == mSubtitleTrackType && null != mSubtitleTrackName)
                {
                    mMediaPlayer.setSubtitleTrack(mSubtitleTrackName, mSubtitleTrackType);
                }

                if (6 == mSubtitleTrackType && null != mSubtitleTrackName)
                {
                    mMediaPlayer.setSubtitleTrack(mSubtitleTrackName, mSubtitleTrackType);
                }

                if (5 == mSubtitleTrackType && null != mSubtitleTrackName)
                {
                    mMediaPlayer.setSubtitleTrack(mSubtitleTrackName, mSubtitleTrackType);
                }

                if(null != mVastUrl)
                {
                    try
                    {
                        Log.d("PlayerActivity", "preparePlayerForPlayback - set Vast url " + mVastUrl);
                        mMediaPlayer.adSetRequest(mVastUrl, VOPlayer.AdRequestType.AD_REQUEST_VAST_URI);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                if(null != mVmapUrl)
                {
                    try
                    {
                        Log.d("PlayerActivity", "preparePlayerForPlayback - set Vmap url " + mVmapUrl);
                        mMediaPlayer.adSetRequest(mVmapUrl, VOPlayer.AdRequestType.AD_REQUEST_VMAP_URI);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                if(null != mSecondaryContentUri)
                {
                    Log.d("PlayerActivity", "preparePlayerForPlayback - add secondary content " + mSecondaryContentUri);
                    // Secondary content is added at position 0, before the main content.
                    VOSecondaryContent preRollAdvertisement = new VOSecondaryContent(mSecondaryContentUri, 0, false);
                    mMediaPlayer.addSecondaryContent(preRollAdvertisement);
                }

                // Benchmark info events then show progress in the notification zone.
                mMediaPlayer.setVideoExperienceBenchmarkEnabled(true);

                // Sensitivity takes precedence: zero-lag mode is only enabled when no sensitivity
                // string is set.
                if(null != mAbrStreamingSensitivityValue)
                {
                    if (mAbrStreamingSensitivityValue.equals("LOW"))
                    {
                        mCustomNetworkMode = 1;
                    }
                    else if (mAbrStreamingSensitivityValue.equals("HIGH"))
                    {
                        mCustomNetworkMode = 2;
                    }
                }
                else if (null != mZeroLagBitrates)
                {
                    mCustomNetworkMode = 3;

                    mOverlayInfosLayout.setVisibility(View.VISIBLE);
                    // Example: a 1500 kbps rung gives limits of 1450 and 1550 kbps.
                    setHttpBitratesLimits((mZeroLagBitrates[mCurrentZeroLagBitrate] - 50), (mZeroLagBitrates[mCurrentZeroLagBitrate] + 50));
                }

                // Sends the "enablePlayerInfo" preference value.
                mMediaPlayer.setDebugOption(VOPlayer.DebugOption.DBG_OPT_SHOW_PLAYER_INFO, mbShowPlayerInfo);

                // Runs after the limits above, because it may replace the typical bitrate with the
                // mid-point of the limits.
                setPlayerCustomModes();
            }
            catch (IllegalStateException ise)
            {
                Log.w("PlayerActivity", "preparePlayerForPlayback, state exception: " + ise.getMessage());
            }
            catch (UnsupportedOperationException uoe)
            {
                Log.w("PlayerActivity", "preparePlayerForPlayback, state exception: " + uoe.getMessage());
            }

            // Surface and data source are set after all configuration.
            mMediaPlayer.setVideoView(mDisplaySurface);
            mMediaPlayer.setDataSource(getApplicationContext(), mMediaUri);

            // set 360 content status
            mFlat360Manager.setEnabled(mb360Content);

            // With a playlist the view is cleared on reset, so a zap does not keep the previous
            // frame.
            if(mMediaListSize > 0)
            {
                mMediaPlayer.setClearVideoViewAtReset(true);
            }
        }
        catch (IllegalArgumentException | IOException e)
        {
            // Without a data source there is nothing to prepare: the error is shown instead.
            Log.w("PlayerActivity", "preparePlayback - setDataSource failed: " + e.getMessage());
            setNotification(true, e.getMessage());
            return;
        }
        catch (UnsupportedOperationException e)
        {
            e.printStackTrace();
        }

        // The demo driver gets the player and UI before prepareAsync.
        if(null != mDemoMode)
        {
            mDemoMode.prepare(mMediaPlayer, mMediaUri, mSeekbar, mAbrStreamingCurrentThroughPutBR);
        }

        try
        {
            // Keeps the screen on while playing.
            mMediaPlayer.setScreenOnWhilePlaying(true);

            // set custom CSS
            mDisplaySurface.setSubtitleCustomCSSStyling(mCustomSubtitleCSSStyling);

            // set notification
            setNotification(true, "Opening");

            // Asynchronous: onPrepared runs later and starts playback if the activity is resumed.
            mMediaPlayer.prepareAsync();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
    }

    private void setPlayerCustomModes() {

        // Collects custom modes into one map and sends it only if non-empty; an unsupported call
        // is logged and ignored.
        HashMap<String, Object> customization = new HashMap<String, Object>();

        // Sensitivity or zero-lag keys are added only for a non-zero network mode.
        if (0 != mCustomNetworkMode) {
            if (1 == mCustomNetworkMode)
                customization.put("AdaptiveBitrateSensitivity", 1);
            else if (2 == mCustomNetworkMode)
                customization.put("AdaptiveBitrateSensitivity", 2);
            else if (3 == mCustomNetworkMode)
                customization.put("ZeroLagAlternateSwicthDemo", 1);

            // Example: limits of 1450 and 1550 kbps give 500 x 3000 = 1,500,000 bps.
            if (-1 != mMinABRStreamingBitrate && -1 != mMaxABRStreamingBitrate) {
                // Push typical bitrate value = half the sum of min and max bitrate in bps
                // => value in kbps = ((min+max)/2)*1000 => value in bps = 500*(min+max)
                mMediaPlayer.setHttpStreamingTypicalBitrate(500 * (mMinABRStreamingBitrate + mMaxABRStreamingBitrate));
            }
        }

        // Push LIVE latency value
        if (mLiveLatencyValue >= 0)
            customization.put("LiveLatency", mLiveLatencyValue);

        // Force SmoothStreaming to update manifest at each update
        if (mbForceMSSUpdateManifest)
            customization.put("SmoothStreamingUpdateManifest", 1);

        // Scrubbing mode is requested from the "enableScrubbing" preference, with extra options
        // only when present.
        if(mScrubbingEnabled) {

            customization.put("ScrubbingMode", 1);

            if(mScrubbingOptionSpriteResolution != null && mScrubbingOptionSpriteColums != null &&
                    mScrubbingOptionSpriteLines != null && mScrubbingOptionSpriteInterval != null) {

                // Sprite values must be numeric strings; they are parsed here.
                VOPlayer.ScrubbingSpriteInfo spriteInfo = new VOPlayer.ScrubbingSpriteInfo();
                spriteInfo.mResolution = mScrubbingOptionSpriteResolution;
                spriteInfo.mSpriteColums = Integer.parseInt(mScrubbingOptionSpriteColums);
                spriteInfo.mSpriteLines = Integer.parseInt(mScrubbingOptionSpriteLines);
                spriteInfo.mInterval = Integer.parseInt(mScrubbingOptionSpriteInterval);

                customization.put("ScrubbingOptionSprite", spriteInfo);
            }

            if(mScrubbingOptionAsset != null)
                customization.put("ScrubbingOptionAsset", mScrubbingOptionAsset);

            if(mScrubbingOptionChannel != null)
                customization.put("ScrubbingOptionChannel", mScrubbingOptionChannel);

            if(mSrubbingOptionServer != null)
                customization.put("ScrubbingOptionServer", mSrubbingOptionServer);

            if(mScrubbingOptionStart != null)
                customization.put("ScrubbingOptionStart", mScrubbingOptionStart);

            if(mScrubbingOptionEnd != null)
                customization.put("ScrubbingOptionEnd", mScrubbingOptionEnd);

            // "VOD" and "CATCHUP" map to their types; every other value becomes NPVR.
            if(mScrubbingOptionServiceType != null) {

                if(mScrubbingOptionServiceType.contentEquals("VOD"))
                    customization.put("ScrubbingOptionServiceType", VOPlayer.ScrubbingSpriteServiceType.VOD);

                else if(mScrubbingOptionServiceType.contentEquals("CATCHUP"))
                    customization.put("ScrubbingOptionServiceType", VOPlayer.ScrubbingSpriteServiceType.CATCHUP);

                else // NPVR default
                    customization.put("ScrubbingOptionServiceType", VOPlayer.ScrubbingSpriteServiceType.NPVR);
            }
        }

        if (mDisableMaxPlayableHeight) {
            customization.put("DisableMaxPlayableHeight", 1);
        }

        // 1: IPv4, 2: IPv6
        if(mIPResolveType.equals("IPv4"))
            customization.put("PreferredIPResolveType", 1);
        else if(mIPResolveType.equals("IPv6"))
            customization.put("PreferredIPResolveType", 2);

        // Sent only when the preference is enabled.
        if(mbTemporaryRedirectAsPermanent)
            customization.put("TemporaryRedirectAsPermanent", 1);

        // Subtitles
        mMediaPlayer.enableSubtitlesOSD(mbEnableSubtitleRendering);

        // An explicit database path from the intent wins; otherwise a fixed file in external
        // storage is used.
        if ((mFaasOfflineEnabled) || (null != mDbFaasOffline)) {
            String pathDataBase;
            Log.d("PlayerActivity", "FaasOffline enabled");
            if (null != mDbFaasOffline)
                pathDataBase = mDbFaasOffline;
            else {
                pathDataBase = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qp3_medias/dbFaasOffline.zip";
            }
            customization.put("FaasOfflineMode", pathDataBase);
        }

        // Default codec type is not sent.
        if (mCodecType > 0) {
            customization.put("CodecType", mCodecType);
        }
        // An empty map means nothing to customize, so the player is not called.
        if (!customization.isEmpty()) {
            try {
                mMediaPlayer.setCustomMode(customization);
            } catch (UnsupportedOperationException e) {
                Log.w("PlayerActivity", "Custom mode feature not available");
            }
        }
    }

    private void togglePlayPause() {
        // In DISABLE nothing happens except the auto-hide restart.
        if (PlayPauseBtnState.PAUSE == mPlayPauseState)
            internalPause();
        else if (PlayPauseBtnState.PLAY == mPlayPauseState)
            internalResume();

        startAutoHideTimer();
    }

    private void internalPause() {
        if (null != mMediaPlayer) {
            // The progress timer keeps running while paused.
            mMediaPlayer.pause();
            setPlayPauseBtnState(PlayPauseBtnState.PLAY);
        }
    }

    private void internalResume() {
        if (null != mMediaPlayer) {
            try {
                // 360 zoom and ratio are reapplied before every start; unsupported players only
                // log.
                mFlat360Manager.setZoom(m360zoom);
                mFlat360Manager.setAspectRatio(m360ratio);
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
            mMediaPlayer.start();
            // Progress refresh starts only if not already running.
            startProgressTimer();
            setPlayPauseBtnState(PlayPauseBtnState.PAUSE);
        }
    }

    private void internalStart() {
        Log.v("PlayerActivity", "internalStart START");
        if (null != mMediaPlayer) {
            // A positive resume position is used once, then reset to 0 so later restarts begin
            // normally; askForStartPositionForHTTPStrEvent sets 1.0 for Begin so this branch is
            // taken.
            if (mResumePlaybackPosition > 0) {
                Log.v("PlayerActivity", "internalStart - mediaplayer startAt " + mResumePlaybackPosition);
                mMediaPlayer.startAt(mResumePlaybackPosition);
                mResumePlaybackPosition = 0;
            } else {
                Log.v("PlayerActivity", "internalStart - mediaplayer start");
                try {
                    mFlat360Manager.setZoom(m360zoom);
                    mFlat360Manager.setAspectRatio(m360ratio);
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }

                mMediaPlayer.start();
            }

            // Replays a non-off video experience mode 50 ms after start through mVideoExpHandler.
            if (mVideoExperienceEffectMode > 0) {
                Message msg = Message.obtain(null, 0, 0, 0);
                mVideoExpHandler.sendMessageDelayed(msg, 50);
            }
            // Seeking is allowed from the first start onward.
            mCanSeek = true;
            setNotification(false, null);
            startAutoHideTimer();
            updateMediaControls();
            // Progress refresh starts only if not already running.
            startProgressTimer();
        }
        Log.v("PlayerActivity", "internalStart END");
    }

    //-----------------------------------------------------------------------//

    private void setDisplayMode(int mode) {
        // Without a player the mode is not stored either.
        if (null != mMediaPlayer) {
            mMediaPlayer.changeDisplayMode(mode);
            mCurrentDisplayMode = mode;
        }
    }

    // UI HTTP streaming sliders min/max callbacks
    private void setABRStreamingMinBitrateLimit(int newValue) {
        Log.v("PlayerActivity", "setABRStreamingMinBitrateLimit");

        // The slider value is stored, shown on the button and pushed as a limit.
        mAbrStreamingMinBitrateLimit = newValue;
        mAbrStreamingMinBRBtn.setText("Min: " + mAbrStreamingMinBitrateLimit + " kbps");
        setHttpBitratesLimits(mAbrStreamingMinBitrateLimit, mAbrStreamingMaxBitrateLimit);

        // Example: max 2000 and new min 2000 make the max 2100; the max setter then finds min
        // below max and stops.
        if (mAbrStreamingMaxBitrateLimit <= mAbrStreamingMinBitrateLimit) {
            // Raise the max limit; the max setter then lowers the min below it.
            setABRStreamingMaxBitrateLimit(mAbrStreamingMaxBitrateLimit + 100);
        }


    }

    private void setABRStreamingMaxBitrateLimit(int newValue) {
        Log.v("PlayerActivity", "changeHTTPStreamingUpperLimit");

        mAbrStreamingMaxBitrateLimit = newValue;
        mAbrStreamingMaxBRBtn.setText("Max: " + mAbrStreamingMaxBitrateLimit + " kbps");
        setHttpBitratesLimits(mAbrStreamingMinBitrateLimit, mAbrStreamingMaxBitrateLimit);

        // Example: min 3000 and new max 2500 make the min 2400; the min setter then finds max
        // above min and stops.
        if (mAbrStreamingMinBitrateLimit >= mAbrStreamingMaxBitrateLimit) {
            // We conserve a delta of 100kbps between both limits.
            setABRStreamingMinBitrateLimit(mAbrStreamingMaxBitrateLimit - 100);
        }
    }

    private void updateCurrentHTTPBitrateTxt() {
        // Skipped for downloads, whose speed is shown by the downloader callback instead.
        if (null == mDlOriginalUri) {
            if (null != mDemoMode) {
                mDemoMode.updateFromEvent(VoDemo.BITRATE_CHANGE_EVENT);
            } else {
                int currentBitrate = mMediaPlayer.getHttpStreamingCurrentBitrate();
                // Bitrate is converted from bps to kbps; the buffer level is shown in ms.
                mAbrStreamingCurrentThroughPutBR.setText("Cur: " + currentBitrate / 1000 + " kbps");
                mAbrStreamingCurrentBufferLevel.setText("Buffer: " + mMediaPlayer.getCurrentBufferLevel() + " ms");
            }

        }
    }

    private void computeABRStreamingTypicalBitrate() {

        ConnectivityManager connectMgr = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Wi-Fi uses the "typicalBitrate" preference, a kbps string; mobile and no network both
        // use 256 kbps.
        if (wifi != null && wifi.isAvailable()) {
            mTypicalABRStreamingBitrate = Integer.parseInt(prefs.getString("typicalBitrate", String.valueOf(TYPICAL_HTTP_STREAMING_BITRATE_WIFI)));
        } else if (mobile != null && mobile.isAvailable()) {
            mTypicalABRStreamingBitrate = TYPICAL_HTTP_STREAMING_BITRATE_3G;
        } else {
            mTypicalABRStreamingBitrate = TYPICAL_HTTP_STREAMING_BITRATE_3G;
        }
    }

    //-----------------------------------------------------------------------//
    // SurfaceView Callbacks
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        Log.d("PlayerActivity", "surfaceCreated" + holder);
        // Lets preparePlayback run again.
        mSurfaceCreated = true;

        if (null == mDisplaySurface) {
            mDisplaySurface = (VOSurfaceView) findViewById(R.id.VideoSurface);
        }

        // An existing player moves to the new surface; the first surface creates and prepares it.
        if (null != mMediaPlayer) {
            mMediaPlayer.setVideoView(mDisplaySurface);
        } else {
            createMediaplayer();
            boolean doPrepare = true;
            // Downloads may defer preparation until enough data exists;
            // startPlaybackIfDownloadTriggerTimeIsReached then calls preparePlayback.
            if (null != mDlOriginalUri) {
                doPrepare = checkForDownloadUseCaseBeforePlayback();
                // Redraws the controls after download info is loaded.
                updateMediaControls();
            }

            if (doPrepare)
                preparePlayback();

        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Later preparePlayback calls refuse to run until the surface is created again.
        mSurfaceCreated = false;
    }

    //-----------------------------------------------------------------------//
    // MediaPlayer Callbacks

    @Override
    public void onPrepared(VOPlayer vp) {

        // Order: flags, display and subtitles, stream type from duration, seekable range, then
        // start only if the activity is resumed.
        if (mMediaPlayer.isPrimaryContentPlaying()) {
            Log.d("PlayerActivity", "Content will be the primary");
        } else {
            Log.d("PlayerActivity", "Content will be an Advertisement");
        }

        // Unblocks the play/pause button for the local server.
        mbPreparedCBReceived = true;

        int streamDuration = mMediaPlayer.getDuration();

        Log.d("PlayerActivity", "onPrepared - streamDuration: " + streamDuration);

        // Clears the surface background so video shows through.
        if (null != mDisplaySurface) {
            mDisplaySurface.setBackgroundColor(Color.TRANSPARENT);
        }

        setDisplayMode(mCurrentDisplayMode);
        mMediaPlayer.setLooping(mLoopingPlayback);
        setSubtitlesOnPrepared();


        startABRGraphUpdateTimer();

        // Example: a duration of 600000 ms gives VOD; a duration of 0 or less gives LIVE.
        if (StreamType.HTTPSTR_UNKNOWN == mMediaType) {
            if (streamDuration > 0)
                mMediaType = StreamType.HTTPSTR_VOD;
            else
                mMediaType = StreamType.HTTPSTR_LIVE;
        }

        int[] httpStreamingSeekableRange = mMediaPlayer.getHttpStreamingSeekableRange();
        // Example: range {120000, 180000} gives a length of 60000 ms.
        mSeekableRange = httpStreamingSeekableRange;
        mSeekableRangeLength = httpStreamingSeekableRange[1] - httpStreamingSeekableRange[0];

        // When prepared in the background, nothing starts here.
        if (mIsActivtyResumed) {
            // Event playlists without a download ask for Begin or Live first.
            if (mbInEventMode) {
                mMediaType = StreamType.HTTPSTR_EVENT;
                if (null != mDlOriginalUri) {
                    internalStart();
                } else {
                    askForStartPositionForHTTPStrEvent();
                }
            } else {
                internalStart();
            }
        }
        setNotification(false, null);

        // The booster is forced off on each prepare; a player without it hides the button.
        try {
            activateAudioBooster(false, true);
            mAudioBoosterBtn.setVisibility(View.VISIBLE);
            mAudioBoosterBtn.setEnabled(true);
        } catch (UnsupportedOperationException e) {
            mAudioBoosterBtn.setVisibility(View.GONE);
            Log.w("PlayerActivity", "onPrepared - AudioBooster feature not available");
        }

        try {
            // Video experience starts off with its controls hidden; updateUIElements shows them
            // later if allowed.
            setVideoExperienceConfig(VOPlayer.VIDEO_EXPERIENCE_OFF, 0);
            mVideoBoosterBtn.setVisibility(View.GONE);
            mVideoBoosterText.setVisibility(View.GONE);
        } catch (UnsupportedOperationException e) {
            Log.w("PlayerActivity", "onPrepared - VideoBooster feature not available");
        }

        mbIsVideoExperienceAllowed = canVideoExperienceBeEnabled();

        // Shows the codec type the player actually chose; unknown types leave the previous text.
        switch (mMediaPlayer.getCodecsType()) {
            case VOPlayer.CODECS_TYPE_HW_MC_TU:
                mHwCodecIndicText.setText("HW-MC-TU");
                break;
            case VOPlayer.CODECS_TYPE_HW_MC_NT:
                mHwCodecIndicText.setText("HW-MC-NT");
                break;
            case VOPlayer.CODECS_TYPE_HW_SF_TU:
                mHwCodecIndicText.setText("HW-SF-TU");
                break;
            case VOPlayer.CODECS_TYPE_HW_SF_NT:
                mHwCodecIndicText.setText("HW-SF-NT");
                break;
            case VOPlayer.CODECS_TYPE_SW:
                mHwCodecIndicText.setText("SW");
                break;
            case VOPlayer.CODECS_TYPE_AML:
                mHwCodecIndicText.setText("HW-AML");
                break;
            case VOPlayer.CODECS_TYPE_HW_MC_TU_TV:
                mHwCodecIndicText.setText("HW-MC-TU-TV");
                break;
        }

        // Runs last so the badge, buttons and alternate texts reflect the prepared stream.
        updateUIElements();
    }

    /**
     * Posted 1.5 s after an alternate bitrate change to restore the white text.
     */
    private class ResetABRStreamingAlternateTextColorTask implements Runnable
    {
        @Override
        public void run()
        {
            // Both the side panel text and the overlay text are reset.
            mAbrStreamingVariantBRText.setTextColor(Color.WHITE);
            mOverlayBitrateText.setTextColor(Color.WHITE);
        }
    }

    @Override
    public boolean onInfo(VOPlayer mp, int what, int extra)
    {
        // Always returns true; each info type is routed to a helper.
        switch (what)
        {
            // for http streaming
            case VOPlayer.MEDIA_INFO_HTTP_STREAMING:
                handleHTTPStreamingEvent(extra);
                break;
                
            case VOPlayer.MEDIA_INFO_NEW_CHUNK_DOWNLOADED:
                handleDownloadedFragment(extra);
                break;

            case VOPlayer.MEDIA_INFO_DRM:
                handleDRMInfoEvent(extra);
                break;

            case VOPlayer.MEDIA_INFO_SUBTITLE:
                // Only the new-track notice is handled.
                if(VOPlayer.MEDIA_INFO_NEW_SUBTITLE_TRACK == extra)
                {
                    handleSubtitleTrackUpdate();
                }
                break;

            case VOPlayer.MEDIA_INFO_VIDEOEXPERIENCEHD:
                if(VOPlayer.MEDIA_INFO_VIDEOEXPERIENCEHD_ENABLE == extra)
                {
                    mbIsVideoExperienceAllowed = true;
                }
                else if(VOPlayer.MEDIA_INFO_VIDEOEXPERIENCEHD_DISABLE == extra)
                {
                    mbIsVideoExperienceAllowed = false;
                }
                // The buttons follow the new permission at once.
                updateVideExperienceBtn();
                break;

            case VOPlayer.MEDIA_INFO_BENCHMARK:
                handleBenchmarkInfoEvent(extra);
                break;

            case VOPlayer.MEDIA_INFO_NETWORK:
            {
                if (VOPlayer.MEDIA_INFO_NETWORK_DOWN == extra)
                {
                    Toast.makeText(getApplicationContext(), "Can not connect to server, trying to recover Url...", Toast.LENGTH_SHORT).show();
                }
                else if (VOPlayer.MEDIA_INFO_NETWORK_NO_FILE == extra)
                {
                    Toast.makeText(getApplicationContext(), "File not found on server, trying to recover Url...", Toast.LENGTH_SHORT).show();
                }
                else if (VOPlayer.MEDIA_INFO_NETWORK_UP == extra)
                {
                    Toast.makeText(getApplicationContext(), "Url recovered !", Toast.LENGTH_SHORT).show();
                }
            }
            break;

            case VOPlayer.MEDIA_INFO_GENERIC:
            {
                // Example: after a drag ends, the thumbnail stays 650 ms after the first new
                // frame, then fades over 300 ms.
                if (VOPlayer.MEDIA_INFO_FIRST_FRAME_DISPLAYED == extra)
                {
                    // Hide the scrubbing thumbnail shortly after the last seek step
                    if (mbIsScrubbingAvailable && mLastSeekStep)
                    {
                        mLastSeekStep = false;
                        // Only the most recent fade request remains.
                        mHideThumbnailHandler.removeMessages(10000);
                        mHideThumbnailHandler.sendEmptyMessageDelayed(10000, 650L);
                    }
                }
                else if (VOPlayer.MEDIA_INFO_SCRUBBING_AVAILABLE == extra)
                {
                    mbIsScrubbingAvailable = true;
                }
            }
            break;

            case VOPlayer.MEDIA_INFO_CONTENT_INSERTION:
            {
                // Forwarded as VAST info events
                if (VOPlayer.MEDIA_INFO_PRIMARY_CONTENT_STARTED == extra)
                {
                    // Insertion events are forwarded as VAST events, so every ad source disables
                    // and re-enables the seek bar the same way.
                    handleVastInfoEvent(VOPlayer.MEDIA_INFO_VAST_NOT_ADVERTISEMENT);
                }
                else if (VOPlayer.MEDIA_INFO_SECONDARY_CONTENT_STARTED == extra)
                {
                    handleVastInfoEvent(VOPlayer.MEDIA_INFO_VAST_ADVERTISEMENT);
                }
            }
            break;

            case VOPlayer.MEDIA_INFO_VAST:
                handleVastInfoEvent(extra);
                break;

            case VOPlayer.MEDIA_INFO_AD_SWITCH_POINT_DETECTED:
            {
            	// Only logged.
            	Log.d("PlayerActivity", "MEDIA_INFO_AD_SWITCH_POINT_DETECTED with duration = " + extra);
            }
            break;

            // Shows a countdown or an enabled skip button.
            case VOPlayer.MEDIA_INFO_VAST_SKIPPABLE_IN_SEC:
            	handleVastSkippableEvent(extra);
            	break;

            default:
                break;
        }
        return true;
    }

    private void handleSubtitleTrackUpdate()
    {
        // When new tracks appear, a remembered track of a type other than 1, 3 or 6 is selected
        // again.
        if (mSubtitleTrackName != null) {
            switch(mSubtitleTrackType) {
                case 1:
                case 3:
                case 6:
                    // these track types are not set on the player
                    break;
                default:
                    mMediaPlayer.setSubtitleTrack(mSubtitleTrackName, mSubtitleTrackType);
            }
        }
    }
    
    private void handleDownloadedFragment(int fragType)
    {
        if (null != mMediaPlayer)
        {
            // Only logs the fragment details.
            VODownloadedFragment fragment = mMediaPlayer.getDownloadedFragment(fragType);
            
            
            String fragTypeStr = "Unknown";
            switch(fragType)
            {
            	case VOPlayer.MEDIA_INFO_FRAGMENT_TYPE_AUDIO:
            		fragTypeStr = "Audio";
            		break;
            		
            	case VOPlayer.MEDIA_INFO_FRAGMENT_TYPE_VIDEO:
            		fragTypeStr = "Video";
            		break;
            		
            	case VOPlayer.MEDIA_INFO_FRAGMENT_TYPE_TEXT:
            		fragTypeStr = "Text";
            		break;
            		
            	case VOPlayer.MEDIA_INFO_FRAGMENT_TYPE_DATA:
            		fragTypeStr = "Data";
            		break;
            }
            
            if (null != fragment)
            {
            	Log.d("PlayerActivity", "Downloaded " + fragTypeStr + "_" + fragment.getBitrate() + " (" + fragment.getFragmentDuration() + " ms) fragment: " + fragment.getUrl() + ". Downloaded " + fragment.getDownloadSize() + " bytes during " + fragment.getDownloadDuration() + " ms");
            }
            else
            {
            	Log.e("PlayerActivity", "getDownloadedFragment error");
            }
        }
    }

    private void handleAlternateChange()
    {
    	// Without a player the texts show "-".
    	if(null == mMediaPlayer)
    	{
            mAbrStreamingVariantBRText.setText("Alt: - kbps");
            mOverlayBitrateText.setText("Alt: - kbps");
            return;
    	}
        int newAlternateBitrate =  mMediaPlayer.getHttpStreamingAlternateBitrate();
        if (mCurrentAlternateBitrate != newAlternateBitrate)
        {
            // Example: 1,500,000 bps shows "Alt: 1500 kbps".
            final String text = "Alt: "+newAlternateBitrate/1000+" kbps";
            mAbrStreamingVariantBRText.setText(text);
            mOverlayBitrateText.setText(text);

            mCurrentAlternateBitrate = newAlternateBitrate;
            mAbrStreamingVariantBRText.setTextColor(Color.RED);
            mOverlayBitrateText.setTextColor(Color.RED);
            // The red highlight lasts 1.5 s.
            mAsyncHandler.postDelayed(new ResetABRStreamingAlternateTextColorTask(), 1500);
        }
        else
        {
            Log.i("PlayerActivity", "handleAlternateChange - new alternate with same bitrate..." + mCurrentAlternateBitrate);
        }
        // Clears any zero-lag highlight once an alternate change is handled.
        mAbrStreamingCustomBRDownBtn.getBackground().clearColorFilter();
        mAbrStreamingCustomBRUpBtn.getBackground().clearColorFilter();

        // The new alternate may carry no video.
        updateUiAudioOnly();
    }

    private void updateUiAudioOnly()
    {
        // An audio-only alternate gets the audio background; otherwise the background is removed.
        if(null != mMediaPlayer && mMediaPlayer.isHttpStreamingAlternateAudioOnly())
        {
            // Set audio only background to the surface view
            Log.d("PlayerActivity", "audio only alternate");
            mDisplaySurface.setBackgroundDrawable(mAudioOnlyDrawable);
        }
        else
        {
            // Remove the background of the surface view
            Log.d("PlayerActivity", "audio/video alternate");
            mDisplaySurface.setBackgroundDrawable(null);
        }
    }

    private void handleSeekableRangeUpdate()
    {
        // Reads the player's new range and its length in ms.
        mSeekableRange = mMediaPlayer.getHttpStreamingSeekableRange();
        mSeekableRangeLength = mSeekableRange[1] - mSeekableRange[0];
        // Duration is only taken from the range for classified non-live streams with no download
        // duration and a positive range.
        if ((0 > mDownloadedMediaDuration) && (0 < mSeekableRangeLength) && ((StreamType.HTTPSTR_LIVE != mMediaType) && (StreamType.HTTPSTR_UNKNOWN != mMediaType)))
        {
            setMaxPlaybackCursorProgressValue(mSeekableRangeLength);
            setMediaDuration(mSeekableRangeLength);
        }
    }

    private void handleHTTPStreamingEvent(int extra)
    {
        // Alternate and bitrate events refresh texts; event-playlist start and stop toggle event
        // mode and the live button.
        if (VOPlayer.MEDIA_INFO_ALTERNATE_CHANGE == extra)
        {
            handleAlternateChange();
        }
        else if(VOPlayer.MEDIA_INFO_CURRENT_BITRATE == extra)
        {
            updateCurrentHTTPBitrateTxt();
        }
        else if (VOPlayer.MEDIA_INFO_EVENT_PLAYLIST_START == extra)
        {
            // onPrepared reads this flag to ask for a start position.
            mbInEventMode = true;
            setLiveBtnVisible(true);
        }
        else if (VOPlayer.MEDIA_INFO_EVENT_PLAYLIST_STOP == extra)
        {
            mbInEventMode = false;
            setLiveBtnVisible(false);
            handleSeekableRangeUpdate();
        }
        else if (VOPlayer.MEDIA_INFO_SEEKABLE_RANGE_CHANGED == extra)
        {
            handleSeekableRangeUpdate();
        }
        else if (VOPlayer.MEDIA_INFO_NEW_METADATA_ID3 == extra)
        {
            // Pending parse requests are dropped so one parse runs per burst.
            Message msg = Message.obtain(null, 0, 0, 0);
            mId3UpdatesHandler.removeMessages(0);
            mId3UpdatesHandler.sendMessage(msg);
        }
    }

    private void handleBenchmarkInfoEvent(int extra)
    {
        // Both benchmark phases show in the notification zone.
        if(VOPlayer.MEDIA_INFO_BENCHMARK_STARTED == extra)
        {
            setNotification(true, "Benchmark running");
        }
        else if(VOPlayer.MEDIA_INFO_BENCHMARK_DONE == extra)
        {
            setNotification(true, "Opening");
        }
        else
        {
            Log.w("PlayerActivity", "handleBenchmarkInfoEvent - unknown extra value: " + extra);
        }
    }

    @Override
    public void onDownloadUpdate(VOPlayer mp, int percent)
    {
        // Example: 40% of a 600000 ms media sets secondary progress to 240000.
        mSeekbar.setSecondaryProgress( getMediaDuration() * percent / 100);
    }
    
    @Override
    public void onVideoSizeChanged(VOPlayer player, int width, int height)
    {
        // Same text in the side panel and on the overlay.
        mVideoResolutionText.setText("Res: " + width + "x" + height);
        mOverlayVResolutionText.setText("Res: " + width + "x" + height);
        // Also pushed to the graph page, even when the graph is disabled and hidden.
        abrGraphWebView.loadUrl("javascript:setVideoResolution("+ width +", "+ height +")");
    }

    @Override
    public void onSeekComplete(VOPlayer mp)
    {
        Log.d("PlayerActivity", "internalOnSeekComplete");
        // Only the audio-only background is refreshed after a seek.
        updateUiAudioOnly();
    }

    // Media player method to implement buffering indicator
    @Override
    public void onBufferingUpdate(VOPlayer player, int bufferPercentage)
    {
        // Forwarded as is.
        updateBufferingIndication(bufferPercentage);

    }

    public void updateBufferingIndication(int bufferPercentage)
    {
        // Snapshot of the type for this call.
        final StreamType currentMediaType = mMediaType;
        // Default behavior is show buffering percentage
        if (mbBufferingIndicationEnabled)
        {
            mNotificationText.setText("Buffering " + bufferPercentage + " %");
            // Any value below 100 shows the notification; 100 hides it.
            if (bufferPercentage < 100)
            {
                mNotificationLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                mNotificationLayout.setVisibility(View.GONE);
            }
        }
        // Check if buffering is completed
        if ((StreamType.HTTPSTR_VOD == currentMediaType) || (StreamType.HTTPSTR_LIVE == currentMediaType))
        {
            // At 100% the alternate is also re-read; bitrate texts refresh for VOD and live only.
            if (100 == bufferPercentage)
            {
                handleAlternateChange();
            }
            updateCurrentHTTPBitrateTxt();
        }
    }

    private String getErrorMessage(final int what, final int extra)
    {
        String errorMsg = "";

        // Switches on extra alone; unknown codes are shown as a hex pair. Example: what 1 and
        // extra 255 give "Error: 0x1, 0xff".
        switch (extra)
        {
            case VOPlayer.MEDIA_INFO_NETWORK_DOWN:
            {
                errorMsg = "MEDIA_INFO_NETWORK_DOWN";
                break;
            }

            case VOPlayer.MEDIA_INFO_NETWORK_NO_FILE:
            {
                errorMsg = "MEDIA_INFO_NETWORK_NO_FILE";
                break;
            }

            case VOPlayer.MEDIA_ERROR_NETWORK_BAD_URL:
            {
                errorMsg = "MEDIA_ERROR_NETWORK_BAD_URL";
                break;
            }

            case VOPlayer.MEDIA_ERROR_DRM_NOT_SUPPORTED:
            {
                errorMsg = "MEDIA_ERROR_DRM_NOT_SUPPORTED";
                break;
            }

            case VOPlayer.MEDIA_ERROR_DRM_FAIL:
            {
                errorMsg = "MEDIA_ERROR_DRM_FAIL";
                break;
            }

            case VOPlayer.MEDIA_ERROR_DRM_BAD_ARGUMENTS:
            {
                errorMsg = "MEDIA_ERROR_DRM_BAD_ARGUMENTS";
                break;
            }

            case VOPlayer.MEDIA_ERROR_DRM_MISSING_PERMISSION:
            {
                errorMsg = "MEDIA_ERROR_DRM_MISSING_PERMISSION";
                break;
            }

            case VOPlayer.MEDIA_ERROR_DRM_NETWORK_COMMUNICATION_FAILURE:
            {
                errorMsg = "MEDIA_ERROR_DRM_NETWORK_COMMUNICATION_FAILURE";
                break;
            }

            case VOPlayer.MEDIA_ERROR_DRM_TRUSTED_TIME_NOT_SET:
            {
                errorMsg = "MEDIA_ERROR_DRM_TRUSTED_TIME_NOT_SET";
                break;
            }

            case VOPlayer.MEDIA_ERROR_DRM_INIT_PARAMS_NOT_SET:
            {
                errorMsg = "MEDIA_ERROR_DRM_INIT_PARAMS_NOT_SET";
                break;
            }

            case VOPlayer.MEDIA_ERROR_DRM_NOT_AUTHORIZED:
            {
                errorMsg = "MEDIA_ERROR_DRM_NOT_AUTHORIZED";
                break;
            }

            case VOPlayer.MEDIA_ERROR_DRM_SERVER_NOT_REACHABLE:
            {
                errorMsg = "MEDIA_ERROR_DRM_SERVER_NOT_REACHABLE";
                break;
            }

            case VOPlayer.MEDIA_ERROR_DRM_NOT_INITIALIZED:
            {
                errorMsg = "MEDIA_ERROR_DRM_NOT_INITIALIZED";
                break;
            }
            
            case VOPlayer.MEDIA_INFO_GENERIC_HACKING_DETECTED:
            {
            	errorMsg = "MEDIA_INFO_GENERIC_HACKING_DETECTED";
            	break;
            }

            default:
            {
                errorMsg = "Error: 0x" + Integer.toHexString(what) + ", 0x" + Integer.toHexString(extra);
                break;
            }
        }

        return errorMsg;
    }

    @Override
    public boolean onError(VOPlayer player, int what, int extra)
    {
        // Returns true and leaves the player as is; the message stays in the notification zone.
        Toast.makeText(getApplicationContext(), R.string.playback_error, Toast.LENGTH_SHORT).show();

        String errorMsg = getErrorMessage(what, extra);

        setNotification(true, errorMsg);
        Log.w("PlayerActivity", "onError player: " + errorMsg);
        return true;
    }

    @Override
    public void onCompletion(VOPlayer mp)
    {
        // Stops the progress refresh after one final update, then resets cursor and time to 0 and
        // shows play.
        cancelProgressTimer();
        resetID3Views();
        setPlaybackCursorPosition(0);
        setPlaybackTime(0);
        setPlayPauseBtnState(PlayPauseBtnState.PLAY);
    }

    private void updatePrivateValues(final int playlistId)
    {
        // Copies one playlist item into the per-media fields used by preparePlayback; fields the
        // item does not carry, such as subtitles, audio track and HTTP or SSL options, keep their
        // intent values.
        mMediaUri = Uri.parse(mPlaylistItem[playlistId].getMediaUri());
        mCurrentMediaId = mPlaylistItem[playlistId].getMediaId();
        mMediaType = getMediaTypeFromUri(mMediaUri);
        mVastUrl = mPlaylistItem[playlistId].getVastUrl();
        mVmapUrl = mPlaylistItem[playlistId].getVmapUrl();
        mSecondaryContentUri = mPlaylistItem[playlistId].getSecondaryContentUri();
        mVmxBootAddress = mPlaylistItem[playlistId].getBootAddress();
        mVmxCompanyName = mPlaylistItem[playlistId].getCompanyName();
        mDrmAgentType = mPlaylistItem[playlistId].getDrmAgentType();
        mDrmPersonalizationUrl = mPlaylistItem[playlistId].getDrmPersonalizationUrl();
        mDrmPersonalizationAppVersion = mPlaylistItem[playlistId].getDrmPersonalizationAppVersion();
        mDrmPersonalizationCustomData = mPlaylistItem[playlistId].getDrmPersonalizationCustomData();
        mDrmLicenseAcquisitionUrl = mPlaylistItem[playlistId].getDRMLicenseAcquisitionUrl();
        mDrmLicenseAcquisitionUrlParameters = mPlaylistItem[playlistId].getDRMLicenseAcquisitionUrlParameters();
        mDrmLicenseAcquisitionCustomData = mPlaylistItem[playlistId].getDRMLicenseAcquisitionCustomData();
        mDrmLicenseAcquisitionCookie = mPlaylistItem[playlistId].getDRMLicenseAcquisitionCookie();
        mbMarlinProtected = mPlaylistItem[playlistId].getMarlinProtected();
        mb360Content = mPlaylistItem[playlistId].get360Content();
        mDrmUseVOSecurityGateway = mPlaylistItem[playlistId].useVOSecurityGateway();
        mDrmContentIdentifier = mPlaylistItem[playlistId].getDrmContentIdentifier();
        mCastAlternateUrl = mPlaylistItem[playlistId].getChromeCastAlternateUrl();
        mCastAlternateDrmAgentType = mPlaylistItem[playlistId].getChromeCastAlternateDrmAgentType();
        mCastAlternateDrmLicenserUrl = mPlaylistItem[playlistId].getChromeCastAlternateDrmLicenserUrl();
        mCastAlternateDrmCustomData = mPlaylistItem[playlistId].getChromeCastAlternateDrmCustomData();
        mCastAlternateDrmCookie = mPlaylistItem[playlistId].getChromeCastAlternateDrmCookie();

        mSrubbingOptionServer = mPlaylistItem[playlistId].getScrubbingOptionServer();
        mScrubbingOptionChannel = mPlaylistItem[playlistId].getScrubbingOptionChannel();
        mScrubbingOptionAsset = mPlaylistItem[playlistId].getScrubbingOptionAsset();
        mScrubbingOptionServiceType = mPlaylistItem[playlistId].getScrubbingOptionServiceType();
        mScrubbingOptionStart = mPlaylistItem[playlistId].getScrubbingOptionStart();
        mScrubbingOptionEnd = mPlaylistItem[playlistId].getScrubbingOptionEnd();

        mScrubbingOptionSpriteResolution = mPlaylistItem[playlistId].getScrubbingOptionSpriteResolution();
        mScrubbingOptionSpriteColums = mPlaylistItem[playlistId].getScrubbingOptionSpriteColums();
        mScrubbingOptionSpriteLines = mPlaylistItem[playlistId].getScrubbingOptionSpriteLines();
        mScrubbingOptionSpriteInterval = mPlaylistItem[playlistId].getScrubbingOptionSpriteInterval();
        
        mStoredName = mPlaylistItem[playlistId].getStoredName();
    }


	private void askForStartPositionForHTTPStrEvent()
	{
		// Index 0 is Begin, index 1 is Live.
		final CharSequence[] posItems = {"Begin", "Live"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.select_start_pos);
		// Not cancelable, so playback starts only through a choice.
		builder.setCancelable(false);
		builder.setItems(posItems, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				dialog.dismiss();


			// Begin forces a positive resume position so internalStart uses startAt; Live keeps
			// the current resume position.
			if ( item == 0 )
			{
				mResumePlaybackPosition = 1.0;
			}
			internalStart();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}



	private void switchChannel(boolean channelUp)
	{

		// Without a playlist, zapping only shows a message.
		if ( mMediaListSize <= 0 )
		{
			Log.v("PlayerActivity", "switch channel will not be possible");
			Toast.makeText(getApplicationContext(), "Channel Switch not available for this media", Toast.LENGTH_SHORT).show();
			return;
		}

		//save duration of current one
		mPlaylistDuration[mCurrentStream] = mMediaPlayer.getDuration();
		// Cleared so the local-server play button is disabled until the next prepared callback.
		mbPreparedCBReceived = false;
		// A player in error is released and recreated; otherwise reset reuses it.
		if ( mIsInErrorState == true )
		{
			Log.w("PlayerActivity", "switchChannel - player is is error state, we need to create a new one");
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		else
		{
			mMediaPlayer.reset();
		}

		//find the next index for mediaplayer; we can have Stream switch forwards or backwards, the list is seen as cyclic
		if ( channelUp )
		{
			// Wraps from the last item to the first, and from the first back to the last.
			if ( ++mCurrentStream >= mMediaListSize )
			{
				mCurrentStream = 0;
			}
		}
		else if ( --mCurrentStream < 0 )
		{
			mCurrentStream = mMediaListSize - 1;
		}

		updatePrivateValues(mCurrentStream);

		Log.d("PlayerActivity", "NEW URI : " + mMediaUri);
		Log.d("PlayerActivity", "Stream Type  : " + mMediaType);
		// Example: 130 s after the playlist started, an item with a stored duration of 60000 ms
		// resumes at 130000 % 60000 = 10000 ms.
		if ( StreamType.HTTPSTR_UNKNOWN == mMediaType )
		{
			mCurrentTime = System.currentTimeMillis();
			//we will try to resume at a similar offset as last one; so we have to adapt to current item list duration: (mCurrentTime - mTimeAtStart) % durationof this item in playlist
			if (mPlaylistDuration[mCurrentStream] != 0)
				mResumePlaybackPosition = (int)((mCurrentTime - mTimeAtStart) % mPlaylistDuration[mCurrentStream]);
			else
				mResumePlaybackPosition = (int)(mCurrentTime - mTimeAtStart);
		}
		// Hidden until updateMediaControls shows it again.
		setSeekBarVisibility(false);
		// A player is created only if release nulled it; either way preparePlayback follows.
		createMediaplayer();
		preparePlayback();
	}

	private void setMediaName(String strName)
	{
		// Shown as the media name label.
		mMediaNameUIText.setText(strName);

	}

	   private void createAndShowCustomListDialog(int dialogType, int resId, ListAdapter adapter)
	    {
		   // Creating the custom dialog
		   mListDialog = new Dialog(this, R.style.dialog_qp_fullscreen_notitle);
		   // Fullscreen, untitled dialog style with a title view and list.
		   mListDialog.setContentView(R.layout.custom_list_dialog);
		   mListDialog.setCancelable(true);
		   // set the custom dialog components - title and list
		   TextView titleText = (TextView) mListDialog.findViewById(R.id.custom_dialog_title);
		   titleText.setText(resId);
		   ListView dialogList = (ListView) mListDialog.findViewById(R.id.custom_dialog_listview);
		   dialogList.setAdapter(adapter);
		   // Set before the dialog is shown, so the shared listener routes the click correctly.
		   mCurrentDialogType = dialogType;
		   dialogList.setOnItemClickListener(mInternalDialogListListener);
		   mListDialog.setTitle(resId);
		   // now that the dialog is set up, it's time to show it
		   mListDialog.show();

	    }

	private void displaySubtitleQuickActionMenu()
		{
			// A new menu is built on each click.
			mQuickAction = new QuickAction(this, 1);
			ActionItem subSelectItem;
			boolean bShowSubTracks = false;
			boolean bShowSubFiles = false;
			// File subtitles are offered for local, progressive-download and VOD media; VOD also
			// gets the track entries below.
			if ( mMediaType == StreamType.LOCAL_FILE
					|| mMediaType == StreamType.HTTP_PGDL
					|| mMediaType == StreamType.HTTPSTR_VOD)
			{
				subSelectItem = new ActionItem(ACTION_ID_SELECT_SUBTITLE,getString(R.string.select_subtitle_action));
				subSelectItem.setIcon(getResources().getDrawable(R.drawable.list_action_icon));
				subSelectItem.setSticky(true);
				mQuickAction.addActionItem(subSelectItem);
				bShowSubFiles = true;
			}

			if (mMediaType == PlayerActivity.StreamType.HTTPSTR_UNKNOWN
					|| mMediaType == PlayerActivity.StreamType.HTTPSTR_LIVE
					|| mMediaType == PlayerActivity.StreamType.HTTPSTR_VOD
					|| mMediaType == PlayerActivity.StreamType.HTTPSTR_EVENT )
			{
				subSelectItem = new ActionItem(ACTION_ID_SELECT_CC_TRACK,getString(R.string.select_closedcaption_channel_action));
				subSelectItem.setIcon(getResources().getDrawable(R.drawable.list_action_icon));
				subSelectItem.setSticky(true);
				mQuickAction.addActionItem(subSelectItem);

				// Each track family (3, 6, 4, 5 in turn) gets a select entry only if the player
				// lists at least one track of that type; the closed caption entry is always added.
				String availableTracks[] = getAvailableSubtitleTracks(3);
				if ( availableTracks != null ) {
					if ( availableTracks.length > 0 ) {
						subSelectItem = new ActionItem(ACTION_ID_SELECT_WEBVTT_TRACK,getString(R.string.select_webvtt_track_action));
						subSelectItem.setIcon(getResources().getDrawable(R.drawable.list_action_icon));
						subSelectItem.setSticky(true);
						mQuickAction.addActionItem(subSelectItem);
					}
				}
				availableTracks = getAvailableSubtitleTracks(6);
				if ( availableTracks != null ) {
					if ( availableTracks.length > 0 ) {
						subSelectItem = new ActionItem(ACTION_ID_SELECT_TTML_TRACK,getString(R.string.select_ttml_track_action));
						subSelectItem.setIcon(getResources().getDrawable(R.drawable.list_action_icon));
						subSelectItem.setSticky(true);
						mQuickAction.addActionItem(subSelectItem);
					}
				}

				availableTracks = getAvailableSubtitleTracks(4);
				if ( availableTracks != null ) {
					if ( availableTracks.length > 0 ) {
						subSelectItem = new ActionItem(ACTION_ID_SELECT_SMPTE_TRACK,getString(R.string.select_smpte_track_action));
						subSelectItem.setIcon(getResources().getDrawable(R.drawable.list_action_icon));
						subSelectItem.setSticky(true);
						mQuickAction.addActionItem(subSelectItem);
					}
				}
				availableTracks = getAvailableSubtitleTracks(5);
				if ( availableTracks != null ) {
					if ( availableTracks.length > 0 ) {
						subSelectItem = new ActionItem(ACTION_ID_SELECT_DVB_TRACK,getString(R.string.select_dvb_track_action));
						subSelectItem.setIcon(getResources().getDrawable(R.drawable.list_action_icon));
						subSelectItem.setSticky(true);
						mQuickAction.addActionItem(subSelectItem);
					}
				}


				bShowSubTracks = true;
			}

			String subtitleFile = mSubtitleFilePath;
			int subTrackType = mSubtitleTrackType;

			Log.v("PlayerActivity", "displaySubtitleQuickActionMenu subtitleFile="+subtitleFile + ", subTrackType="+subTrackType + ", bShowSubTracks=" + bShowSubTracks + ", bShowSubFiles=" + bShowSubFiles);

			// A close entry is offered only when no subtitle file is set, and only for the
			// remembered track type.
			if (subtitleFile == null)
			{
				if ( bShowSubTracks == true )
				{
					if ( 2 == subTrackType)
					{
						subSelectItem = new ActionItem(ACTION_ID_CLOSE_CC_TRACK,
								getString(R.string.close_closedcaption_action));
						subSelectItem.setIcon(getResources().getDrawable(R.drawable.remove_action_icon));
						subSelectItem.setSticky(true);
						mQuickAction.addActionItem(subSelectItem);
					}else if ( 3 == subTrackType)
					{
						subSelectItem = new ActionItem(ACTION_ID_CLOSE_WEBVTT_TRACK,
								getString(R.string.close_webvtt_action));
						subSelectItem.setIcon(getResources().getDrawable(R.drawable.remove_action_icon));
						subSelectItem.setSticky(true);
						mQuickAction.addActionItem(subSelectItem);
					}else if ( 6 == subTrackType)
					{
						subSelectItem = new ActionItem(ACTION_ID_CLOSE_TTML_TRACK,
								getString(R.string.close_ttml_action));
						subSelectItem.setIcon(getResources().getDrawable(R.drawable.remove_action_icon));
						subSelectItem.setSticky(true);
						mQuickAction.addActionItem(subSelectItem);
					}else if ( 4 == subTrackType)
					{
						subSelectItem = new ActionItem(ACTION_ID_CLOSE_SMPTE_TRACK,
								getString(R.string.close_smpte_action));
						subSelectItem.setIcon(getResources().getDrawable(R.drawable.remove_action_icon));
						subSelectItem.setSticky(true);
						mQuickAction.addActionItem(subSelectItem);
					}else if ( 5 == subTrackType)
					{
						subSelectItem = new ActionItem(ACTION_ID_CLOSE_DVB_TRACK,
								getString(R.string.close_dvb_action));
						subSelectItem.setIcon(getResources().getDrawable(R.drawable.remove_action_icon));
						subSelectItem.setSticky(true);
						mQuickAction.addActionItem(subSelectItem);
					}else if ( 1 == subTrackType)
					{
						subSelectItem = new ActionItem(ACTION_ID_CLOSE_SUBTITLE,
								getString(R.string.close_subtitle_action));
						subSelectItem.setIcon(getResources().getDrawable(R.drawable.remove_action_icon));
						subSelectItem.setSticky(true);
						mQuickAction.addActionItem(subSelectItem);
						// Track selection for type 1 needs at least two tracks.
						String availableTracks[] = getAvailableSubtitleTracks(1);
						if ( ( availableTracks != null ) && ( availableTracks.length > 1) )
						{
							subSelectItem = new ActionItem(ACTION_ID_SELECT_SUBTITLE_TRACK,getString(R.string.select_subtitle_track_action));
							subSelectItem.setIcon(getResources().getDrawable(R.drawable.list_action_icon));
							subSelectItem.setSticky(true);
							mQuickAction.addActionItem(subSelectItem);
						}
					}
				}
			}

			mQuickAction.setOnActionItemClickListener(this);
			// Shown anchored to the subtitle button.
			mQuickAction.show(mSubtitleActionBtn,0);
		}


	private void setSubtitlesOnPrepared(){
		Log.d("PlayerActivity", "setSubtitlesOnPrepared " + mSubtitleFilePath);
		// A remembered file is reopened on each prepare and made visible; a remembered track name
		// is reapplied except for types 3 and 6, which preparePlayback already set.
		if (mSubtitleFilePath != null)
		{
			try
			{
				mMediaPlayer.openSubtitleFile(mSubtitleFilePath);
				mMediaPlayer.setSubtitleVisibility(true);
				if ( (3 != mSubtitleTrackType) && (6 != mSubtitleTrackType)) {
					if (mSubtitleTrackName != null ) {
						mMediaPlayer.setSubtitleTrack(mSubtitleTrackName, mSubtitleTrackType);
					}
				}
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (UnsupportedOperationException e)
			{
				e.printStackTrace();
			}
		}

	}

	private void setSubtitleFromDialogList(int itemId) {
		// Position indexes the same list the adapter shows.
		String subtitleFile = mSubtitleFilesList.get(itemId).getMediaUri();
		Log.d("PlayerActivity", "setSubtitleFile - " + subtitleFile);
		setSubtitleFile(subtitleFile);
	}
	private void setSubtitleFile(String subtitleFile)
	{

		// Stores the file choice and clears the track name before the player is updated.
		mSubtitleFilePath = subtitleFile;
		mSubtitleTrackName = null;
		mSubtitleTrackType = 1;

		if (mMediaPlayer != null)
		{
			// With a player, the active track is reset and the file pushed.
			setSubtitleTrack(null, 0);
			internalSetSubtitleFile();
		}

		// The file choice, including null, is saved for this media id.
		writeSubtitleFileInDb(subtitleFile);
	}

	private void setSubtitleTrack(String trackName, int trackType)
	{
		// Names are compared by reference, so an equal string held in a different object still
		// counts as a change.
		if ( (mSubtitleTrackName != trackName) || (mSubtitleTrackType != trackType) )
		{
			mSubtitleTrackName = trackName;
			mSubtitleTrackType = trackType;

			// A null name only updates fields and the database; the player keeps its track.
			if ((mMediaPlayer != null) && (trackName != null))
			{
				try
				{
						mMediaPlayer.setSubtitleTrack(trackName, trackType);
						mMediaPlayer.setSubtitleVisibility(true);
				}
				catch (UnsupportedOperationException e)
				{
					e.printStackTrace();
				}
			}
		}

		// Saved even when nothing changed.
		writeSubtitleTrackInDb(trackName,trackType);
	}

	// Pushes mSubtitleFilePath to the player. The file opened before is closed first; a null path
	// then hides subtitles.
	private void internalSetSubtitleFile()
	{
		if (mMediaPlayer!=null){
			Log.d("PlayerActivity", "internalSetSubtitle - mediaplayer exists");
			// The previous file is closed before any new one is opened.
			mMediaPlayer.closeSubtitleFile();


			if (mSubtitleFilePath != null)
			{
				try
				{
					Log.d("PlayerActivity", "internalSetSubtitle - open file");
					try {
						mMediaPlayer.openSubtitleFile(mSubtitleFilePath);
					} catch (UnsupportedOperationException e) {
						e.printStackTrace();
					}

					mMediaPlayer.setSubtitleVisibility(true);
				}
				catch (IllegalStateException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					Log.w("PlayerActivity", "internalSetSubtitle - incorrect subtitle file");
				}
			}
			else
			{
				mMediaPlayer.setSubtitleVisibility(false);
			}
		}
	}

	private void writeSubtitleFileInDb(String subtitleFile)
	{
		// Saved under mCurrentMediaId.
		MediaMetaInfoDB mediaMetaDB = MediaMetaInfoDB.getInstance(getApplicationContext());
		Log.d("PlayerActivity", "writeSubtitleFileInDb: "+subtitleFile);
		mediaMetaDB.setAssociateSubtitleFileForMedia(mCurrentMediaId, subtitleFile);
	}

	private void writeSubtitleTrackInDb(String subTrackName,int subTrackType)
	{
		// Saved under mCurrentMediaId.
		MediaMetaInfoDB mediaMetaDB = MediaMetaInfoDB.getInstance(getApplicationContext());
		Log.d("PlayerActivity", "writeSubtitleTrackInDb: "+subTrackName + ", " + subTrackType);
		mediaMetaDB.setAssociatedSubtitleTrackForMedia(mCurrentMediaId, subTrackName, subTrackType);
	}



	private void displaySubtitleListAlert()
	{

		// Subtitle files come from the local media finder's "Subtitles" mapping.
		MediaTypeMapper mediaTypeMapper = new MediaTypeMapper(LocalMediasFinder.getInstance(getApplicationContext()));
		if (mSubtitleFilesList == null)
		{
			mSubtitleFilesList = mediaTypeMapper.getMappedMedias().get("Subtitles");
			mSubtitlesListAdapter = new SubtitleListAdapter(getApplicationContext(), R.layout.list_basic_item, mSubtitleFilesList);
		}
		else
		{
			// Later openings only refresh the selection mark.
			checkSubtitleList();
		}



		createAndShowCustomListDialog(SUBTITLE_FILES_LIST_DIALOG, R.string.title_subtitle_list, mSubtitlesListAdapter);


	}

	private void displaySubtitleTrackPopup()
	{
		// Lists type 1 track names from the player.
		final CharSequence[] langItems = getAvailableSubtitleTracks(1);

		if (langItems == null)
		{
			return;
		}
		if (langItems.length < 1)				// can pop a window to tell the user...
		{
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.title_subtitle_lang);
		builder.setCancelable(true);
		builder.setItems(langItems, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				dialog.dismiss();
				{
					String trackname = (String) langItems[item];
					// Selecting a type 1 track keeps the current file.
					setSubtitleTrack(trackname, 1);
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void checkSubtitleList()
	{
		// Finds the first entry whose URI equals the current path ignoring case; no match leaves
		// the adapter's selection unchanged.
		int i = 0;
		int selected = -1;
		for (MediaItem mediaItem : mSubtitleFilesList)
		{
			boolean isSelectedMedia = mediaItem.getMediaUri().equalsIgnoreCase(mSubtitleFilePath);
			if (isSelectedMedia)
			{
				selected = i;
				break;
			}
			i++;
		}
		if (selected >= 0)
			mSubtitlesListAdapter.setSelectedItem(selected);
	}

	private String[] getAvailableSubtitleTracks(int subtitletype)
	{
		// Two passes: count matches to size the array, then fill it in player order. Returns null,
		// never an empty array, when there is no player, the type is 0 or nothing matches.
		String[] listTrack = null;
		if ((mMediaPlayer != null) && (subtitletype != 0))
		{
			VOSubtitleTrack[] subtitleTracks = mMediaPlayer.getSubtitleTracks();
			if (subtitleTracks != null)
			{
				int nbSubFileTracks = 0;
				for (int i = 0; i < subtitleTracks.length; i++)
				{
					if (subtitletype == subtitleTracks[i].getSubtitleType())
						nbSubFileTracks++;
				}
				if (nbSubFileTracks > 0) {
					int idx = 0;
					listTrack = new String[nbSubFileTracks];
					for (int i = 0; i < subtitleTracks.length; i++) {
						if (subtitletype == subtitleTracks[i].getSubtitleType())
							listTrack[idx++] = subtitleTracks[i].getName();
					}
				}
			}
		}
		return listTrack;
	}

	private void displaySubtracksPopup( int subtype )
	{
		// Null or empty lists show no popup.
		final CharSequence[] tracknameItems = getAvailableSubtitleTracks(subtype);

		if (tracknameItems == null)
		{
			return;
		}
		if (tracknameItems.length < 1)				// can pop a window to tell the user...
		{
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if ( 3 == subtype ) {
			builder.setTitle(R.string.title_select_webvtt_track);
		} else if ( 6 == subtype ) {
			builder.setTitle(R.string.title_select_ttml_track);
		} else if ( 5 == subtype ) {
			builder.setTitle(R.string.title_select_dvb_track);
		} else if ( 4 == subtype ) {
			builder.setTitle(R.string.title_select_smpte_track);
		}
		else {
			builder.setTitle(R.string.title_select_channel);
		}
		builder.setCancelable(true);
		// Copied into a final local for the click listener.
		final int subtitletype = subtype;
		builder.setItems(tracknameItems, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				dialog.dismiss();
				{
					String trackname = (String) tracknameItems[item];
					//first close subfile in case it was already selected to propagate a closing of subfile to the player
					setSubtitleFile(null);
					setSubtitleTrack(trackname,subtitletype);
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

    @Override
    public void onItemClick(QuickAction source, int pos, int actionId)
    {
        // Each select action opens the track popup for its subtitle type, and every close action
        // resets both the subtitle file and the subtitle track.
        switch (actionId) {
        // Select actions open the list or popup for their subtitle type.
        case ACTION_ID_SELECT_SUBTITLE:    /// handling subtitle settings
            this.displaySubtitleListAlert();
            break;
        case ACTION_ID_CLOSE_SUBTITLE:    /// remove subtitle file
            this.setSubtitleFile(null);

            break;
        case ACTION_ID_SELECT_SUBTITLE_TRACK:    /// handling subtitle track
            this.displaySubtitleTrackPopup();
            break;
        case ACTION_ID_SELECT_CC_TRACK:
            this.displaySubtracksPopup(2);
            break;
        case ACTION_ID_SELECT_WEBVTT_TRACK:
            this.displaySubtracksPopup(3);
            break;
        case ACTION_ID_SELECT_SMPTE_TRACK:
            this.displaySubtracksPopup(4);
            break;
        case ACTION_ID_SELECT_TTML_TRACK:
            this.displaySubtracksPopup(6);
            break;
        case ACTION_ID_SELECT_DVB_TRACK:
            this.displaySubtracksPopup(5);
            break;
        case ACTION_ID_CLOSE_CC_TRACK:
        case ACTION_ID_CLOSE_WEBVTT_TRACK:
        case ACTION_ID_CLOSE_SMPTE_TRACK:
        case ACTION_ID_CLOSE_TTML_TRACK:
        case ACTION_ID_CLOSE_DVB_TRACK: /// reset subtitle file and track
            this.setSubtitleFile(null);
            this.setSubtitleTrack(null,0);
            break;
        default:
            break;
        }

        // Dismissed after every action, including unknown ids.
        mQuickAction.dismiss();

    }
    /**
     * resetID3Views : clear all content related to ID3 display
     */
    private void resetID3Views(){
        // Clears both text and picture and hides them.
        mId3TextView.setText(null);
        mId3TextView.setVisibility(View.GONE);

        mId3ImageView.setImageBitmap(null);
        mId3ImageView.setVisibility(View.GONE);
    }
    /**
     * handleID3Metadata : parse and updateUI according to ID3 parsed content
     */
    private void handleID3Metadata() {
        LVID3MetadataParser id3Parser = new LVID3MetadataParser();

        // Parses the latest ID3 payload from the player; on failure the previous overlay stays.
        boolean success = id3Parser.parse(mMediaPlayer.getHttpStreamingMetadataId3());

        if (!success) {
            Log.e("PlayerActivity", "handleID3Metadata parsing error!!");
            return;
        }

        String concatenatedText = getID3ConcatenatedText(id3Parser);

        mId3TextView.setTextColor(Color.WHITE);

        if (concatenatedText != null) {
            // Text starting with "type:dvbs" is hidden.
            if(concatenatedText.startsWith("type:dvbs"))
            {
                mId3TextView.setVisibility(View.GONE);
            } else {
                mId3TextView.setText(concatenatedText);
                mId3TextView.setVisibility(View.VISIBLE);
            }
        } else {
            // Without text, the embedded picture is shown if there is one.
            mId3TextView.setVisibility(View.GONE);

            mId3ImageView.setImageBitmap(id3Parser.getEmbeddedPicture());

            if (id3Parser.getEmbeddedPicture() != null) {
                mId3ImageView.setVisibility(View.VISIBLE);
            } else {
                mId3ImageView.setVisibility(View.GONE);
            }
        }
    }




    /// Joins the available ID3 text fields with "/" (null if none)
    private String getID3ConcatenatedText(LVID3MetadataParser id3Parser){
        // Example: only artist "A" and title "B" give "A/B/", and the trailing separator is
        // removed to give "A/B".
        String concatenatedText = null;
        String concatSeparator = "/";

        if (id3Parser.getArtist() != null) {
            concatenatedText = id3Parser.getArtist() + concatSeparator;
        }

        if (id3Parser.getTitle() != null) {
            concatenatedText = (concatenatedText != null ? concatenatedText : "") +
                    id3Parser.getTitle() + concatSeparator;
        }

        if (id3Parser.getTextInfo() != null) {
            concatenatedText = (concatenatedText != null ? concatenatedText : "") +
                    id3Parser.getTextInfo() + concatSeparator;
        }

        if (id3Parser.getPrivOwnerIdentifier() != null) {
            concatenatedText = (concatenatedText != null ? concatenatedText : "") +
                    id3Parser.getPrivOwnerIdentifier() + concatSeparator;
        }

        if (id3Parser.getGeobSubtitle() != null) {
            concatenatedText = (concatenatedText != null ? concatenatedText : "") +
                    id3Parser.getGeobSubtitle() + concatSeparator;
        }

        // Removes the separator added after the last field.
        if (concatenatedText != null) {
            concatenatedText = concatenatedText.substring(0, concatenatedText.length() - concatSeparator.length());
        }
        return concatenatedText;
    }
    /**
     * toggleId3MetadataRetrieval : used to toggle ON / OFF the ID3 TAG retrieval
     */
    private void toggleId3MetadataRetrieval()
    {
        // The button text decides the direction.
        if(mId3MetadataBtn.getText().toString().compareTo(getString(R.string.metadata_id3_off)) == 0)
        {
            setId3MetadataRetrieval(true);
        }
        else
        {
            setId3MetadataRetrieval(false);
        }
    }

    private void setId3MetadataRetrieval(boolean enabled)
    {
        // Without a player nothing changes, including the button text.
        if(mMediaPlayer != null)
        {
            mMediaPlayer.setHttpStreamingMetadataId3Enabled(enabled);

            if (enabled) {
                mId3Layout.setVisibility(View.VISIBLE);
                mId3MetadataBtn.setText(R.string.metadata_id3_on);
            } else {
                mId3Layout.setVisibility(View.GONE);

                mId3TextView.setVisibility(View.GONE);
                mId3ImageView.setVisibility(View.GONE);

                mId3TextView.setText(null);
                mId3ImageView.setImageBitmap(null);

                mId3MetadataBtn.setText(R.string.metadata_id3_off);
            }
            // Subtitles on the surface are cleared on each toggle.
            mDisplaySurface.clearAllSubtitles();
        }
    }
    /**
     * getAudioTracks : return the list recovered from API
     * @return the audio tracks of the player, or null if there is no player
     */
    private VOAudioTrack[] getAudioTracks()
    {
        // Returns the player's tracks, or null without a player.
        if (mMediaPlayer != null)
            return mMediaPlayer.getAudioTracks();
        else
            return null;
    }
    /**
     * displayAudioTracksListAlert : display a dialog listing the available audio tracks
     */
    private void displayAudioTracksListAlert()
    {
        VOAudioTrack [] tracks = getAudioTracks();

        // Cleared first, so a click after an empty result finds no list.
        mAudioTrackNameList = null;

        if (null != tracks && tracks.length > 0)
        {
            String[] trackNameList = new String[tracks.length];
            int selectedIndex = 0;
            int curIndex = 0;

            mAudioTrackNameList = new String[tracks.length];

            for (VOAudioTrack track : tracks)
            {
                mAudioTrackNameList[curIndex] = track.getName();
                trackNameList[curIndex] = track.getName();
                Log.d("PlayerActivity", "displayAudioTracksListAlert track: " + trackNameList[curIndex]);

                // Example label: "English - en *" for a default track with a language.
                if (track.getLanguage() != null)
                    trackNameList[curIndex] += " - " + track.getLanguage();
                if (track.IsDefault())
                    trackNameList[curIndex] += " *";
                // The last track reported as selected is highlighted.
                if (track.IsSelected())
                    selectedIndex = curIndex;

                curIndex ++;
            }
            /// mark the currently selected track
            BasicStringAdapter adapter = new BasicStringAdapter(getApplicationContext(),
                    R.layout.list_basic_item,
                    trackNameList);
            adapter.setSelectedItem(selectedIndex);

            this.createAndShowCustomListDialog(AUDIO_TRACKS_LIST_DIALOG,R.string.title_select_audio,adapter);
        }
        else
        {
            Toast.makeText(getApplicationContext(), "No audio track option", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * setAudioTrack : change Audio track according to index in track list
     * @param indexInTrackList: zero to n-1 position in the audio track name list
     */
    private void setAudioTrack(int indexInTrackList)
    {
        Log.d("PlayerActivity", "setAudioTrack: "+indexInTrackList);

        // Relies on the index coming from the dialog built from this same list.
        if(mAudioTrackNameList != null && mAudioTrackNameList.length > 0)
        {
            setAudioTrack(mAudioTrackNameList[indexInTrackList]);
        }
        else
        {
            Toast.makeText(getApplicationContext(),"Invalid language",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * setAudioTrack : set the track with given name
     * @param name : name of the audio track
     */
    private void setAudioTrack(String name)
    {
        Log.d("PlayerActivity", "setAudioTrack: "+name);

        // The same name as the current one does nothing, so the database is not rewritten.
        if(mCurrentAudioTrackName == null || !mCurrentAudioTrackName.equals(name)) {
            mCurrentAudioTrackName = name;

            if (mMediaPlayer != null) {
                try {
                    /// set new selected track and save it in DB
                    mMediaPlayer.setAudioTrack(name);

                    MediaMetaInfoDB infoDB = MediaMetaInfoDB.getInstance(getApplicationContext());

                    /// associate the track with the current media
                    infoDB.setAssociatedAudioTrackForMedia(mCurrentMediaId, mCurrentAudioTrackName);

                } catch (UnsupportedOperationException e)
                { e.printStackTrace(); }
            }
        }

    }

    private void handleDRMInfoEvent(int extra)
    {
        // Shows DRM progress steps in the notification zone.
        if (VOPlayer.MEDIA_INFO_DRM_PERSONALIZATION_BEGIN == extra) {
            setNotification(true, "Personalization ongoing...");
        } else if (VOPlayer.MEDIA_INFO_DRM_PERSONALIZATION_END == extra) {
            setNotification(true, "Opening");
        } else if (VOPlayer.MEDIA_INFO_DRM_RIGHTS_ACQUISITION_BEGIN == extra) {
            setNotification(true, "License acquisition ongoing...");
        } else if (VOPlayer.MEDIA_INFO_DRM_RIGHTS_ACQUISITION_END == extra) {
            setNotification(true, "Opening");
        } else {
            Log.w("PlayerActivity", "handleDRMInfoEvent - unknown extra value: " + extra);
        }
    }

    private void setDRMType()
    {
        // Picks the badge image, then shows or hides the badge.
        switch (mDrmType)
        {
            case SECURED_ABR_FLAG:
                mDrmUIImg.setImageResource(R.drawable.secured_httpstr_flag);
                break;
            case DRM_LOCKED_FLAG:
                mDrmUIImg.setImageResource(R.drawable.lock_closed_flag);
                break;
            case DRM_UNLOCKED_FLAG:
                mDrmUIImg.setImageResource(R.drawable.lock_open_flag);
                break;
            default:
                break;
        }
        if (mDrmType == NO_DRM_FLAG)
        {
            mDrmUIImg.setVisibility(View.GONE);
            mDrmSeparatorUIImg.setVisibility(View.GONE);
        }
        else
        {
            mDrmUIImg.setVisibility(View.VISIBLE);
            mDrmSeparatorUIImg.setVisibility(View.VISIBLE);
        }
    }

    private void setMarlinDecryptorEnabled(boolean bEnabled)
    {
        mbMarlinProtected = bEnabled;

        if(mMediaPlayer != null)
        {

            try
            {
                // The second argument is true when the URI text contains "content-access".
                mMediaPlayer.getAgentMarlin().setDecryptor(bEnabled, mMediaUri.toString().contains("content-access"));
            }
            catch (UnsupportedOperationException e)
            {
                Log.v("PlayerActivity", "Marlin not supported");
            }
        }
    }

    private void handleVastInfoEvent(int extra)
    {
        // During an ad the seek bar may be disabled and scrubbing is turned off.
        if(VOPlayer.MEDIA_INFO_VAST_ADVERTISEMENT == extra)
        {
            if (!mbSetAdSeeToAllowed) {
                // disable the progress bar
                mSeekbar.setSecondaryProgress(0);
                mSeekbar.setEnabled(false);
            }

            // disable real-time seeking
            mbIsScrubbingAvailableCache = mbIsScrubbingAvailable;
            // Restored when primary content starts.
            mbIsScrubbingAvailable = false;

            Toast.makeText(getApplicationContext(), getText(R.string.ad_playing_advertisment), Toast.LENGTH_SHORT).show();
        }
        else if(VOPlayer.MEDIA_INFO_VAST_NOT_ADVERTISEMENT == extra)
        {
            // Ad UI is removed when primary content starts.
            mSkipAdBtn.setEnabled(false);
            mSkipAdBtn.setVisibility(View.GONE);

            // re-enable real time seeking
            mbIsScrubbingAvailable = mbIsScrubbingAvailableCache;

            // re-enable the progress bar
            mSeekbar.setSecondaryProgress(0);
            mSeekbar.setEnabled(true);
            Toast.makeText(getApplicationContext(), getText(R.string.ad_playing_primary_content), Toast.LENGTH_SHORT).show();
        }
    }

    private void handleVastSkippableEvent(int extra)
    {
        Log.i("PlayerActivity", "Ad skippable in " + extra + "second(s).");

        mSkipAdBtn.setVisibility(View.VISIBLE);

        // Zero means skippable now; other values show a countdown and keep the button disabled.
        if (extra == 0) {/// if 0 ==> the ad can be skipped now

            mSkipAdBtn.setEnabled(true);
            mSkipAdBtn.setText(null);   /// remove the text... at this point the button is ready
        }
        else
        {
            mSkipAdBtn.setEnabled(false);

            String messageSkipable = "You can skip ad\n in "+extra+" seconds";
            mSkipAdBtn.setText(messageSkipable);
        }
    }
    /**
     * Implementation of the seekbar callbacks defined by OnSeekBarChangeListener
     */

    /**
     * Callback on SeekBar progress change : update elapsed (played) time indicator and seek
     * @param seekBar
     * @param progress  progress value in media timeline
     * @param fromUser indicates if change is user initiated
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act; timer updates of the progress are ignored here.
        if (fromUser) {

            // On TV the first change pauses playback and stops progress updates, so the timer does
            // not move the thumb back.
            if (isAndroidTV && !seekingInAndroidTV) {
                seekingInAndroidTV = true;
                Log.e("PlayerActivity", "first progress found, pause player");
                internalPause();
                cancelProgressTimer();
            }
            if (mElapsedTimeTxt != null) {
                if (StreamType.HTTPSTR_LIVE == mMediaType) {
                    // Example: a 60000 ms window and progress 45000 show minus 15 seconds.
                    mElapsedTimeTxt.setText("-" + VOUtils.convertTimeToText(mSeekableRangeLength - progress)); /// display remaining time
                } else {
                    mElapsedTimeTxt.setText(VOUtils.convertTimeToText(progress));
                }
            }

            /// Call seek here for real time seeking, only inside the authorized range
            if (0 < mJumpAllowedRangeStartTime && progress < mJumpAllowedRangeStartTime
                    ||
                    0 < mJumpAllowedRangeEndTime && progress > mJumpAllowedRangeEndTime)
            {
                // Example: allowed range 0 to 30000 during a download; progress 40000 is refused
                // because 40000 > 30000.
                Log.w("PlayerActivity", "Trying to jump outside authorized range");
            }
            else
            {
                // Intermediate step: with scrubbing this shows thumbnails, without it the player
                // seeks at once.
                seekTo(progress, false);

            }
        }
    }
    /**
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.d("PlayerActivity", "onStartTrackingTouch");

        // Also stops auto-hide while the finger is on the bar.
        mbBufferingIndicationEnabled = false;  /// this is to avoid buffering animation during fast seek

        /// cancel auto hide timer while interaction is ongoing
        if (mAutoHideTask != null) {
            mAutoHideTask.cancel();
            mAutoHideTask = null;
        }
    }
    /**
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // The drag's final position is committed.
        applySeekToAtEndOfSeekAction();

    }

    /**
     * Applies the final seek at the end of a seek bar interaction
     */
    private void applySeekToAtEndOfSeekAction() {
        // Reads the final thumb position.
        int position = mSeekbar.getProgress();
        Log.d("PlayerActivity", "internalStopTracking: " + position);

        // Re-enables the buffering display hidden during the drag.
        mbBufferingIndicationEnabled = true;

        startAutoHideTimer();

        // The same range check as for intermediate steps.
        if (0 < mJumpAllowedRangeStartTime && position < mJumpAllowedRangeStartTime
                ||
                0 < mJumpAllowedRangeEndTime && position > mJumpAllowedRangeEndTime) {
            Log.w("PlayerActivity", "Trying to jump outside authorized range");
        } else {
            // The last step resumes playback if needed before seeking.
            seekTo(position, true);
        }
    }

    /**
     * Update the playback cursor, live button and playback time from the current player position
     */
    private void internalUpdateProgress()
    {
        if (mMediaPlayer != null)
        {
            int currentPosition = mMediaPlayer.getCurrentPosition();

            // Live with live seeking shows the jump-to-live button and a negative time; everything
            // else hides the button.
            if (StreamType.HTTPSTR_LIVE == mMediaType && mLiveSeekingEnabled)
            {
                setPlaybackCursorPosition(currentPosition);
                setLiveBtnVisible(true);
                setPlaybackTime(currentPosition - mSeekableRangeLength); /// time relative to live edge
            }
            else
            {
                setPlaybackCursorPosition(currentPosition);
                setLiveBtnVisible(false);
                setPlaybackTime(currentPosition);
            }
        }
    }

    private void setMaxPlaybackCursorProgressValue(int maxCursorValue)
    {
        // Progress values are positions in ms against this max.
        mSeekbar.setMax(maxCursorValue);
    }

    private void setProgressBarDrawable(Drawable d)
    {
        mSeekbar.setProgressDrawable(d);
    }

    private void setSeekBarVisibility(boolean visible)
    {
        // GONE removes the bar from the layout.
        if (visible)
            mSeekbar.setVisibility(View.VISIBLE);
        else
            mSeekbar.setVisibility(View.GONE);
    }

    /// Start the ABR graph refresh, every 2 seconds
    private void startABRGraphUpdateTimer()
    {
        // Long.MAX_VALUE total makes the countdown effectively endless; only one instance is kept.
        if (abrGraphUpdateTimer == null)
        {
            abrGraphUpdateTimer = new ABRGraphUpdateTimer(Long.MAX_VALUE, 2000L);
            abrGraphUpdateTimer.start();
        }
    }

    /// Stop the ABR graph refresh after a last update
    private void cancelABRGraphUpdateTimer()
    {
        if (abrGraphUpdateTimer != null)
        {
            // onFinish is called by hand because cancel does not call it.
            abrGraphUpdateTimer.onFinish();
            abrGraphUpdateTimer.cancel();
            abrGraphUpdateTimer = null;
        }
    }

    /// Start the progress refresh, every 500 ms
    private void startProgressTimer()
    {
        // Long.MAX_VALUE total with a 500 ms tick; only one instance is kept.
        if (mProgressUpdateTimer == null)
        {
            mProgressUpdateTimer = new ProgressUpdateCDT(Long.MAX_VALUE, PROGRESS_UPDATE_TIMER_PERIOD);
            mProgressUpdateTimer.start();
        }
    }

    /// Stop the progress refresh after a last update
    private void cancelProgressTimer()
    {
        if (mProgressUpdateTimer != null)
        {
            // onFinish gives a last refresh before cancelling.
            mProgressUpdateTimer.onFinish();
            mProgressUpdateTimer.cancel();
            mProgressUpdateTimer = null;
        }
    }

	private void seekTo(int pos, boolean lastStep)
	{
		// The ID3 overlay is cleared on every step.
		resetID3Views();
		Log.d("PlayerActivity", "seekTo " + pos + ", " + lastStep);
		// Ignored before internalStart has run or without a player.
		if (mMediaPlayer != null && mCanSeek)
		{
			mLastSeekStep = lastStep;
			boolean doPlayerSeekTo = false;
			// Scrubbing: the first step pauses, middle steps show frames, the last step resumes if
			// needed and seeks.
			if (mbIsScrubbingAvailable)
			{
				if (lastStep)
				{
					mFirstSeek = true;
					mThOverlay.dismiss();
					// Playback resumes before the seek is issued.
					if (mPlayingBeforeSeek)
					{
						internalResume();
					}
					doPlayerSeekTo = true;
				}
				else if (mFirstSeek)
				{
					//First scrubbing step: remember playing state and pause playback
					mPlayingBeforeSeek = mMediaPlayer.isPlaying();
					mFirstSeek = false;
					internalPause();
				}
				else
				{
					//Show the frame at the scrubbing position above the seek bar
					int duration = mMediaPlayer.getDuration();
					Bitmap frameBmp = mMediaPlayer.getFrameAt(pos);
					mThOverlay.setThumbnailBitmap(frameBmp);
					// The popup offset is a percentage of the duration; example: position 30000 of
					// 120000 ms gives 25.
					mThOverlay.show(mSeekbar, (int) ((double) pos / (double) duration * 100.0), 50);
					if (frameBmp != null)
					{
						mThumbnailImageViewOverlay.setImageBitmap(frameBmp);
						mThumbnailImageViewOverlay.setVisibility(View.VISIBLE);
					}
				}
			}
			else
			{
				// Without scrubbing every step seeks directly.
				doPlayerSeekTo = true;
			}
			if (doPlayerSeekTo)
			{
				mMediaPlayer.seekTo(pos);
			}
		}
	}

	private void activateAudioBooster(boolean bEnabled, boolean bForceUpdate)
	{
		// Acts only on a change unless forced; onPrepared forces the off state so player and
		// button tint agree.
		if (mMediaPlayer != null && (bForceUpdate || bEnabled != mbAudioBoosterEnabled))
		{
			int audioBoosterMode;
			if (bEnabled)
			{
				audioBoosterMode = VOPlayer.AUDIO_BOOSTER_EXTREME;
				// mutate keeps the tint from affecting other views sharing the same drawable.
				DrawableCompat.setTint(mAudioBoosterBtn.getBackground().mutate(), getResources().getColor(R.color.green));
			}
			else
			{
				audioBoosterMode = VOPlayer.AUDIO_BOOSTER_OFF;
				DrawableCompat.setTint(mAudioBoosterBtn.getBackground().mutate(), getResources().getColor(R.color.red));
			}
			mbAudioBoosterEnabled = bEnabled;
			// The player is told after the flag and tint change.
			mMediaPlayer.setAudioBoosterMode(audioBoosterMode);
		}
	}

	private void toggleAudioBooster()
	{
		// Flips the booster state.
		if (mbAudioBoosterEnabled)
		{
			activateAudioBooster(false, false);
		}
		else
		{
			activateAudioBooster(true, false);
		}
	}

	private void setVEBoosttUsingSlider()
	{
		// Boost slider: 0 to 100 in steps of 2, without a reset button.
		mSettingVEBoost = true;
		mSliderPopup.setSliderMinValue(0);
		mSliderPopup.setSliderMaxValue(100);
		mSliderPopup.setSliderText("Boost: ");
		mSliderPopup.setSliderStepSize(2);
		// Hides the popup's extra button.
		mSliderPopup.setSliderBtn(false, "");
		mSliderPopup.show(mVEBoostBtn, mVEBoost);
	}

	private void updateVideExperienceBtn()
	{
		// Shows or hides all three video experience controls together.
		if (!mbIsVideoExperienceAllowed)
		{
			mVEBoostBtn.setVisibility(View.GONE);
			mVideoBoosterBtn.setVisibility(View.GONE);
			mVideoBoosterText.setVisibility(View.GONE);
		}
		else
		{
			mVEBoostBtn.setVisibility(View.VISIBLE);
			mVideoBoosterBtn.setVisibility(View.VISIBLE);
			mVideoBoosterText.setVisibility(View.VISIBLE);
			// Refreshes the boost button label.
			setVEBoost(mVEBoost);
		}
	}

	private void switchToNextVideoExperienceMode()
	{
		// Label index 0, 1 and 2 follows the order off, HD, side by side.
		int buttonTextArrayId = 0;
		int nextMode = VOPlayer.VIDEO_EXPERIENCE_OFF;
		//Cycle through modes 0 > 1 > 2 > 0
		switch (mCurrentVideoExperienceMode)
		{
			case VOPlayer.VIDEO_EXPERIENCE_OFF:
				nextMode = VOPlayer.VIDEO_EXPERIENCE_HD;
				buttonTextArrayId = 1;
				break;
			case VOPlayer.VIDEO_EXPERIENCE_HD:
				nextMode = VOPlayer.VIDEO_EXPERIENCE_SIDE_BY_SIDE;
				buttonTextArrayId = 2;
				break;
			case VOPlayer.VIDEO_EXPERIENCE_SIDE_BY_SIDE:
				nextMode = VOPlayer.VIDEO_EXPERIENCE_OFF;
				buttonTextArrayId = 0;
				break;
			default:
				break;
		}
		// State and label change only if the player accepted the mode.
		boolean switched = setVideoExperienceConfig(nextMode, mVEBoost);
		if (switched)
		{
			mCurrentVideoExperienceMode = nextMode;
			// The label comes from the hd_experience_choice string array.
			String[] hdExperienceStrings = getResources().getStringArray(R.array.hd_experience_choice);
			mVideoBoosterText.setText(hdExperienceStrings[buttonTextArrayId]);
			if (mCurrentVideoExperienceMode == VOPlayer.VIDEO_EXPERIENCE_OFF)
			{
				mVideoBoosterText.setBackgroundColor(getResources().getColor(R.color.red));
			}
			else
			{
				mVideoBoosterText.setBackgroundColor(getResources().getColor(R.color.green));
			}
		}
	}

	private void setVEBoost(int newValue)
	{
		Log.v("PlayerActivity", "change VE Boost: new value " + newValue);
		// Stores the value and updates the button label.
		mVEBoost = newValue;
		mVEBoostBtn.setText("Video Boost:\n" + mVEBoost + "/100");
	}

	private boolean canVideoExperienceBeEnabled()
	{
		// Any unsupported or state error counts as not allowed.
		if (mMediaPlayer != null)
		{
			try
			{
				Log.v("PlayerActivity", "canVideoExperienceBeEnabled");
				return mMediaPlayer.canVideoExperienceBeEnabled();
			}
			catch (UnsupportedOperationException e)
			{
				return false;
			}
			catch (IllegalStateException e)
			{
				return false;
			}
		}
		return false;
	}

	private boolean setVideoExperienceConfig(int mode, int value) throws UnsupportedOperationException
	{
		// Catches UnsupportedOperationException itself and returns false, so callers' own catches
		// for it never run from here.
		if (mMediaPlayer != null)
		{
			try
			{
				Log.v("PlayerActivity", "setVideoExperienceConfig: + " + mode + ", value=" + value);
				mMediaPlayer.setVideoExperienceConfig(mode, value);
				// The accepted mode and value are stored for later replay.
				mVideoExperienceEffectValue = value;
				mVideoExperienceEffectMode = mode;
				return true;
			}
			catch (UnsupportedOperationException e)
			{
				Log.w("PlayerActivity", "setVideoExperienceConfig - setVideoExperienceConfig not supported");
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean onInfo(DownloaderWrapper downloader, int what, int extra) {
		//Get callback corresponding to current media being played only
		String uri = downloader.getUri();
		// Events from other downloads are ignored by comparing URIs ignoring case; always returns
		// false.
		if (!uri.equalsIgnoreCase(mDlOriginalUri))
		{
			return false;
		}
		
		switch (what)
		{
			//Sent when the downloaded duration has been updated
			case VODownloader.DOWNLOADER_INFO_DOWNLOAD_PROGRESS:
			{
				// Also updates the secondary progress.
				mDownloadedDuration = downloader.getDownloadedDuration();
				mSeekbar.setSecondaryProgress((int)mDownloadedDuration);
				// Seeking is limited to what has been downloaded.
				setJumpRestrictionBoundaries(0, (int)mDownloadedDuration);
				if (!mDownloadPlaybackStarted)
				{
					// Example: 90000 of 600000 ms downloaded shows "Downloading 15%".
					setNotification(true, "Downloading " + ((100*mDownloadedDuration) / downloader.getDuration() ) + "%");
					startPlaybackIfDownloadTriggerTimeIsReached();
				}
				break;
			}

			//Sent when download is finished
			case VODownloader.DOWNLOADER_INFO_DOWNLOAD_COMPLETED:
			{
				mSeekbar.setSecondaryProgress(downloader.getDuration());
				setJumpRestrictionBoundaries(-1, -1); //No boundaries
				// -1 marks the download as finished, which lets the pending trigger start
				// playback.
				mDownloadedDuration = -1;
				startPlaybackIfDownloadTriggerTimeIsReached(); //Check whether a late playback start needs to be applied
				Toast.makeText(getApplicationContext(), "VODownloader, download finished", Toast.LENGTH_SHORT).show();
				break;
			}

			//Sent when download speed has been updated
			case VODownloader.DOWNLOADER_INFO_DOWNLOAD_SPEED:
			{
				mAbrStreamingCurrentThroughPutBR.setText("Cur: " + (extra/1000) + " kbps");
				// The smart delay is recomputed at each speed report until playback starts.
				if (!mDownloadPlaybackStarted && mUseSmartDelayForDownload) //Consider returned download speed...
				{
					if (extra > 0)
					{
						int streamBitrate = downloader.getCurrentBitrate();
						int streamDuration = downloader.getDuration(); 
						//The idea here is to compute a delay for a fluid download experience
						if (extra > streamBitrate)
						{
							//Time to wait before starting playback is arbitrarily set to 40 seconds if download speed is above stream bitrate
							mDlTimeTriggerForPlaybackStart = 40L * 1000L;
						}
						else if (streamBitrate > 0)
						{
							// Waits for the share of the media the speed shortfall requires.
							// Example: bitrate 2,000,000, speed 1,500,000 and duration 600000 ms
							// give 500 x 600000 / 2000 = 150000 ms.
							mDlTimeTriggerForPlaybackStart = ((streamBitrate - extra) / 1000L) * streamDuration / (streamBitrate / 1000);
						}
						// Adds the resume position and a 2000 ms margin.
						mDlTimeTriggerForPlaybackStart += (mResumePlaybackPosition + 2000); //Arbitrary take into account a 2 seconds margin
						Log.d("PlayerActivity", "Download speed update > new start trigger time (ms): " + mDlTimeTriggerForPlaybackStart);
					}
				}
				break;
			}

			case VODownloader.DOWNLOADER_INFO_OFFLINE_NOT_ALLOWED:
			{
				String message = "Offline viewing not allowed on this stream";
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				break;
			}
		
			//Download keys are being renewed
			case VODownloader.DOWNLOADER_INFO_OFFLINE_KEYS_RENEWAL_STARTED:
			{
				// Shows the key renewal message.
				setNotification(true, getString(R.string.dl_renewing_keys));
				break;
			}
			case VODownloader.DOWNLOADER_INFO_OFFLINE_KEYS_RENEWAL_COMPLETED:
			{
				// Without a player while downloading, the progress text comes back; otherwise the
				// notification is cleared.
				if (mMediaPlayer == null && downloader.getState() == DownloaderWrapper.State.DOWNLOADING)
				{
					setNotification(true, "Downloading " + (100 * downloader.getDownloadedDuration() / downloader.getDuration()) + "%");
				}
				else
				{
					setNotification(false,"");
				}
				break;
			}
			default:
				break;
		}
		return false; 
	}

	private void startPlaybackIfDownloadTriggerTimeIsReached()
	{
		if (!mDownloadPlaybackStarted)
		{
			// Waits while the download is ongoing and the trigger is unknown or not reached.
			// Example: trigger 32000 ms with 30000 downloaded waits; at 33000 it prepares.
			if (mDownloadedDuration >= 0 //Download still ongoing
					&& (mDlTimeTriggerForPlaybackStart < 0 //Time trigger for playback is not defined
							|| (mDlTimeTriggerForPlaybackStart > mDownloadedDuration)) //Downloaded duration has not reached the time trigger yet
			)
			{
				return;
			}
			preparePlayback();
			// Set after preparePlayback so the trigger fires only once.
			mDownloadPlaybackStarted = true;
		}
	}
	

	/**
	 * 
	 * @return true if no downloader is active for the media and cached download info is used, false otherwise 
	 */
	private boolean checkForDownloadUseCaseBeforePlayback()
	{
		// Returns true when playback can start now from cached download data, false when an active
		// download will start it later.
		if (mDlOriginalUri != null)
		{
			mAbrStreamingCurrentThroughPutBR.setTextColor(getResources().getColor(R.color.download_speed));
			mAbrStreamingVariantBRText.setTextColor(getResources().getColor(R.color.download_speed));
			DownloadManager dlManager = DownloadManager.getInstance(getApplicationContext());
			DownloaderWrapper downloader = dlManager.getDownloaderForMediaId(mCurrentMediaId);
			if (downloader == null) //In this case, check cached information about this stream (e.g. downloaded duration)
			{
				MediaMetaInfoDB db = MediaMetaInfoDB.getInstance(getApplicationContext());
				DatabaseInfo dbInfo = db.getAssociatedDataForMedia(mCurrentMediaId);
				mDownloadedDuration = dbInfo.DLProgress; //Retrieve download progress
				
				if (dbInfo.DlStatus != 1) //ie partially downloaded stream
				{
					// Seeking is limited to what was downloaded; the -1 start bound turns off the
					// lower check.
					setJumpRestrictionBoundaries(-1, (int)mDownloadedDuration);
					mDownloadedMediaDuration = dbInfo.mediaDurationInMs;
					setMediaDuration(dbInfo.mediaDurationInMs);
					mSeekbar.setSecondaryProgress((int)mDownloadedDuration);
					
				}
				else //completely downloaded, then clean UI to remove all restrictions for any visualisation purpose
				{
					Drawable backgroundSeekBar = mSeekbar.getBackground();
					if (backgroundSeekBar != null)
					{
						DrawableCompat.setTint(backgroundSeekBar.mutate(), Color.WHITE); //restore seekbar background tint color
					}
					mDownloadedMediaDuration = -1;
					mSeekbar.setSecondaryProgress(0); //clear secondary progress bar, display will only reflect "Max" info
				}
				mAbrStreamingCurrentThroughPutBR.setText("Cur: - kbps");
				mAbrStreamingVariantBRText.setText("Alt: " + (dbInfo.DLBitrate / 1000) + " kbps");
				
				mUseSmartDelayForDownload = false; //No download speed info available here, no need to compute smart delay
				
				mDlTimeTriggerForPlaybackStart = 0; //We trigger playback as soon as we have some data
				
				//Check media duration downloaded to notify user that playback cannot start at resume position
				if (dbInfo.DlStatus != 1 && mResumePlaybackPosition >= mDownloadedDuration)
				{
					Toast.makeText(getApplicationContext(), "Resume playback position not reachable.\nStart from beginning", Toast.LENGTH_SHORT).show();
					mResumePlaybackPosition = 0;
				}
				// surfaceCreated then prepares immediately.
				return true;
			}
			//Download is ongoing
			int streamDuration = 0;
			try
			{
				streamDuration = downloader.getDuration();
			}
			catch (IllegalStateException e)
			{
				//Keep a zero duration if it is not available
			}
			
			if (!mUseSmartDelayForDownload) //Use a hardcoded delay for playback start > mStartDelayForDownload
			{
				// Example: resume 10000 ms with a 30 s delay starts once 40000 ms are downloaded.
				mDlTimeTriggerForPlaybackStart = (long) (mResumePlaybackPosition + mStartDelayForDownload);
				Log.d("PlayerActivity", "checkForDownloadUseCaseBeforePlayback - no smart delay > trigger start time = "+ mDlTimeTriggerForPlaybackStart);
			}
			else //Use a smart delay related to download speed
			{
				mDlTimeTriggerForPlaybackStart = streamDuration; //will be updated with mResumePlaybackPosition when first download speed info is received
				Log.d("PlayerActivity", "checkForDownloadUseCaseBeforePlayback - use smart delay");
			}
			
			boolean connectionAvailable = isDataConnectionAvailable();
			// With no connection the trigger is 0, so playback starts at the next progress event.
			if (!connectionAvailable)
			{
				Log.d("PlayerActivity", "checkForDownloadUseCaseBeforePlayback - no data connection");
				mDlTimeTriggerForPlaybackStart = 0;
			}

			// Download events now reach onInfo.
			dlManager.registerOnInfoListener(this);	//Register callback for being notified of download status (percentage, error)
			// Only DOWNLOADING fills the UI; other states only log.
			switch (downloader.getState())
			{
				//Read info from Downloader to display proper information in UI
				case DOWNLOADING:
				{
					setNotification(true, "Downloading");
					// Bitrate shown in kbps.
					mAbrStreamingVariantBRText.setText("Alt: " + (downloader.getCurrentBitrate() / 1000) + " kpbs");
					setMediaDuration(streamDuration);
					mDownloadedMediaDuration = streamDuration;
					mSeekbar.setSecondaryProgress(downloader.getDownloadedDuration());
					setJumpRestrictionBoundaries(0, downloader.getDownloadedDuration());
					break;
				}
	
				default:
				{
					Log.w("PlayerActivity", "checkForDownloadUseCaseBeforePlayback - Here we have a problem...");
					break;
				}
			}
		}
		// Returns false for an active download: surfaceCreated then does not prepare, and
		// downloader callbacks start playback later.
		return false;
	}

	private void checkAdClickThrough()
	{
		if (mMediaPlayer != null)
		{
			// A null or empty URL means no click-through.
			String url = mMediaPlayer.vastClickThrough();
			// No URL, or an empty one, means there is no click-through to show.
			if (url != null && url.length() > 0)
			{
				Toast.makeText(getApplicationContext(), "Ad click trough URL:\n" + url, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu key toggles the side panel; returning false shows no menu.
		toggleSidePanelVisibility(); 
		return false;
	}


	
	private void toggleSidePanelVisibility()
	{
		Log.i("PlayerActivity", "toggleSidePanelVisibility");
		// Hiding the panel tells the player it is full screen.
		if (mSidePanel.getVisibility() == View.VISIBLE)
		{
			mSidePanel.setVisibility(View.GONE);
			if (mMediaPlayer != null)
			{
				mMediaPlayer.signalFullScreen(true);
			}

		}
		else
		{
			mSidePanel.setVisibility(View.VISIBLE);
			if (mMediaPlayer != null)
			{
				mMediaPlayer.signalFullScreen(false);
			}
		}
	}

	private void toggleControlsVisibility()
	{
		Log.d("PlayerActivity", "toggleControlsVisibility - " + mControlsLayout);
		// Acts only in the two ready states, so calls during a fade are ignored.
		if (mControlsLayout.getTag() == ControlsState.UI_READY_TO_SHOW)
		{
			Log.d("PlayerActivity", "showHideControls - start show");
			mControlsLayout.startAnimation(mFadeInAnimation);
			if (mDisplaySurface != null)
			{
				// The surface is told whether controls lie over it.
				mDisplaySurface.setUIOnTop(true);
			}
		}
		else if (mControlsLayout.getTag() == ControlsState.UI_READY_TO_HIDE)
		{
			Log.d("PlayerActivity", "showHideControls - start hide");
			mControlsLayout.startAnimation(mFadeOutAnimation);
			if (mDisplaySurface != null)
			{
				mDisplaySurface.setUIOnTop(false);
			}
		}
	}
	
	private void startAutoHideTimer()
	{
		if (!isAndroidTV) //Do not auto hide when run on Android TV
		{
			if (mAutoHideTask != null)
			{
				mAutoHideTask.cancel();
				mAutoHideTask = null;
			}
			// purge removes cancelled tasks from the timer's queue.
			mAutoHideTimer.purge();
			mAutoHideTask = new AutoHideControlsTask();
			// Runs once after AUTO_HIDE_DELAY.
			mAutoHideTimer.schedule(mAutoHideTask, AUTO_HIDE_DELAY);
		}
	}


	@Override
	public void onAnimationStart(Animation animation)
	{
		// Fade-in makes the layout visible before it animates.
		if (animation == mFadeInAnimation)
		{
			mControlsLayout.setVisibility(View.VISIBLE);
			mControlsLayout.setTag(ControlsState.UI_SHOWING);
		}
		else if (animation == mFadeOutAnimation)
		{
			mControlsLayout.setTag(ControlsState.UI_HIDING);
		}
	}
	@Override
	public void onAnimationEnd(Animation animation)
	{
		if (animation == mFadeInAnimation)
		{
			mControlsLayout.setTag(ControlsState.UI_READY_TO_HIDE);
		}
		else if (animation == mFadeOutAnimation)
		{
			// INVISIBLE keeps the layout space while hidden.
			mControlsLayout.setVisibility(View.INVISIBLE);
			mControlsLayout.setTag(ControlsState.UI_READY_TO_SHOW);
		}
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {}


    private void updateConnectivityInformation()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Walks every network; only mobile and Wi-Fi update the indicators.
        NetworkInfo[] infoAvailableNetworks = cm.getAllNetworkInfo();
        for (NetworkInfo network : infoAvailableNetworks) {
            switch(network.getType()) {
                case ConnectivityManager.TYPE_MOBILE: {
                    if (network.getState() == NetworkInfo.State.CONNECTED) {
                        Log.v("PlayerActivity", "Cellular connected");
                        mCellularNetworkImg.setImageResource(R.drawable.cellular_on);
                    } else {
                        Log.v("PlayerActivity", "Cellular disconnected");
                        mCellularNetworkImg.setImageResource(R.drawable.cellular_off);
                    }
                    break;
                }
                case ConnectivityManager.TYPE_WIFI: {
                    WifiManager wmgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (network.getState() == NetworkInfo.State.CONNECTED) {
                        WifiInfo info = wmgr.getConnectionInfo();
                        Log.v("PlayerActivity", "WIFI connected");
                        // The SSID comes from the current Wi-Fi connection info.
                        String ssid = info.getSSID();
                        mWifiNetworkText.setText("WIFI SSID: " + ssid);
                        mWifiToggleBtn.setImageResource(R.drawable.wifi_on);
                    } else {
                        Log.v("PlayerActivity", "WIFI disconnected");
                        // Enabled but unconnected Wi-Fi shows "None"; disabled Wi-Fi shows "WIFI
                        // OFF".
                        if (wmgr.isWifiEnabled())
                        {
                            mWifiNetworkText.setText("WIFI SSID: None");
                            mWifiToggleBtn.setImageResource(R.drawable.wifi_on);
                        }
                        else
                        {
                            mWifiNetworkText.setText("WIFI OFF");
                            mWifiToggleBtn.setImageResource(R.drawable.wifi_off);
                        }
                    }
                    break;
                }
            }
        }
    }

    public boolean isDataConnectionAvailable() {
        // True if any network reports CONNECTED; a null list gives false.
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] infoAvailableNetworks = cm.getAllNetworkInfo();
        if (infoAvailableNetworks != null) {
            for (NetworkInfo network : infoAvailableNetworks) {
                if (NetworkInfo.State.CONNECTED == network.getState() ) {
                    result=true;
                    break;
                }
            }
        }
        return result;
    }

    private void switchNextAlternateZeroLag(boolean up) {
        // Steps one rung within the ladder and updates button enable states at the ends; the
        // highlight appears 3 s later.
        if (up && (mCurrentZeroLagBitrate < mZeroLagBitrates.length -1)) {
            mCurrentZeroLagBitrate++;
            HighlightZeroLagBitrateBtn highlight = new HighlightZeroLagBitrateBtn(mAbrStreamingCustomBRUpBtn);
            mAsyncHandler.postDelayed(highlight, 3000);
            mAbrStreamingCustomBRDownBtn.setEnabled(true);
            if (mCurrentZeroLagBitrate == (mZeroLagBitrates.length -1)) {
                mAbrStreamingCustomBRUpBtn.setEnabled(false);
            }
        } else if (!up && (mCurrentZeroLagBitrate > 0)) {
            mCurrentZeroLagBitrate--;
            HighlightZeroLagBitrateBtn highlight = new HighlightZeroLagBitrateBtn(mAbrStreamingCustomBRDownBtn);
            mAsyncHandler.postDelayed(highlight, 3000);

            mAbrStreamingCustomBRUpBtn.setEnabled(true);
            if (mCurrentZeroLagBitrate == 0) {
                mAbrStreamingCustomBRDownBtn.setEnabled(false);
            }
        }
        // Limits are reapplied even when the index did not move.
        setHttpBitratesLimits(mZeroLagBitrates[mCurrentZeroLagBitrate] - 50, mZeroLagBitrates[mCurrentZeroLagBitrate] + 50);
    }

    /**
     * Highlights a zero-lag button after a delay.
     */
    private class HighlightZeroLagBitrateBtn implements Runnable {
        private Button target = null;
        public HighlightZeroLagBitrateBtn(Button btn)
        {
            target = btn;
        }
        @Override
        public void run() {
            target.getBackground().setColorFilter(mHighlightBtnColorFilter);
        }
    }

    /**
     * Runs on the main thread and only hides fully shown controls.
     */
    private class AutoHideRunnable implements Runnable {
        @Override
        public void run() {
            if (mControlsLayout.getTag() == ControlsState.UI_READY_TO_HIDE) {
                Log.d("PlayerActivity", "showHideControls - start hide");
                mControlsLayout.startAnimation(mFadeOutAnimation);
                if (mDisplaySurface != null) {
                    mDisplaySurface.setUIOnTop(false);
                }
            }
            // Disabling AutoHide
            if (mAutoHideTask != null) {
                mAutoHideTask.cancel();
                mAutoHideTask = null;
            }
        }
    }

}
