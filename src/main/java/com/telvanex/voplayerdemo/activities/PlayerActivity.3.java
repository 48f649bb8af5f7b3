package com.telvanex.voplayerdemo.activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.telvanex.voplayer.VOPlayer;
import com.telvanex.voplayer.VOSurfaceView;
import com.telvanex.voplayerdemo.R;
import com.telvanex.voplayerdemo.downloader.DownloaderWrapper;
import com.telvanex.voplayerdemo.quickaction.QuickAction;
import com.telvanex.voplayerdemo.quickaction.SliderPopup;
import com.telvanex.voplayerdemo.utils.VORenderingWebView;

/**
 * Player screen. The activity is its own listener for player, seekbar, surface, slider popup,
 * quick-action, downloader, animation, touch and click events.
 */
public class PlayerActivity extends AppCompatActivity implements View.OnClickListener,
		VOPlayer.OnInfoListener, VOPlayer.OnPreparedListener, VOPlayer.OnSeekCompleteListener,
		VOPlayer.OnCompletionListener, VOPlayer.OnVideoSizeChangedListener,
		VOPlayer.OnBufferingUpdateListener, VOPlayer.OnDownloadUpdateListener, VOPlayer.OnErrorListener,
		SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback, SliderPopup.OnSliderPopupDismissListener,
		SliderPopup.OnSliderPopupUpdateListener, SliderPopup.OnSliderButtonClickListener,
		QuickAction.OnActionItemClickListener, DownloaderWrapper.OnInfoListener,
		Animation.AnimationListener, View.OnTouchListener {

	private VORenderingWebView abrGraphWebView;

	// UI elements
	private VOSurfaceView mDisplaySurface = null;
	private LinearLayout mSidePanel = null;
	private ImageButton mPlayPauseBtn = null;
	private Button mJumpToLiveBtn = null;
	private Button mSkipAdBtn = null;
	private SeekBar mSeekbar = null;
	private View mControlsLayout = null;
	private FrameLayout mNotificationLayout = null;
	private TextView mMediaNameUIText = null;
	private TextView mBatteryUIText = null;
	private TextView mNotificationText = null;
	private TextView mElapsedTimeTxt = null;
	private TextView mDurationTxt = null;
	private TextView mAbrStreamingVariantBRText = null;
	private TextView mAbrStreamingCurrentThroughPutBR = null;
	private TextView mAbrStreamingCurrentBufferLevel = null;
	private Button mAbrStreamingCustomBRDownBtn = null;
	private Button mAbrStreamingCustomBRUpBtn = null;
	private Button mAbrStreamingMinBRBtn = null;
	private Button mAbrStreamingMaxBRBtn = null;

	private TextView mVideoResolutionText = null;
	private TextView mAdditionalInfoText = null;
	private Button mAudioBoosterBtn = null;
	private Button mVideoBoosterBtn = null;
	private TextView mWifiNetworkText = null;
	private TextView mHwCodecIndicText = null;
	private TextView mVideoBoosterText = null;
	private ImageView mCellularNetworkImg = null;
	private ImageButton mWifiToggleBtn = null;
	private ImageView mDrmUIImg = null;
	private ImageView mDrmSeparatorUIImg = null;
	private ImageButton mDisplayBtn = null;
	private TextView mOverlayBitrateText = null;
	private TextView mOverlayVResolutionText = null;
	private Button mVEBoostBtn = null;
	private Button mId3MetadataBtn = null;
	private Button mFastZappingPPlusBtn = null;
	private Button mFastZappingPMinusBtn = null;
	private ImageButton mAbrStreamingOptBtn = null;
	private ImageButton mTracksOptBtn = null;
	private ImageButton mGenericOptBtn = null;
	private Button mSubtitleActionBtn = null;
	private Button mAudioTrackBtn = null;
	private Button mSetAlternateBtn = null;
	private TextView mId3TextView = null;
	private ScrollView mAbrStreamingOptSection = null;
	private LinearLayout mGenericOptSection = null;
	private LinearLayout mTracksOptSection = null;

	private ImageView mId3ImageView = null;
	private LinearLayout mId3Layout = null;
	private ImageView mThumbnailImageViewOverlay = null;
	private LinearLayout mOverlayInfosLayout = null;

	// Player Instance
	private VOPlayer mMediaPlayer = null;

	private boolean mLoopingPlayback = false;

	// Animation controller to alter between controls showed and hidden states
	private enum ControlsState {
		UI_READY_TO_SHOW, UI_READY_TO_HIDE, UI_SHOWING, UI_HIDING
	}

	private boolean mbShowPlayerInfo = false;
	private boolean mbSetAdSeeToAllowed = false;
	private boolean mbEnableSubtitleRendering = true;
	private String mCustomSubtitleCSSStyling = null;
	private boolean mbPlatformAudioDecodingEnabled = false;

	private String mProxyUrl = null;
	private int mProxyPort = 0;
	private int mProxyType = 0;
	private boolean mFaasOfflineEnabled = false;
	private int mCodecType = 0;
	private boolean mForceEventPlaylist = false;
	private boolean mLiveSeekingEnabled = false;
	private boolean mScrubbingEnabled = false;
	private boolean mDisableMaxPlayableHeight = false;
	private boolean mUseSmartDelayForDownload = false;
	/**
	 * -1 goes with mUseSmartDelayForDownload being true. Otherwise this holds a delay in
	 * milliseconds.
	 */
	private int mStartDelayForDownload = -1;
	/**
	 * These defaults are overwritten by loadAppPreferences, with 70 and 16/9 when no preference is
	 * stored.
	 */
	private int m360zoom = 30;
	private float m360ratio = 1.0F;
	private int[] mZeroLagBitrates = null;
	private String mAbrStreamingSensitivityValue = null;
	private String mIPResolveType = null;
	private boolean mbTemporaryRedirectAsPermanent = false;
	boolean abrGraphEnabled = false;

	/**
	 * Copies the stored settings into fields. Values that are not recognised fall back to the
	 * defaults chosen in each branch.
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
		// Integer.parseInt throws NumberFormatException if the stored port is not a decimal
		// integer, and that stops the whole preference load.
		mProxyPort = Integer.parseInt(lAppPreferences.getString("proxyPort", //$NON-NLS-1$
				"0"));//$NON-NLS-1$
		// Start delays are in milliseconds, so "1 min" is 60000 and "30 s" is 30000, compared
		// without regard to case. Any other value selects the smart delay and sets -1 as the
		// delay.
		String DlStartDelayP = lAppPreferences.getString("DlStartDelay", //$NON-NLS-1$
				"30 s");//$NON-NLS-1$
		if (DlStartDelayP.equalsIgnoreCase("1 min")) { //$NON-NLS-1$
			mUseSmartDelayForDownload = false;
			mStartDelayForDownload = 60000;
		} else {
			if (DlStartDelayP.equalsIgnoreCase("30 s")) { //$NON-NLS-1$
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
		// Only Yellow and Green set a CSS override. Any other value leaves
		// mCustomSubtitleCSSStyling as it was, which is null on the first load.
		String subtitleColor = lAppPreferences.getString("textSubtitlesColor", "Default");
		switch(subtitleColor){
			case "Yellow":
				mCustomSubtitleCSSStyling = ".text-sub { color: yellow!important; }";
				break;
			case "Green":
				mCustomSubtitleCSSStyling = ".text-sub { color: green!important; }";
				break;
		}
		if (strCodecType.equals("DEFAULT")) {
			mCodecType = 0;
		} else if (strCodecType.equals("HW-MC-TU")) {
			mCodecType = 1;
		} else if (strCodecType.equals("HW-MC-NT")) {
			mCodecType = 2;
		} else if (strCodecType.equals("HW-SF-TU")) {
			mCodecType = 3;
		} else if (strCodecType.equals("HW-SF-NT")) {
			mCodecType = 4;
		} else if (strCodecType.equals("SW")) {
			mCodecType = 5;
		} else if (strCodecType.equals("AMLOGIC")) {
			mCodecType = 6;
		} else if (strCodecType.equals("HW-MC-TU-TV")) {
			mCodecType = 7;
		} else {
			mCodecType = 0;
		}
		String zoom360 = lAppPreferences.getString(
				"flat360Zoom", "70");//$NON-NLS-1$
		// The default of 70 here replaces the field's initial value of 30. A non-numeric value
		// throws NumberFormatException.
		m360zoom = Integer.parseInt(zoom360);
		String ratio360 = lAppPreferences.getString(
				"flat360Ratio", "16/9");
		// matches() takes a regular expression, but "16/9" and "9/9" hold no special characters,
		// so each acts as a whole-string equality test.
		if (ratio360.matches("16/9")) {
			m360ratio = 16.0F / 9.0F;
		} else {
			if (ratio360.matches("9/9")) {
				m360ratio = 1;
			} else {
				// Any ratio other than the two listed falls back to 16/9, about 1.778.
				m360ratio = 16.0F / 9.0F;
			}
		}
		// getAllUIReferences reads this flag, so preferences must be loaded before it for the
		// graph to be set up.
		abrGraphEnabled = lAppPreferences.getBoolean(
				"enableABRGraph", false);//$NON-NLS-1$
		Log.d("PlayerActivity",
				"loadAppPreferences: autoloop " + mLoopingPlayback + " mProxyType " + mProxyType + " mProxyUrl " + mProxyUrl + " proxy port " + mProxyPort);
	}


	/**
	 * Get reference of every UI component used
	 */
	private void getAllUIReferences() {
		mDisplaySurface = (VOSurfaceView) findViewById(R.id.VideoSurface);
		mSidePanel = (LinearLayout) findViewById(R.id.side_panel_zone);
		mNotificationText = (TextView) findViewById(R.id.player_notification_txt);
		mNotificationLayout = (FrameLayout) findViewById(R.id.player_notification_layout);
		mElapsedTimeTxt = (TextView) findViewById(R.id.player_elapsed_txt);
		mDurationTxt = (TextView) findViewById(R.id.player_duration_txt);
		mControlsLayout = findViewById(R.id.player_controls_layout);
		// The controls layout keeps its ControlsState as the view tag and starts out ready to
		// hide.
		mControlsLayout.setTag(ControlsState.UI_READY_TO_HIDE);
		mJumpToLiveBtn = (Button) findViewById(R.id.player_jumpToLiveBtn);
		mJumpToLiveBtn.setVisibility(View.GONE);
		mJumpToLiveBtn.setOnClickListener(this);
		mPlayPauseBtn = (ImageButton) findViewById(R.id.player_playpause_btn);
		mPlayPauseBtn.setOnClickListener(this);
		mPlayPauseBtn.setVisibility(View.VISIBLE);
		// Play/pause is shown but cannot be pressed from the start.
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
		RelativeLayout player_layout = (RelativeLayout) findViewById(R.id.mediaplayer_layout);
		// The ID3 views are built only once and then kept across calls.
		if (mId3TextView == null) {
			mId3TextView = new TextView(getApplicationContext());
			// 0xffffffff is opaque white, set on a transparent background with a black shadow.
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
		// Guarded so that a second call does not add the overlay to the player layout again. A
		// view that already has a parent cannot be added to another layout.
		if (mId3Layout == null) {
			mId3Layout = new LinearLayout(getApplicationContext());
			mId3Layout.setOrientation(LinearLayout.VERTICAL);
			mId3Layout.addView(mId3TextView);
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
					RelativeLayout.TRUE);
			layout.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			// LayoutParams margins are in pixels, not density-independent units.
			layout.topMargin = 10;
			player_layout.addView(mId3Layout, layout);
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
		// The filter multiplies each channel by 100/255 and adds black, so the thumbnail is
		// darkened to about 39% brightness; a channel of 255 becomes 100.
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

		loadAndSetABRStreamingControls();
		abrGraphWebView = (VORenderingWebView) findViewById(R.id.abrGraphWebView);
		abrGraphWebView.setFocusable(false);
		// JavaScript is enabled because updateABRGraph pushes measures through javascript: URLs.
		// Network loads stay allowed while network images are blocked.
		if (abrGraphEnabled) {
			WebSettings mSettingsWV1 = abrGraphWebView.getSettings();
			mSettingsWV1.setJavaScriptEnabled(true);
			mSettingsWV1.setBlockNetworkLoads(false);
			mSettingsWV1.setBlockNetworkImage(true);
			mSettingsWV1.setGeolocationEnabled(false);
			abrGraphWebView.setBackgroundColor(Color.TRANSPARENT);
			abrGraphWebView.loadUrl("file:///android_asset/abr_graph.html");
		} else{
			// When the graph is off, the page is never loaded and the view is hidden.
			abrGraphWebView.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends one sample of buffer level and bitrates to the graph page. It does nothing until a
	 * player exists.
	 */
	private void updateABRGraph() {
		if (mMediaPlayer != null) {
			// Integer division truncates; a value of 1,536,999 becomes 1536.
			int currentQuality = mMediaPlayer.getCurrentBufferLevel() / 1000;
			int alternateBitrate = mMediaPlayer.getHttpStreamingAlternateBitrate() / 1000;
			int currentBitrate = mMediaPlayer.getHttpStreamingCurrentBitrate() / 1000;
			// Arguments go in the order buffer level, current bitrate, alternate bitrate. The page
			// is only loaded, with JavaScript enabled, when abrGraphEnabled was true.
			abrGraphWebView.loadUrl("javascript:addNewMeasures(" + currentQuality + ", " + currentBitrate + ", "
					+ alternateBitrate + ")");
		}
	}

	/**
	 * Binds the ABR section controls and sets their starting labels and enabled state.
	 */
	private void loadAndSetABRStreamingControls() {
		mAbrStreamingVariantBRText = (TextView) findViewById(R.id.http_streaming_alternate);
		mAbrStreamingCurrentThroughPutBR = (TextView) findViewById(R.id.http_streaming_current_br);
		mAbrStreamingCurrentBufferLevel = (TextView) findViewById(R.id.http_streaming_current_buffer);
		mAbrStreamingMinBRBtn = (Button) findViewById(R.id.abr_min_limit);
		// The labels start with no limit set: 0 for the minimum and "-" for the maximum.
		mAbrStreamingMinBRBtn.setText("Min: 0 kbps");
		mAbrStreamingMinBRBtn.setOnClickListener(this);
		mAbrStreamingMaxBRBtn = (Button) findViewById(R.id.abr_max_limit);
		mAbrStreamingMaxBRBtn.setText("Max: - kbps");
		mAbrStreamingMaxBRBtn.setOnClickListener(this);
		// With zero-lag bitrates present, the min/max limit buttons give way to the custom bitrate
		// controls.
		if (mZeroLagBitrates != null) {
			mAbrStreamingMaxBRBtn.setVisibility(View.GONE);
			mAbrStreamingMinBRBtn.setVisibility(View.GONE);
			findViewById(R.id.abr_custom_bitrates).setVisibility(View.VISIBLE);
		}
		mAbrStreamingCustomBRDownBtn = (Button) findViewById(R.id.abr_custom_bitrate_down);
		mAbrStreamingCustomBRDownBtn.setOnClickListener(this);
		// The down button starts disabled, while the up button is left enabled.
		mAbrStreamingCustomBRDownBtn.setEnabled(false);

		mAbrStreamingCustomBRUpBtn = (Button) findViewById(R.id.abr_custom_bitrate_up);
		mAbrStreamingCustomBRUpBtn.setOnClickListener(this);
	}

}
