package com.telvanex.voplayerdemo.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.npaw.youbora.lib6.YouboraLog;
import com.npaw.youbora.lib6.plugin.Options;
import com.npaw.youbora.lib6.plugin.Plugin;
import com.npaw.youbora.lib6.utils.youboraconfigutils.YouboraConfigManager;
import com.npaw.youbora.lib6.telvanex.TelvanexAdapter;
import com.npaw.youbora.lib6.telvanex.TelvanexAdsAdapter;
import com.telvanex.common.VOUtils;
import com.telvanex.voplayer.VOAlternateInfo;
import com.telvanex.voplayer.VOFlat360Manager;
import com.telvanex.voplayer.VOPlayer;
import com.telvanex.voplayer.VOPlayer.DebugLevel;
import com.telvanex.voplayer.VOPlayer.DebugModule;
import com.telvanex.voplayerdemo.R;
import com.telvanex.voplayerdemo.adapters.BasicStringAdapter;
import com.telvanex.voplayerdemo.demo.VoDemo;
import com.telvanex.voplayerdemo.downloader.DownloaderWrapper;
import com.telvanex.voplayerdemo.quickaction.QuickAction;
import com.telvanex.voplayerdemo.quickaction.SliderPopup;

import java.io.IOException;
import java.util.HashMap;

