package com.telvanex.voplayerdemo.activities;
import android.app.Dialog;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.mediarouter.app.MediaRouteButton;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.npaw.youbora.lib6.plugin.Plugin;
import com.telvanex.voplayer.VOFlat360Manager;
import com.telvanex.voplayer.VOPlayer;
import com.telvanex.voplayer.VOSurfaceView;
import com.telvanex.voplayerdemo.adapters.SubtitleListAdapter;
import com.telvanex.voplayerdemo.demo.VoDemo;
import com.telvanex.voplayerdemo.downloader.DownloaderWrapper;
import com.telvanex.voplayerdemo.mediamgt.MediaItem;
import com.telvanex.voplayerdemo.mediamgt.StreamingMediaItem;
import com.telvanex.voplayerdemo.quickaction.QuickAction;
import com.telvanex.voplayerdemo.quickaction.SliderPopup;
import com.telvanex.voplayerdemo.quickaction.ThumbnailHoverPopup;
import com.telvanex.voplayerdemo.utils.VORenderingWebView;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This one object receives the callbacks for the player, seek bar, surface, popups, downloader,
 * animations and touch. All of those handlers therefore read and write the same fields below.
 */
public class PlayerActivity extends AppCompatActivity implements
        View.OnClickListener,
        VOPlayer.OnInfoListener,
        VOPlayer.OnPreparedListener,
        VOPlayer.OnSeekCompleteListener,
        VOPlayer.OnCompletionListener,
        VOPlayer.OnVideoSizeChangedListener,
        VOPlayer.OnBufferingUpdateListener,
        VOPlayer.OnDownloadUpdateListener,
        VOPlayer.OnErrorListener,
        SeekBar.OnSeekBarChangeListener,
        SurfaceHolder.Callback,
        SliderPopup.OnSliderPopupDismissListener,
        SliderPopup.OnSliderPopupUpdateListener,
        SliderPopup.OnSliderButtonClickListener,
        QuickAction.OnActionItemClickListener,
        DownloaderWrapper.OnInfoListener,
        Animation.AnimationListener,
        View.OnTouchListener {

    private static final String TAG = "PlayerActivity";

    /**
     * UNKNOWN is the starting value of mMediaType before the media is classified. It is distinct
     * from HTTPSTR_UNKNOWN.
     */
    private enum StreamType {
        LOCAL_FILE,
        HTTPSTR_UNKNOWN,
        HTTPSTR_VOD,
        HTTPSTR_LIVE,
        HTTPSTR_EVENT,
        HTTP_PGDL,
        UNKNOWN
    }

    /**
     * The button starts out in DISABLE; see mPlayPauseState.
     */
    private enum PlayPauseBtnState {
        PLAY,
        PAUSE,
        DISABLE
    }

    /**
     * Together with NO_DRM_FLAG (0) and SECURED_ABR_FLAG (1), these form four distinct values, 0
     * to 3.
     */
    private static final int DRM_LOCKED_FLAG = 2;
    private static final int DRM_UNLOCKED_FLAG = 3;
    /**
     * Bitrate in the same units as the Wi-Fi value below. The Wi-Fi value of 2048 is 8 times this
     * one.
     */
    private static final int TYPICAL_HTTP_STREAMING_BITRATE_3G = 256;
    /**
     * Values stored in mCurrentDialogType to say which list the open dialog shows. -1 means no
     * list dialog is active.
     */
    private static final int SUBTITLE_FILES_LIST_DIALOG = 0;
    private static final int AUDIO_TRACKS_LIST_DIALOG = 1;
    private static final int ALTERNATES_LIST_DIALOG = 2;

    // Quick action buttons constants
    private static final int ACTION_ID_SELECT_SUBTITLE = 0;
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
    private static final int ACTION_ID_SELECT_SUBTITLE_TRACK = 3;

    private static final int NO_DRM_FLAG = 0;
    private static final int SECURED_ABR_FLAG = 1;
    private static final int TYPICAL_HTTP_STREAMING_BITRATE_WIFI = 2048;

    private static final long ANIMATION_DURATION = 200;
    /**
     * Delay in milliseconds before the controls are hidden, e.g. 3000 ms = 3 s of no interaction.
     */
    private static final int AUTO_HIDE_DELAY = 3000;
    /**
     * 500 ms, so progress is refreshed twice per second.
     */
    private static final int PROGRESS_UPDATE_TIMER_PERIOD = 500; // 500ms

    private static final int HTTPSTR_DOWNLOAD_DATA_DOWNLOADED_DELTA = 2000;

    /**
     * Built once when the class is loaded, from the external storage root at that time.
     */
    private static final String MEMORY_MANAGER_DUMP_FILE =
        Environment.getExternalStorageDirectory().getAbsolutePath() +
        "/qp3_medias/QPMemoryLeak.log";

    private Plugin youboraPlugin;

    private int mCurrentDisplayMode;
    private TextView mBatteryUIText = null;
    private TextView mWifiNetworkText = null;
    private ImageView mCellularNetworkImg = null;
    private ImageButton mWifiToggleBtn = null;

    private Button mJumpToLiveBtn = null;
    private ImageButton mPlayPauseBtn = null;
    private Button mSkipAdBtn = null;
    private ImageButton mDisplayBtn = null;

    private Drawable mPlayBtnDrawable = null;
    private Drawable mPauseBtnDrawable = null;

    private SeekBar mSeekbar = null;
    private Button mSubtitleActionBtn = null;
    private Button mAudioTrackBtn = null;
    private Button mAbrStreamingMinBRBtn = null;
    private Button mAbrStreamingMaxBRBtn = null;
    private Button mAudioBoosterBtn = null;
    private Button mVideoBoosterBtn = null;
    private Button mVEBoostBtn = null;
    private Button mId3MetadataBtn = null;
    private Button mFastZappingPPlusBtn = null;
    private Button mFastZappingPMinusBtn = null;
    private Button mAbrStreamingCustomBRUpBtn = null;
    private Button mAbrStreamingCustomBRDownBtn = null;
    private Button mSetAlternateBtn = null;

    private VOSurfaceView mDisplaySurface = null;
    private TextView mId3TextView = null;
    private ImageView mId3ImageView = null;
    private LinearLayout mId3Layout = null;
    private TextView mMediaNameUIText = null;
    private FrameLayout mNotificationLayout = null;
    private TextView mNotificationText = null;
    private TextView mHwCodecIndicText = null;
    private TextView mElapsedTimeTxt = null;
    private TextView mDurationTxt = null;
    private Drawable mAudioOnlyDrawable = null;
    private TextView mAbrStreamingVariantBRText = null;
    private TextView mAbrStreamingCurrentThroughPutBR = null;
    private TextView mAbrStreamingCurrentBufferLevel = null;
    private TextView mVideoResolutionText = null;
    private TextView mVideoBoosterText = null;
    private TextView mOverlayBitrateText = null;
    private TextView mOverlayVResolutionText = null;
    private LinearLayout mSidePanel = null;
    private ImageButton mGenericOptBtn = null;
    private ImageButton mAbrStreamingOptBtn = null;
    private ImageButton mTracksOptBtn = null;
    private LightingColorFilter mSelectedBtnColorFilter = null;
    private SliderPopup mSliderPopup = null;
    private TextView mAdditionalInfoText = null;
    private View mControlsLayout = null;
    private LinearLayout mOverlayInfosLayout = null;
    private LinearLayout mGenericOptSection = null;
    private ScrollView mAbrStreamingOptSection = null;
    private LinearLayout mTracksOptSection = null;

    private GestureDetector mGestureDetector = null;
    private GestureDetector mGestureDetector360 = null;
    private ProgressUpdateCDT mProgressUpdateTimer = null;

    private VOPlayer mMediaPlayer = null;
    private boolean mSurfaceCreated = false;
    private Uri mMediaUri = null;
    private StreamType mMediaType = StreamType.UNKNOWN;
    private String mStoredName = null;
    private boolean mCanSeek = false;
    private boolean mLoopingPlayback = false;
    private double mResumePlaybackPosition = 0.0;
    private boolean mIsInErrorState = false;
    private int mCurrentStream = 0;
    private boolean mWasPlaying = false;

    private boolean mbBufferingIndicationEnabled = true;
    private int mJumpAllowedRangeStartTime = -1;
    private int mJumpAllowedRangeEndTime = -1;

    private PlayPauseBtnState mPlayPauseState = PlayPauseBtnState.DISABLE;
    private boolean mbShowPlayerInfo = false;
    private boolean mbSetAdSeeToAllowed = false;

    /**
     * Starts false and stays false until the player's prepared callback is received.
     */
    private boolean mbPreparedCBReceived = false;

    // playlist
    private StreamingMediaItem[] mPlaylistItem;
    private long[] mPlaylistDuration;

    // Subtitles Management
    private String mSubtitleFilePath = null;
    private String mSubtitleTrackName = null;
    private int mSubtitleTrackType = 0;
    private List<MediaItem> mSubtitleFilesList = null;
    private SubtitleListAdapter mSubtitlesListAdapter = null;
    private boolean mbEnableSubtitleRendering = true;
    private String mCustomSubtitleCSSStyling = null;

    // Audio Tracks Management
    private String mCurrentAudioTrackName = null;
    String[] mAudioTrackNameList = null;
    private boolean mbPlatformAudioDecodingEnabled = false;

    // DRM
    private int mDrmType = 0;
    private ImageView mDrmUIImg = null;
    private ImageView mDrmSeparatorUIImg = null;

    private String mVmxBootAddress = null;
    private String mVmxCompanyName = null;

    private boolean mbMarlinProtected = false;
    private String mDrmPersonalizationUrl = null;
    private String mDrmPersonalizationAppVersion = null;
    private String mDrmPersonalizationCustomData = null;
    private String mDrmPersonalizationCustomerID = null;
    private String mDrmLicenseAcquisitionUrl = null;
    private String mDrmLicenseAcquisitionUrlParameters = null;
    private String mDrmLicenseAcquisitionCustomData = null;
    private String mDrmLicenseAcquisitionCookie = null;

    private String mDrmAgentType = null;
    private String mDrmContentIdentifier = null;

    private boolean mDrmUseVOSecurityGateway = false;

    // http streaming
    private String mHttpAuthUsername = null;
    private String mHttpAuthPassword = null;
    private String mSSLCACertFilePath = null;
    private int mSSLCACertFileType = -1;
    private String mSSLClientCertFilePath = null;
    private int mSSLClientCertFileType = -1;
    private String mSSLClientKeyFilePath = null;
    private int mSSLClientKeyFileType = -1;
    private String mHttpCustomHeader = null;
    private String mProxyUrl = null;
    private int mProxyPort = 0;
    private int mProxyType = 0;
    private String mDbFaasOffline = null;
    private boolean mFaasOfflineEnabled = false;
    private int mCustomNetworkMode = 0;
    private int mCodecType = 0;
    private boolean mbForceMSSUpdateManifest = false;

    // Adaptive bitrate streaming
    private int mMinABRStreamingBitrate = -1;
    private int mMaxABRStreamingBitrate = -1;
    private int mTypicalABRStreamingBitrate = -1;
    private int mCurrentAlternateBitrate = 0;
    private boolean mSettingABRStreamingMinLimit = false;
    private int mAbrStreamingMaxBitrateLimit = 4000;
    private int mAbrStreamingMinBitrateLimit = 0;

    /**
     * Two-element array, starting at {0, 0}.
     */
    private int[] mSeekableRange = {0, 0};
    private int mSeekableRangeLength = 0;
    private boolean mForceEventPlaylist = false;
    private boolean mLiveSeekingEnabled = false;

    // ad management
    private boolean mbInEventMode = false;
    private String mVastUrl = null;
    private String mVmapUrl = null;
    private String mSecondaryContentUri = null;

    // thumbnail scrubbing
    private boolean mbIsScrubbingAvailable = false;
    private boolean mbIsScrubbingAvailableCache = false;
    /**
     * Starts true, so the first seek of a scrubbing sequence can be told apart from the ones that
     * follow.
     */
    private boolean mFirstSeek = true;
    private boolean mPlayingBeforeSeek = false;
    private boolean mLastSeekStep = false;
    private ImageView mThumbnailImageViewOverlay = null;
    private AlphaAnimation mThumbnailFadeOutAnim = null;
    private ThumbnailHoverPopup mThOverlay = null;

    // scrubbing options
    private boolean mScrubbingEnabled = false;
    private boolean mDisableMaxPlayableHeight = false;
    private String mSrubbingOptionServer = null;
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
    private boolean mbAudioBoosterEnabled = false;
    private int mVideoExperienceEffectValue = 50;
    private int mVideoExperienceEffectMode = 0;
    private int mCurrentVideoExperienceMode = 0;
    private boolean mbIsVideoExperienceAllowed = false;
    private int mVEBoost = 50;
    private boolean mSettingVEBoost = false;

    // these variables are used to handle http pgdl playback on the fly
    private int mDownloadedMediaDuration = -1;
    private boolean mStreamFromLocalServer = false;
    private String mDlOriginalUri = null;
    private String mCurrentMediaId = null;
    private boolean mUseSmartDelayForDownload = false;
    private int mStartDelayForDownload = -1;
    private long mDlTimeTriggerForPlaybackStart = -1;
    private boolean mDownloadPlaybackStarted = false;
    private long mDownloadedDuration = 0;

    // 360° display mode
    private VOFlat360Manager mFlat360Manager = null;
    private boolean mb360Content = false;
    private int m360zoom = 30;
    private float m360ratio = 1.0f;
    private float mYaw = 0.0f;
    private float mPitch = 0.0f;

    // Google Cast
    private String mCastAlternateUrl = null;
    private String mCastAlternateDrmAgentType = null;
    private String mCastAlternateDrmLicenserUrl = null;
    private String mCastAlternateDrmCustomData = null;
    private String mCastAlternateDrmCookie = null;

    // AndroidTV management
    private boolean isAndroidTV = false;
    private boolean seekingInAndroidTV = false;
    private long startKeyEventTime = -1;
    private int startKeyEventCode = -1;

    private GestureDetector.SimpleOnGestureListener dragListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mFlat360Manager != null &&
                    mFlat360Manager.isEnabled()) {
                mYaw += (distanceX / 1000);
                mPitch += (distanceY / 1000);
                mFlat360Manager.setHeadPosition(mYaw, mPitch, 0.0f);
            }
            // The scroll is consumed even when 360 rendering is off, so it never falls through to
            // other handlers.
            return true;
        }
    };

    private int mMediaListSize = 0;

    /*
     * CDT to refresh regularly the media progress and controls
     */
    private class ProgressUpdateCDT extends CountDownTimer {

        public ProgressUpdateCDT(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            internalUpdateProgress();
            updateMediaControls();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            internalUpdateProgress();
        }
    }

    long mTimeAtStart = 0;
    long mCurrentTime = 0;
    ////////////// ABR MONITORING MODE USED TO DISPLAY GRAPH/////////////
    GestureDetector abrGraphGestureDetector;
    private ABRGraphUpdateTimer abrGraphUpdateTimer;
    private VORenderingWebView abrGraphWebView;

    /**
     * Redraws the ABR graph on every tick and once more at the end, so the last interval is drawn
     * too.
     */
    private class ABRGraphUpdateTimer extends CountDownTimer {

        public ABRGraphUpdateTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            updateABRGraph();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            updateABRGraph();
        }
    }

    ////////////// END OF ABR MONITORING MODE DECLARATION ////////////////////
    private AutoHideControlsTask mAutoHideTask = null;
    /**
     * A java.util.Timer starts its thread as soon as it is constructed, so this named thread
     * exists from the moment the activity object is created.
     */
    private Timer mAutoHideTimer = new Timer("autoHideTimer");
    private Animation mFadeInAnimation = null;
    private Animation mFadeOutAnimation = null;
    private QuickAction mQuickAction = null;
    private Dialog mListDialog = null;
    /**
     * -1 while no list dialog is open; otherwise one of the *_LIST_DIALOG values.
     */
    private int mCurrentDialogType = -1;
    private ListAdapterListener mInternalDialogListListener = new ListAdapterListener();
    private Handler mAsyncHandler = null;
    private VoDemo mDemoMode = null;
    private LightingColorFilter mHighlightBtnColorFilter = null;

    private boolean mIsActivtyResumed = false;

    private int[] mZeroLagBitrates = null;
    private int mCurrentZeroLagBitrate = -1;
    private String mAbrStreamingSensitivityValue = null;
    private int mLiveLatencyValue = -1;

    private String mIPResolveType = null;
    private boolean mbTemporaryRedirectAsPermanent = false;

    private boolean abrGraphFullscreen = false;
    private boolean abrGraphVisible = true;
    private ImageButton abrGraphBtn = null;
    ABRGraphGestureListener abrGraphGestureListener = new ABRGraphGestureListener();

    // Google Cast Framework
    private SessionManager mSessionManager = null;
    private MediaRouteButton mMediaRouteButton = null;
    private final SessionManagerListener mSessionManagerListener = new SessionManagerListenerImpl();
    private final RemoteMediaClient.Callback mRemoteMediaClient = new RemoteMediaClientImpl();

    /**
     * Click handler shared by the subtitle, audio track and alternate list dialogs. The dialog is
     * dismissed before the choice is applied. mCurrentDialogType is reset to -1 afterwards so a
     * later click cannot reapply a selection to a closed dialog. Clicks that arrive while
     * mListDialog is null are ignored.
     */
    private class ListAdapterListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View currenView, int position, long id) {

            Log.d(TAG, "ListAdapterListener.onItemClick: " + position);

            if (mListDialog != null) {
                mListDialog.dismiss();

                if (mCurrentDialogType == SUBTITLE_FILES_LIST_DIALOG) {
                    setSubtitleFromDialogList(position);
                } else if (1 == mCurrentDialogType) {
                    setAudioTrack(position);
                } else if (2 == mCurrentDialogType) {
                    setAlternateByIndex(position);
                }
                mCurrentDialogType = -1;
            }
        }
    }


    private class RemoteMediaClientImpl extends RemoteMediaClient.Callback {
        public RemoteMediaClientImpl() {
        }

        /**
         * Controls are refreshed only when the cast receiver reports playing or paused. Buffering,
         * idle and other states leave the controls as they are.
         */
        @Override
        public void onStatusUpdated() {
            RemoteMediaClient client = mSessionManager.getCurrentCastSession().getRemoteMediaClient();
            int state = client.getPlayerState();
            switch (state) {
                case MediaStatus.PLAYER_STATE_PLAYING:
                case MediaStatus.PLAYER_STATE_PAUSED:
                    updateMediaControls();
                    break;
            }
            super.onMetadataUpdated();
        }
    }

    private class SessionManagerListenerImpl implements SessionManagerListener {
        @Override
        public void onSessionStarting(Session session) {
        }

        @Override
        public void onSessionStarted(Session session, String id) {
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
        }

        @Override
        public void onSessionSuspended(Session session, int i) {
        }

        @Override
        public void onSessionResuming(Session session, String id) {
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
        }

        @Override
        public void onSessionResumeFailed(Session session, int i) {
        }

        @Override
        public void onSessionEnding(Session session) {
        }

        @Override
        public void onSessionEnded(Session session, int error) {
        }
    }

    /**
     * Double tap switches the ABR graph between fullscreen and normal size.
     */
    private class ABRGraphGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            toggleABRFullscreen();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return super.onSingleTapConfirmed(event);
        }
    }
    boolean abrGraphEnabled = false;

    /**
     * Timer callbacks run on the timer's own background thread, not the UI thread, so hiding the
     * controls is posted to mAsyncHandler instead of done here. If the handler is still null the
     * hide is dropped for this round.
     */
    private class AutoHideControlsTask extends TimerTask {

        @Override
        public void run() {

            if (mAsyncHandler != null) {
                mAsyncHandler.post(new AutoHideRunnable());
            }
        }

    }

}
