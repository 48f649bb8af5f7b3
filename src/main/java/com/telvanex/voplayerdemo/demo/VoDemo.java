package com.telvanex.voplayerdemo.demo;

import android.net.Uri;
import android.view.View;

import com.telvanex.voplayer.VOPlayer;

/**
 * Lifecycle: prepare first, then any number of updateFromEvent calls, then tearDown.
 */
public interface VoDemo {

	/**
	 * Event codes are compared with ==, so each must stay distinct.
	 */
	public static final int WIFI_TOGGLE_EVENT = 0;
	public static final int PROGRESS_CHANGED_EVENT = 1;
	public static final int BITRATE_CHANGE_EVENT = 2;
	
	/**
	 * Entry point <br>
	 * */
	public void prepare(VOPlayer player, Uri uri, View progressBar, View bitrateTextView);
	
    /**
     * react on commands <br>
     * params : {@link VoDemo#PROGRESS_CHANGED_EVENT} {@link VoDemo#BITRATE_CHANGE_EVENT} {@link VoDemo#WIFI_TOGGLE_EVENT}*/
	public void updateFromEvent(int event);
	
	/**
	 * clean up <br>
	 * */
	public void tearDown();
}
