/*
 * Runs the fast-startup playback demo. The constructor first stops the download manager's own
 * local server, then starts two NanoHTTPD servers on the fast and slow ports over the same web
 * root, with the slow one capped through setBandwidth. prepare keeps weak references to the seek
 * bar, bitrate label and player, decides from the media URI and network state whether the servers
 * stay up, and switches on the player's FastStartup custom mode. updateFromEvent rechecks the
 * servers on Wi-Fi toggles and refreshes the views on progress and bitrate events, and tearDown
 * stops both servers.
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
import java.util.HashMap;

/**"the fast startup demo" needs the following steps :
 * 1/ start local HTTP server
 * 2/ set in customisation "FastStartup" to 1 
 * 3/ set the hls url to the local HTTp server  */


public class FastStartupDemo implements VoDemo {
      
	/**
	 * Bandwidth given to the slow server, and the value shown when the player reports a bitrate of
	 * 0 while that server exists; 3600000 / 1000 displays as 3600 kbps.
	 */
	private static final int LOCAL_SERVER_BANDWIDTH_DEFAULT_SPEED = 3600000;
    
    /**
     * Weak references keep the demo from holding the views or the player reachable; each get() can
     * return null once they are collected, which the event handlers check.
     */
    private WeakReference<SeekBar> mSeekBar;
    private WeakReference<TextView> mBitrateTextView;
    private WeakReference<VOPlayer> mMediaPlayer;
    /**
     * Both servers are null until startLocalServer builds them and null again after
     * stopLocalServer; the bitrate label treats a null slow server as no server.
     */
    private NanoHTTPD nanoHTTPDServerSlowRef = null;
    private NanoHTTPD nanoHTTPDServerFastRef = null;
    /**
     * Set in prepare; while it is null, updateLocalServer stops the servers instead of starting
     * them.
     */
    private String mMediaUri = null;
    private Context mAppContext = null;
    
    public FastStartupDemo(Context appContext) {
    	this.mAppContext = appContext;
    	// The servers start before any media URI is known, so the first prepare may stop them
    	// again when the URI is not the local one.
    	startLocalServer(appContext);
    }
    
    @Override
    public void prepare(VOPlayer player, Uri mediaUri, View seekBarView, View bitrateTextView) {
    	if (player != null){
    		// mediaUri must be non-null whenever player is, since toString is called on it without
    		// a check.
    		this.mMediaUri = mediaUri.toString();
        	this.mSeekBar = new WeakReference<SeekBar>((SeekBar) seekBarView);
        	this.mBitrateTextView = new WeakReference<TextView>((TextView) bitrateTextView);
        	this.mMediaPlayer = new WeakReference<VOPlayer>(player);
        	updateLocalServer();
			HashMap<String, Object> customization = new HashMap<String, Object>(); 
			// The map carries this single entry to setCustomMode, after the server state has been
			// settled from the URI just stored.
			customization.put("FastStartup", 1);
			player.setCustomMode(customization);
    	}
    }
	
    @Override
	public void updateFromEvent(int event) {
		// prepare must have run with a non-null player first: the progress and bitrate branches
		// dereference the weak-reference fields, which stay null until then.
		if (event == VoDemo.WIFI_TOGGLE_EVENT){
			updateLocalServer();
		} else if (VoDemo.PROGRESS_CHANGED_EVENT == event){
			if (mSeekBar.get() != null && mMediaPlayer.get() != null){
				int duration = mMediaPlayer.get().getDuration();
				if (duration > 0) {
					int nbOfBytesToBePrepared = mMediaPlayer.get().getCurrentBufferLevel();
					// The buffered mark is position plus buffer level, e.g. position 10000 and
					// buffer 5000 give 15000; it is set only once the duration is positive.
					int secondaryProgressValue = mMediaPlayer.get().getCurrentPosition() + mMediaPlayer.get().getCurrentBufferLevel();
					mSeekBar.get().setSecondaryProgress(secondaryProgressValue);
				}
			}
		} else if (VoDemo.BITRATE_CHANGE_EVENT == event){
			if (mBitrateTextView.get() != null && mMediaPlayer.get() != null){
				int currentBitrate = mMediaPlayer.get().getHttpStreamingCurrentBitrate();
				// With the slow server down the label reads "Cur: 0 kbps"; with it up, a reported
				// 0 becomes 3600000 and reads "Cur: 3600 kbps", while 2500000 reads "Cur: 2500
				// kbps".
				if(this.nanoHTTPDServerSlowRef == null){
					currentBitrate = 0;
				} else {
				    if(currentBitrate == 0) currentBitrate = LOCAL_SERVER_BANDWIDTH_DEFAULT_SPEED;
				}
				mBitrateTextView.get().setText("Cur: " + (currentBitrate / 1000) + " kbps");
			}
		}
	}

    @Override
	public void tearDown() {
    	stopLocalServer();
	}
    
    ////////////////////////////////////////////
    // LOCAL SERVER
    ////////////////////////////////////////////
    
    private void updateLocalServer() {
		boolean bNetworkConnected = false;
		// The network counts as connected if any interface reports CONNECTED; Wi-Fi must also be
		// enabled, though the connected interface need not be the Wi-Fi one.
		WifiManager wifiMgr = (WifiManager) mAppContext.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager connectivityMgr = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networksInfo = connectivityMgr.getAllNetworkInfo();
		for (NetworkInfo network : networksInfo) {
			if (network.getState() == NetworkInfo.State.CONNECTED) {
				bNetworkConnected = true;
			}
		}
		if (mMediaUri != null && true == bNetworkConnected
				&& wifiMgr.isWifiEnabled()) {
			// The servers run only when the stored URI contains the loopback address and port; any
			// other URI, a null URI or no connection stops them.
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
		// The download manager's shared server is stopped on every call, so it is not left running
		// beside these demo servers.
		DLMgr.stopLocalServer();

		try {
			// Nothing is built while either server exists, so repeated calls from Wi-Fi toggles
			// keep the current servers.
			if(this.nanoHTTPDServerFastRef == null && this.nanoHTTPDServerSlowRef == null){
				this.nanoHTTPDServerFastRef = new NanoHTTPD(Constants.LOCAL_HTTP_SERVER_PORT_FAST, new File(Constants.LOCAL_HTTP_SERVER_WWWROOT_FOR_IS));
				this.nanoHTTPDServerSlowRef = new NanoHTTPD(Constants.LOCAL_HTTP_SERVER_PORT_SLOW, new File(Constants.LOCAL_HTTP_SERVER_WWWROOT_FOR_IS));
				this.nanoHTTPDServerSlowRef.setBandwidth(LOCAL_SERVER_BANDWIDTH_DEFAULT_SPEED);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed 8777 server leaves no 8666 server behind, so a later call creates both again.
			if (this.nanoHTTPDServerFastRef != null) {
				this.nanoHTTPDServerFastRef.stop();
				this.nanoHTTPDServerFastRef = null;
			}
			return false;
		}
		return true;
	}

	/**
	 * An exception from either stop is only printed; both fields are cleared afterwards whatever
	 * happened.
	 */
	private void stopLocalServer() {
		if (this.nanoHTTPDServerSlowRef != null) {
			try {
				this.nanoHTTPDServerSlowRef.stop();
				this.nanoHTTPDServerFastRef.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.nanoHTTPDServerSlowRef = null;
		this.nanoHTTPDServerFastRef = null;
	}
	
}