public class PlayerActivity extends AppCompatActivity implements View.OnClickListener, VOPlayer.OnInfoListener,
        VOPlayer.OnPreparedListener, VOPlayer.OnSeekCompleteListener, VOPlayer.OnCompletionListener,
        VOPlayer.OnVideoSizeChangedListener, VOPlayer.OnBufferingUpdateListener, VOPlayer.OnDownloadUpdateListener,
        VOPlayer.OnErrorListener, SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback,
        SliderPopup.OnSliderPopupDismissListener, SliderPopup.OnSliderPopupUpdateListener,
        SliderPopup.OnSliderButtonClickListener, QuickAction.OnActionItemClickListener,
        DownloaderWrapper.OnInfoListener, Animation.AnimationListener, View.OnTouchListener {

    // Internal Constants
    private static final String TAG = "PlayerActivity";
    /**
     * DISABLE greys out the button but keeps its current icon.
     */
    private enum PlayPauseBtnState {PLAY, PAUSE, DISABLE}

    // GUI
    private SliderPopup mSliderPopup = null;

    // Variables components
    private ImageButton mWifiToggleBtn = null;
    private Button mJumpToLiveBtn = null;
    private ImageButton mPlayPauseBtn = null;
    private Drawable mPlayBtnDrawable = null;
    private Drawable mPauseBtnDrawable = null;
    private SeekBar mSeekbar = null;
    private Button mAbrStreamingMinBRBtn = null;
    private TextView mElapsedTimeTxt = null;

    // VoPlayer
    private VOPlayer mMediaPlayer = null;

    private boolean mIsInErrorState = false;
    private PlayPauseBtnState mPlayPauseState = PlayPauseBtnState.DISABLE;
    /**
     * With the local server, play/pause stays disabled until this is true.
     */
    private boolean mbPreparedCBReceived = false;
    private boolean mSettingABRStreamingMinLimit = false;
    /**
     * Initial values shown by the bitrate limit slider; the maximum must be at least 100 and the
     * minimum at most 5000.
     */
    private int mAbrStreamingMaxBitrateLimit = 4000;
    private int mAbrStreamingMinBitrateLimit = 0;
    private boolean mSettingVEBoost = false;
    private boolean mStreamFromLocalServer = false;
    private VOFlat360Manager mFlat360Manager = null;
    private VoDemo mDemoMode = null;

    private Plugin youboraPlugin;


    private void displaySetAlternateListAlert() {
        VOAlternateInfo[] AlternatesInfo = mMediaPlayer.getAlternatesInfo();
        if (AlternatesInfo != null && AlternatesInfo.length > 0) {
            // one entry per alternate, plus a last one for automatic ABR
            String[] AlternatesInfoList = new String[AlternatesInfo.length+1];
            // If no alternate reports itself selected, entry 0 stays highlighted.
            int i=0, selectedAlternate = 0;
            for (VOAlternateInfo AlternateInfo : AlternatesInfo) {
                AlternatesInfoList[i] = "Resolution: " + AlternateInfo.getVideoWidth() + "x" + AlternateInfo.getVideoHeight() + " bitrate: " + AlternateInfo.getBitrate();
                Log.d(TAG, "displaySetAlternateListAlert Alternate: " + AlternatesInfoList[i]);
                if (AlternateInfo.IsSelected()) {
                    selectedAlternate = i;
                }
                ++i;
            }
            AlternatesInfoList[i] = "Automatic ABR Streaming mode";
            BasicStringAdapter AlternatesListListAdapter = new BasicStringAdapter(getApplicationContext(),
                    R.layout.list_basic_item, AlternatesInfoList);
            AlternatesListListAdapter.setSelectedItem(selectedAlternate);
            // dialog type 2: set alternate
            createAndShowCustomListDialog(2, R.string.title_select_alternate, AlternatesListListAdapter);
        }
        else {
            Toast.makeText(getApplicationContext(), "No set alternate option", Toast.LENGTH_SHORT).show();
        }
    }

    private void setAlternateByIndex(int trackId){
        Log.d(TAG,"setAlternateByIndex: "+trackId);
        VOAlternateInfo[] AlternatesInfo = mMediaPlayer.getAlternatesInfo();
        try {
            // An index at or past the alternate count selects the extra last entry built in
            // displaySetAlternateListAlert, so -1 is passed for automatic ABR. With 3 alternates,
            // index 3 becomes -1 and indexes 0 to 2 pass through unchanged.
            if (trackId >= AlternatesInfo.length) {
                mMediaPlayer.setAlternateByIndex(-1);
            } else {
                mMediaPlayer.setAlternateByIndex(trackId);
            }

        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
    }

    /**
     * One popup edits either limit; the flag records which one, and VE boost is cleared so the
     * popup is not read as that setting.
     */
    private void setABRStreamingBitrateLimitUsingSlider(boolean minLimit) {
        mSettingABRStreamingMinLimit = minLimit;
        mSettingVEBoost = false;
        mSliderPopup.setSliderStepSize(100);
        if (mSettingABRStreamingMinLimit) {
            // The minimum limit ranges over 0 to 5000 and the maximum over 100 to 10000, both in
            // steps of 100, starting from the current limit.
            mSliderPopup.setSliderMinValue(0);
            mSliderPopup.setSliderMaxValue(5000);
            mSliderPopup.setSliderText("Min: ");
            mSliderPopup.show(mAbrStreamingMinBRBtn, mAbrStreamingMinBitrateLimit);
        } else {
            mSliderPopup.setSliderMinValue(100);
            mSliderPopup.setSliderMaxValue(10000);
            mSliderPopup.setSliderText("Max: ");
            // Both limits anchor the popup to the minimum-limit button.
            mSliderPopup.show(mAbrStreamingMinBRBtn,  mAbrStreamingMaxBitrateLimit);
        }
    }

    private void toggleWIFI() {
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        switch (wifiMgr.getWifiState())
        {
            case WifiManager.WIFI_STATE_DISABLED:
                // The icon and toast change only when setWifiEnabled reports success; otherwise
                // the button keeps its old icon.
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
            // Transitional and unknown states are not toggled, so a second tap during a change
            // does nothing but show the toast.
            case WifiManager.WIFI_STATE_DISABLING:
            case WifiManager.WIFI_STATE_ENABLING:
            case WifiManager.WIFI_STATE_UNKNOWN:
            default:
                Toast.makeText(getApplicationContext(), "Current WIFI state cannot be changed...", Toast.LENGTH_SHORT).show();
                break;
        }
        // The demo is notified whatever the Wi-Fi outcome was.
        if(null != mDemoMode) mDemoMode.updateFromEvent(0);
    }


    private void setLiveBtnVisible(boolean enable) {
        if (enable) {
            mJumpToLiveBtn.setVisibility(View.VISIBLE);
        } else {
            mJumpToLiveBtn.setVisibility(View.GONE);
        }
    }

    private void setPlaybackTime(int time) {
        if ( mElapsedTimeTxt != null) {
            // Negative times are shown with a leading minus on the absolute value, so -90 gives
            // "-" followed by the text for 90.
            if( time < 0 )
            {
                mElapsedTimeTxt.setText("-" + VOUtils.convertTimeToText(-time));
            }
            else
            {
                mElapsedTimeTxt.setText(VOUtils.convertTimeToText(time));
            }
            // The demo is notified only when the elapsed time label exists.
            if(null != mDemoMode) mDemoMode.updateFromEvent(1);
        }
    }

    private void setPlayPauseBtnState(PlayPauseBtnState state) {
        if (mPlayPauseBtn == null) {
            Log.w(TAG, "wrong/no reference for play/pause button");
            return;
        }

        // When streaming from the local server, every requested state becomes DISABLE until the
        // prepared callback arrives, and mPlayPauseState records the forced state, not the
        // requested one.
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
            // Disabling keeps whatever icon was last shown; only PLAY and PAUSE change the
            // drawable.
            case DISABLE:
                mPlayPauseBtn.setEnabled(false);
                break;
            default:
                break;
        }
        mPlayPauseBtn.invalidate();
        mPlayPauseState = state;
    }

    private void setPlaybackCursorPosition(int position) {
        // A position past the seek bar maximum is ignored, not clamped, so the cursor stays where
        // it was.
        if (position <= mSeekbar.getMax()) {
            mSeekbar.setProgress(position);
        }
    }

    private void setDebugLevelFromPreference(HashMap<DebugModule, DebugLevel> levels, VOPlayer.DebugModule debugModule, String prefLogLevelName){
        // Values match exactly and are case sensitive, so "error" leaves the module unset just as
        // "Default" does.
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
        if (mMediaPlayer == null) {
            Log.v(TAG, "createMediaplayer - VOPlayer is null => create it");
            // Create VOPlayer instance
            try {
                mMediaPlayer = new VOPlayer(getApplicationContext());

                    // The ad request is set right after construction, before any other player
                    // setup in this method.
                    mMediaPlayer.adSetRequest("https://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/124319096/external/ad_rule_samples&ciu_szs=300x250&ad_rule=1&impl=s&gdfp_req=1&env=vp&output=vmap&unviewed_position_start=1&cust_params=deployment%3Ddevsite%26sample_ar%3Dpremidpostoptimizedpod&cmsid=496&vid=short_onecue&correlator=", VOPlayer.AdRequestType.AD_REQUEST_VMAP_URI);

                // The error flag is cleared only when a new player is created; reusing an existing
                // player leaves it as it was.
                mIsInErrorState = false;

                // Youbora runs only when a new player is built here, after mMediaPlayer is
                // assigned, because both adapters wrap that instance.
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
                e.printStackTrace();
            }
        }
        // This and the debug levels below run on every call, including when the player already
        // existed, so preference changes take effect on the next call.
        mFlat360Manager = mMediaPlayer.getFlat360Manager();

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
        // Modules whose preference is "Default" are absent from this map.
        mMediaPlayer.setDebugLevel(debugLevels);


        return true;
    }

    private void initializeYoubora() {
        // Youbora logging is raised to verbose for the whole process, not just this plugin.
        YouboraLog.setDebugLevel(YouboraLog.Level.VERBOSE);
        // Youbora initialization
        Context context;
        context = this;

        Options options = YouboraConfigManager.Companion.getInstance().getOptions(context);

        // The plugin and the config lookup get the activity itself, not the application context
        // used for the player.
        youboraPlugin = new Plugin(options, this);
        youboraPlugin.setAdapter(new TelvanexAdapter(mMediaPlayer));
        youboraPlugin.setAdsAdapter(new TelvanexAdsAdapter(mMediaPlayer));
    }
}
