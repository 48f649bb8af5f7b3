package com.telvanex.voplayerdemo.activities;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.telvanex.voplayer.VOPlayer;
import com.telvanex.voplayer.VOSurfaceView;
import com.telvanex.voplayerdemo.R;
import com.telvanex.voplayerdemo.downloader.DownloaderWrapper;
import com.telvanex.voplayerdemo.quickaction.QuickAction;
import com.telvanex.voplayerdemo.quickaction.SliderPopup;
import java.util.TimerTask;

/**
 * PlayerActivity integrates the video engine inputs into the UI
 *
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

    private TextView mWifiNetworkText = null;
    private ImageView mCellularNetworkImg = null;
    private ImageButton mWifiToggleBtn = null;
    private Button mAbrStreamingCustomBRUpBtn = null;
    private Button mAbrStreamingCustomBRDownBtn = null;

    private VOSurfaceView mDisplaySurface = null;
    private TextView mAbrStreamingVariantBRText = null;
    private TextView mOverlayBitrateText = null;
    private View mControlsLayout = null;
    private int [] mZeroLagBitrates   = null;
    /**
     * -1 means no zero-lag rung has been selected yet.
     */
    private int mCurrentZeroLagBitrate = -1;
    private AutoHideControlsTask mAutoHideTask = null;
    private Animation mFadeOutAnimation = null;
    private Dialog mListDialog = null;
    /**
     * -1 means no list dialog is open; 0 is subtitles, 1 is audio and 2 is alternates.
     */
    private int mCurrentDialogType = -1;
    private Handler mAsyncHandler = null;
    private LightingColorFilter mHighlightBtnColorFilter = null;
    private SessionManager mSessionManager = null;


    private void updateConnectivityInformation()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] infoAvailableNetworks = cm.getAllNetworkInfo();
        // Every network is applied in turn, so when several entries share a type, the last one
        // decides what the UI shows.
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
                        String ssid = info.getSSID();
                        mWifiNetworkText.setText("WIFI SSID: " + ssid);
                        mWifiToggleBtn.setImageResource(R.drawable.wifi_on);
                    } else {
                        Log.v("PlayerActivity", "WIFI disconnected");
                        // When Wi-Fi is enabled but not connected, the icon stays "on" and the
                        // SSID shows None. Only a disabled radio shows the off icon.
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

    /**
     * Returns true as soon as any network of any type is CONNECTED. It returns false when the
     * array is null or empty.
     */
    public boolean isDataConnectionAvailable() {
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

    /**
     * Moves the zero-lag selection one rung up or down, keeping it within 0 to length-1. At either
     * end the request is ignored. The up and down buttons are enabled or disabled so that neither
     * can step past the ends.
     */
    private void switchNextAlternateZeroLag(boolean up) {
        if (up && (mCurrentZeroLagBitrate < mZeroLagBitrates.length -1)) {
            mCurrentZeroLagBitrate++;
            HighlightZeroLagBitrateBtn hzlb = new HighlightZeroLagBitrateBtn(mAbrStreamingCustomBRUpBtn);
            // The highlight is applied only after 3000 ms on mAsyncHandler, not at the time of the
            // click.
            mAsyncHandler.postDelayed(hzlb, 3000);
            mAbrStreamingCustomBRDownBtn.setEnabled(true);
            if (mCurrentZeroLagBitrate == (mZeroLagBitrates.length -1)) {
                mAbrStreamingCustomBRUpBtn.setEnabled(false);
            }
        } else if (!up && (mCurrentZeroLagBitrate > 0)) {
            mCurrentZeroLagBitrate--;
            HighlightZeroLagBitrateBtn hzlb = new HighlightZeroLagBitrateBtn(mAbrStreamingCustomBRDownBtn);
            mAsyncHandler.postDelayed(hzlb, 3000);

            mAbrStreamingCustomBRUpBtn.setEnabled(true);
            if (mCurrentZeroLagBitrate == 0) {
                mAbrStreamingCustomBRDownBtn.setEnabled(false);
            }
        }
        // Sets the HTTP bitrate limits to a window of ±50 around the selected rung. For example,
        // 800000 gives a range of 799950 to 800050. This runs even when no step was taken at
        // either end, so it reapplies the current rung. mCurrentZeroLagBitrate must already be a
        // valid index into mZeroLagBitrates when this line is reached.
        setHttpBitratesLimits(mZeroLagBitrates[mCurrentZeroLagBitrate] - 50, mZeroLagBitrates[mCurrentZeroLagBitrate] + 50);
    }

    private class HighlightZeroLagBitrateBtn implements Runnable {
        private Button target = null;
        public HighlightZeroLagBitrateBtn(Button btn)
        {
            target = btn;
        }
        @Override
        public void run() {
            // The filter is set on the button's background drawable. Nothing in this class clears
            // it.
            target.getBackground().setColorFilter(mHighlightBtnColorFilter);
        }
    }

    private class AutoHideRunnable implements Runnable {
        @Override
        public void run() {
            // Only fades out when the layout's tag is UI_READY_TO_HIDE. In every other state the
            // controls stay as they are.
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

    private class AutoHideControlsTask extends TimerTask
    {
        @Override
        public void run()
        {
            // A TimerTask runs on the Timer's own thread, so the hide is posted to mAsyncHandler
            // to touch the views there. If the handler is null, the hide is dropped.
            if (mAsyncHandler!=null)
            {
                mAsyncHandler.post(new AutoHideRunnable());
            }
        }
    }

    private class ABRGraphUpdateTimer extends CountDownTimer {

        public ABRGraphUpdateTimer(long msInFuture, long cdi) {
            super(msInFuture, cdi);
        }

        @Override
        public void onTick(long l) {
            updateABRGraph();
        }

        @Override
        public void onFinish() {
            // Refreshing on finish as well draws the graph's last state after the final tick.
            updateABRGraph();
        }
    }

    /**
     * Implements the CountdownTimer responsible
     * for progress bar and time infos update
     *
     */
    private class ProgressUpdateCDT extends CountDownTimer {

        public ProgressUpdateCDT(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Only the final tick refreshes the media controls. The periodic ticks update progress
            // alone.
            internalUpdateProgress();
            updateMediaControls();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            internalUpdateProgress();
        }
    }

    /**
     * ListAdapterListener is called when a dialog is created from player (Subtitle, Audio...)
     * It will then toggle on event selected by user
     *
     */
    private class ListAdapterListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            Log.d ("PlayerActivity", "ListAdapterListener.onItemClick: " + position);
            // A click with no dialog is ignored and leaves the dialog type unchanged. Any type
            // other than 0, 1 or 2 only dismisses the dialog.
            if (mListDialog != null) {
                mListDialog.dismiss();
                if (mCurrentDialogType == 0) {
                    setSubtitleFromDialogList(position);
                } else if (1 == mCurrentDialogType) {
                    setAudioTrack(position);
                } else if(2 == mCurrentDialogType){
                    setAlternateByIndex(position);
                }
                // Resetting here keeps a later click from being routed to the previous dialog's
                // action.
                mCurrentDialogType = -1;
            }
        }
    }

    private class ResetABRStreamingAlternateTextColorTask implements Runnable {
        @Override
        public void run() {
            // Returns both bitrate labels to white.
            mAbrStreamingVariantBRText.setTextColor(Color.WHITE);
            mOverlayBitrateText.setTextColor(Color.WHITE);
        }
    }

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

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // toggle menu visibility
            toggleControlsVisibility();
            // A single tap both toggles the controls and checks the ad click-through, in that
            // order.
            checkAdClickThrough();
            return super.onSingleTapConfirmed(e);
        }
    }

    private class RemoteMediaClientImpl extends RemoteMediaClient.Callback
    {

        public RemoteMediaClientImpl() {
        }

        @Override
        public void onStatusUpdated()
        {
            // Only PAUSED and PLAYING refresh the media controls. IDLE, BUFFERING and other states
            // leave them as they are.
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
            super.onMetadataUpdated();
        }
    }

    /**
     * Every session callback is empty, so session changes cause no action here.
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

    private class ABRGraphGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            //DOWN is mandatory
            return true;
        }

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

    private enum StreamType {
        LOCAL_FILE,
        HTTPSTR_UNKNOWN,        // http streaming - unknown type
        HTTPSTR_VOD,            // http streaming - vod
        HTTPSTR_LIVE,           // http streaming - live
        HTTPSTR_EVENT,          // http streaming - event
        HTTP_PGDL,
        UNKNOWN
    }

    private enum SideSection {
        GENERIC_INFO,
        TRACKS,
        ABR_STREAMING,
    }

    /**
     * The current value is kept as the tag of mControlsLayout and read back by AutoHideRunnable.
     */
    private enum ControlsState {
        UI_READY_TO_SHOW,
        UI_READY_TO_HIDE,
        UI_SHOWING,
        UI_HIDING
    }

    private enum PlayPauseBtnState {
        PLAY,
        PAUSE,
        DISABLE
    }

}
