package com.telvanex.voplayerdemo.activities;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.telvanex.voplayer.VOPlayer;
import com.telvanex.voplayerdemo.Utils;
import com.telvanex.voplayerdemo.demo.FastStartupDemo;
import com.telvanex.voplayerdemo.demo.LocalServerDemo;
import com.telvanex.voplayerdemo.demo.VoDemo;
import com.telvanex.voplayerdemo.downloader.DownloaderWrapper;
import com.telvanex.voplayerdemo.mediamgt.StreamingMediaItem;
import com.telvanex.voplayerdemo.mediamgt.StreamingMediaList;
import com.telvanex.voplayerdemo.quickaction.QuickAction;
import com.telvanex.voplayerdemo.quickaction.SliderPopup;

/**
 * One activity handles every player, seek bar, surface, popup, downloader, animation and touch
 * callback, so all of them act on the same fields, such as mMediaPlayer and mMediaType.
 */
public class PlayerActivity extends AppCompatActivity
		implements 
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

		/////////////////////////////
		// inner enum definition
		/////////////////////////////

		private enum StreamType {
			/**
			 * Kind of stream being played. It stays UNKNOWN until an intent has been parsed. Only
			 * HTTPSTR_LIVE changes how updateMediaControls() draws the controls.
			 */
			LOCAL_FILE,
			HTTPSTR_UNKNOWN,
			HTTPSTR_VOD,
			HTTPSTR_LIVE,
			HTTPSTR_EVENT,
			HTTP_PGDL,
			UNKNOWN
		}

		/**
		 * The button shows the action it offers: PAUSE while the player is playing, PLAY
		 * otherwise, and DISABLE when there is no player instance.
		 */
		private enum PlayPauseBtnState {
			PLAY,
			PAUSE,
			DISABLE
		}

		/////////////////////////////
		// UI definition
		/////////////////////////////

		private TextView mOverlayBitrateText = null;
		private TextView mOverlayVResolutionText = null;
		private LinearLayout mSidePanel = null;

		/////////////////////////////
		// Player definition
		////////////////////////////

		private VOPlayer mMediaPlayer = null;

		/////////////////////////////
		// private values
		/////////////////////////////

		//the media url transmitted by the videolist activity
		private Uri mMediaUri = null;
		// type of stream
		private StreamType mMediaType = StreamType.UNKNOWN;
		// Transmitted name on storage
		private String mStoredName = null;
		//the transmitted value indicating where to start the playback if not 0
		private double mResumePlaybackPosition = 0;
		//the external subtitle file path resulting of the user's selection
		private String mSubtitleFilePath = null;
		//the embedded subtitle track name resulting of the user's selection
		private String mSubtitleTrackName = null;
		//the embedded subtitle track type resulting of the user's selection
		private int mSubtitleTrackType = 0;
		//the embedded audio track name resulting of the user's selection
		private String mCurrentAudioTrackName;
		//the DRM specifics messages
		//the verimatrix boot address
		private String mVmxBootAddress = null;
		//the verimatrix company name
		private String mVmxCompanyName = null;
		//boolean to know DRM is of Marlin type.
		private boolean mbMarlinProtected = false;

		//DRM parameters
		private String 	mDrmPersonalizationUrl = null;
		private String 	mDrmPersonalizationAppVersion = null;
		private String 	mDrmPersonalizationCustomData = null;
		private String 	mDrmPersonalizationCustomerID = null;
		private String 	mDrmLicenseAcquisitionUrl = null;
		private String 	mDrmLicenseAcquisitionUrlParameters = null;
		private String 	mDrmLicenseAcquisitionCustomData = null;
		private String 	mDrmLicenseAcquisitionCookie = null;
		private String 	mDrmAgentType = null;
		private String  mDrmContentIdentifier = null;
		private boolean mDrmUseVOSecurityGateway = false;

		//optional: http authentification username
		private String mHttpAuthUsername = null;
		//optional: http authentification password
		private String mHttpAuthPassword = null;

		//optional: https authentification ca certificate file path
		private String mSSLCACertFilePath = null;
		//optional: https authentification ca certificate file type
		private int mSSLCACertFileType = -1;
		//optional: https authentification client certificate file path
		private String mSSLClientCertFilePath = null;
		//optional: https authentification client certificate file type
		private int mSSLClientCertFileType = -1;
		//optional: https authentification client key file path
		private String mSSLClientKeyFilePath = null;
		//optional: https authentification client key file type
		private int mSSLClientKeyFileType = -1;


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

		//This indicator is used to force the SmoothStreaming to download the Update Manifest
		private boolean mbForceMSSUpdateManifest = false;

		//the seekable range length in case of live
		private int mSeekableRangeLength = 0;
		//indicates whether seeking in live streams is enabled
		private boolean mLiveSeekingEnabled = false;
		//the VAST parameter
		private String mVastUrl = null;
		//the VMAP parameter
		private String mVmapUrl = null;
		//the Overlay parameter
		private String mSecondaryContentUri = null;

		//the scrubbing option parameters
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
		//indicator to know when the internal server needs to be used
		private boolean mStreamFromLocalServer = false;
		//Store the original download uri
		private String mDlOriginalUri = null;
		//Keep the current playing id
		private String mCurrentMediaId = null;
		//indicates that this is a 360 content
		private boolean mb360Content = false;

		// Cast alternate parameters
		private String mCastAlternateUrl = null;
		private String mCastAlternateDrmAgentType = null;
		private String mCastAlternateDrmLicenserUrl = null;
		private String mCastAlternateDrmCustomData = null;
		private String mCastAlternateDrmCookie = null;

		/////////////////////////////
		// Player-Playlist definition
		////////////////////////////
		private int mMediaListSize = 0;
		//the timestamp at the playlist playback start
		long mTimeAtStart = 0;
		//the streamingMediaList associated to the current selected item
		private StreamingMediaItem[] mPlaylistItem;
		/**
		 * Same length as mPlaylistItem (mMediaListSize), index for index. Every entry starts at 0
		 * when a playlist is received.
		 */
		private long[] mPlaylistDuration;

		/////////////////////////////
		// stream settings
		/////////////////////////////
		private int[] mZeroLagBitrates = null;
		//only used when the Zero Lag is enabled, indicates the bitrate index currently played
		private int mCurrentZeroLagBitrate = -1;

		/**
		 * Once set to something other than "Default", this value is kept across later intents (see
		 * extractInfoFromIncomingIntent).
		 */
		private String mAbrStreamingSensitivityValue = null;

		//Live Latency value
		private int mLiveLatencyValue = -1;

		//////////////////////////////////
		// Demo mode /////////////////////
		//////////////////////////////////
		private VoDemo mDemoMode = null;

		////////////////////////////////
		@SuppressWarnings("unused")
		private void extractInfoFromIncomingIntent(Intent aIntent) throws Exception {

			//retrieve the content uri
			Uri mediaURI = aIntent.getData();
			// Only the data URI is required. Without it an exception is thrown and nothing else is
			// read. Every extra is optional and falls back to null, false, 0 or -1. Demo mode and
			// ABR sensitivity keep earlier values, so calling this again does not fully reset
			// state.
			Log.d("PlayerActivity", "extractInfoFromIncomingIntent - intent URI: " + mediaURI);

			if(null==mediaURI) {
				Log.w("PlayerActivity", "intent URI is null");
				throw new Exception("no content uri");
			}

			// A null scheme (e.g. a bare path) takes the else branch unchanged. The stream type is
			// computed from mMediaUri after this block, so the content-URI conversion must happen
			// first.
			String scheme = mediaURI.getScheme();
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
			// The password is never logged. Only "***" is printed when it is set, and null
			// otherwise.
			Log.d("PlayerActivity","extractInfoFromIncomingIntent - mHttpAuthUsername = "
					+ mHttpAuthUsername + "; mHttpAuthPassword = " + (mHttpAuthPassword != null ? "***" : null));

			//CA certificate used
			mSSLCACertFilePath = aIntent.getStringExtra("SSLCACertFilePath");
			// The type arrives as a string and is mapped to the int the player expects. The field
			// starts at -1 before any intent.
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

			mStreamFromLocalServer = aIntent.getBooleanExtra("localServer", false);

			// The Boolean to force the Mss to download the Updated Manifest
			mbForceMSSUpdateManifest = aIntent.getBooleanExtra("ForceMSSUpdateManifest", false);
			Log.d("PlayerActivity","extractInfoFromIncomingIntent - mbForceMSSUpdateManifest = " + mbForceMSSUpdateManifest);

			// Demo modes are exclusive. FastStartup is checked first and wins over
			// LocalServerDemo. If a demo mode already exists from an earlier intent, neither flag
			// is read.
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
			// The -1 defaults for port and type make missing extras fail the > 0 test below.
			int proxyPort = aIntent.getIntExtra("proxyPort", -1);
			String proxyUrl = aIntent.getStringExtra("proxyUrl");
			Log.d("PlayerActivity","extractInfoFromIncomingIntent - proxy URL = "
					+ proxyUrl + "; proxy port = " + proxyPort + "; proxy type = " + proxyType);

			// The proxy is applied only when type, port and URL are all valid. A partial set is
			// ignored and the fields keep their previous values (initially 0, 0 and null). Type 0
			// is never accepted.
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
				// Only a non-null table touches the index. An absent table leaves
				// mCurrentZeroLagBitrate at its previous value.
				mCurrentZeroLagBitrate = 0;
			}

			//Set ABR Streaming Sensitivity
			if(mAbrStreamingSensitivityValue == null || mAbrStreamingSensitivityValue.equals("Default")){
				// Read from the intent only while unset or "Default". The extra may itself be
				// absent, which leaves the value null.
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
			if (list != null) {
				//convert the array of bytes into a StreamingMediaList object
				StreamingMediaList associatedList = StreamingMediaList.deserialize(list);

				// A list that fails to deserialize is skipped, and the playlist fields keep their
				// previous contents.
				if (associatedList != null) {
					//be sure to set the total number of item for table dimension
					mMediaListSize = associatedList.getStreamingMediaListLength();
					//create the corresponding table
					mPlaylistItem = new StreamingMediaItem[mMediaListSize];
					//create the corresponding table always set to 0
					mPlaylistDuration = new long[mMediaListSize];
					// Items are copied by index so mPlaylistItem[i] and mPlaylistDuration[i]
					// describe the same entry.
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

		/**
		 * Requires mSidePanel, mOverlayBitrateText and mOverlayVResolutionText to be bound to
		 * views already. It dereferences them without null checks.
		 */
		private void computeScreenDepentSizes() {

			//we need Resources and DisplayMetrics
			Resources resources = this.getResources();
			DisplayMetrics metrics = resources.getDisplayMetrics();

			//we want the sideview panel to be 150dp
			final float sidePanelDpWidth = 150;
			// Converts dp to pixels using the screen density, truncated by the cast, e.g. 150 dp
			// at density 2.0 gives 300 px.
			int sidePanelPixelsWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sidePanelDpWidth, metrics);

			//retrieve the sidePanel layout params
			ViewGroup.LayoutParams layoutParams = mSidePanel.getLayoutParams();
			// Changing the width on the params object alone is not enough. The params must be set
			// back on the view, as done below, for the layout to use them.
			layoutParams.width = sidePanelPixelsWidth;

			//re-apply the layout params
			mSidePanel.setLayoutParams(layoutParams);

			//we also want to scale the text displayed on the overlay but relative
			//to the height of the screen, only the height....
			int heightPixels = metrics.heightPixels;

			final double fontSizeFactor = 0.1;
			// Text height is 10% of the current screen height in pixels, e.g. 1080 px gives 108
			// px. heightPixels follows orientation, so the size changes on rotation.
			int fontSizeInPx = (int) (heightPixels * fontSizeFactor);

			//update the text size in pixel unit
			mOverlayBitrateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeInPx);
			mOverlayVResolutionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeInPx);

		}

		/**
		 * Refreshes the play/pause button, time, duration and seek bar from the player's state.
		 * The seek bar is shown by default and hidden only in the cases below.
		 */
		private void updateMediaControls() {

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

				int log_position = mMediaPlayer.getCurrentPosition();
				int log_duration = getMediaDuration();

				// For live streams the seek bar spans the seekable range rather than the media
				// duration, and no duration is shown.
				if (StreamType.HTTPSTR_LIVE == mMediaType) {
					// in case of live, duration display is useless, and the position is assimilated to the time
					if(true == mLiveSeekingEnabled) {

						//the displayed time is relative to the seekable range
						int livePosition = (log_position - mSeekableRangeLength);
						// The cursor gets the raw position, but the displayed time is offset by
						// the range length. E.g. position 50000 with range 60000 shows -10000.
						setPlaybackCursorPosition(log_position);
						setPlaybackTime(livePosition);
					} else if (mDlOriginalUri == null) {
						// hide the cursor when live seeking is not available
						seekBarVisible = false;
					}
					// Set whether or not live seeking is enabled, so the bar's max matches the
					// range whenever it is visible.
					setMaxPlaybackCursorProgressValue(mSeekableRangeLength);

				} else {
					// Non-live streams use the duration both for the label and as the seek bar
					// max, so the cursor position and time share the same scale.
					setMediaDuration(log_duration);
					setMaxPlaybackCursorProgressValue(log_duration);
					setPlaybackCursorPosition(log_position);
					setPlaybackTime(log_position);
				}
			} else {
				// disable the playback button if there no associated player instance
				setPlayPauseBtnState(PlayPauseBtnState.DISABLE);
				// Without a player, duration and cursor are reset to 0, but the seek bar max keeps
				// its last value.
				setMediaDuration(0);
				setPlaybackCursorPosition(0);
				// As in the live case, downloaded content keeps its seek bar even when there is no
				// player.
				if (mDlOriginalUri == null) {
					seekBarVisible = false;
				}

			}
			//show the cursor or not
			setSeekBarVisibility(seekBarVisible);
		}

}
