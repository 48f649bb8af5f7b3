package com.telvanex.voplayerdemo.activities;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.telvanex.voplayer.VOFlat360Manager;
import com.telvanex.voplayer.VOPlayer;
import com.telvanex.voplayer.VOSurfaceView;
import com.telvanex.voplayerdemo.R;
import com.telvanex.voplayerdemo.demo.VoDemo;
import com.telvanex.voplayerdemo.downloader.DownloaderWrapper;
import com.telvanex.voplayerdemo.quickaction.QuickAction;
import com.telvanex.voplayerdemo.quickaction.SliderPopup;
import java.util.HashMap;

/**
 * Player screen that drives a VOPlayer and its controls. The player is created when the display
 * surface first appears, and playback starts from onPrepared.
 */
public class PlayerActivity extends AppCompatActivity implements View.OnClickListener,
        VOPlayer.OnInfoListener, VOPlayer.OnPreparedListener,
        VOPlayer.OnSeekCompleteListener, VOPlayer.OnCompletionListener,
        VOPlayer.OnVideoSizeChangedListener, VOPlayer.OnBufferingUpdateListener,
        VOPlayer.OnDownloadUpdateListener, VOPlayer.OnErrorListener,
        SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback,
        SliderPopup.OnSliderPopupDismissListener,
        SliderPopup.OnSliderPopupUpdateListener,
        SliderPopup.OnSliderButtonClickListener,
        QuickAction.OnActionItemClickListener, DownloaderWrapper.OnInfoListener,
        Animation.AnimationListener, View.OnTouchListener {

    /**
     * HTTPSTR_UNKNOWN is replaced by VOD or LIVE in onPrepared, and by EVENT in event mode.
     */
    private enum StreamType {
        LOCAL_FILE, HTTPSTR_UNKNOWN, HTTPSTR_VOD, HTTPSTR_LIVE,
        HTTPSTR_EVENT, HTTP_PGDL, UNKNOWN
    }

    /**
     * Each value names the action the button will perform, not the current playback state.
     */
    private enum PlayPauseBtnState {
        PLAY, PAUSE, DISABLE
    }

    // Display
    private int mCurrentDisplayMode;

    // Bitrate buttons and labels
    private Button mAbrStreamingMinBRBtn = null;
    private Button mAbrStreamingMaxBRBtn = null;
    private Button mAudioBoosterBtn = null;
    private Button mVideoBoosterBtn = null;
    private VOSurfaceView mDisplaySurface = null;
    private TextView mHwCodecIndicText = null;
    private TextView mAbrStreamingCurrentThroughPutBR = null;
    private TextView mAbrStreamingCurrentBufferLevel = null;
    private TextView mVideoBoosterText = null;


    // Player
    private VOPlayer mMediaPlayer = null;

    // State variables
    private boolean mSurfaceCreated = false; // Set while the display surface exists
    private StreamType mMediaType = StreamType.UNKNOWN;

    private boolean mCanSeek = false;
    private boolean mLoopingPlayback = false;
    private double mResumePlaybackPosition = 0;
    private PlayPauseBtnState mPlayPauseState = PlayPauseBtnState.DISABLE;
    private boolean mbPreparedCBReceived = false;

    // HTTP parameters
    private boolean mbEnableSubtitleRendering = true;
    private String mDbFaasOffline = null;
    private boolean mFaasOfflineEnabled = false;
    private int mCustomNetworkMode = 0;
    private int mCodecType = 0;
    private boolean mbForceMSSUpdateManifest = false;
    private int mMinABRStreamingBitrate = -1;
    private int mMaxABRStreamingBitrate = -1;
    private int mTypicalABRStreamingBitrate = -1;

    // Bitrate limits, in kbps
    private int mAbrStreamingMaxBitrateLimit = 4000;
    private int mAbrStreamingMinBitrateLimit = 0;

    // This value does not change until a new stream is prepared.
    private int[] mSeekableRange = {0, 0};
    private int mSeekableRangeLength = 0;
    private boolean mbInEventMode = false;

    // enable scrubbing and provide vsp information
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

    // video experience effect on demand
    private int mVideoExperienceEffectMode = 0;
    private boolean mbIsVideoExperienceAllowed = false;

    // Download and Play
    private String mDlOriginalUri = null;

    // 360
    private VOFlat360Manager mFlat360Manager = null;
    private int m360zoom = 30;
    private float m360ratio = 1.0f;

    private int mLiveLatencyValue = -1;
    private String mIPResolveType = null;
    private boolean mbTemporaryRedirectAsPermanent = false;
    private VoDemo mDemoMode = null;

    // Indicate whether the activity is in foreground
    private boolean mIsActivtyResumed = false;

    /**
     * Collects optional player settings into one map and applies them in a single setCustomMode
     * call. Subtitle rendering and the typical bitrate are set directly.
     */
    private void setPlayerCustomModes() {

        HashMap<String, Object> customization = new HashMap<String, Object>();

        if (0 != mCustomNetworkMode) {
            // Modes 1 and 2 set the sensitivity, and 3 sets a different key. Any other nonzero
            // mode adds nothing to the map but still pushes the typical bitrate.
            if (1 == mCustomNetworkMode)
                customization.put("AdaptiveBitrateSensitivity", 1);
            else if (2 == mCustomNetworkMode)
                customization.put("AdaptiveBitrateSensitivity", 2);
            else if (3 == mCustomNetworkMode)
                customization.put("ZeroLagAlternateSwicthDemo", 1);

            // The typical bitrate is pushed only when a custom network mode is set and both bounds
            // are set (-1 means unset). For example, min 1000 and max 3000 kbps give 500 * 4000 =
            // 2,000,000 bps.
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

        if(mScrubbingEnabled) {

            customization.put("ScrubbingMode", 1);

            // Sprite info is sent only when all four sprite options are set. parseInt throws
            // NumberFormatException on any non-numeric value.
            if(mScrubbingOptionSpriteResolution != null && mScrubbingOptionSpriteColums != null &&
                    mScrubbingOptionSpriteLines != null && mScrubbingOptionSpriteInterval != null) {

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

            if(mScrubbingOptionServiceType != null) {

                // contentEquals is case-sensitive, so any value other than exactly "VOD" or
                // "CATCHUP" maps to NPVR.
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

        if(mbTemporaryRedirectAsPermanent)
            customization.put("TemporaryRedirectAsPermanent", 1);

        // Subtitles
        mMediaPlayer.enableSubtitlesOSD(mbEnableSubtitleRendering);

        // Either the flag or an explicit path enables offline mode, and an explicit path wins over
        // the external-storage default.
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

        if (mCodecType > 0) {
            customization.put("CodecType", mCodecType);
        }
        // setCustomMode is called only when at least one key was added. If the feature is missing,
        // every customization is dropped with a single warning, while the subtitle and typical
        // bitrate calls above still apply.
        if (!customization.isEmpty()) {
            try {
                mMediaPlayer.setCustomMode(customization);
            } catch (UnsupportedOperationException e) {
                Log.w("PlayerActivity", "Custom mode feature not available");
            }
        }
    }

    /**
     * The button state names the action it offers: PAUSE means playback is running. DISABLE does
     * nothing here but still restarts the auto-hide timer.
     */
    private void togglePlayPause() {
        if (PlayPauseBtnState.PAUSE == mPlayPauseState)
            internalPause();
        else if (PlayPauseBtnState.PLAY == mPlayPauseState)
            internalResume();

        startAutoHideTimer();
    }

    private void internalPause() {
        if (null != mMediaPlayer) {
            mMediaPlayer.pause();
            setPlayPauseBtnState(PlayPauseBtnState.PLAY);
        }
    }

    private void internalResume() {
        if (null != mMediaPlayer) {
            // The 360 settings are reapplied before start. If they are unsupported, the trace is
            // printed and playback still starts.
            try {
                mFlat360Manager.setZoom(m360zoom);
                mFlat360Manager.setAspectRatio(m360ratio);
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
            mMediaPlayer.start();
            startProgressTimer();
            setPlayPauseBtnState(PlayPauseBtnState.PAUSE);
        }
    }

    private void internalStart() {
        Log.v("PlayerActivity", "internalStart START");
        if (null != mMediaPlayer) {
            // A resume position is used once and then reset to 0, so later starts play from the
            // player's default position. This branch skips the 360 zoom and ratio calls.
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

            // The video-experience message is posted 50 ms after start.
            if (mVideoExperienceEffectMode > 0) {
                Message msg = Message.obtain(null, 0, 0, 0);
                mVideoExpHandler.sendMessageDelayed(msg, 50);
            }
            // Seeking is allowed only after playback has started.
            mCanSeek = true;
            setNotification(false, null);
            startAutoHideTimer();
            updateMediaControls();
            startProgressTimer();
        }
        Log.v("PlayerActivity", "internalStart END");
    }

    //-----------------------------------------------------------------------//

    private void setDisplayMode(int mode) {
        // The mode is recorded only when a player exists; onPrepared reapplies the recorded mode.
        if (null != mMediaPlayer) {
            mMediaPlayer.changeDisplayMode(mode);
            mCurrentDisplayMode = mode;
        }
    }

    // UI HTTP streaming sliders min/max callbacks
    private void setABRStreamingMinBitrateLimit(int newValue) {
        Log.v("PlayerActivity", "setABRStreamingMinBitrateLimit");

        mAbrStreamingMinBitrateLimit = newValue;
        mAbrStreamingMinBRBtn.setText("Min: " + mAbrStreamingMinBitrateLimit + " kbps");
        // The limits are pushed to the player before the gap check, so one call may carry min at
        // or above max until the next setter runs.
        setHttpBitratesLimits(mAbrStreamingMinBitrateLimit, mAbrStreamingMaxBitrateLimit);

        // Worked example with max 4000: setting min to 4500 raises max to 4100, whose setter drops
        // min to 4000 and stops, leaving a 100 kbps gap. Each correction restores that gap, so the
        // two setters recurse at most one round trip.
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

        // Setting max to 3000 with min 3000 lowers min to 2900. The min setter's own check then
        // sees max above min and stops.
        if (mAbrStreamingMinBitrateLimit >= mAbrStreamingMaxBitrateLimit) {
            // We conserve a delta of 100kbps between both limits.
            setABRStreamingMinBitrateLimit(mAbrStreamingMaxBitrateLimit - 100);
        }
    }

    private void updateCurrentHTTPBitrateTxt() {
        // Bitrate labels update only outside download-and-play. Demo mode receives event 2 in
        // place of the labels.
        if (null == mDlOriginalUri) {
            if (null != mDemoMode) {
                mDemoMode.updateFromEvent(2);
            } else {
                int currentBitrate = mMediaPlayer.getHttpStreamingCurrentBitrate();
                // The bitrate is read in bps and converted to kbps by integer division, so
                // 2,499,999 shows as 2499.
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

        if (wifi != null && wifi.isAvailable()) {
            // On Wi-Fi the preference string is parsed, with 2048 as the default. A non-numeric
            // value throws NumberFormatException. Mobile and no network both give 256.
            mTypicalABRStreamingBitrate = Integer.parseInt(prefs.getString("typicalBitrate", String.valueOf(2048)));
        } else if (mobile != null && mobile.isAvailable()) {
            mTypicalABRStreamingBitrate = 256;
        } else {
            mTypicalABRStreamingBitrate = 256;
        }
    }

    //-----------------------------------------------------------------------//
    // SurfaceView Callbacks
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        Log.d("PlayerActivity", "surfaceCreated" + holder);
        mSurfaceCreated = true;

        // The surface view is looked up once and reused on later surface creations.
        if (null == mDisplaySurface) {
            mDisplaySurface = (VOSurfaceView) findViewById(R.id.VideoSurface);
        }

        // An existing player is only rebound to the recreated surface. The first surface creates
        // the player and prepares it, except when the download check says not to.
        if (null != mMediaPlayer) {
            mMediaPlayer.setVideoView(mDisplaySurface);
        } else {
            createMediaplayer();
            boolean doPrepare = true;
            if (null != mDlOriginalUri) {
                doPrepare = checkForDownloadUseCaseBeforePlayback();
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
        // Only the flag is cleared, and the player is kept for the next surfaceCreated.
        mSurfaceCreated = false;
    }

    //-----------------------------------------------------------------------//
    // MediaPlayer Callbacks

    @Override
    public void onPrepared(VOPlayer vp) {

        if (mMediaPlayer.isPrimaryContentPlaying()) {
            Log.d("PlayerActivity", "Content will be the primary");
        } else {
            Log.d("PlayerActivity", "Content will be an Advertisement");
        }

        // Marks that this stream's prepare callback arrived.
        mbPreparedCBReceived = true;

        int streamDuration = mMediaPlayer.getDuration();

        Log.d("PlayerActivity", "onPrepared - streamDuration: " + streamDuration);

        if (null != mDisplaySurface) {
            mDisplaySurface.setBackgroundColor(Color.TRANSPARENT);
        }

        setDisplayMode(mCurrentDisplayMode);
        mMediaPlayer.setLooping(mLoopingPlayback);
        setSubtitlesOnPrepared();


        startABRGraphUpdateTimer();

        // A stream of unknown HTTP type is classed by duration: positive means VOD, zero or
        // negative means live.
        if (StreamType.HTTPSTR_UNKNOWN == mMediaType) {
            if (streamDuration > 0)
                mMediaType = StreamType.HTTPSTR_VOD;
            else
                mMediaType = StreamType.HTTPSTR_LIVE;
        }

        int[] httpStreamingSeekableRange = mMediaPlayer.getHttpStreamingSeekableRange();
        mSeekableRange = httpStreamingSeekableRange;
        // For a range of {10000, 70000} the length is 60000.
        mSeekableRangeLength = httpStreamingSeekableRange[1] - httpStreamingSeekableRange[0];

        // Playback starts only while the activity is in the foreground; otherwise the stream stays
        // prepared without starting.
        if (mIsActivtyResumed) {
            // Event mode overrides the VOD/LIVE guess above. Download-and-play starts at once, and
            // other streams ask the user for a start position first.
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

        // If the audio booster is unsupported the button is hidden; otherwise it is shown and
        // enabled.
        try {
            activateAudioBooster(false, true);
            mAudioBoosterBtn.setVisibility(View.VISIBLE);
            mAudioBoosterBtn.setEnabled(true);
        } catch (UnsupportedOperationException e) {
            mAudioBoosterBtn.setVisibility(View.GONE);
            Log.w("PlayerActivity", "onPrepared - AudioBooster feature not available");
        }

        try {
            setVideoExperienceConfig(0, 0);
            mVideoBoosterBtn.setVisibility(View.GONE);
            mVideoBoosterText.setVisibility(View.GONE);
        } catch (UnsupportedOperationException e) {
            Log.w("PlayerActivity", "onPrepared - VideoBooster feature not available");
        }

        mbIsVideoExperienceAllowed = canVideoExperienceBeEnabled();

        // An unlisted codec type leaves the indicator text unchanged.
        switch (mMediaPlayer.getCodecsType()) {
            case 1:
                mHwCodecIndicText.setText("HW-MC-TU");
                break;
            case 2:
                mHwCodecIndicText.setText("HW-MC-NT");
                break;
            case 3:
                mHwCodecIndicText.setText("HW-SF-TU");
                break;
            case 4:
                mHwCodecIndicText.setText("HW-SF-NT");
                break;
            case 5:
                mHwCodecIndicText.setText("SW");
                break;
            case 6:
                mHwCodecIndicText.setText("HW-AML");
                break;
            case 7:
                mHwCodecIndicText.setText("HW-MC-TU-TV");
                break;
        }

        updateUIElements();
    }
}
