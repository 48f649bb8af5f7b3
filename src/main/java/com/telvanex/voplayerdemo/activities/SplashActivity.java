/*
 * Splash screen that works out where to send the user at launch and waits until the player SDK is
 * ready before doing so. onCreate reads the launch intent into shared fields (an external-app
 * media item, a parsed vop descriptor, or a plain intent to forward as is) and checks that the
 * native SDK loads. Each onResume then runs the config check, the Google Play services check and
 * the permission request, and then runSDKBenchmark. Once the benchmark is current or has finished,
 * startForwardHandler posts a runnable after a short delay. That runnable shows a store/play
 * dialog, opens the player, or opens the media list.
 */
package com.telvanex.voplayerdemo.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.telvanex.voplayer.VOPlayer;
import com.telvanex.voplayerdemo.AppConfig;
import com.telvanex.voplayerdemo.R;
import com.telvanex.voplayerdemo.Utils;
import com.telvanex.voplayerdemo.mediamgt.MediaDescriptionParser;
import com.telvanex.voplayerdemo.mediamgt.MediaItem;
import com.telvanex.voplayerdemo.mediamgt.StreamingMediaItem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SplashActivity extends Activity {

	private static final String TAG = "SplashActivity";

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog, so each must stay
	 * distinct.
	 */
	private static final int DIALOG_LICENSE_ALTERED_ID = 1;
	private static final int DIALOG_PLAYER_BENCHMARK_ID = 2;
	private static final int DIALOG_SERVICE_VERSION_UPDATE_REQUIRED = 3;
	private static final int DIALOG_RECEIVED_MEDIA_DESCRIPTION = 4;

	/**
	 * Delay in milliseconds between the benchmark being ready and the forward runnable firing.
	 */
	private static final int SPLASH_TIME_MILLIS = 2000;
	/**
	 * REQUEST_ID_MULTIPLE_PERMISSIONS shares the value 1 with REQUEST_PLAYER without clashing,
	 * because it only ever reaches onRequestPermissionsResult, never onActivityResult.
	 */
	private static final int REQUEST_PLAYER = 1;
	private static final int REQUEST_BROWSER = 2;
	private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

	/**
	 * A started activity can return this result code to make the splash finish instead of
	 * forwarding further.
	 */
	protected static final int RESULT_QUIT = 100;

	/**
	 * Created only when the SDK loaded, so every use checks it for null first.
	 */
	private Handler handler;
	private TextView buildText;
	private ImageView centerLogo;
	private TextView sdkExpirationText;
	private Runnable forwardToActivitiesRunnable;
	/**
	 * Set for a non-vop URI launch or by onNewIntent; the runnable then forwards incomingIntent's
	 * data and extras to the player.
	 */
	private boolean directIntent = false;
	private Intent incomingIntent = null;
	/**
	 * Built from launch extras or a vop descriptor; when non-null the runnable prefers it over
	 * directIntent.
	 */
	private StreamingMediaItem forwardMediaItem = null;

	private String buildVersion = null;
	/**
	 * Result of setSDKExpirationText; when false no handler is created and onResume skips every
	 * check, so the splash never forwards.
	 */
	private boolean qpSDKOK = false;

	/**
	 * Makes the permission request happen at most once per instance, so later resumes go straight
	 * on to the benchmark.
	 */
	private boolean bPermissionAlreadyChecked = false;

    private AppConfig appConfig = null;
	/**
	 * Non-null while the benchmark spinner is up; onResume skips the logo animation then, and
	 * onPostExecute clears it.
	 */
	private ProgressDialog playerBenchmarkDialog = null;

	/**
	 * Id and decoded XML from a vop URI, kept so the Store button can write them to a file.
	 */
	private String incomingMediaDescName = null;
	private String incomingMediaDescData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate");
		
		super.onCreate(savedInstanceState);

		String board = android.os.Build.BOARD;
		Log.v(TAG, "Board = " + board);
		// Extra native libraries load only on this board; any load failure is swallowed so startup
		// carries on.
		if (board.equals("GT-P7510")) {
			Log.w(TAG,
					"Loading OpenSLES additional libraries on Galaxy Tab 10.1");
			try {
				System.loadLibrary("wilhelm");
				System.loadLibrary("OpenSLES");
			} catch (Exception | UnsatisfiedLinkError e) {
				
			}
		}

		setContentView(R.layout.splash_activity);

		/**
		 * Are we started from an external app?
		 */
		Bundle intentData = getIntent().getExtras();
		// The item id is the MD5 of a fixed name, so every external launch produces the same id.
		if (intentData!= null && (intentData.getBoolean("runFromExternalApp"))) {
			String mediaUrl = intentData
					.getString("dataSource");
			final String streamName = "External Stream";
			forwardMediaItem = new StreamingMediaItem(
					Utils.getMD5Hash(streamName), mediaUrl, streamName, false);
			forwardMediaItem
					.setCompanyName(intentData
							.getString("vmxCompanyName"));
			forwardMediaItem.setBootAddress(intentData
					.getString("vmxBootAddress"));
			forwardMediaItem.setDrmAgentType(intentData
					.getString("DrmAgentType"));
			forwardMediaItem
					.setDRMLicenseAcquisitionCustomData(intentData
							.getString("DrmLicenseAcquisitionCustomData"));
			forwardMediaItem.setDRMLicenseAcquisitionUrl(intentData
					.getString("DrmLicenseAcquisitionUrl"));
			forwardMediaItem
					.setDRMLicenseAcquisitionUrlParameters(intentData
							.getString("DrmLicenseAcquisitionUrlParameters"));
			
			// Each array entry is followed by a semicolon, e.g. {"a=1","b=2"} gives "a=1;b=2;";
			// the cookie is set only when the array is present.
			String cookie = "";
			String[] cookieArray = intentData
					.getStringArray("DrmLicenseAcquisitionCookie");
			if (cookieArray != null) {
				for(String currentCookie : cookieArray) {
					cookie += currentCookie + ";";
				}
				forwardMediaItem
				.setDRMLicenseAcquisitionCookie(cookie);
			}
			forwardMediaItem
			.setDrmPersonalizationUrl(intentData
					.getString("DrmPersonalizationUrl"));
			forwardMediaItem.setDrmPersonalizationAppVersion(intentData
					.getString("DrmPersonalizationAppVersion"));
			forwardMediaItem.setDrmPersonalizationCustomData(intentData
					.getString("DrmPersonalizationCustomData"));
			forwardMediaItem.setDrmPersonalizationCustomerID(intentData
					.getString("DrmPersonalizationCustomerID"));
			forwardMediaItem.setDescriptionFilePath("directData");

		}

		// Call from external shared method
		Uri uri = getIntent().getData();
		// A vop URI is parsed as a media descriptor and replaces any item built from extras; any
		// other scheme is forwarded to the player unchanged.
		if (uri != null) {
			Log.d(TAG, "Incoming URI: " + uri.toString());
			Log.d(TAG, "Incoming URI scheme: " + uri.getScheme());
			// deal with incoming VOP descriptor
			if (uri.getScheme().equalsIgnoreCase("vop")) {
				Log.d(TAG, "Incoming VOP description !");
				incomingMediaDescName = uri.getQueryParameter("id");
				final String mediaDesc = uri.getQueryParameter("desc");
				// The desc query parameter holds the descriptor XML, which is decoded and then fed
				// to the parser as UTF-8 bytes.
				incomingMediaDescData = Uri.decode(mediaDesc);
				Log.d(TAG, "mediaDescription found: " + incomingMediaDescData);
				try {
					// A parse failure, or a result that isn't a StreamingMediaItem, lands in the
					// catch and leaves forwardMediaItem as it was.
					forwardMediaItem = (StreamingMediaItem) MediaDescriptionParser
							.readMediaItemFromXMLDesc(
									incomingMediaDescName,
									new ByteArrayInputStream(incomingMediaDescData.getBytes("UTF-8")), null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				directIntent = true;
				incomingIntent = getIntent();
			}
		}

		buildText = (TextView) findViewById(R.id.build);
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);

			// If versionName is null, the build label keeps its layout text.
			buildVersion = packageInfo.versionName;

			if (null != buildVersion) {
				buildText.setText("Evaluation Build: " + buildVersion);
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		this.sdkExpirationText = (TextView) findViewById(R.id.sdkExpiration);

		// Display SDK expiration date
		qpSDKOK = setSDKExpirationText();

		// The runnable's branch order sets the priority: a received media item first, then direct
		// forwarding, else the media list.
		if (qpSDKOK) {
			// setup the callback to start the application main activity
			handler = new Handler();
			forwardToActivitiesRunnable = new Runnable() {
				public void run() {
					
					// External media item received : ask whether to store or play it
					if (forwardMediaItem != null) {
						showDialog(DIALOG_RECEIVED_MEDIA_DESCRIPTION);
					}
					// call is done from an outside app: directly forward
					else if (directIntent) {
						forwardToPlayerDirect();
					}
					// normal startup
					else {
						forwardToBrowser();
					}
				}
			};
		}

		centerLogo = (ImageView) findViewById(R.id.centerLogo);

	}

	// set SDK expiration date
	private boolean setSDKExpirationText() {
		// The expiration time is in seconds, compared against currentTimeMillis()/1000 and
		// multiplied by 1000 for Date. Zero means no expiry. Only a native load error returns
		// false, so an expired SDK still lets startup continue.
		try {
			long sdkExpirationTime;
			 sdkExpirationTime = VOPlayer
			 .getSDKExpirationTime(getApplicationContext());
			
			if (0 == sdkExpirationTime) {
				sdkExpirationText
						.setText("VOPlayer SDK has no expiration date.");

			}
			else if (sdkExpirationTime > (System.currentTimeMillis() / 1000)) {
				DateFormat df = DateFormat.getDateTimeInstance();
				sdkExpirationText
						.setText("VOPlayer SDK will expire on\n"
								+ df.format(new Date(sdkExpirationTime * 1000)));
				sdkExpirationText.setTextColor(Color.YELLOW);
			}

			else {
				sdkExpirationText
						.setText("WARNING: integrated VOPlayer SDK has expired !");
				sdkExpirationText.setTextSize(20);
				sdkExpirationText.setTextColor(Color.RED);
			}

		} catch (UnsatisfiedLinkError error) {
			Log.e(TAG, "Error while loading VOPlayer SDK");
			sdkExpirationText.setText("ERROR: the application could not load VOPlayer SDK!\n"
					+ "Check that native libraries are present and valid in your project.");
			sdkExpirationText.setTextSize(20);
			sdkExpirationText.setTextColor(Color.RED);
			return false;
		}


		return true;
	}

	private void startForwardHandler() {
		// Removing before posting leaves one pending forward even when this runs twice, e.g. from
		// the permission result and from the next resume. Nothing is posted while finishing.
		if (null != handler && !isFinishing()) {

			// postpone the application startup in this main activity
			handler.removeCallbacks(forwardToActivitiesRunnable);
			handler.postDelayed(forwardToActivitiesRunnable, SPLASH_TIME_MILLIS);
		}
	}

	/**
	 * Starts the player with the copied incoming intent and closes the splash.
	 */
	private void forwardToPlayerDirect() {
		Log.v(TAG, "forwardToPlayerDirect");

		Intent playerIntent = createForwardToPlayerIntent();

		startActivityForResult(playerIntent, REQUEST_PLAYER);
		finish();
	}

	private void forwardToBrowser() {
		Log.v(TAG, "forwardToBrowser");

		Intent browserIntent = new Intent(this, MediaListActivity.class);

		startActivityForResult(browserIntent, REQUEST_BROWSER);
		finish();
	}

	/**
	 * The checks rerun on every resume, which is how startup continues after the system permission
	 * dialog closes.
	 */
	@Override
	protected void onResume() {

		Log.v(TAG, "onResume");
		super.onResume();

		if (qpSDKOK) {

			this.appConfig = AppConfig.getInstance(getApplicationContext());

			checkForApplicationRestrictions();
		}

		if (playerBenchmarkDialog == null) {
			Animation animation = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.scale_up);
			centerLogo.startAnimation(animation);
		}
	}

	@Override
	protected void onDestroy() {
		Log.v(TAG, "onDestroy");
		super.onDestroy();

		// Drops a pending forward so it cannot start activities after destruction.
		if (null != handler) {

			handler.removeCallbacks(forwardToActivitiesRunnable);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d(TAG, "RequestCode: " + requestCode + " ResultCode: " + resultCode);
		// RESULT_QUIT from any child ends the splash at once. Otherwise player OK opens the media
		// list and media list OK finishes.
		if (RESULT_QUIT == resultCode) {
			if (null != handler) {
				handler.removeCallbacks(forwardToActivitiesRunnable);
			}

			finish();

			return;
		}

		switch (requestCode) {

			case REQUEST_PLAYER:
				if (resultCode == RESULT_OK)
					forwardToBrowser();
				break;

			case REQUEST_BROWSER:

				if (resultCode == RESULT_OK)
					finish();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the splash, cancelling the visible wait, and still passes the key to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Used by the Play button of the received-media dialog.
	 */
	private void forwardMediaItemToPlayer() {
		Intent playerIntent = createForwardToPlayerIntentFromMediaItemIntent(forwardMediaItem);
		startActivityForResult(playerIntent, REQUEST_PLAYER);
		finish();
	}

	/**
	 * Packs the item's fields via Utils, uses its URI as intent data, and adds the
	 * nativeBrowserCall flag and mediaId.
	 */
	private Intent createForwardToPlayerIntentFromMediaItemIntent(MediaItem mediaItem) {
		Intent playerIntent = new Intent();
		playerIntent.setClass(this, PlayerActivity.class);
		playerIntent.setAction(Intent.ACTION_VIEW);
		final Uri mediaUri = Uri.parse(mediaItem.getMediaUri());
		Utils.fillIntentWithMediaItem(playerIntent, mediaItem);
		Log.d(TAG, "starting playback for uri: " + mediaUri);
		playerIntent.setData(mediaUri);
		playerIntent.putExtra("nativeBrowserCall", true);
		playerIntent.putExtra("mediaId", mediaItem.getMediaId());
		return playerIntent;
	}

	/**
	 * Needs incomingIntent set, which holds whenever directIntent is true. Only the listed extras
	 * are copied, and each only when present.
	 */
	private Intent createForwardToPlayerIntent() {

		Intent forwardIntent = new Intent(this, PlayerActivity.class);

		forwardIntent.setData(incomingIntent.getData());

		// Handling all received options ..
		String sKeyValue;
		int    iKeyValue;
		boolean bKeyValue = false;
		// Audio language
		sKeyValue = incomingIntent.getStringExtra("audio_lng");
		if (null != sKeyValue) {
			forwardIntent.putExtra("audio_lng", sKeyValue);
		}
		// Resume time
		iKeyValue = incomingIntent.getIntExtra("resumeTime", -1);
			if (iKeyValue > 0) {
			forwardIntent.putExtra("resumeTime", iKeyValue);
		}
		// External Subtitles file
		sKeyValue = incomingIntent.getStringExtra("subtitleFile");
		if (null != sKeyValue) {
			forwardIntent.putExtra("subtitleFile", sKeyValue);
		}
		// Selected Subtitle Track
		sKeyValue = incomingIntent.getStringExtra("subtitleTrack");
		if (null != sKeyValue) {
			forwardIntent.putExtra("subtitleTrack", sKeyValue);
		}
		// Selected Subtitle Track Type
		iKeyValue = incomingIntent.getIntExtra("subtitleTrackType", 0);
		if (iKeyValue > 0) {
			forwardIntent.putExtra("subtitleTrackType", iKeyValue);
		}

		// VMX configuration
		sKeyValue = incomingIntent.getStringExtra("vmxBootAddress");
		if (null != sKeyValue) {
			forwardIntent.putExtra("vmxBootAddress", sKeyValue);
		}
		// VMX configuration
		sKeyValue = incomingIntent.getStringExtra("vmxCompanyName");
		if (null != sKeyValue) {
			forwardIntent.putExtra("vmxCompanyName", sKeyValue);
		}
		// DRM information
		sKeyValue = incomingIntent.getStringExtra("DrmAgentType");
		if (null != sKeyValue) {
			forwardIntent.putExtra("DrmAgentType", sKeyValue);
		}
		sKeyValue = incomingIntent.getStringExtra("DrmPersonalizationUrl");
		if (null != sKeyValue) {
			forwardIntent.putExtra("DrmPersonalizationUrl", sKeyValue);
		}
		sKeyValue = incomingIntent.getStringExtra("DrmPersonalizationAppVersion");
		if (null != sKeyValue) {
			forwardIntent.putExtra("DrmPersonalizationAppVersion", sKeyValue);
		}
		sKeyValue = incomingIntent.getStringExtra("DrmPersonalizationCustomData");
		if (null != sKeyValue) {
			forwardIntent.putExtra("DrmPersonalizationCustomData", sKeyValue);
		}
		sKeyValue = incomingIntent.getStringExtra("DrmLicenseAcquisitionUrl");
		if (null != sKeyValue) {
			forwardIntent.putExtra("DrmLicenseAcquisitionUrl", sKeyValue);
		}
		sKeyValue = incomingIntent.getStringExtra("DrmLicenseAcquisitionCustomData");
		if (null != sKeyValue) {
			forwardIntent.putExtra("DrmLicenseAcquisitionCustomData", sKeyValue);
		}

		sKeyValue = incomingIntent.getStringExtra("DrmLicenseAcquisitionCookie");
		if (null != sKeyValue) {
			forwardIntent.putExtra("DrmLicenseAcquisitionCookie", sKeyValue);
		}
		sKeyValue = incomingIntent.getStringExtra("DrmContentIdentifier");
		if (null != sKeyValue) {
			forwardIntent.putExtra("DrmContentIdentifier", sKeyValue);
		}
		// Unlike the other options this is always copied, defaulting to false.
		bKeyValue = incomingIntent.getBooleanExtra("DrmUseVOSecurityGateway", false);
		forwardIntent.putExtra("DrmUseVOSecurityGateway", bKeyValue);

		return forwardIntent;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		directIntent = true;
		incomingIntent = intent;
	}

	private void checkForApplicationRestrictions() {

		// 1st check config
		if (!appConfig.isConfigValid()) {
			this.showDialog(DIALOG_LICENSE_ALTERED_ID);
			return;
		}

		// Only the update-required and invalid statuses block startup; other non-success statuses
		// fall through to the permission check.
		int statusCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED == statusCode
				|| ConnectionResult.SERVICE_INVALID == statusCode) {
			this.showDialog(DIALOG_SERVICE_VERSION_UPDATE_REQUIRED);
			return;
		}

		if (checkAndRequestPermissions()) {
			runSDKBenchmark();
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Log.d(TAG, "onCreateDialog id=" + id);
		Dialog dialog;
		AlertDialog.Builder builder;
		SpannableString message;

		switch (id) {

			case (DIALOG_LICENSE_ALTERED_ID):
				builder = new AlertDialog.Builder(this);

				message = new SpannableString(getResources().getText(
						R.string.license_tempered));

				// Turns email addresses in the resource text into tappable links.
				Linkify.addLinks(message, Linkify.EMAIL_ADDRESSES);

				builder.setTitle(R.string.title_access_denied).setMessage(
						message).setCancelable(false);
				builder.setNeutralButton(R.string.OK_text,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								finish();
							}
						});
				dialog = builder.create();
				break;

			case (DIALOG_SERVICE_VERSION_UPDATE_REQUIRED):
				builder = new AlertDialog.Builder(this);

				message = new SpannableString(getResources().getText(
						R.string.googleplayservice_upodate_required));

				Linkify.addLinks(message, Linkify.EMAIL_ADDRESSES);

				builder.setTitle(R.string.title_googleplayservice_update_required).setMessage(
						message).setCancelable(false);
				builder.setNeutralButton(R.string.OK_text,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								finish();
							}
						});
				dialog = builder.create();
				break;

			case (DIALOG_RECEIVED_MEDIA_DESCRIPTION):
				final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						this);
				// set title and message
				SpannableString alertMessage = new SpannableString(
						"New media description received: "
								+ forwardMediaItem.getDisplayName());
				alertDialogBuilder.setTitle("New media").setMessage(alertMessage)
						.setCancelable(false);

				// Store writes the descriptor file and then opens the media list whatever the
				// write result; Play sends the item straight to the player.
				alertDialogBuilder.setNeutralButton("Store",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int i) {
								storeIncomingMediaDescription();
								forwardToBrowser();
							}
						});
				alertDialogBuilder.setPositiveButton("Play",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int i) {
								forwardMediaItemToPlayer();
							}
						});
				dialog = alertDialogBuilder.create();
				break;

			case (DIALOG_PLAYER_BENCHMARK_ID):
				// Kept in a field so the benchmark task can dismiss it; it is not cancelable, so
				// the user waits for the benchmark.
				playerBenchmarkDialog = new ProgressDialog(this);
				playerBenchmarkDialog.setCancelable(false);
				playerBenchmarkDialog.setTitle(R.string.wait);
				playerBenchmarkDialog
						.setMessage("Running player benchmark");
				playerBenchmarkDialog.setIndeterminate(true);
				playerBenchmarkDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog = playerBenchmarkDialog;
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	private boolean storeIncomingMediaDescription() {
		// Target path is external storage plus "/qp3_medias/<id>.vop", e.g. id "news" gives
		// ".../qp3_medias/news.vop".
		final String mediaDirName = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/qp3_medias/";
		final String fullFileName = mediaDirName + incomingMediaDescName
				+ ".vop";
		try {

			File mediaDescFile = new File(fullFileName);
			String mediaDirPath = new File(mediaDirName).getCanonicalPath();
			// Comparing canonical paths rejects ids that leave the directory, e.g. "../x" resolves
			// outside it and returns false.
			if (!mediaDescFile.getCanonicalPath().startsWith(
					mediaDirPath + File.separator)) {
				Toast.makeText(
						getApplicationContext(),
						"Error: invalid media file name " + incomingMediaDescName,
						Toast.LENGTH_SHORT).show();
				return false;
			}
			// An existing file is never overwritten.
			if (mediaDescFile.exists()) {
				Toast.makeText(
						getApplicationContext(),
						"Error: media file " + incomingMediaDescName
								+ " already exists !", Toast.LENGTH_SHORT)
						.show();
				return false;
			}
			// If the directory is missing, opening the stream throws and the catch returns false.
			// The bytes use the platform default charset.
			FileOutputStream outputStream = new FileOutputStream(mediaDescFile);
			outputStream.write(incomingMediaDescData.getBytes());
			outputStream.close();
			Toast.makeText(
					getApplicationContext(),
					"Media file " + incomingMediaDescName
							+ " successfully stored", Toast.LENGTH_SHORT)
					.show();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// The benchmark runs whatever the user granted; the results are not checked.
		switch (requestCode) {
		case REQUEST_ID_MULTIPLE_PERMISSIONS: {

			runSDKBenchmark();
		}
		}
	}

	private boolean checkAndRequestPermissions() {

		// Below API 23 or after the first call this returns true at once. Otherwise it collects
		// the ungranted permissions out of the three.
		if (!bPermissionAlreadyChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			int permissionReadExternalStorage = ContextCompat.checkSelfPermission(
					this, Manifest.permission.READ_EXTERNAL_STORAGE);
			int permissionWriteExternalStorage = ContextCompat.checkSelfPermission(
					this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

			int permissionReadPhoneState = ContextCompat
					.checkSelfPermission(this,
							Manifest.permission.READ_PHONE_STATE);

			List<String> listPermissionsNeeded = new ArrayList<String>();

			if (permissionReadExternalStorage != PackageManager.PERMISSION_GRANTED) {
				listPermissionsNeeded
						.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}

			if (permissionWriteExternalStorage != PackageManager.PERMISSION_GRANTED) {
				listPermissionsNeeded
						.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}

			if (permissionReadPhoneState != PackageManager.PERMISSION_GRANTED) {
				listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
			}

			// Set before requesting, so the resume that follows the permission dialog does not ask
			// again.
			bPermissionAlreadyChecked = true;

			// Returns false while the request is outstanding; onRequestPermissionsResult then
			// continues to the benchmark.
			if (!listPermissionsNeeded.isEmpty()) {
				ActivityCompat.requestPermissions(this, listPermissionsNeeded
						.toArray(new String[listPermissionsNeeded.size()]),
						REQUEST_ID_MULTIPLE_PERMISSIONS);
				return false;
			}

		}

		return true;
	}

	private void runSDKBenchmark() {
		// If the benchmark is current, the forward is scheduled now; otherwise the task runs and
		// schedules it once it completes.
		if (VOPlayer.isPlatformBenchmarkUpToDate(getApplicationContext())) {
			startForwardHandler();
			Toast.makeText(getApplicationContext(), "Benchmark up to date",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getApplicationContext(),
					"Benchmark outdated > Run it", Toast.LENGTH_SHORT).show();
			new RunPlayerBenchmarkAsyncTask().execute();

			// The spinner is shown after the task starts; onPostExecute dismisses it only if it
			// has been created.
			showDialog(DIALOG_PLAYER_BENCHMARK_ID);
		}
	}

	/**
	 * Runs the benchmark off the UI thread; onPostExecute runs back on the UI thread to update the
	 * UI and schedule the forward.
	 */
	private class RunPlayerBenchmarkAsyncTask extends
			AsyncTask<Void, Void, Void> {

		private static final String TAG = "RunPlayerBenchmarkATask";

		@Override
		protected Void doInBackground(Void... nothing) {
			Log.d(TAG, "start benchmark");
			VOPlayer.runPlatformBenchmark(getApplicationContext(), false, true);
			Log.d(TAG, "benchmark done");

			return null;
		}

		@Override
		protected void onPostExecute(Void nothing) {

			// The logo animation restarts here because onResume skipped it while the spinner was
			// up.
			if (null != playerBenchmarkDialog) {
				playerBenchmarkDialog.dismiss();
				playerBenchmarkDialog = null;
				Animation animation = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.scale_up);
				centerLogo.startAnimation(animation);
			}

			// Runs whether or not a spinner was shown, so the forward always follows the
			// benchmark.
			startForwardHandler();
		}
	}
}
