/*
 * Runs the local-server playback demo with one NanoHTTPD server on the slow port, capped through
 * setBandwidth and started in the constructor after the download manager's own local server is
 * stopped. prepare keeps weak references to the seek bar, bitrate label and player, then starts or
 * stops the server depending on whether the media URI points at the loopback address and Wi-Fi is
 * up. updateFromEvent rechecks the server on Wi-Fi toggles and refreshes the buffered mark and
 * bitrate label, and tearDown stops the server. No custom player mode is set here.
 */
package com.telvanex.voplayerdemo.demo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvanex.vodownloader.NanoHTTPD;
import com.telvanex.voplayer.VOPlayer;
import com.telvanex.voplayerdemo.Constants;
import com.telvanex.voplayerdemo.downloader.DownloadManager;

import java.io.File;
import java.lang.ref.WeakReference;

/**"the Local HTTP Server demo" needs the following steps :
 * 1/ start local HTTP server
 * 2/ set the hls url IN the local HTTP server  */

public class LocalServerDemo implements VoDemo {
      
	/**
	 * Bandwidth passed to the server, and the value shown in place of a reported bitrate of 0
	 * while the server exists; it displays as 3600 kbps.
	 */
	private static final int LOCAL_SERVER_BANDWIDTH_DEFAULT_SPEED = 3600000;
    
    private WeakReference<SeekBar> mSeekBar;
    private WeakReference<TextView> mBitrateTextView;
    private WeakReference<VOPlayer> mMediaPlayer;
    /**
     * Null means no server: startLocalServer creates it once, stopLocalServer clears it, and the
     * bitrate label shows 0 while it is null.
     */
    private NanoHTTPD nanoHTTPDServerSlowRef = null;
    private String mMediaUri = null;
    private Context mAppContext = null;
    
    public LocalServerDemo(Context appContext) {
    	this.mAppContext = appContext;
    	// The server starts before any URI is known, so it runs until prepare or a Wi-Fi event
    	// decides otherwise.
    	startLocalServer(appContext);
    }
    
    @Override
    public void prepare(VOPlayer player, Uri mediaUri, View seekBarView, View bitrateTextView) {
        this.mSeekBar = new WeakReference<SeekBar>((SeekBar) seekBarView);
    	this.mBitrateTextView = new WeakReference<TextView>((TextView) bitrateTextView);
    	this.mMediaPlayer = new WeakReference<VOPlayer>(player);
        // mediaUri must be non-null; the URI is stored before updateLocalServer reads it.
        mMediaUri = mediaUri.toString();
    	updateLocalServer();
    }
    
	@Override
	public void updateFromEvent(int event) {
		// prepare must have run first, since the progress and bitrate branches read the
		// weak-reference fields it sets.
		if (event == VoDemo.WIFI_TOGGLE_EVENT){
			updateLocalServer();
		} else if (VoDemo.PROGRESS_CHANGED_EVENT == event){
			if (mSeekBar.get() != null && mMediaPlayer.get() != null){
				int duration = mMediaPlayer.get().getDuration();
				if (duration > 0) {
					int nbOfBytesToBePrepared = mMediaPlayer.get().getCurrentBufferLevel();
					// Buffered mark = current position + buffer level, e.g. 8000 + 4000 = 12000,
					// applied only while the duration is positive.
					int secondaryProgressValue = mMediaPlayer.get().getCurrentPosition() + mMediaPlayer.get().getCurrentBufferLevel();
					mSeekBar.get().setSecondaryProgress(secondaryProgressValue);
				}
			}
		} else if (VoDemo.BITRATE_CHANGE_EVENT == event){
			if (mBitrateTextView.get() != null && mMediaPlayer.get() != null){
				if (mBitrateTextView.get() != null && mMediaPlayer.get() != null){
					int currentBitrate = mMediaPlayer.get().getHttpStreamingCurrentBitrate();
					// Server down: "Cur: 0 kbps". Server up: a reported 0 becomes 3600000 and
					// reads "Cur: 3600 kbps", and 1200000 reads "Cur: 1200 kbps".
					if(this.nanoHTTPDServerSlowRef == null){
						currentBitrate = 0;
					} else {
					    if(currentBitrate == 0) currentBitrate = LOCAL_SERVER_BANDWIDTH_DEFAULT_SPEED;
					}
					mBitrateTextView.get().setText("Cur: " + (currentBitrate / 1000) + " kbps");
				}
			}
		}
	}

	@Override
	public void tearDown() {
		this.stopLocalServer();
	}
    
    ////////////////////////////////////////////
    // LOCAL SERVER
    ////////////////////////////////////////////
    
    private void updateLocalServer() {
		boolean bNetworkConnected = false;
		WifiManager wifiMgr = (WifiManager) mAppContext.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager connectivityMgr = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networksInfo = connectivityMgr.getAllNetworkInfo();
		// Any interface in the CONNECTED state counts, and Wi-Fi must be enabled as well.
		for (NetworkInfo network : networksInfo) {
			if (network.getState() == NetworkInfo.State.CONNECTED) {
				bNetworkConnected = true;
			}
		}
		if (mMediaUri != null && true == bNetworkConnected
				&& wifiMgr.isWifiEnabled()) {
			// Only a URI containing the loopback address and port keeps the server; otherwise it
			// is stopped.
			if (this.mMediaUri.contains("127.0.0.1:8777/")) {
				startLocalServer(mAppContext);
			} else {
				stopLocalServer();
			}
		} else {
			stopLocalServer();
		}
    }

    private boolean startLocalServer(Context appContext) {
		DownloadManager DLMgr = DownloadManager.getInstance(appContext);
		// Stopping the shared download manager's server first keeps it from running beside this
		// demo's server.
		DLMgr.stopLocalServer();

		try {
			// An existing server is kept, so repeated starts create nothing new; if the
			// constructor throws, the field stays null and false is returned.
			if(this.nanoHTTPDServerSlowRef == null){
				this.nanoHTTPDServerSlowRef = new NanoHTTPD(Constants.LOCAL_HTTP_SERVER_PORT_SLOW, new File(Constants.LOCAL_HTTP_SERVER_WWWROOT_FOR_IS));
				this.nanoHTTPDServerSlowRef.setBandwidth(LOCAL_SERVER_BANDWIDTH_DEFAULT_SPEED);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private void stopLocalServer() {
		// Stop errors are printed, and the field is cleared either way.
		if (this.nanoHTTPDServerSlowRef != null) {
			try {
				this.nanoHTTPDServerSlowRef.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.nanoHTTPDServerSlowRef = null;
	}
	
}
