/*
 * Lets the user pick one quality variant of a stream, choose its audio and subtitle tracks, and
 * start an offline download, optionally followed by playback through a local HTTP server. onCreate
 * reads the stream URI, DRM, HTTP-auth, SSL and custom-header settings from the launching intent
 * and the proxy settings from shared preferences. onResume gets the shared DownloadManager,
 * registers this activity as its listener and has processCurrentUri configure a downloader and
 * prepare it asynchronously. When onPrepared arrives for this stream, populateVariantsList fills
 * the list; a click opens an action dialog that leads to startDownload and, for "Download & Play",
 * startPlayback. onPause unregisters the listeners and hands the downloader back unless a download
 * was started.
 */
package com.telvanex.voplayerdemo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvanex.common.VOUtils;
import com.telvanex.exceptions.VOException;
import com.telvanex.vodownloader.VODownloader;
import com.telvanex.voplayer.VOPlayer;
import com.telvanex.voplayerdemo.Constants;
import com.telvanex.voplayerdemo.R;
import com.telvanex.voplayerdemo.Utils;
import com.telvanex.voplayerdemo.adapters.DlVariantsAdapter;
import com.telvanex.voplayerdemo.database.MediaMetaInfoDB;
import com.telvanex.voplayerdemo.downloader.DLVariantListItem;
import com.telvanex.voplayerdemo.downloader.DownloadManager;
import com.telvanex.voplayerdemo.downloader.DownloaderWrapper;
import com.telvanex.voplayerdemo.drm.DrmManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Gets error, prepared and info callbacks only between onResume and onPause, because that is when
 * it is registered with the DownloadManager. Each handler acts only when the callback's URI
 * matches this activity's stream.
 */
