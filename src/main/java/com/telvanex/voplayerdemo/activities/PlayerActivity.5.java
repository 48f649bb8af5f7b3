package com.telvanex.voplayerdemo.activities;
import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.telvanex.common.VOUtils;
import com.telvanex.voplayer.VODeviceAdaptation;
import com.telvanex.voplayer.VOPlayer;
import com.telvanex.voplayer.VOSurfaceView;
import com.telvanex.voplayerdemo.R;
import com.telvanex.voplayerdemo.database.MediaMetaInfoDB;
import com.telvanex.voplayerdemo.demo.VoDemo;
import com.telvanex.voplayerdemo.downloader.DownloaderWrapper;
import com.telvanex.voplayerdemo.quickaction.QuickAction;
import com.telvanex.voplayerdemo.quickaction.SliderPopup;
import com.telvanex.voplayerdemo.utils.VORenderingWebView;

public class PlayerActivity extends AppCompatActivity implements VOPlayer.OnInfoListener,
																 VOPlayer.OnPreparedListener,
																 VOPlayer.OnSeekCompleteListener,
																 VOPlayer.OnCompletionListener,
																 VOPlayer.OnVideoSizeChangedListener,
															 	 VOPlayer.OnBufferingUpdateListener,
															 	 VOPlayer.OnDownloadUpdateListener,
															 	 VOPlayer.OnErrorListener,
															 	 SeekBar.OnSeekBarChangeListener,
															 	 View.OnClickListener,
															 	 SurfaceHolder.Callback,
															 	 SliderPopup.OnSliderPopupDismissListener,
															 	 SliderPopup.OnSliderButtonClickListener,
															 	 SliderPopup.OnSliderPopupUpdateListener,
															 	 QuickAction.OnActionItemClickListener,
															 	 DownloaderWrapper.OnInfoListener,
															 	 Animation.AnimationListener,
															 	 View.OnTouchListener {

	/**
	 * Side section identifiers
	 */
	private enum SideSection {
		GENERIC_INFO,
		TRACKS,
		ABR_STREAMING
	}


	private VORenderingWebView abrGraphWebView;
	private int mCurrentDisplayMode;

    // Unique generic UI elements
	private ImageButton mWifiToggleBtn = null;
	private Button 	mJumpToLiveBtn = null;
	private ImageButton 	mPlayPauseBtn = null;
	private Button mSkipAdBtn = null;
	private ImageButton 	mDisplayBtn = null;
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
	private FrameLayout mNotificationLayout = null;
	private TextView mNotificationText = null;
	private TextView mElapsedTimeTxt = null;
	private TextView mDurationTxt = null;
	private Drawable mAudioOnlyDrawable = null;

	// Side sections UI elements
	private ImageButton	  mGenericOptBtn = null;
	private ImageButton	  mAbrStreamingOptBtn = null;
	private ImageButton	  mTracksOptBtn = null;
	private LightingColorFilter mSelectedBtnColorFilter = null;
	private SliderPopup 	mSliderPopup = null;
	private LinearLayout 	mGenericOptSection = null;
	private ScrollView		mAbrStreamingOptSection = null;
	private LinearLayout	mTracksOptSection = null;

	private GestureDetector mGestureDetector = null;
	private GestureDetector	mGestureDetector360 = null;

	private VOPlayer mMediaPlayer = null;

	// Stream type handling members
	private StreamType mMediaType = StreamType.UNKNOWN;
	/**
	 * HTTPSTR_UNKNOWN is what URI detection yields for HTTP streaming before VOD, live or event is
	 * known.
	 */
	private static enum StreamType { LOCAL_FILE, HTTPSTR_UNKNOWN, HTTPSTR_VOD, HTTPSTR_LIVE, HTTPSTR_EVENT, HTTP_PGDL, UNKNOWN};

	// Jumps handling members
	private int mJumpAllowedRangeStartTime = -1;
	/**
	 * -1 means no jump range has been set.
	 */
	private int mJumpAllowedRangeEndTime = -1;

	// Alternate handling members
	private int mMinABRStreamingBitrate = -1;
	private int mMaxABRStreamingBitrate = -1;

	// Limits related members
	private boolean mSettingABRStreamingMinLimit = false;
	/**
	 * Bitrate limits are in kbps.
	 */
	private int mAbrStreamingMaxBitrateLimit = 4000;
	private int mAbrStreamingMinBitrateLimit = 0;
	
	// Media duration
	private int mSeekableRangeLength = 0;

	/**
	 * Boolean flag set if the audio booster mode is activated
	 */
	private boolean mbAudioBoosterEnabled = false;
	
	/**
	 * Current Video Experience mode (0: off)
	 */
	private int mCurrentVideoExperienceMode = 0;
	
	/**
	 * VEBoost value 
	 */
	private int mVEBoost = 50;
	
	/**
	 * Boolean flag set if the VeBoost value is being set using a slider 
	 */
	private boolean mSettingVEBoost = false;
	
	/**
	 * Duration of downloaded media.
	 */
	private int mDownloadedMediaDuration = -1;
	private String mDlOriginalUri = null;
	
	private String mCurrentMediaId = null;
	
	private VoDemo mDemoMode = null;
	
	private boolean abrGraphFullscreen = false;
	private boolean abrGraphVisible = true;
	

	/**
	 * Toggle the ABR metric graph view between full screen and its default size
	 */
	public void toggleABRFullscreen() {
		RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) this.abrGraphWebView.getLayoutParams();
		
		if(abrGraphFullscreen){
			// The default size is 350x175 dp, converted to pixels. At density 2.0 that is 700x350
			// px.
			rp.width=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350, getResources().getDisplayMetrics());
			rp.height=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 175, getResources().getDisplayMetrics());
		}else{
			rp.width=RelativeLayout.LayoutParams.MATCH_PARENT;
			rp.height=RelativeLayout.LayoutParams.MATCH_PARENT;
		}
		abrGraphWebView.setLayoutParams(rp);
		// The flag is flipped after applying, so it describes the size now shown.
		abrGraphFullscreen=!abrGraphFullscreen;
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Both detectors see every event, and the touch is always consumed.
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
			// While downloading, the ABR limit buttons show no value and are disabled. Otherwise
			// only their text is refreshed, and their enabled state is left unchanged.
			mAbrStreamingMaxBRBtn.setText("Max: - kbps");
			mAbrStreamingMaxBRBtn.setEnabled(false);
			mAbrStreamingMinBRBtn.setText("Min: - kbps");
			mAbrStreamingMinBRBtn.setEnabled(false);
		} else {
			mAbrStreamingMaxBRBtn.setText("Max: " + mAbrStreamingMaxBitrateLimit + " kbps");
			mAbrStreamingMinBRBtn.setText("Min: " + mAbrStreamingMinBitrateLimit + " kbps");
		}

		setDRMType();

		// Various buttons
		switch (mMediaType) {
		case LOCAL_FILE:
		case HTTP_PGDL:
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

		updateVideExperienceBtn();

		handleAlternateChange();
	}

	/**
	 * Display/Hide the notification zone
	 * @param bEnabled		Whether the notification zone is visible
	 * @param text			Notification text, left unchanged if null
	 */
	private void setNotification(boolean bEnabled, String text) {
		if (mNotificationLayout != null) {
			if (bEnabled) {
				mNotificationLayout.setVisibility(View.VISIBLE);
			} else {
				mNotificationLayout.setVisibility(View.GONE);
			}
		}
		// A null text keeps the current notification text while visibility still changes.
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
		mJumpAllowedRangeStartTime = jumpRestrictionStart;
		mJumpAllowedRangeEndTime = jumpRestrictionEnd;
		// Inverted boundaries are stored anyway and only logged.
		if (jumpRestrictionEnd < jumpRestrictionStart) {
			Log.e("PlayerActivity", "setJumpRestrictionBoundaries, inverted boundaries!");
		}
	}

	/**
	 * Record last played position to be resumed from
	 */
	private void recordLastPositionIfNecessary() {
		// Live, event and not-yet-resolved HTTP streams are skipped. Every other type, including
		// UNKNOWN, is written.
		if ((StreamType.HTTPSTR_LIVE != mMediaType) && (StreamType.HTTPSTR_UNKNOWN != mMediaType) && (StreamType.HTTPSTR_EVENT != mMediaType)) {
			writeCurrentPlaybackPositionInDb();
		}
	}
	
	/**
	 * Attach the display surface to the player as its video view
	 */
	private void restoreVideoView() {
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
		this.mMinABRStreamingBitrate = bitrateMin;
		this.mMaxABRStreamingBitrate = bitrateMax;

		if (this.mMediaPlayer != null) {
			try {
				// Set the limits. Conversion from kbps to bps
				this.mMediaPlayer.setHttpStreamingMinimumBitrate(this.mMinABRStreamingBitrate * 1000);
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
		// A non-positive duration is treated as live unless a download is in progress. In that
		// case the duration from the initial parsing stays shown.
		if (duration > 0) {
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
		int realDuration = -1;

		// mDownloadedMediaDuration stays -1 unless a download set it. A non-negative value takes
		// precedence over the seekable range.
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
		StreamType mediaType = StreamType.UNKNOWN;
		if (mediaUri != null) {
			String scheme = mediaUri.getScheme();
			String mediaPath = mediaUri.toString();
			String pathWithoutParams = mediaPath;

			Log.i("PlayerActivity","getMediaTypeFromUri - media path: "+mediaPath);

			// Remove any parameters
			int paramIdx = mediaPath.lastIndexOf("?");
			if (paramIdx != -1) {
				pathWithoutParams = mediaPath.substring(0, mediaPath.lastIndexOf("?"));
				Log.d("PlayerActivity","getMediaTypeFromUri - Removing parameters from path: "+pathWithoutParams);
			}

			// Get file extension
			String extension = null;
			// Manifest URLs often have no extension, so a trailing "/Manifest" or "/manifest"
			// segment is mapped to the "Manifest" key. A path that ends in a dot leaves extension
			// null.
			if (pathWithoutParams.endsWith("/Manifest") || pathWithoutParams.endsWith("/manifest")) {
				extension = "Manifest";
			} else if (pathWithoutParams.lastIndexOf('.') < pathWithoutParams.length() - 1) {
				extension = pathWithoutParams.substring(pathWithoutParams.lastIndexOf('.') + 1,pathWithoutParams.length());
			}

			Log.d("PlayerActivity","getMediaTypeFromUri - media extension: "+extension);

			// A null or non-HTTP(S) scheme is classed as LOCAL_FILE. Only a null Uri yields
			// UNKNOWN.
			if (scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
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
		// The graph timer is cancelled before the player is released and set to null.
		cancelABRGraphUpdateTimer();
		if (this.mMediaPlayer != null) {
			this.mMediaPlayer.release();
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

		// mMediaPlayer must be non-null here. This has to run before internalCleanUp releases and
		// clears it.
		int resumePos = mMediaPlayer.getCurrentPosition();

		Log.d("PlayerActivity", "writeCurrentPlaybackPositionInDb: " + resumePos);

		// While downloading, the duration comes from the download setup instead of the player.
		if (this.mDlOriginalUri != null) {
			// Downloading, set resume position and media duration
			db.setResumePositionForMedia(mCurrentMediaId, resumePos, mDownloadedMediaDuration);
		} else {
			db.setResumePositionForMedia(mCurrentMediaId, resumePos, mMediaPlayer.getDuration());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){

			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int currVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

				// The booster is only switched when the system volume was already at its maximum
				// before this key event. Volume up at max turns it on, and volume down at max
				// turns it off first.
				if((maxVol == currVol) && !mbAudioBoosterEnabled){
					activateAudioBooster(true, false);
				}

			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){

				if((maxVol == currVol) && mbAudioBoosterEnabled){
					activateAudioBooster(false, false);
				}
			}
		}
		// The key is always passed on, so the system still changes the volume.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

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
			// The VE boost slider opens only when a video experience mode other than 0 is active.
			if (mCurrentVideoExperienceMode != 0) {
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
			// Jumping to live seeks to the end of the seekable range.
			mMediaPlayer.seekTo(mSeekableRangeLength);
		} else if (v == mPlayPauseBtn) {
			togglePlayPause();
		} else if (v == mDisplayBtn) {
			internalDisplayMode();
		} else if(v == mSkipAdBtn) {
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
		// The reset button applies only to bitrate limits. In VE boost mode it just closes the
		// popup.
		if (!mSettingVEBoost) {
			if (mSettingABRStreamingMinLimit) {
				// Reset min limit to minimum rate
				setABRStreamingMinBitrateLimit(0);
			} else {
				// Reset max limit to recommended max
				int devRecommendedMax = VODeviceAdaptation.getRecommendedMaxBitrate(this.getApplicationContext(), true);
				// The max limit resets to the device recommendation instead of a fixed value,
				// while the min resets to 0.
				setABRStreamingMaxBitrateLimit(devRecommendedMax);
			}
		}
		
		// Any btn click on sliders leads to a popup dismiss
		mSliderPopup.userDismiss();
	}

	@Override
	public void onSliderUpdate(int newLimit)
	{
		// VE boost is applied live while the slider moves. Bitrate limits are applied only when
		// the popup is dismissed.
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
		nextDisplayMode();
		startAutoHideTimer();
	}

	/**
	 * Set the player's next display mode.
	 */
	private void nextDisplayMode(){
		int displayMode = 0;
		// The modes cycle 0 -> 1 -> 2 -> 0 (fit, stretch, crop). The icon shown is the one for the
		// mode being entered.
		switch(mCurrentDisplayMode){
		case 0:
			displayMode = 1;
			mDisplayBtn.setImageResource(R.drawable.aspect_ratio_stretch);
			break;
		case 1:
			displayMode = 2;
			mDisplayBtn.setImageResource(R.drawable.aspect_ratio_crop);
			break;
		case 2:
			displayMode = 0;
			mDisplayBtn.setImageResource(R.drawable.aspect_ratio_fit);
		// Case 2 runs into default, which only breaks. An unexpected current mode leaves
		// displayMode at 0 and the button icon unchanged.
		default:
			// Do nothing, default mode 0 already set
			break;
		}

		setDisplayMode(displayMode);
	}

	
	/**
	 * Display/Hide the selected side section
	 * @param section	Side section to(un)display
	 */
	private void displaySideSection(SideSection section) {
		// Exactly one section is visible at a time, and only its button carries the selection
		// filter.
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
}
