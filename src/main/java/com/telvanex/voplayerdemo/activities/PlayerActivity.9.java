package com.telvanex.voplayerdemo.activities;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.telvanex.voplayer.VODownloadedFragment;
import com.telvanex.voplayer.VOPlayer;
import com.telvanex.voplayer.VOSurfaceView;
import com.telvanex.voplayerdemo.R;
import com.telvanex.voplayerdemo.downloader.DownloaderWrapper;
import com.telvanex.voplayerdemo.mediamgt.StreamingMediaItem;
import com.telvanex.voplayerdemo.quickaction.QuickAction;
import com.telvanex.voplayerdemo.quickaction.SliderPopup;
import com.telvanex.voplayerdemo.utils.VORenderingWebView;

/**
 * Player screen that receives the player, seek bar, surface, popup and animation callbacks. It
 * keeps the per-item playback settings in fields filled by updatePrivateValues.
 */
public class PlayerActivity extends AppCompatActivity implements View.OnClickListener, VOPlayer.OnInfoListener,
        VOPlayer.OnPreparedListener, VOPlayer.OnSeekCompleteListener, VOPlayer.OnCompletionListener,
        VOPlayer.OnVideoSizeChangedListener, VOPlayer.OnBufferingUpdateListener, VOPlayer.OnDownloadUpdateListener,
        VOPlayer.OnErrorListener, SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback,
        SliderPopup.OnSliderPopupDismissListener, SliderPopup.OnSliderPopupUpdateListener,
        SliderPopup.OnSliderButtonClickListener, QuickAction.OnActionItemClickListener,
        DownloaderWrapper.OnInfoListener, Animation.AnimationListener, View.OnTouchListener
{

    private StreamingMediaItem[] mPlaylistItem;

    private VORenderingWebView abrGraphWebView;
    
	private SeekBar mSeekbar = null;
    private Button mAbrStreamingCustomBRUpBtn = null;
    private Button mAbrStreamingCustomBRDownBtn = null;

    private VOSurfaceView mDisplaySurface = null;

    private FrameLayout mNotificationLayout = null;
    private TextView mNotificationText = null;
    // Audio only background
    private Drawable mAudioOnlyDrawable = null;

    /** HUD ABR SETTINGS **/
    private TextView mAbrStreamingVariantBRText = null;
    private TextView mVideoResolutionText = null;

    /** FULLSCREEN UI settings **/
    private TextView mOverlayBitrateText = null;
    private TextView mOverlayVResolutionText = null;

    // The media player
    private VOPlayer mMediaPlayer = null;
    // Media uri
    private Uri mMediaUri = null;
    // Media type
    private StreamType mMediaType = StreamType.UNKNOWN;
    
    private String mStoredName = null;
    
    private boolean mbBufferingIndicationEnabled = true;

    /** SUBTITLES **/
    private String mSubtitleTrackName = null;
    private int mSubtitleTrackType = 0;
    
    private String mVmxBootAddress = null;
	private String mVmxCompanyName = null;
	private boolean mbMarlinProtected = false;
	private String mDrmPersonalizationUrl = null;
    private String mDrmPersonalizationAppVersion = null;
    private String mDrmPersonalizationCustomData = null;
    private String mDrmLicenseAcquisitionUrl = null;
    private String mDrmLicenseAcquisitionUrlParameters = null;
    private String mDrmLicenseAcquisitionCustomData = null;
    private String mDrmLicenseAcquisitionCookie = null;
    private String mDrmAgentType = null;
    
    private String mDrmContentIdentifier = null;
    private boolean mDrmUseVOSecurityGateway = false;
    
    private int mCurrentAlternateBitrate = 0;
    // Seekable range
    private int[] mSeekableRange = {0, 0};
    private int mSeekableRangeLength = 0;

    // Event Mode flags
    private boolean mbInEventMode = false;

    private String mVastUrl = null;
    private String mVmapUrl = null;
    private String mSecondaryContentUri = null;
    // Scrubbing
    private boolean mbIsScrubbingAvailable = false;
    private boolean mLastSeekStep = false;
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

    private boolean mbIsVideoExperienceAllowed = false;
    /**
     * A negative value means no downloaded duration is known. handleSeekableRangeUpdate only sets
     * the duration while this stays negative.
     */
    private int mDownloadedMediaDuration = -1;
    
    private String mCurrentMediaId = null;
    private boolean mb360Content = false;
    
    private String mCastAlternateUrl = null;
    private String mCastAlternateDrmAgentType = null;
    private String mCastAlternateDrmLicenserUrl = null;
    private String mCastAlternateDrmCustomData = null;
    private String mCastAlternateDrmCookie = null;
    
    private Handler mAsyncHandler = null;

    /** THUMBNAILS **/
    // Fades out the thumbnail overlay
    private final Handler mHideThumbnailHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Any message, whatever its what value, starts the fade-out. Posting on the main
            // looper keeps the view work on the UI thread.
            mThumbnailImageViewOverlay.startAnimation(mThumbnailFadeOutAnim);
        }
    };

    private final Handler mId3UpdatesHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Log.d("PlayerActivity", "id3UpdatesHandler - handleMessage");
            handleID3Metadata();
        }
    };

    /**
     * Undoes the red highlight set in handleAlternateChange on both bitrate labels.
     */
    private class ResetABRStreamingAlternateTextColorTask implements Runnable
    {
        @Override
        public void run()
        {
            mAbrStreamingVariantBRText.setTextColor(Color.WHITE);
            mOverlayBitrateText.setTextColor(Color.WHITE);
        }
    }

    private enum StreamType
    {
        LOCAL_FILE,
        HTTPSTR_UNKNOWN,
        HTTPSTR_VOD,
        HTTPSTR_LIVE,
        HTTPSTR_EVENT,
        HTTP_PGDL,
        UNKNOWN
    }

    private enum PlayPauseBtnState
    {
        PLAY,
        PAUSE,
        DISABLE
    }

    @Override
    public boolean onInfo(VOPlayer mp, int what, int extra)
    {
        // Dispatch is on the event family in what, and extra carries the sub-code. True is
        // returned for every code, including unhandled ones.
        switch (what)
        {
            // for http streaming
            case 1000:
                handleHTTPStreamingEvent(extra);
                break;
                
            case 1100:
                handleDownloadedFragment(extra);
                break;

            case 3000:
                handleDRMInfoEvent(extra);
                break;

            case 2000:
                if(2003 == extra)
                {
                    handleSubtitleTrackUpdate();
                }
                break;

            // 7001 allows and 7002 disallows the video experience. The button is refreshed for any
            // 7000 event, even with another extra.
            case 7000:
                if(7001 == extra)
                {
                    mbIsVideoExperienceAllowed = true;
                }
                else if(7002 == extra)
                {
                    mbIsVideoExperienceAllowed = false;
                }
                updateVideExperienceBtn();
                break;

            case 6000:
                handleBenchmarkInfoEvent(extra);
                break;

            case 4000:
            {
                if (4001 == extra)
                {
                    Toast.makeText(getApplicationContext(), "Can not connect to server, trying to recover Url...", Toast.LENGTH_SHORT).show();
                }
                else if (4002 == extra)
                {
                    Toast.makeText(getApplicationContext(), "File not found on server, trying to recover Url...", Toast.LENGTH_SHORT).show();
                }
                else if (4003 == extra)
                {
                    Toast.makeText(getApplicationContext(), "Url recovered !", Toast.LENGTH_SHORT).show();
                }
            }
            break;

            case 8000:
            {
                if (8003 == extra)
                {
                    // Hide the scrubbing thumbnail shortly after the last seek step
                    if (mbIsScrubbingAvailable && mLastSeekStep)
                    {
                        mLastSeekStep = false;
                        // Any pending fade-out is dropped first, so only one is queued and it runs
                        // 650 ms after the latest final seek step. Clearing mLastSeekStep above
                        // keeps later 8003 events from queuing it again.
                        mHideThumbnailHandler.removeMessages(10000);
                        mHideThumbnailHandler.sendEmptyMessageDelayed(10000, 650L);
                    }
                }
                else if (8004 == extra)
                {
                    mbIsScrubbingAvailable = true;
                }
            }
            break;

            case 10000:
            {
                // Forwarded as VAST info events
                if (10001 == extra)
                {
                    // The sub-codes are crossed over: 10001 is handled as VAST event 11002, and
                    // 10002 as 11001.
                    handleVastInfoEvent(11002);
                }
                else if (10002 == extra)
                {
                    handleVastInfoEvent(11001);
                }
            }
            break;

            case 11000:
                handleVastInfoEvent(extra);
                break;

            case 11004:
            {
            	Log.d("PlayerActivity", "MEDIA_INFO_AD_SWITCH_POINT_DETECTED with duration = " + extra);
            }
            break;

            case 11003:
            	handleVastSkippableEvent(extra);
            	break;

            default:
                break;
        }
        return true;
    }

    private void handleSubtitleTrackUpdate()
    {
        // Nothing is applied until a subtitle track name has been stored. mMediaPlayer is not
        // null-checked, so a name must only be set while a player exists.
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
            VODownloadedFragment fragment = mMediaPlayer.getDownloadedFragment(fragType);
            
            
            String fragTypeStr = "Unknown";
            // Type codes: 0 video, 1 audio, 2 text, 3 data; any other code is logged as "Unknown".
            switch(fragType)
            {
            	case 1:
            		fragTypeStr = "Audio";
            		break;
            		
            	case 0:
            		fragTypeStr = "Video";
            		break;
            		
            	case 2:
            		fragTypeStr = "Text";
            		break;
            		
            	case 3:
            		fragTypeStr = "Data";
            		break;
            }
            
            if (null != fragment)
            {
            	Log.d("PlayerActivity", "Downloaded " + fragTypeStr + "_" + fragment.getBitrate() + " (" + fragment.getFragmentDuration() + " ms) fragment: " + fragment.getUrl() + ". Downloaded " + fragment.getDownloadSize() + " bytes during " + fragment.getDownloadDuration() + " ms");
            }
            else
            {
            	// A null fragment is only logged; playback is not affected here.
            	Log.e("PlayerActivity", "getDownloadedFragment error");
            }
        }
    }

    private void handleAlternateChange()
    {
    	// With no player, both labels show a placeholder and the method returns before touching
    	// the buttons or the surface background.
    	if(null == mMediaPlayer)
    	{
            mAbrStreamingVariantBRText.setText("Alt: - kbps");
            mOverlayBitrateText.setText("Alt: - kbps");
            return;
    	}
        int newAlternateBitrate =  mMediaPlayer.getHttpStreamingAlternateBitrate();
        if (mCurrentAlternateBitrate != newAlternateBitrate)
        {
            // Integer division truncates, so 2500999 shows as "Alt: 2500 kbps".
            // mCurrentAlternateBitrate starts at 0, so the first non-zero bitrate always counts as
            // a change.
            final String text = "Alt: "+newAlternateBitrate/1000+" kbps";
            mAbrStreamingVariantBRText.setText(text);
            mOverlayBitrateText.setText(text);

            mCurrentAlternateBitrate = newAlternateBitrate;
            mAbrStreamingVariantBRText.setTextColor(Color.RED);
            mOverlayBitrateText.setTextColor(Color.RED);
            // The red highlight lasts 1500 ms, until ResetABRStreamingAlternateTextColorTask sets
            // both labels back to white. mAsyncHandler must be non-null by now.
            mAsyncHandler.postDelayed(new ResetABRStreamingAlternateTextColorTask(), 1500);
        }
        else
        {
            Log.i("PlayerActivity", "handleAlternateChange - new alternate with same bitrate..." + mCurrentAlternateBitrate);
        }
        // These lines run even when the bitrate is unchanged, so the button filters and the
        // audio-only background are refreshed on every alternate event.
        mAbrStreamingCustomBRDownBtn.getBackground().clearColorFilter();
        mAbrStreamingCustomBRUpBtn.getBackground().clearColorFilter();

        updateUiAudioOnly();
    }

    private void updateUiAudioOnly()
    {
        // A missing player is treated like an audio/video alternate and clears the background.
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
        // Precondition: mMediaPlayer must be non-null here, and the returned array must hold at
        // least a start and an end value. Length is end minus start, so a range of {30000, 90000}
        // gives 60000.
        mSeekableRange = mMediaPlayer.getHttpStreamingSeekableRange();
        mSeekableRangeLength = mSeekableRange[1] - mSeekableRange[0];
        // Applied only while no downloaded duration is known (still the -1 default), the range is
        // non-empty, and the type is neither live nor unknown. Otherwise the cursor maximum and
        // the displayed duration are left unchanged.
        if ((0 > mDownloadedMediaDuration) && (0 < mSeekableRangeLength) && ((StreamType.HTTPSTR_LIVE != mMediaType) && (StreamType.HTTPSTR_UNKNOWN != mMediaType)))
        {
            setMaxPlaybackCursorProgressValue(mSeekableRangeLength);
            setMediaDuration(mSeekableRangeLength);
        }
    }

    private void handleHTTPStreamingEvent(int extra)
    {
        if (1002 == extra)
        {
            handleAlternateChange();
        }
        else if(1001 == extra)
        {
            updateCurrentHTTPBitrateTxt();
        }
        else if (1004 == extra)
        {
            // 1004 enters event mode and shows the live button. 1005 leaves it and re-reads the
            // seekable range, since the range may have changed.
            mbInEventMode = true;
            setLiveBtnVisible(true);
        }
        else if (1005 == extra)
        {
            mbInEventMode = false;
            setLiveBtnVisible(false);
            handleSeekableRangeUpdate();
        }
        else if (1013 == extra)
        {
            handleSeekableRangeUpdate();
        }
        else if (1007 == extra)
        {
            Message msg = Message.obtain(null, 0, 0, 0);
            // Any queued ID3 message is removed before sending, so a burst of 1007 events
            // collapses into a single pending handleID3Metadata call.
            mId3UpdatesHandler.removeMessages(0);
            mId3UpdatesHandler.sendMessage(msg);
        }
    }

    private void handleBenchmarkInfoEvent(int extra)
    {
        // Extras other than 6001 and 6002 only produce a warning; the notification is left as it
        // was.
        if(6001 == extra)
        {
            setNotification(true, "Benchmark running");
        }
        else if(6002 == extra)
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
        // The multiplication happens before the division so that small percentages are not
        // truncated to zero. With a duration of 120000 and 25 percent, this gives 30000. The
        // product is an int, so duration times 100 must stay below Integer.MAX_VALUE.
        mSeekbar.setSecondaryProgress( getMediaDuration() * percent / 100);
    }
    
    @Override
    public void onVideoSizeChanged(VOPlayer player, int width, int height)
    {
        mVideoResolutionText.setText("Res: " + width + "x" + height);
        mOverlayVResolutionText.setText("Res: " + width + "x" + height);
        // The width and height are ints, so the script call only ever receives two numeric
        // arguments.
        abrGraphWebView.loadUrl("javascript:setVideoResolution("+ width +", "+ height +")");
    }

    @Override
    public void onSeekComplete(VOPlayer mp)
    {
        Log.d("PlayerActivity", "internalOnSeekComplete");
        updateUiAudioOnly();
    }

    // Media player method to implement buffering indicator
    @Override
    public void onBufferingUpdate(VOPlayer player, int bufferPercentage)
    {
        updateBufferingIndication(bufferPercentage);

    }

    public void updateBufferingIndication(int bufferPercentage)
    {
        // The type is read once, so both checks below use the same value.
        final StreamType currentMediaType = mMediaType;
        // Default behavior is show buffering percentage
        if (mbBufferingIndicationEnabled)
        {
            mNotificationText.setText("Buffering " + bufferPercentage + " %");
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

        switch (extra)
        {
            case 4001:
            {
                errorMsg = "MEDIA_INFO_NETWORK_DOWN";
                break;
            }

            case 4002:
            {
                errorMsg = "MEDIA_INFO_NETWORK_NO_FILE";
                break;
            }

            case 4004:
            {
                errorMsg = "MEDIA_ERROR_NETWORK_BAD_URL";
                break;
            }

            case 3101:
            {
                errorMsg = "MEDIA_ERROR_DRM_NOT_SUPPORTED";
                break;
            }

            case 3102:
            {
                errorMsg = "MEDIA_ERROR_DRM_FAIL";
                break;
            }

            case 3103:
            {
                errorMsg = "MEDIA_ERROR_DRM_BAD_ARGUMENTS";
                break;
            }

            case 3104:
            {
                errorMsg = "MEDIA_ERROR_DRM_MISSING_PERMISSION";
                break;
            }

            case 3105:
            {
                errorMsg = "MEDIA_ERROR_DRM_NETWORK_COMMUNICATION_FAILURE";
                break;
            }

            case 3106:
            {
                errorMsg = "MEDIA_ERROR_DRM_TRUSTED_TIME_NOT_SET";
                break;
            }

            case 3107:
            {
                errorMsg = "MEDIA_ERROR_DRM_INIT_PARAMS_NOT_SET";
                break;
            }

            case 3108:
            {
                errorMsg = "MEDIA_ERROR_DRM_NOT_AUTHORIZED";
                break;
            }

            case 3109:
            {
                errorMsg = "MEDIA_ERROR_DRM_SERVER_NOT_REACHABLE";
                break;
            }

            case 3110:
            {
                errorMsg = "MEDIA_ERROR_DRM_NOT_INITIALIZED";
                break;
            }
            
            case 8001:
            {
            	errorMsg = "MEDIA_INFO_GENERIC_HACKING_DETECTED";
            	break;
            }

            default:
            {
                // Unmapped codes fall back to both raw values in hex, so what=1, extra=16 gives
                // "Error: 0x1, 0x10". Negative values print as 32-bit two's complement, so -1
                // becomes ffffffff. Only extra selects a named message; what appears only here.
                errorMsg = "Error: 0x" + Integer.toHexString(what) + ", 0x" + Integer.toHexString(extra);
                break;
            }
        }

        return errorMsg;
    }

    @Override
    public boolean onError(VOPlayer player, int what, int extra)
    {
        Toast.makeText(getApplicationContext(), R.string.playback_error, Toast.LENGTH_SHORT).show();

        String errorMsg = getErrorMessage(what, extra);

        // The decoded message stays in the notification area after the short toast has gone.
        setNotification(true, errorMsg);
        Log.w("PlayerActivity", "onError player: " + errorMsg);
        return true;
    }

    @Override
    public void onCompletion(VOPlayer mp)
    {
        // The progress timer is cancelled before the cursor and time are reset to 0 and the button
        // returns to PLAY.
        cancelProgressTimer();
        resetID3Views();
        setPlaybackCursorPosition(0);
        setPlaybackTime(0);
        setPlayPauseBtnState(PlayPauseBtnState.PLAY);
    }

    private void updatePrivateValues(final int playlistId)
    {
        // playlistId must be a valid index into mPlaylistItem. Every per-item field is
        // overwritten, including with nulls, so no value carries over from the previously loaded
        // item.
        mMediaUri = Uri.parse(mPlaylistItem[playlistId].getMediaUri());
        mCurrentMediaId = mPlaylistItem[playlistId].getMediaId();
        // This has to follow the mMediaUri assignment, because the type is derived from the
        // freshly parsed URI.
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
}