public class DownloadActivity extends Activity
		implements AdapterView.OnItemClickListener, DownloaderWrapper.OnErrorListener, DownloaderWrapper.OnPreparedListener,
				   DownloaderWrapper.OnInfoListener {

	private static final String TAG = "DownloadActivity";

	/**
	 * Adapter bound to the variants list in onCreate; populateVariantsList notifies it after
	 * refilling the list.
	 */
	private DlVariantsAdapter variantsAdapter = null;
	/**
	 * Backing list shared with the adapter, so it is cleared and refilled in place and never
	 * replaced. Positions in it are the quality indexes passed to selectQualityByIndex.
	 */
	private List<DLVariantListItem> variants = null;
	private TextView streamUrlTxt = null;
	private TextView streamInfoTxt = null;
	private LinearLayout waitingWheel = null;

	/**
	 * Key used to create and release the downloader and to store download info in MediaMetaInfoDB.
	 */
	private String currentMediaId = null;
	/**
	 * Intent data; the rest of the activity dereferences it, so the launching intent must carry a
	 * URI.
	 */
	private Uri currentStreamUri = null;

	private String vmxBootAddress = null;
	private String vmxCompanyName = null;

	private String drmAgentType = null;
	private String drmPersonalizationUrl = null;
	private String drmPersonalizationAppVersion = null;
	private String drmPersonalizationCustomData = null;
	private String drmLicenseAcquisitionUrl = null;
	private String drmLicenseAcquisitionUrlParameters = null;
	private String drmLicenseAcquisitionCustomData = null;
	private String drmLicenseAcquisitionCookie = null;

    // HTTP Authentication
    private String httpAuthUsername = null;
    private String httpAuthPassword = null;
    // SSL Configuration
    private String SSLCACertFilePath = null;
    private int    SSLCACertFileType = Constants.SSL_TYPE_UNKNOWN;
    private String SSLClientCertFilePath = null;
    private int    SSLClientCertFileType  = Constants.SSL_TYPE_UNKNOWN;
    private String SSLClientKeyFilePath  = null;
    private int    SSLClientKeyFileType  = Constants.SSL_TYPE_UNKNOWN;
    // Custom HTTP Header
    private String httpCustomHeader = null;

	/**
	 * Assigned in onResume and used in onPause, which relies on onResume having run first.
	 */
	private DownloadManager dlMgr = null;


	/**
	 * Set only after startDownload succeeds; onPause reads it to decide whether to keep the
	 * downloader.
	 */
	private boolean downloadStarted = false;
    /**
     * List position chosen by the last click; -1 means none, and startDownload refuses to run in
     * that case.
     */
    private int selectedItemId = -1;
    /**
     * Kept so startPlayback can copy all of its extras into the player intent.
     */
    private Intent incomingIntent = null;

    private String mProxyUrl = null;
    private int mProxyPort = 0;
    // 0 = no proxy, 1 = HTTP, 2 = SOCKS v4, 3 = SOCKS v5
    private int mProxyType = 0;

    /**
     * Downloader created by processCurrentUri; onItemClick ignores clicks while it is null.
     */
    private DownloaderWrapper downloader;

    /**
     * Maps an SSL file type name to a Constants value, ignoring case: "ssltypeder" gives
     * SSL_TYPE_DER. null or any other text gives SSL_TYPE_UNKNOWN, and processCurrentUri then
     * skips that certificate.
     */
    private int changeOpSSLType(String opSSLType) {
        int opSSLTypeInt = Constants.SSL_TYPE_UNKNOWN;

        if(opSSLType == null){
			return opSSLTypeInt;
		}

        if(opSSLType.equalsIgnoreCase("SSLTypePEM")){
            opSSLTypeInt = Constants.SSL_TYPE_PEM;
        }else if(opSSLType.equalsIgnoreCase("SSLTypeDER")){
            opSSLTypeInt = Constants.SSL_TYPE_DER;
        }else if(opSSLType.equalsIgnoreCase("SSLTypeENG")){
            opSSLTypeInt = Constants.SSL_TYPE_ENG;
        }
        return opSSLTypeInt;
    }

	/**
	 * Only reads configuration and builds the views; no downloader work happens until onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG,"onCreate");
		setContentView(R.layout.download_activity);

		ListView variantsList = (ListView) findViewById(R.id.variantsList);
		variantsList.setOnItemClickListener(this);
		variants = new ArrayList<DLVariantListItem>(0);
		variantsList.setAdapter(variantsAdapter = new DlVariantsAdapter(getApplicationContext(), R.layout.download_variant_item, variants));

		streamUrlTxt = (TextView) findViewById(R.id.streamUrlTxt);
		streamInfoTxt = (TextView) findViewById(R.id.streamDurationTxt);
		waitingWheel = (LinearLayout) findViewById(R.id.processingLayout);

		// get current Uri from intent
		incomingIntent = getIntent();
		// The stream URI comes from the intent data, while every other setting comes from named
		// extras; any missing extra stays null.
		currentStreamUri = incomingIntent.getData();
		currentMediaId = incomingIntent.getStringExtra("mediaId");

		// set Verimatrix parameters if exists
        vmxBootAddress = incomingIntent.getStringExtra("vmxBootAddress");
        vmxCompanyName = incomingIntent.getStringExtra("vmxCompanyName");
        Log.d(TAG, "extractInfoFromIncomingIntent - verimatrix Boot Address = " + vmxBootAddress + "; verimatrix Company Name = " + vmxCompanyName);


        // set DRM agent and parameters if exists
        drmAgentType = incomingIntent.getStringExtra("DrmAgentType");

		// Personalization values are not applied to the downloader here; startDownload passes them
		// to the DRM action, and startPlayback forwards them.
		drmPersonalizationUrl = incomingIntent.getStringExtra("DrmPersonalizationUrl");
		drmPersonalizationAppVersion = incomingIntent.getStringExtra("DrmPersonalizationAppVersion");
		drmPersonalizationCustomData = incomingIntent.getStringExtra("DrmPersonalizationCustomData");

		drmLicenseAcquisitionUrl = incomingIntent.getStringExtra("DrmLicenseAcquisitionUrl");
		drmLicenseAcquisitionUrlParameters = incomingIntent.getStringExtra("DrmLicenseAcquisitionUrlParameters");
		drmLicenseAcquisitionCustomData = incomingIntent.getStringExtra("DrmLicenseAcquisitionCustomData");
		drmLicenseAcquisitionCookie = incomingIntent.getStringExtra("DrmLicenseAcquisitionCookie");
		Log.d(TAG, "extractInfoFromIncomingIntent - drmLicenseAcquisitionUrl="+drmLicenseAcquisitionUrl);

        // set HTTP Authentication parameters if exists
        httpAuthUsername = incomingIntent.getStringExtra("HttpAuthUsername");
        // The password is never logged; only "<hidden>" or null appears.
        httpAuthPassword = incomingIntent.getStringExtra("HttpAuthPassword");
        Log.d(TAG, "extractInfoFromIncomingIntent - httpAuthUsername = " + httpAuthUsername + "; httpAuthPassword = " + (httpAuthPassword != null ? "<hidden>" : null));

        // set SSL parameters if exists
        SSLCACertFilePath = incomingIntent.getStringExtra("SSLCACertFilePath");
        // Each SSL path is paired with a type converted by changeOpSSLType, so an unknown type
        // name disables that entry.
        SSLCACertFileType = changeOpSSLType(incomingIntent.getStringExtra("SSLCACertFileType"));
        Log.d(TAG, "extractInfoFromIncomingIntent - SSLCACertFilePath = " + SSLCACertFilePath + "; SSLCACertFileType = " + SSLCACertFileType);

        SSLClientCertFilePath = incomingIntent.getStringExtra("SSLClientCertFilePath");
        SSLClientCertFileType = changeOpSSLType(incomingIntent.getStringExtra("SSLClientCertFileType"));
        Log.d(TAG, "extractInfoFromIncomingIntent - SSLClientCertFilePath = " + SSLClientCertFilePath + "; SSLClientCertFileType = " + SSLClientCertFileType);

        SSLClientKeyFilePath = incomingIntent.getStringExtra("SSLClientKeyFilePath");
        SSLClientKeyFileType = changeOpSSLType(incomingIntent.getStringExtra("SSLClientKeyFileType"));
        Log.d(TAG, "extractInfoFromIncomingIntent - SSLClientKeyFilePath = " + SSLClientKeyFilePath + "; SSLClientKeyFileType = " + SSLClientKeyFileType);

        // set custom HTTP Header if exists
        httpCustomHeader = incomingIntent.getStringExtra("HttpCustomHeader");
        Log.d(TAG, "extractInfoFromIncomingIntent - httpCustomHeader = " + httpCustomHeader);

        // set proxy parameters if exists
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Preference text maps to the numeric proxy type: "HTTP" gives 1, "SOCKS v4" gives 2,
        // "SOCKS v5" gives 3, and "No proxy" or any other value gives 0.
        String proxyType = settings.getString("proxyType","No proxy");
        if (proxyType.equals("HTTP")){
            mProxyType = 1;
        }
        else if (proxyType.equals("SOCKS v4")){
            mProxyType = 2;
        }
        else if (proxyType.equals("SOCKS v5")){
            mProxyType = 3;
        }
        else{
            mProxyType = 0;
        }
        mProxyUrl = settings.getString("proxyURL",null);
        mProxyPort = Utils.getProxyPort(settings);

		// Dereferences the URI without a null check, which is why the intent must carry data.
		streamUrlTxt.setText(currentStreamUri.toString());
	}

	/**
	 * Listeners are registered before processCurrentUri starts the asynchronous prepare, so the
	 * onPrepared or onError it triggers reaches this activity.
	 */
	@Override
	protected void onResume() {
		Log.d(TAG,"onResume");
		
		dlMgr = DownloadManager.getInstance(getApplicationContext());
		
		dlMgr.registerOnErrorListener(this);
		dlMgr.registerOnPreparedListener(this);
		dlMgr.registerOnInfoListener(this);
		
		if(currentStreamUri != null){
			if(dlMgr.getNbAvailableDownloaders() > 0){
				processCurrentUri();
			}
			else {
				Log.e(TAG,"onResume - no downloader available ! this should not happen...");
			}
		}
		super.onResume();
	}

	/**
	 * Once a download has started, the downloader stays held for it; otherwise it is released by
	 * media ID so the manager can reuse it.
	 */
	@Override
	protected void onPause() {

		if(!downloadStarted){
			// no download !
			// release associated VODownloader for other users
			dlMgr.releaseDownloaderForMediaId(currentMediaId);
		}

		dlMgr.unregisterOnErrorListener(this);
		dlMgr.unregisterOnPreparedListener(this);
		dlMgr.unregisterOnInfoListener(this);

		super.onPause();
	}

	/**
	 * Configures a new downloader for the media ID in a fixed order: auth, SSL, header, proxy,
	 * agent parameters, then asyncPrepare. Every setter runs before the prepare that uses it.
	 */
	private void processCurrentUri() {
		Log.d(TAG,"processCurrentUri - Start");
		
	    // create downloader for current Media ID
    	downloader = dlMgr.createDownloaderForMediaId(currentMediaId, currentStreamUri.toString(), vmxBootAddress, vmxCompanyName);

        // HTTP Authentication
        if (httpAuthUsername != null &&  httpAuthPassword != null){
            Log.d(TAG,"processCurrentUri - httpAuthUsername = " + httpAuthUsername + " httpAuthPassword = <hidden>");
            downloader.setDigestAuthentication(httpAuthUsername, httpAuthPassword);
        }

        // SSL Configuration
        if(SSLCACertFilePath != null && Constants.SSL_TYPE_UNKNOWN != SSLCACertFileType){
            // The CA certificate is set only when both its path and a known type are present.
            Log.d(TAG,"processCurrentUri - SSLCACertFilePath = " + SSLCACertFilePath + " SSLCACertFileType = " + SSLCACertFileType);
            downloader.setCACertificate(SSLCACertFilePath, SSLCACertFileType);
        }

        // The client certificate and key are applied together or not at all: all four values must
        // be present and known.
        if(SSLClientCertFilePath != null && Constants.SSL_TYPE_UNKNOWN != SSLClientCertFileType &&
            SSLClientKeyFilePath != null && Constants.SSL_TYPE_UNKNOWN != SSLClientKeyFileType){
            Log.d(TAG,"processCurrentUri - SSLClientCertFilePath = " + SSLClientCertFilePath + " SSLClientCertFileType = " + SSLClientCertFileType);
            Log.d(TAG,"processCurrentUri - SSLClientKeyFilePath = " + SSLClientKeyFilePath + " SSLClientKeyFileType = " + SSLClientKeyFileType);
            downloader.setClientCertificate(SSLClientCertFilePath, SSLClientCertFileType, SSLClientKeyFilePath, SSLClientKeyFileType);
        }

        // custom HTTP Header
        if(httpCustomHeader != null){
            Log.d(TAG,"processCurrentUri - httpCustomHeader = " + httpCustomHeader);
            downloader.setHttpCustomHeader(httpCustomHeader);
        }

        // set proxy
        if (mProxyType > 0 && mProxyPort > 0 && mProxyUrl != null){
            // A proxy is set only when type, port and URL are all usable; an HTTP type with port
            // 0, for example, falls to the reset branch.
            Log.d(TAG,"processCurrentUri - downloader.setProxy :" + mProxyUrl + "; proxy port = " + mProxyPort + "; proxy type = " + mProxyType);
            downloader.setProxy(mProxyUrl, mProxyPort, mProxyType);
        }else{
            // Passing empty values gives the downloader an explicit no-proxy setting whenever no
            // complete proxy is configured.
            Log.d(TAG,"processCurrentUri - reset proxy values ");
            downloader.setProxy("", 0, 0);
        }

		// set PlayReady Agent parameters if exist
		if(VOPlayer.getDRMAgentVersion() == VOPlayer.DRMAgentVersion.VERSION_1 && "DrmAgentTypePlayready".equals(drmAgentType)){
			// Agent parameters apply only to version 1 of the agent API and the
			// "DrmAgentTypePlayready" agent type. The personalization URL is a fixed asset path
			// here, whatever the intent supplied.
			try {
				/* setting the personalization URL */
				downloader.getAgentPlayready().setPersonalizationURL("file:///android_asset/PlayReady/");

				/* setting the URL for the license acquisition */
				if(drmLicenseAcquisitionUrl != null){
                    downloader.getAgentPlayready().setLicenseAcquisitionURL(drmLicenseAcquisitionUrl);
                }
				if(drmLicenseAcquisitionUrlParameters != null){
                    downloader.getAgentPlayready().setLicenseAcquisitionURLParameters(drmLicenseAcquisitionUrlParameters);
                }

				// DRM Parameters for license acquisition
				if(drmLicenseAcquisitionCustomData != null){
                    downloader.getAgentPlayready().setLicenseAcquisitionCustomData(drmLicenseAcquisitionCustomData);
                }
			} catch (VOException e) {
				// A failure is only logged, and the prepare below still runs.
				Log.e(TAG, "processCurrentUri exception while using playreadyAgent "+e.getStatus().toString());
			}
		}
		
		// start the asynchronous prepare of downloader
		downloader.asyncPrepare();
		
	}

	/**
	 * Shows the error only for this activity's stream and returns true whether or not the URI
	 * matched.
	 */
	@Override
	public boolean onError(DownloaderWrapper downloader, int what, int extra) {

		Log.d(TAG,"onError - " + what + " " + extra);
		// As in onPrepared, only this activity's stream is handled.
		if(currentStreamUri.toString().equalsIgnoreCase(downloader.getUri())){
			streamInfoTxt.setText("Error, please try again later");
			streamInfoTxt.setVisibility(View.VISIBLE);
		}
		return true;
	}

	/**
	 * Builds the variants only for this stream; the waiting wheel is hidden even if
	 * populateVariantsList throws.
	 */
	@Override
	public void onPrepared(DownloaderWrapper downloader) {
		Log.d(TAG,"onPrepared");
		if(currentStreamUri.toString().equalsIgnoreCase(downloader.getUri())){
			try {
				populateVariantsList(downloader);
			} catch (ExecutionException e) {
				e.printStackTrace();
			}

			waitingWheel.setVisibility(View.GONE);
		}
		else {
			Log.d(TAG,"onPrepared recieved for another Uri");
		}

	}

	/**
	 * A click does nothing until processCurrentUri has created a downloader.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if(downloader == null){
			Log.d(TAG,"No Downloader !!!");
			return;
		}

		// retain selected item; it is used by the chosen download action
		selectedItemId = position;

		// The position is stored before the dialog opens because the dialog's actions read
		// selectedItemId later.
		askForDownloadAction();
	}

	/**
	 * Builds the action list for the clicked variant. The two track entries appear only when that
	 * variant has tracks of that kind.
	 */
	private void askForDownloadAction() {

		final ArrayList<CharSequence> actions = new ArrayList<CharSequence>();
		actions.add("Download Only");
		actions.add("Download & Play");
		if(variants.get(selectedItemId).audioTracksSelectedHashMap.isEmpty() == false)
			actions.add("Select Audio Tracks");
		if(variants.get(selectedItemId).subtitleTracksSelectedHashMap.isEmpty() == false)
			actions.add("Select Subtitle Tracks");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.select_download_action);
		builder.setCancelable(true);

		// The dialog shows a copy of the labels, so the click index matches the same index in the
		// actions list.
		final CharSequence[] actionsList = new CharSequence[actions.size()];
		actions.toArray(actionsList);

		builder.setItems(actionsList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int item) {
				dialog.dismiss();
				// Dispatches by label, not by index, because the optional entries shift positions:
				// with no audio tracks, index 2 is "Select Subtitle Tracks".
				if(actions.get(item).equals("Download Only"))
					executeDownloadOnlyAction();
				else if(actions.get(item).equals("Download & Play"))
					executeDownloadAndPlayAction();
				else if(actions.get(item).equals("Select Audio Tracks"))
					executeSelectTracksAction(true);
				else if(actions.get(item).equals("Select Subtitle Tracks"))
					executeSelectTracksAction(false);
			}
		});
        // Cancelling only closes the dialog, so the selection stays stored and no download starts.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

		AlertDialog alert = builder.create();
		alert.show();
	}


	/**
	 * The activity finishes whether or not the download started; playback starts only if
	 * startDownload returned true.
	 */
	private void executeDownloadAndPlayAction(){

		// start download
		if(startDownload()){
			// if ok, start playback
			startPlayback();
		}
		else {
			// On failure only a toast is shown, and no playback intent is sent.
			Toast.makeText(getApplicationContext(),"Error",Toast.LENGTH_SHORT).show();
		}

		// stop activity
		finish();
	}


	/**
	 * Ignores startDownload's result and finishes at once; the download info and listener state
	 * stay with the DownloadManager.
	 */
	private void executeDownloadOnlyAction() {

		// start download
		startDownload();

		// stop activity
		finish();
	}

	/**
	 * Shows a multi-choice dialog for the selected variant's audio or subtitle map. The map is
	 * written back only when OK is pressed.
	 */
	private void executeSelectTracksAction(boolean bAudioTrack) {
		final HashMap<String, Boolean> tracksHashMap;
        final boolean bIsAudioTrack = bAudioTrack;
		final String[] tracksStringList;
		final boolean[] tracksSelectedList;

		if(bAudioTrack){
			tracksHashMap = variants.get(selectedItemId).audioTracksSelectedHashMap;
            if(tracksHashMap==null || tracksHashMap.isEmpty()) {
                Toast.makeText(getApplicationContext(), "No audio track found", Toast.LENGTH_SHORT).show();
                return;
            }
        }else{
			tracksHashMap = variants.get(selectedItemId).subtitleTracksSelectedHashMap;
            if(tracksHashMap==null || tracksHashMap.isEmpty()) {
                Toast.makeText(getApplicationContext(), "No subtitle track found", Toast.LENGTH_SHORT).show();
                return;
            }
		}

		// The map is copied into parallel name and flag arrays in iteration order, so index j in
		// both arrays refers to the same track.
		tracksStringList = new String[tracksHashMap.size()];
		tracksSelectedList = new boolean[tracksHashMap.size()];

		// e.g. entries {en=true, fr=false} give names ["en","fr"] and flags [true,false].
		int i = 0;
		Iterator<Map.Entry<String,Boolean>> trackIterator = tracksHashMap.entrySet().iterator();
		while(trackIterator.hasNext()){

			Map.Entry<String,Boolean> mapEntry = trackIterator.next();

			tracksStringList[i]=mapEntry.getKey();
			tracksSelectedList[i]=mapEntry.getValue();
			i++;
		}

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.choose_action_title));
        builder.setCancelable(true);

        // OK rebuilds the variant's map from the arrays, saving whatever the checkbox listener
        // changed.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if(bIsAudioTrack){
                    variants.get(selectedItemId).audioTracksSelectedHashMap.clear();
                    for (int j = 0; j < tracksStringList.length; j++) {
                        variants.get(selectedItemId).audioTracksSelectedHashMap.put(tracksStringList[j], tracksSelectedList[j]);
                    }
                }else{
                    variants.get(selectedItemId).subtitleTracksSelectedHashMap.clear();
                    for (int j = 0; j < tracksStringList.length; j++) {
                        variants.get(selectedItemId).subtitleTracksSelectedHashMap.put(tracksStringList[j], tracksSelectedList[j]);
                    }
                }
            }
        });
        // Cancel leaves the map untouched, so toggled checkboxes are discarded.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // The checkbox listener updates only the local flag array; the map changes only through
        // OK.
        builder.setMultiChoiceItems(tracksStringList, tracksSelectedList, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                tracksSelectedList[which]=isChecked;
            }
        });

		AlertDialog dialog = builder.create();
		dialog.show();
    }


	/**
	 * Applies the user's choices to the downloader, requests DRM rights, starts the download and
	 * records it in MediaMetaInfoDB. It returns false only when nothing is selected or start
	 * throws UnsupportedOperationException.
	 */
	private boolean startDownload(){

		int progress = 0;
		if(selectedItemId < 0){
			Log.e(TAG,"executeDownloadOnlyAction: no selected item !");
			return false;
		}
		DLVariantListItem item = variants.get(selectedItemId);

		Log.d(TAG,"Selected bitrate: " + item.bitrate);

		// select quality
		Log.d(TAG, "startDownload - SET QUALITY !!!!");
		// The list position is used directly as the quality index, which holds because
		// populateVariantsList added one item per index in order.
		downloader.selectQualityByIndex(selectedItemId);

        String selectedAudioTracks = null;
        // Collects only the track names flagged true; if none are flagged, setAudioTracks is not
        // called and the stored value stays null.
        if(item.audioTracksSelectedHashMap != null){
            ArrayList<String> audioTracksListToDownload = new ArrayList<String>();
            Iterator<Map.Entry<String,Boolean>> trackIterator = item.audioTracksSelectedHashMap.entrySet().iterator();
            while(trackIterator.hasNext()){
                Map.Entry<String,Boolean> mapEntry = trackIterator.next();
                if( mapEntry.getValue() == true ){
                    String language = mapEntry.getKey();
                    audioTracksListToDownload.add(language);
                }
            }

            if(audioTracksListToDownload.isEmpty() == false){
				selectedAudioTracks = "";
                String[] audioToDownloadTab = new String[audioTracksListToDownload.size()];
                for (int i = 0; i < audioTracksListToDownload.size(); i++) {
                    audioToDownloadTab[i] = audioTracksListToDownload.get(i);
                    Log.d(TAG, "startDownload - add audiotrack  " + audioToDownloadTab[i]);
					selectedAudioTracks +=audioTracksListToDownload.get(i)+",";
                }
				// Removes the trailing comma from the joined names: "en," + "fr," becomes "en,fr".
				// This string is what the database records.
				selectedAudioTracks = selectedAudioTracks.substring(0,selectedAudioTracks.length()-1);
                downloader.setAudioTracks(audioToDownloadTab);
            }
        }

        String selectedSubTracks = null;
        // Same selection and joining as for audio, applied to subtitle tracks.
        if(item.subtitleTracksSelectedHashMap != null){
            ArrayList<String> subtitleTracksListToDownload = new ArrayList<String>();
            Iterator<Map.Entry<String,Boolean>> trackIterator = item.subtitleTracksSelectedHashMap.entrySet().iterator();
            while(trackIterator.hasNext()){
                Map.Entry<String,Boolean> mapEntry = trackIterator.next();
                if( mapEntry.getValue() == true ){
                    String language = mapEntry.getKey();
                    subtitleTracksListToDownload.add(language);
                }
            }

            if(subtitleTracksListToDownload.isEmpty() == false){
				selectedSubTracks = "";
                String[] subtitleToDownloadTab = new String[subtitleTracksListToDownload.size()];
                for (int i = 0; i < subtitleTracksListToDownload.size(); i++) {
                    subtitleToDownloadTab[i] = subtitleTracksListToDownload.get(i);
                    Log.d(TAG, "startDownload - add subtitletrack  " + subtitleToDownloadTab[i]);
					selectedSubTracks +=subtitleTracksListToDownload.get(i)+",";
                }
				selectedSubTracks = selectedSubTracks.substring(0,selectedSubTracks.length()-1);
                downloader.setSubtitleTracks(subtitleToDownloadTab);
            }
        }
		// set DRM Parameters
		DrmManager.ActionParams act = new DrmManager.ActionParams();
		// One action combines personalization and rights acquisition, and it is requested before
		// the download starts.
		act.actionType = DrmManager.ActionType.PERSO_AND_ACQUIRE_RIGHT_IF_NOT_ALREADY_DONE;
		act.contentUrl = currentStreamUri.toString();
		act.drmAgentType = drmAgentType;

		// Set DRM Parameters for personalization
		if(drmPersonalizationUrl != null){
			// The personalization URL and app version are set only when present, so ActionParams
			// keeps its own values otherwise. The fields below are assigned even when null.
			act.persoUrl = drmPersonalizationUrl;
		}
		if(drmPersonalizationAppVersion != null){
			act.persoAppVersion = drmPersonalizationAppVersion;
		}
		act.persoCustomData = drmPersonalizationCustomData;

		// Set DRM Parameters for license acquisition
		act.licenseAcquisitionUrl = drmLicenseAcquisitionUrl;
		act.licenseAcquisitionUrlParameters = drmLicenseAcquisitionUrlParameters;
		act.licenseAcquisitionCustomData = drmLicenseAcquisitionCustomData;
		act.licenseAcquisitionCookie = drmLicenseAcquisitionCookie;
		dlMgr.acquireRightsIfNeededForUri(act);

		// Read only for logging how much was already downloaded before start.
		progress = downloader.getDownloadedDuration();
		Log.d(TAG, "Already downloaded: " + progress);

		try {
			downloader.start();

            // renew offline keys (for encrypted stream)
            if (vmxBootAddress != null || "DrmAgentTypeAES".equals(drmAgentType)) {
                // Offline keys are renewed only for streams with a boot address or the
                // "DrmAgentTypeAES" agent; the result is reported later through onInfo.
                downloader.renewOfflineKeys();
            }
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
			return false;
		}

		// If getDuration throws, 0 is stored as the duration and the download still counts as
		// started.
		int streamDuration = 0;
		try {
			streamDuration = downloader.getDuration();

		}catch (Exception exception){
			Log.e(TAG,"Downloader getDuration failed");
			Toast.makeText(getApplicationContext(), "Stream duration is unavailable", Toast.LENGTH_SHORT).show();
		}

		// update media list
		MediaMetaInfoDB db = MediaMetaInfoDB.getInstance(getApplicationContext());
		// The local server URL and the comma-joined track strings are stored with the media ID.
		// downloadStarted is set only after this, so onPause keeps the downloader.
		db.setDlInfoForMediaId(currentMediaId, 2, streamDuration, item.bitrate, 0, downloader.getLocalServerUrl() , selectedSubTracks ,selectedAudioTracks);
		downloadStarted = true;

		return true;
	}

	/**
	 * Rebuilds the variant list from the prepared downloader, which the body reads through the
	 * downloader field. Track selections from the previous list are carried over, matched by
	 * bitrate.
	 */
	private void populateVariantsList(DownloaderWrapper gateway) throws ExecutionException {
		int nbVariants = 0;
		Log.d(TAG,"populateVariantsListFromGateway - START");
		
		// save current list of variants
		List<DLVariantListItem> previousVariants = new ArrayList<DLVariantListItem>(variants);
		
		// clear list
		variants.clear();
		
		// get stream duration
		int streamDuration = 0;
		// A failed duration read leaves 0, which the check below treats the same as a live stream.
		try {
			streamDuration = downloader.getDuration();

		}catch (Exception exception){
			Log.e(TAG,"Downloader getDuration failed");
			Toast.makeText(getApplicationContext(), "Stream duration is unavailable", Toast.LENGTH_SHORT).show();
		}

		streamInfoTxt.setText("Estimated stream duration: " + VOUtils.convertTimeToText(streamDuration));
		streamInfoTxt.setVisibility(View.VISIBLE);

		Log.v(TAG, "populateVariantsList: infos "+streamDuration);

		// A duration of 0 stops here with the list already cleared, so no variants can be chosen.
		if(streamDuration==0) {
			Toast.makeText(getApplicationContext(), "Live stream, impossible to cache", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// If the quality count cannot be read, nbVariants stays 0 and the list stays empty.
		try {
			nbVariants = downloader.getNbQualities();
			
		} catch (Exception e) {
			Log.e(TAG, "populateVariantsList - error after getNbQualities:, exception:" + e);
			Toast.makeText(getApplicationContext(), "Impossible to get number of qualities", Toast.LENGTH_SHORT).show();
		}
		Log.d(TAG,"populateVariantsListFromGateway - nbVariants = " + nbVariants);
		
		DLVariantListItem item = null;

		for(int i = 0; i <nbVariants ; i++){
			item = new DLVariantListItem();
			
			item.bitrate = downloader.getBitrateByIndex(i);
			item.resolution = downloader.getResolutionByIndex(i);
			// Integer arithmetic truncates at each step: bitrate 2000000 and duration 600000 give
			// 250*600/1024 = 146.
			item.estimatedSizeInMB = (item.bitrate/8000)*(streamDuration/1000)/1024; // in MB
			
			// Get Audio and Subtitle tracks
			downloader.selectQualityByIndex(i);
			// The quality must be selected before the track lists are read, because the track
			// lists are fetched for the current quality.
			boolean bAudioTrackSelected, bSubTrackSelected;
			
			// process Audio Track
			item.audioTracksSelectedHashMap = new HashMap<String,Boolean>();
			VODownloader.AudioTrackInfo[] audioTracksList = downloader.getAudioTracks();		
			if(audioTracksList != null){
				for (int j = 0; j < audioTracksList.length; j++) {
					// A track starts unselected unless an earlier variant with the same bitrate
					// had a stored flag for its name. Without a break, the last such match wins.
					bAudioTrackSelected = false;	// At start default = All isn't selected
					
					// get previous value for this audio track
					for(int k=0;k<previousVariants.size();k++){
						if( item.bitrate==previousVariants.get(k).bitrate){
							HashMap<String,Boolean> previousAudioTrackHashMap = previousVariants.get(k).audioTracksSelectedHashMap;
							if(previousAudioTrackHashMap != null){
								if(true == previousAudioTrackHashMap.containsKey(audioTracksList[j].name)){
										bAudioTrackSelected = previousAudioTrackHashMap.get(audioTracksList[j].name);
								}
							}
						}
					}
					// Every track gets an entry, selected or not, so the map's size equals the
					// track count.
					item.audioTracksSelectedHashMap.put(audioTracksList[j].name, bAudioTrackSelected);
				}
			}
			
			// process Subtitle Track
			item.subtitleTracksSelectedHashMap = new HashMap<String,Boolean>();
			VODownloader.SubtitleTrackInfo[] subtitleTracksList = downloader.getSubtitleTracks();
			if(subtitleTracksList != null){
				for (int j = 0; j < subtitleTracksList.length; j++) {
					bSubTrackSelected = false;	// At start default = OFF
					
					// get previous value for this subtitle track
					for(int k=0;k<previousVariants.size();k++){
						// Subtitle flags are carried over with the same bitrate and name matching
						// as audio.
						if( item.bitrate==previousVariants.get(k).bitrate){
							HashMap<String,Boolean> previousSubtitleTrackHashMap = previousVariants.get(k).subtitleTracksSelectedHashMap;
							if(previousSubtitleTrackHashMap != null){
								if(true == previousSubtitleTrackHashMap.containsKey(subtitleTracksList[j].name)){
										bSubTrackSelected = previousSubtitleTrackHashMap.get(subtitleTracksList[j].name);
								}
							}
						}
					}
					item.subtitleTracksSelectedHashMap.put(subtitleTracksList[j].name, bSubTrackSelected);
				}
			}
			
			// Items are added in index order, keeping list positions equal to quality indexes.
			variants.add(item);

			Log.v(TAG, "populateVariantsList: item "+item.bitrate+ " estimated size: "+item.estimatedSizeInMB);
		}
		
		// notify view
		variantsAdapter.notifyDataSetChanged();

	}

	/**
	 * Does nothing more if the local server fails to start; otherwise it opens PlayerActivity on
	 * the local server URL instead of the original stream.
	 */
	private void startPlayback() {
		
		if(startLocalHttpServer() == false){
			Log.e(TAG,"startPlayback - Error with local HTTP server");
			Toast.makeText(getApplicationContext(), "Error when starting local HTTP server.\nPlayback impossible." , Toast.LENGTH_SHORT).show();
			return;
		}
		
		Intent i = new Intent();
        i.setClass( getApplicationContext(), PlayerActivity.class );
        i.setAction( "android.intent.action.VIEW" );

        // All original extras are forwarded first; the explicit puts below add the local-playback
        // flags and set the DRM and boot values again from the fields.
        if (incomingIntent.getExtras() != null) {
            i.putExtras(incomingIntent.getExtras());
        }

        // other parameters used by the PlayerActivity
        i.putExtra("dlOriginalUri", currentStreamUri.toString());
        // "dlOriginalUri" keeps the remote address, because the intent data becomes the local
        // server URL.
        i.putExtra("localServer", true);
        
        // other parameters used for offline streaming
        if((vmxBootAddress != null) && (vmxCompanyName != null)) {
            i.putExtra("vmxBootAddress", vmxBootAddress);
            i.putExtra("vmxCompanyName", vmxCompanyName);
        }

        // other parameters used for playready streaming 
        if (drmAgentType != null)
			i.putExtra("DrmAgentType", drmAgentType);
		if (drmPersonalizationUrl != null)
			i.putExtra("DrmPersonalizationUrl", drmPersonalizationUrl);
        if (drmPersonalizationAppVersion != null)
			i.putExtra("DrmPersonalizationAppVersion", drmPersonalizationAppVersion);
        if (drmPersonalizationCustomData != null)
			i.putExtra("DrmPersonalizationCustomData", drmPersonalizationCustomData);
        if (drmLicenseAcquisitionUrl != null)
			i.putExtra("DrmLicenseAcquisitionUrl", drmLicenseAcquisitionUrl);
        if (drmLicenseAcquisitionUrlParameters != null)
			i.putExtra("DrmLicenseAcquisitionUrlParameters", drmLicenseAcquisitionUrlParameters);
        if (drmLicenseAcquisitionCustomData != null)
			i.putExtra("DrmLicenseAcquisitionCustomData", drmLicenseAcquisitionCustomData);
        if (drmLicenseAcquisitionCookie != null)
			i.putExtra("DrmLicenseAcquisitionCookie", drmLicenseAcquisitionCookie);

        
        // Playback reads from the downloader's local server URL, the same value stored in the
        // database by startDownload.
        Uri mediaUri =  Uri.parse(downloader.getLocalServerUrl());
        Log.d(TAG, "starting playback for uri: "+mediaUri);
        i.setData(mediaUri);
        i.putExtra("nativeBrowserCall", true);

        startActivity(i);
    }
	
	/**
	 * Delegates to the shared DownloadManager, whose result decides whether startPlayback
	 * continues.
	 */
	private boolean startLocalHttpServer() {
		return dlMgr.startLocalServer();
    }

	/**
	 * Shows a toast only for the three offline-key events on this stream; other codes are only
	 * logged. It always returns false.
	 */
	@Override
	public boolean onInfo(DownloaderWrapper downloader, int what, int extra) {

		// display offline key renewal information
		if(currentStreamUri.toString().equalsIgnoreCase(downloader.getUri())){
			Log.d(TAG,"onInfo received for current Uri: " + what + ", " + extra);

			// No default branch: unlisted info codes fall through with no message.
			switch (what) {			
				case VODownloader.DOWNLOADER_INFO_OFFLINE_KEYS_RENEWAL_STARTED:
					
					Toast.makeText(getApplicationContext(), "Starting key renewal", Toast.LENGTH_SHORT).show();
					break;
				case VODownloader.DOWNLOADER_INFO_OFFLINE_KEYS_RENEWAL_COMPLETED:

					Toast.makeText(getApplicationContext(), "Key renewal completed", Toast.LENGTH_SHORT).show();				
					break;
				case VODownloader.DOWNLOADER_INFO_OFFLINE_NOT_ALLOWED:
			
					Toast.makeText(getApplicationContext(), "Offline key not allowed", Toast.LENGTH_SHORT).show();				
					break;
			}
		}
		return false;
	}
}
