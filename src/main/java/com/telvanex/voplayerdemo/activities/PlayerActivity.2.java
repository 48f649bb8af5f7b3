package com.telvanex.voplayerdemo.activities;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.mediarouter.app.MediaRouteButton;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.telvanex.voplayer.VOPlayer;
import com.telvanex.voplayer.VOSurfaceView;
import com.telvanex.voplayer.VOSystemInfo;
import com.telvanex.voplayer.VOSystemInfoRetriever;
import com.telvanex.voplayerdemo.R;
import com.telvanex.voplayerdemo.demo.VoDemo;
import com.telvanex.voplayerdemo.downloader.DownloadManager;
import com.telvanex.voplayerdemo.downloader.DownloaderWrapper;
import com.telvanex.voplayerdemo.quickaction.QuickAction;
import com.telvanex.voplayerdemo.quickaction.SliderPopup;
import com.telvanex.voplayerdemo.quickaction.ThumbnailHoverPopup;
import com.telvanex.voplayerdemo.utils.VORenderingWebView;

public class PlayerActivity extends AppCompatActivity implements
		View.OnClickListener,
		// media player listeners
		VOPlayer.OnInfoListener,
		VOPlayer.OnPreparedListener,
		VOPlayer.OnSeekCompleteListener,
		VOPlayer.OnCompletionListener,
		VOPlayer.OnVideoSizeChangedListener,
		VOPlayer.OnBufferingUpdateListener,
		VOPlayer.OnDownloadUpdateListener,
		VOPlayer.OnErrorListener,
		// seek bar listener
		SeekBar.OnSeekBarChangeListener,
		// surface listener
		SurfaceHolder.Callback, SliderPopup.OnSliderPopupDismissListener,
		SliderPopup.OnSliderPopupUpdateListener,
		SliderPopup.OnSliderButtonClickListener,
		QuickAction.OnActionItemClickListener,
		DownloaderWrapper.OnInfoListener,
		Animation.AnimationListener,
		View.OnTouchListener
{
	GestureDetector abrGraphGestureDetector;
	private VORenderingWebView abrGraphWebView;

	private TextView mBatteryUIText = null;


    private ImageButton mWifiToggleBtn = null;

	private Drawable mPlayBtnDrawable = null;
	private Drawable mPauseBtnDrawable = null;
	private Button mSubtitleActionBtn = null;
	private Button mAudioTrackBtn = null;
	private Button mAudioBoosterBtn = null;
	private Button mVideoBoosterBtn = null;
	private Button mVEBoostBtn = null;
    private Button mId3MetadataBtn = null;
	private Button mFastZappingPPlusBtn = null;
	private Button mFastZappingPMinusBtn = null;
	private Button mSetAlternateBtn = null;
	private Drawable mAudioOnlyDrawable = null;
	private ImageButton mGenericOptBtn = null;
	private ImageButton mAbrStreamingOptBtn = null;
	private ImageButton mTracksOptBtn = null;

	private LightingColorFilter mSelectedBtnColorFilter = null;

	private SliderPopup mSliderPopup = null;
	private TextView mAdditionalInfoText = null;

	private GestureDetector mGestureDetector = null;
	private GestureDetector mGestureDetector360 = null;

	private VOPlayer mMediaPlayer = null;

	private boolean mWasPlaying = false;

	private boolean mbPreparedCBReceived = false;

	private ImageView mThumbnailImageViewOverlay = null;

	private AlphaAnimation mThumbnailFadeOutAnim = null;

	private ThumbnailHoverPopup mThOverlay = null;

	private int mVideoExperienceEffectValue = 50;
	private int mVideoExperienceEffectMode = 0;

	private boolean mStreamFromLocalServer = false;

	private boolean isAndroidTV = false;

	private boolean seekingInAndroidTV = false;

	/**
	 * -1 means no key press is being timed; dispatchKeyEvent resets both start fields to -1
	 * together.
	 */
	private long startKeyEventTime = -1;

	private int startKeyEventCode = -1;

	private int mMediaListSize = 0;

	private VoDemo mDemoMode = null;

	private Animation mFadeInAnimation   = null;
	private Animation mFadeOutAnimation   = null;

	private Handler mAsyncHandler = null;

	private LightingColorFilter mHighlightBtnColorFilter = null;

	private boolean mIsActivtyResumed = false;

	private ImageButton abrGraphBtn = null;
	ABRGraphGestureListener abrGraphGestureListener = new ABRGraphGestureListener();
	boolean abrGraphEnabled = false;

	private SessionManager mSessionManager = null;
	private MediaRouteButton mMediaRouteButton = null;
	private final SessionManagerListener mSessionManagerListener = new SessionManagerListenerImpl();

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			toggleSidePanelVisibility();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			toggleControlsVisibility();
			checkAdClickThrough();
			return super.onSingleTapConfirmed(e);
		}
	}
	
	/**
	 * Tied to the main looper so the fade-out animation always starts on the UI thread.
	 */
	private final Handler mHideThumbnailHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			mThumbnailImageViewOverlay.startAnimation(mThumbnailFadeOutAnim);
		}
	};

    private final Handler mId3UpdatesHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            Log.d("PlayerActivity", "id3UpdatesHandler - handleMessage");
            handleID3Metadata();
        }
    };

	private final Handler mVideoExpHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Log.d("PlayerActivity", "videoExpHandler - handleMessage");


			// An UnsupportedOperationException from the player is ignored, so the stored mode and
			// value stay as they are.
			if (mMediaPlayer != null) {
				try {
					mMediaPlayer.setVideoExperienceConfig(mVideoExperienceEffectMode, mVideoExperienceEffectValue);
					Log.v("PlayerActivity", "setVideoExperienceConfig: + " + mVideoExperienceEffectMode + ", value=" + mVideoExperienceEffectValue);
				} catch (UnsupportedOperationException e) {

				}

			}
		}
	};

	private BroadcastReceiver mPhoneCallInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TelephonyManager tm = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			// The state is read from TelephonyManager, not the intent, so the outgoing-call
			// broadcast runs the same code as a phone state change.
			switch (tm.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING:
					// an incoming call is ringing: stop video playback
					if (mMediaPlayer != null)
					{
						// Cleared before reset because the player must be prepared again before it
						// can play.
						mbPreparedCBReceived = false;
						mMediaPlayer.reset();
					}
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					// no call in progress: restart video playback
					preparePlayback();
					break;
				default:break;
			}
		}
	};

	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// If the extra is missing the level defaults to 0 and shows as "0%".
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			mBatteryUIText.setText(level + "%");
		}
	};

	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				updateConnectivityInformation();
				if (mDemoMode != null) mDemoMode.updateFromEvent(0);
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v("PlayerActivity", "onCreate - "+savedInstanceState);
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window w = getWindow();
		if (w != null) {
			w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			Log.w("PlayerActivity", "onCreate - getWindow returns null");
		}

		mAsyncHandler = new Handler();


		loadAppPreferences();

		Intent intent = getIntent();

		// A bad incoming intent is logged and ignored so the screen still opens with the
		// preference values.
		try {
			extractInfoFromIncomingIntent(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		setContentView(R.layout.player_screen);

		// Must run before any button field below is used, since they are set here.
		getAllUIReferences();

		// Adding white to every channel makes the button background fully white; the highlight
		// filter adds red instead.
		mSelectedBtnColorFilter = new LightingColorFilter(0xffffffff, 0xffffffff);

		mHighlightBtnColorFilter = new LightingColorFilter(0xFFFFFFFF,0xFFFF0000);

		mGenericOptBtn.getBackground().setColorFilter(mSelectedBtnColorFilter);

		mAudioOnlyDrawable = getResources().getDrawable(R.drawable.lvwidget_bg_audio_only);
		mPlayBtnDrawable = getResources().getDrawable(R.drawable.lvwidget_play_btn);
		mPauseBtnDrawable = getResources().getDrawable(R.drawable.lvwidget_pause_btn);

		mFastZappingPPlusBtn.setVisibility(View.GONE);
		mFastZappingPMinusBtn.setVisibility(View.GONE);

		// Fast zapping buttons appear only when there is at least one media list entry.
		if (mMediaListSize  > 0) {
			mFastZappingPPlusBtn.setVisibility(View.VISIBLE);
			mFastZappingPMinusBtn.setVisibility(View.VISIBLE);
		}

		mBatteryUIText = (TextView) findViewById(R.id.battery_level);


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

		mSliderPopup = new SliderPopup(this);
		mSliderPopup.setOnDismissListener(this);
		mSliderPopup.setOnUpdateListener(this);
		mSliderPopup.setOnBtnClickListener(this);


		mFadeInAnimation=new AlphaAnimation(0.0f, 1.1f);
		mFadeInAnimation.setDuration(200);
		mFadeInAnimation.setAnimationListener(this);

		mFadeOutAnimation=new AlphaAnimation(1.0f, 0.0f);
		mFadeOutAnimation.setDuration(200);
		mFadeOutAnimation.setAnimationListener(this);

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
				// The overlay is hidden only when the 300 ms fade ends, so the fade stays visible.
				mThumbnailImageViewOverlay.setVisibility(View.GONE);
			}
		});
		mThumbnailFadeOutAnim.setDuration(300);

		mGestureDetector = new GestureDetector(getApplicationContext(), new GestureListener());

		mThOverlay = new ThumbnailHoverPopup(getApplicationContext());


		computeScreenDepentSizes();

		updateMediaControls();

		// If Cast is unavailable mSessionManager stays null, and onPause and onResume check for
		// that.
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

		VOSurfaceView surfaceView = (VOSurfaceView) findViewById(R.id.VideoSurface);

		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);

		mGestureDetector360 = new GestureDetector(getApplicationContext(), dragListener);
		surfaceView.setOnTouchListener(this);


		abrGraphBtn = (ImageButton) findViewById(R.id.abr_grah_btn);
		if(abrGraphEnabled){
			abrGraphGestureDetector = new GestureDetector(getApplicationContext(), abrGraphGestureListener);
			// Every touch on the graph is consumed so it does not reach the views beneath it.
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

		VOSystemInfo sysInfo = VOSystemInfoRetriever.getSystemInfo(getApplicationContext());

		isAndroidTV = sysInfo.isTV;
	}

	@Override
	protected void onPause() {
		Log.v("PlayerActivity", "onPause");
		super.onPause();
		mIsActivtyResumed = false;

		if (mMediaPlayer != null)
		{
			recordLastPositionIfNecessary();

			// Saved before pausing so that onResume can tell whether playback should restart.
			mWasPlaying = mMediaPlayer.isPlaying();
			// While casting, local pause is skipped so remote playback keeps going with the
			// activity in the background.
			if(!mMediaPlayer.isCasting()) {
				mMediaPlayer.pause();
			}
		}

		// These receivers are registered in onResume, so registration and unregistration must stay
		// paired across pause and resume.
		unregisterReceiver(mBatteryInfoReceiver);
		unregisterReceiver(mIntentReceiver);
		unregisterReceiver(mPhoneCallInfoReceiver);
		DownloadManager dMgr = DownloadManager.getInstance(getApplicationContext());
		dMgr.unregisterOnInfoListener(this);
		
		if (mSessionManager != null) {
			mSessionManager.removeSessionManagerListener(mSessionManagerListener);
		}
	}

	@Override
	protected void onResume() {
		Log.v("PlayerActivity", "onResume");
		super.onResume();

		mIsActivtyResumed = true;

		// register battery receiver
		registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// register connectivity receiver
		registerReceiver(mIntentReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// register phone call info receiver
		registerReceiver(mPhoneCallInfoReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		registerReceiver(mPhoneCallInfoReceiver, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));

		updateConnectivityInformation();

		if (mMediaPlayer != null) {
			restoreVideoView();

			// Playback restarts only if it was playing at pause time and is not casting; the view
			// is restored first.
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

	@Override
	protected void onDestroy() {
		Log.w("PlayerActivity", "onDestroy");
		// Cleanup runs before super.onDestroy while the activity's resources are still in place.
		internalCleanUp();
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean eventProcessed = false;

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// Only the first ACTION_DOWN of a press is recorded, because auto-repeat sends more
			// ACTION_DOWN events while a key is held and they must not move the start time.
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

			// Reset on every ACTION_UP, handled or not, so the next key press starts a new
			// measurement.
			startKeyEventCode = -1;
			startKeyEventTime = -1;
			// On TV, releasing the center key ends a seek: the seek is applied first, then
			// playback resumes.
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


}
