/*
 * Extends VODownloader with a tracked lifecycle state, the current source URI and wrapper-typed
 * listeners. init registers the wrapper itself as the base downloader's error, info and prepared
 * listener. Each callback then updates the state and forwards to the matching external listener,
 * passing the wrapper so receivers can read getUri and the media id. start, stop, renewOfflineKeys
 * and setUri call the base method first and then record the state or URI.
 */
package com.telvanex.voplayerdemo.downloader;

import android.content.Context;
import android.util.Log;

import com.telvanex.vodownloader.VODownloader;

public class DownloaderWrapper extends VODownloader implements VODownloader.OnErrorListener, VODownloader.OnInfoListener, VODownloader.OnPreparedListener {

	private static final String TAG = "DownloaderWrapper";
	protected OnPreparedListener externPreparedListener = null;
	protected OnErrorListener externErrorListener = null;
	protected OnInfoListener externInfoListener = null;
	private String currentUri = null;
	/**
	 * Starts at NEW. init moves it to INITIALIZED, start to DOWNLOADING and stop to PAUSED, while
	 * callbacks set PREPARED or ERROR, or UNAVAILABLE when no external listener is set.
	 */
	private State state = State.NEW;

	public DownloaderWrapper (Context ctxt, String mediaId) {
		super (ctxt, mediaId);
	}

	public State getState () {
		return state;
	}

	protected void setState (State newState) {
		synchronized (state) {
			state = newState;
		}
	}

	public String getUri () {
		return currentUri;
	}


	@Override
	public void init () throws IllegalStateException {

		synchronized (state) {
			// init is accepted only in NEW, so a second call on the same instance throws
			// IllegalStateException before the base init runs.
			if (State.NEW == state) {

			}
			else {
				Log.w (TAG, "init - Wrong state: " + state.name ());
				throw new IllegalStateException ("Wrong state: " + state.name ());
			}
		}
		super.init ();
		super.setOnErrorListener (this);
		super.setOnInfoListener (this);
		super.setOnPreparedListener (this);
		setState (State.INITIALIZED);
	}
	
	@Override
    public void start() {
		super.start();
		setState (State.DOWNLOADING);
	}

	@Override
	public void renewOfflineKeys() {
		// During a download the state stays DOWNLOADING while keys are renewed.
		if(state != State.DOWNLOADING){
			setState (State.RENEWINGKEYS);
		}

		super.renewOfflineKeys();
	}

	@Override
    public void stop() {
		super.stop();
		setState (State.PAUSED);
	}

	public void setUri (String uri) {
		// setDataSource runs first, so if it throws, currentUri keeps its previous value.
		super.setDataSource (uri);
		currentUri = uri;
	}

	public enum State {
		UNAVAILABLE,
		NEW,
		INITIALIZED,
		DOWNLOADING,
		RENEWINGKEYS,
		PREPARED,
		PAUSED,
		ERROR
	}

	/*
	 * VODownloader.OnErrorListener
	 */
	@Override
	public boolean onError (VODownloader downloader, int what, int extra) {
		if (externErrorListener != null) {
			setState (State.ERROR);
			return externErrorListener.onError (this, what, extra);
		}
		else {
			setState (State.UNAVAILABLE);
			return false; // error will not be handled here
		}

	}

	/*
	 * VODownloader.OnInfoListener
	 */
	@Override
	public boolean onInfo (VODownloader downloader, int what, int extra) {
		if (externInfoListener != null) {
			// Only the completion code moves the state to PREPARED; other info codes leave it
			// unchanged.
			if (what == DOWNLOADER_INFO_DOWNLOAD_COMPLETED) setState (State.PREPARED);
			return externInfoListener.onInfo (this, what, extra);
		}
		else {
			setState (State.UNAVAILABLE);
			return false; // info will not be handled here
		}
	}

	/*
	 * VODownloader.OnPreparedListener
	 */
	@Override
	public void onPrepared (VODownloader downloader) {
		if (externPreparedListener != null) {
			setState (State.PREPARED);
			externPreparedListener.onPrepared (this);
		}
		else {
			setState (State.UNAVAILABLE);
		}
	}

	public void setWrapperOnErrorListener (OnErrorListener lstnr) {
		Log.e (TAG, "setOnErrorListener");
		externErrorListener = lstnr;
	}

	public void setWrapperOnInfoListener (OnInfoListener lstnr) {
		Log.e (TAG, "setOnInfoListener");
		externInfoListener = lstnr;
	}

	public void setWrapperOnPreparedListener (OnPreparedListener lstnr) {
		externPreparedListener = lstnr;
		Log.e (TAG, "setOnPreparedListener");
	}

	public interface OnErrorListener {

		boolean onError (DownloaderWrapper downloaderWrapper, int what, int extra);
	}

	public interface OnInfoListener {

		boolean onInfo (DownloaderWrapper downloaderWrapper, int what, int extra);
	}

	public interface OnPreparedListener {

		void onPrepared (DownloaderWrapper downloaderWrapper);
	}
}
