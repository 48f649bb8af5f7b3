package com.telvanex.voplayerdemo.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;
import com.telvanex.voplayer.VOPlayer;
import com.telvanex.voplayer.VOSurfaceView;
import com.telvanex.voplayerdemo.R;
import com.telvanex.voplayerdemo.database.DatabaseInfo;
import com.telvanex.voplayerdemo.database.MediaMetaInfoDB;
import com.telvanex.voplayerdemo.downloader.DownloadManager;
import com.telvanex.voplayerdemo.downloader.DownloaderWrapper;
import com.telvanex.voplayerdemo.quickaction.QuickAction;
import com.telvanex.voplayerdemo.quickaction.SliderPopup;
import com.telvanex.voplayerdemo.quickaction.ThumbnailHoverPopup;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends AppCompatActivity implements
		View.OnClickListener, VOPlayer.OnInfoListener, VOPlayer.OnPreparedListener, VOPlayer.OnSeekCompleteListener, VOPlayer.OnCompletionListener,
		VOPlayer.OnVideoSizeChangedListener, VOPlayer.OnBufferingUpdateListener, VOPlayer.OnDownloadUpdateListener, VOPlayer.OnErrorListener,
		SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback, SliderPopup.OnSliderPopupDismissListener,
		SliderPopup.OnSliderPopupUpdateListener, SliderPopup.OnSliderButtonClickListener, QuickAction.OnActionItemClickListener, DownloaderWrapper.OnInfoListener, 
		Animation.AnimationListener, View.OnTouchListener
{
	private SeekBar mSeekbar = null;
	private Button mAudioBoosterBtn = null;
	private Button mVideoBoosterBtn = null;
	private Button mVEBoostBtn = null;
	private VOSurfaceView mDisplaySurface = null;
	private TextView mAbrStreamingVariantBRText = null;
	private TextView mAbrStreamingCurrentThroughPutBR = null;
	private TextView mVideoBoosterText = null;

	private LinearLayout mSidePanel = null;
	private SliderPopup mSliderPopup = null;
	private View mControlsLayout = null;

	private VOPlayer mMediaPlayer = null;

	private boolean mCanSeek = false;
	private double mResumePlaybackPosition = 0.0;
	private boolean mbIsScrubbingAvailable = false;
	private boolean mFirstSeek = true;
	private boolean mPlayingBeforeSeek = false;
	private boolean mLastSeekStep = false;
	private ImageView mThumbnailImageViewOverlay = null;
	private ThumbnailHoverPopup mThOverlay = null;

	private boolean mbAudioBoosterEnabled = false;

	private int mVideoExperienceEffectValue = 50;
	private int mVideoExperienceEffectMode = 0;
	private int mCurrentVideoExperienceMode = 0;
	private boolean mbIsVideoExperienceAllowed = false;
	private int mVEBoost = 50;
	private boolean mSettingVEBoost = false;

	/**
	 * -1 means the playable duration is not limited by a download.
	 */
	private int mDownloadedMediaDuration = -1;
	private String mDlOriginalUri = null;
	private String mCurrentMediaId = null;
	private boolean mUseSmartDelayForDownload = false;     //When set to true, a smart delay is computed based on download speed
	private int mStartDelayForDownload = -1;
	/**
	 * A negative value means no start trigger is defined yet.
	 */
	private long mDlTimeTriggerForPlaybackStart = -1;
	private boolean mDownloadPlaybackStarted = false;
	
	/**
	 * -1 means the download is finished.
	 */
	private long mDownloadedDuration = 0;

	private boolean isAndroidTV = false;
	private Timer mAutoHideTimer = new Timer("autoHideTimer");
	private AutoHideControlsTask mAutoHideTask = null;
	private Animation mFadeInAnimation = null;
	private Animation mFadeOutAnimation = null;

	private class AutoHideControlsTask extends TimerTask
	{
		@Override
		public void run() 
		{
			if (mAsyncHandler != null)
			{
				// run() is on the Timer thread, so the view work is posted to mAsyncHandler. It is
				// dropped if there is no handler.
				mAsyncHandler.post(new AutoHideRunnable());
			}
		}
	}
	
	/**
	 * Cycle kept by the animation callbacks: READY_TO_SHOW, SHOWING, READY_TO_HIDE, HIDING, back
	 * to READY_TO_SHOW.
	 */
	private enum ControlsState
	{
		UI_READY_TO_SHOW,
		UI_READY_TO_HIDE,
		UI_SHOWING,
		UI_HIDING
	}

	private void seekTo(int pos, boolean lastStep)
	{
		resetID3Views();
		Log.d("PlayerActivity", "seekTo " + pos + ", " + lastStep);
		if (mMediaPlayer != null && mCanSeek)
		{
			mLastSeekStep = lastStep;
			boolean doPlayerSeekTo = false;
			// When scrubbing, only the last step moves the player. The first step pauses and the
			// middle steps only preview frames.
			if (mbIsScrubbingAvailable)
			{
				if (lastStep)
				{
					// Re-arm so the next drag starts again with a first step that records the
					// playing state.
					mFirstSeek = true;
					mThOverlay.dismiss();
					if (mPlayingBeforeSeek)
					{
						// Playback is resumed only if it was playing when the drag began.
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
					// The popup is placed at the percentage of the seek bar. For example, pos
					// 30000 of duration 120000 gives 25.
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
		// No action when the state is unchanged, unless bForceUpdate re-applies it to the player.
		if (mMediaPlayer != null && (bForceUpdate || bEnabled != mbAudioBoosterEnabled))
		{
			int audioBoosterMode;
			if (bEnabled)
			{
				audioBoosterMode = 2;
				// mutate() keeps the tint from reaching other views that share the same drawable
				// state.
				DrawableCompat.setTint(mAudioBoosterBtn.getBackground().mutate(), getResources().getColor(R.color.green));
			}
			else
			{
				audioBoosterMode = -1;
				DrawableCompat.setTint(mAudioBoosterBtn.getBackground().mutate(), getResources().getColor(R.color.red));
			}
			mbAudioBoosterEnabled = bEnabled;
			mMediaPlayer.setAudioBoosterMode(audioBoosterMode);
		}
	}

	private void toggleAudioBooster()
	{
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
		// The flag marks this slider use as a boost edit. The range is 0 to 100 in steps of 2.
		mSettingVEBoost = true;
		mSliderPopup.setSliderMinValue(0);
		mSliderPopup.setSliderMaxValue(100);
		mSliderPopup.setSliderText("Boost: ");
		mSliderPopup.setSliderStepSize(2);
		mSliderPopup.setSliderBtn(false, "");
		mSliderPopup.show(mVEBoostBtn, mVEBoost);
	}

	private void updateVideExperienceBtn()
	{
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
			setVEBoost(mVEBoost);
		}
	}

	private void switchToNextVideoExperienceMode()
	{
		int buttonTextArrayId = 0;
		int nextMode = 0;
		//Cycle through modes 0 > 1 > 2 > 0
		switch (mCurrentVideoExperienceMode)
		{
			case 0:
				nextMode = 1;
				buttonTextArrayId = 1;
				break;
			case 1:
				nextMode = 2;
				buttonTextArrayId = 2;
				break;
			case 2:
				nextMode = 0;
				buttonTextArrayId = 0;
				break;
			default:
				break;
		}
		// The mode, the label and the colour change only if the player accepted the config. An
		// unknown current mode falls back to mode 0.
		boolean switched = setVideoExperienceConfig(nextMode, mVEBoost);
		if (switched)
		{
			mCurrentVideoExperienceMode = nextMode;
			String[] HDExperienceStrings = getResources().getStringArray(R.array.hd_experience_choice);
			mVideoBoosterText.setText(HDExperienceStrings[buttonTextArrayId]);
			if (mCurrentVideoExperienceMode == 0)
			{
				mVideoBoosterText.setBackgroundColor(getResources().getColor(R.color.red));
			}
			else
			{
				mVideoBoosterText.setBackgroundColor(getResources().getColor(R.color.green));
			}
		}
	}

	/**
	 * This updates only the stored value and the label. The player gets it through
	 * setVideoExperienceConfig.
	 */
	private void setVEBoost(int newValue)
	{
		Log.v("PlayerActivity", "change VE Boost: new value " + newValue);
		mVEBoost = newValue;
		mVEBoostBtn.setText("Video Boost:\n" + mVEBoost + "/100");
	}

	/**
	 * An unsupported or illegal-state player counts as not able to enable it.
	 */
	private boolean canVideoExperienceBeEnabled()
	{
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

	/**
	 * The cached mode and value are updated only after the player accepts them. An
	 * IllegalStateException is not caught and reaches the caller.
	 */
	private boolean setVideoExperienceConfig(int mode, int value) throws UnsupportedOperationException
	{
		if (mMediaPlayer != null)
		{
			try
			{
				Log.v("PlayerActivity", "setVideoExperienceConfig: + " + mode + ", value=" + value);
				mMediaPlayer.setVideoExperienceConfig(mode, value);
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
		// Callbacks for other downloads sharing the listener are ignored. The match is
		// case-insensitive.
		if (!uri.equalsIgnoreCase(mDlOriginalUri))
		{
			return false;
		}
		
		switch (what)
		{
			//Sent when the downloaded duration has been updated
			case 103:
			{
				mDownloadedDuration = downloader.getDownloadedDuration();
				mSeekbar.setSecondaryProgress((int)mDownloadedDuration);
				// Jumps are limited to the already downloaded range.
				setJumpRestrictionBoundaries(0, (int)mDownloadedDuration);
				if (!mDownloadPlaybackStarted)
				{
					// Integer percentage, truncated. For example, 30000 of 120000 gives 25%.
					setNotification(true, "Downloading " + ((100*mDownloadedDuration) / downloader.getDuration() ) + "%");
					startPlaybackIfDownloadTriggerTimeIsReached();
				}
				break;
			}

			//Sent when download is finished
			case 104:
			{
				mSeekbar.setSecondaryProgress(downloader.getDuration());
				setJumpRestrictionBoundaries(-1, -1); //No boundaries
				// -1 marks the download as finished, which lets
				// startPlaybackIfDownloadTriggerTimeIsReached start playback at once.
				mDownloadedDuration = -1;
				startPlaybackIfDownloadTriggerTimeIsReached(); //Check whether a late playback start needs to be applied
				Toast.makeText(getApplicationContext(), "VODownloader, download finished", Toast.LENGTH_SHORT).show();
				break;
			}

			//Sent when download speed has been updated
			case 106:
			{
				mAbrStreamingCurrentThroughPutBR.setText("Cur: " + (extra/1000) + " kbps");
				if (!mDownloadPlaybackStarted && mUseSmartDelayForDownload) //Consider returned download speed...
				{
					// Updates without a positive speed leave the trigger unchanged.
					if (extra > 0)
					{
						int dlMotionBr = downloader.getCurrentBitrate();
						int streamDurationInSec = downloader.getDuration(); 
						//The idea here is to compute a delay for a fluid download experience
						if (extra > dlMotionBr)
						{
							//Time to wait before starting playback is arbitrarily set to 40 seconds if download speed is above stream bitrate
							mDlTimeTriggerForPlaybackStart = 40L * 1000L;
						}
						else if (dlMotionBr > 0)
						{
							// Worked example: stream bitrate 2,000,000, speed 1,500,000, duration
							// 600000 gives (500 * 600000) / 2000 = 150000. Integer division
							// truncates each step. The margin below then makes 152000 when
							// resuming from 0.
							mDlTimeTriggerForPlaybackStart = ((dlMotionBr - extra) / 1000) * streamDurationInSec / (dlMotionBr / 1000);
						}
						mDlTimeTriggerForPlaybackStart += (mResumePlaybackPosition + 2000); //Arbitrary take into account a 2 seconds margin
						Log.d("PlayerActivity", "Download speed update > new start trigger time (ms): " + mDlTimeTriggerForPlaybackStart);
					}
				}
				break;
			}

			case 107:
			{
				String message = "Offline viewing not allowed on this stream";
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				break;
			}
		
			//Download keys are being renewed
			case 108:
			{
				setNotification(true, getString(R.string.dl_renewing_keys));
				break;
			}
			case 109:
			{
				// Progress is shown only when no player exists and the download is running.
				// Otherwise the notification is cleared.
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
		// Returns false for every event.
		return false; 
	}

	private void startPlaybackIfDownloadTriggerTimeIsReached()
	{
		if (!mDownloadPlaybackStarted)
		{
			// Playback waits only while the download is ongoing and the trigger is either
			// undefined (negative) or beyond what is downloaded. Once a download finishes,
			// mDownloadedDuration is -1, so playback starts whatever the trigger.
			if (mDownloadedDuration >= 0 //Download still ongoing
					&& (mDlTimeTriggerForPlaybackStart < 0 //Time trigger for playback is not defined
							|| (mDlTimeTriggerForPlaybackStart > mDownloadedDuration)) //Downloaded duration has not reached the time trigger yet
			)
			{
				return;
			}
			preparePlayback();
			mDownloadPlaybackStarted = true;
		}
	}
	

	/**
	 * 
	 * @return true if no downloader is active for the media and cached download info is used, false otherwise 
	 */
	private boolean checkForDownloadUseCaseBeforePlayback()
	{
		if (mDlOriginalUri != null)
		{
			mAbrStreamingCurrentThroughPutBR.setTextColor(getResources().getColor(R.color.download_speed));
			mAbrStreamingVariantBRText.setTextColor(getResources().getColor(R.color.download_speed));
			DownloadManager dlManager = DownloadManager.getInstance(getApplicationContext());
			DownloaderWrapper Downloader = dlManager.getDownloaderForMediaId(mCurrentMediaId);
			if (Downloader == null) //In this case, check cached information about this stream (e.g. downloaded duration)
			{
				MediaMetaInfoDB db = MediaMetaInfoDB.getInstance(getApplicationContext());
				DatabaseInfo dbInfo = db.getAssociatedDataForMedia(mCurrentMediaId);
				mDownloadedDuration = dbInfo.DLProgress; //Retrieve download progress
				
				// Any status other than 1 is handled as a partial download with jump limits.
				// Status 1 clears all restrictions.
				if (dbInfo.DlStatus != 1) //ie partially downloaded stream
				{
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
				
				// The cached path has no speed data, so playback may start as soon as any data is
				// there.
				mDlTimeTriggerForPlaybackStart = 0; //We trigger playback as soon as we have some data
				
				//Check media duration downloaded to notify user that playback cannot start at resume position
				if (dbInfo.DlStatus != 1 && mResumePlaybackPosition >= mDownloadedDuration)
				{
					Toast.makeText(getApplicationContext(), "Resume playback position not reachable.\nStart from beginning", Toast.LENGTH_SHORT).show();
					mResumePlaybackPosition = 0;
				}
				// This is the only path that returns true.
				return true;
			}
			//Download is ongoing
			int streamDurationInSec = 0;
			try
			{
				streamDurationInSec = Downloader.getDuration();
			}
			catch (IllegalStateException e)
			{
				//Keep a zero duration if it is not available
			}
			
			if (!mUseSmartDelayForDownload) //Use a hardcoded delay for playback start > mStartDelayForDownload
			{
				// With the default mStartDelayForDownload of -1 and a resume position of 0, the
				// trigger is -1, which counts as undefined. Playback then waits for the download
				// to finish.
				mDlTimeTriggerForPlaybackStart = (long) (mResumePlaybackPosition + mStartDelayForDownload);
				Log.d("PlayerActivity", "checkForDownloadUseCaseBeforePlayback - no smart delay > trigger start time = "+ mDlTimeTriggerForPlaybackStart);
			}
			else //Use a smart delay related to download speed
			{
				// This is a placeholder until the first download speed update replaces it.
				mDlTimeTriggerForPlaybackStart = streamDurationInSec; //will be updated with mResumePlaybackPosition when first download speed info is received
				Log.d("PlayerActivity", "checkForDownloadUseCaseBeforePlayback - use smart delay");
			}
			
			boolean connectionAvailable = isDataConnectionAvailable();
			if (!connectionAvailable)
			{
				Log.d("PlayerActivity", "checkForDownloadUseCaseBeforePlayback - no data connection");
				// Without a connection the download cannot progress, so playback starts with what
				// is already on hand.
				mDlTimeTriggerForPlaybackStart = 0;
			}

			// The listener is registered before the state is read, so updates after this point are
			// not missed.
			dlManager.registerOnInfoListener(this);	//Register callback for being notified of download status (percentage, error)
			switch (Downloader.getState())
			{
				//Read info from Downloader to display proper information in UI
				case DOWNLOADING:
				{
					setNotification(true, "Downloading");
					mAbrStreamingVariantBRText.setText("Alt: " + (Downloader.getCurrentBitrate() / 1000) + " kpbs");
					setMediaDuration(streamDurationInSec);
					mDownloadedMediaDuration = streamDurationInSec;
					mSeekbar.setSecondaryProgress(Downloader.getDownloadedDuration());
					setJumpRestrictionBoundaries(0, Downloader.getDownloadedDuration());
					break;
				}
	
				default:
				{
					Log.w("PlayerActivity", "checkForDownloadUseCaseBeforePlayback - Here we have a problem...");
					break;
				}
			}
		}
		return false;
	}

	private void checkAdClickThrough()
	{
		if (mMediaPlayer != null)
		{
			String url = mMediaPlayer.vastClickThrough();
			// An empty URL means there is no click-through to show.
			if (url.length() > 0)
			{
				Toast.makeText(getApplicationContext(), "Ad click trough URL:\n" + url, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		toggleSidePanelVisibility(); 
		return false;
	}


	
	private void toggleSidePanelVisibility()
	{
		Log.i("PlayerActivity", "toggleSidePanelVisibility");
		// Hiding the panel signals full screen to the player, and showing it ends full screen.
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
		// The tag holds the ControlsState. While a fade is running the tag is UI_SHOWING or
		// UI_HIDING, so the toggle is ignored.
		if (mControlsLayout.getTag() == ControlsState.UI_READY_TO_SHOW)
		{
			Log.d("PlayerActivity", "showHideControls - start show");
			mControlsLayout.startAnimation(mFadeInAnimation);
			if (mDisplaySurface != null)
			{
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
		// Controls stay up on Android TV.
		if (!isAndroidTV) //Do not auto hide when run on Android TV
		{
			if (mAutoHideTask != null)
			{
				mAutoHideTask.cancel();
				mAutoHideTask = null;
			}
			mAutoHideTimer.purge();
			mAutoHideTask = new AutoHideControlsTask();
			// A TimerTask can be scheduled only once, so every restart needs a new instance. The
			// old one is cancelled and purged so only one hide is pending.
			mAutoHideTimer.schedule(mAutoHideTask, 3000);
		}
	}


	@Override
	public void onAnimationStart(Animation animation)
	{
		if (animation == mFadeInAnimation)
		{
			// Made visible at fade-in start so the animation can be seen. It is hidden only at
			// fade-out end.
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
			mControlsLayout.setVisibility(View.INVISIBLE);
			mControlsLayout.setTag(ControlsState.UI_READY_TO_SHOW);
		}
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {}

}
