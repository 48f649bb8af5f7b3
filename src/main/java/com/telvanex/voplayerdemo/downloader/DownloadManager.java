/*
 * Keeps one process-wide manager, created lazily by getInstance, that owns up to three downloader
 * wrappers keyed by media id plus a local NanoHTTPD server. Each wrapper it creates reports back
 * to it as error, info and prepared listener. It first writes progress or completion into the
 * MediaMetaInfoDB record for that media, then forwards every callback to the listeners registered
 * on it. A completed download is released only after those listeners are notified, and releasing a
 * wrapper that is still downloading records it with status 3 before stopping it. Rights
 * acquisition runs through DRM poolers that are shut down once no downloader is left.
 */
package com.telvanex.voplayerdemo.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.telvanex.exceptions.VOException;
import com.telvanex.vodownloader.NanoHTTPD;
import com.telvanex.voplayer.VOPlayer;
import com.telvanex.voplayer.VOPlayer.DRMAgentVersion;
import com.telvanex.voplayerdemo.Constants;
import com.telvanex.voplayerdemo.database.DatabaseInfo;
import com.telvanex.voplayerdemo.database.MediaMetaInfoDB;
import com.telvanex.voplayerdemo.downloader.DownloaderWrapper.OnErrorListener;
import com.telvanex.voplayerdemo.downloader.DownloaderWrapper.OnInfoListener;
import com.telvanex.voplayerdemo.downloader.DownloaderWrapper.OnPreparedListener;
import com.telvanex.voplayerdemo.downloader.DownloaderWrapper.State;
import com.telvanex.voplayerdemo.drm.DrmManager.ActionParams;
import com.telvanex.voplayerdemo.drm.DrmManager.DRMActionPooler;
import com.telvanex.voplayerdemo.drm.DrmManager.NotificationParams;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * singleton class which manages all downloaders for all media
 */
public class DownloadManager implements OnErrorListener, OnInfoListener, OnPreparedListener {
	
	private static final String TAG = "DownloadManager";
	
	/**
	 * Live downloaders by media id; createDownloaderForMediaId keeps this at MAX_NB_OF_DOWNLOADER
	 * entries or fewer, and the release methods remove entries before cleaning the wrapper up.
	 */
	private HashMap<String, DownloaderWrapper> downloaders = null;
	
	
	// DEMO ONLY 
	private DRMInfoHandler mDRMInfoHandler = null;
	/**
	 * One pooler per acquireRightsIfNeededForUri call with a DRM agent type; the set is emptied
	 * when the last downloader is released.
	 */
	private Set<DRMActionPooler> poolerExecutors = new HashSet<DRMActionPooler>();
    
    /**
     * Null means stopped; isLocalServerRunning reports exactly this, and the demo classes call
     * stopLocalServer to clear it.
     */
    private NanoHTTPD nanoHTTPDServerRef = null;
	/////////////
	private class DRMInfoHandler extends Handler {
		 @Override
         public void handleMessage(Message msg) {
			 // The message object must be a NotificationParams; a start or done notification shows
			 // a short toast, and any other type is ignored.
			 NotificationParams params = (NotificationParams)msg.obj;
             switch (params.notificationType){
		     case ACQUIRE_RIGHTS_START:
			   Toast.makeText(context, "right acquisition start", Toast.LENGTH_SHORT).show();
			   break;
		     case ACQUIRE_RIGHTS_DONE:
		     	Toast.makeText(context, "right acquisition done", Toast.LENGTH_SHORT).show();
			    break;
		     default :
		     break;
		 }
     }
	}
	/////////////
    private Set<OnErrorListener> errorListeners = null;
    private Set<OnInfoListener> infoListeners = null;
    private Set<OnPreparedListener> prepareListeners = null;
	private Context context = null;
	/**
	 * getNbAvailableDownloaders is this cap minus the live count, e.g. two live downloaders leave
	 * 1.
	 */
	private static final int MAX_NB_OF_DOWNLOADER = 3;
	
	private static DownloadManager instance = null;
	
	/**
	 * Protected so instances normally come from getInstance; all three listener sets start empty.
	 */
	protected DownloadManager(Context ctx) {
		errorListeners = new HashSet<OnErrorListener>();
		infoListeners = new HashSet<OnInfoListener>();
		prepareListeners = new HashSet<OnPreparedListener>();
		context = ctx;
		downloaders = new HashMap<String, DownloaderWrapper>(0);
	}
	
	/**
	 * Only the context from the first call is kept; contexts passed on later calls are ignored.
	 */
	public static DownloadManager getInstance(Context context) {
		if(instance == null) {
			instance = new DownloadManager(context);
		}
		return instance;
	}
	
	 /**
	  * Idempotent while a server exists; a constructor exception leaves the field null and returns
	  * false.
	  */
	 public boolean startLocalServer(){
		    if(this.nanoHTTPDServerRef == null){
				try {
				  	this.nanoHTTPDServerRef = new NanoHTTPD(Constants.LOCAL_HTTP_SERVER_PORT, new File(Constants.LOCAL_HTTP_SERVER_WWWROOT));
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
			return true;
	   }
		
		 /**
		  * Exceptions from stop are printed, and the field is cleared even when stop fails.
		  */
		 public void stopLocalServer(){
			if(this.nanoHTTPDServerRef != null){
				try {
					this.nanoHTTPDServerRef.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			this.nanoHTTPDServerRef = null;
		}
		 
		public boolean isLocalServerRunning() {
			return (this.nanoHTTPDServerRef != null); 
		}
		
		public void registerOnPreparedListener(OnPreparedListener listener) {
			// The contains check only mirrors the set's own rule: a listener registered twice is
			// held once.
			if(!this.prepareListeners.contains(listener))
				this.prepareListeners.add(listener);
		}
		
		public void unregisterOnPreparedListener(OnPreparedListener listener) {
			this.prepareListeners.remove(listener);
		}
		
	
		
		public void registerOnInfoListener(OnInfoListener listener) {
			this.infoListeners.add(listener);
		}
		
		public void unregisterOnInfoListener(OnInfoListener listener) {
			this.infoListeners.remove(listener);
		}
		
		public void registerOnErrorListener(OnErrorListener listener) {
			this.errorListeners.add(listener);
		}
		
		public void unregisterOnErrorListener(OnErrorListener listener) {
			this.errorListeners.remove(listener);
		}

		@Override
		public void onPrepared(DownloaderWrapper downloader) {
			Log.d(TAG, "onPrepared");
			// HashSet iteration gives no fixed order among listeners.
			for( OnPreparedListener listener : this.prepareListeners ) {
				Log.d(TAG, "onPrepared >");
				listener.onPrepared(downloader);
			}
		}

		@Override
		public boolean onInfo(DownloaderWrapper downloader, int what, int extra) {
			Log.d(TAG, "onInfo "+what+" "+extra);
			boolean releaseDownloaderAfterNotifications = false;
			switch(what) {
			case DOWNLOADER_INFO_DOWNLOAD_PROGRESS : {
				updateDlProgress(downloader);
				break;
			}
			case DOWNLOADER_INFO_DOWNLOAD_COMPLETED : {
				updateDlCompleted(downloader);
				//release the downloader only once the listeners have been notified
				releaseDownloaderAfterNotifications = true;
				break;
			}
			}
			
			for( OnInfoListener listener : this.infoListeners ) {
				listener.onInfo(downloader, what, extra);
			}
			//release downloader if needed
			if( releaseDownloaderAfterNotifications ) {
				releaseDownloaderForMediaId(downloader.getMediaId());
			}
			return false;
		}
		
		/**
		 * Marks the record as status 2. DLProgress here holds the downloaded duration, whereas
		 * updateDlCompleted writes 100. A missing record is created fresh.
		 */
		private void updateDlProgress(DownloaderWrapper downloader) {
			String updatedMediaId = downloader.getMediaId();
			Log.d(TAG, "updateDlProgress - for mediaId: "+updatedMediaId+"");
			String localServerUrl = downloader.getLocalServerUrl();
			int downloadedDuration = downloader.getDownloadedDuration();
			MediaMetaInfoDB db = MediaMetaInfoDB.getInstance(context);
			DatabaseInfo dbInfo = db.getAssociatedDataForMedia(updatedMediaId);
			if(dbInfo==null) {
				dbInfo = new DatabaseInfo();
			}
			dbInfo.DlStatus = 2;
			dbInfo.DLBitrate = downloader.getCurrentBitrate();
			dbInfo.DlLocalServerUrl = localServerUrl;
			dbInfo.DLProgress = downloadedDuration;
			dbInfo.mediaDurationInMs = downloader.getDuration();
			db.setDbInfoForMedia(updatedMediaId, dbInfo);
		}
		
		/**
		 * Status 1 with progress 100; the bitrate and duration from earlier progress updates stay
		 * as stored.
		 */
		private void updateDlCompleted(DownloaderWrapper downloader) {
			String updatedMediaId = downloader.getMediaId();
			String localServerUrl = downloader.getLocalServerUrl();
			MediaMetaInfoDB db = MediaMetaInfoDB.getInstance(context);
			DatabaseInfo dbInfo = db.getAssociatedDataForMedia(updatedMediaId);
			if(dbInfo==null) {
				dbInfo = new DatabaseInfo();
			}
			dbInfo.DlStatus = 1;
			dbInfo.DLProgress = 100;
			dbInfo.DlLocalServerUrl = localServerUrl;
			db.setDbInfoForMedia(updatedMediaId, dbInfo);
		}

		@Override
		public boolean onError(DownloaderWrapper downloader, int what, int extra) {
			Log.d(TAG, "onError "+what+" "+extra);
			for( OnErrorListener listener : this.errorListeners ) {
				Log.d(TAG, "onError >");
				listener.onError(downloader, what, extra);
			}
			return false;
		}
		
		//-----Downloader management
		
		public static final int DOWNLOADER_ERROR_UNKNOWN = 200;
		/**
		 * Error codes sit in the 200s and info codes in the 100s, both passed as the what argument
		 * of the listener callbacks.
		 */
		public static final int DOWNLOADER_ERROR_NETWORK_BROKEN = 201;
		public static final int DOWNLOADER_ERROR_NOMORESPACE = 202;
		public static final int DOWNLOADER_ERROR_PREPARED = 203;
		public static final int DOWNLOADER_ERROR_LIVE_UNSUPPORTTED = 204;
		public static final int DOWNLOADER_ERROR_OFFLINE_NOT_ALLOWED = 212;
		public static final int DOWNLOADER_INFO_UNKNOWN = 100;
		public static final int DOWNLOADER_INFO_NETWORK_DOWN = 101;
		public static final int DOWNLOADER_INFO_NETWORK_BACK = 102;
		public static final int DOWNLOADER_INFO_DOWNLOAD_PROGRESS = 103;
	    public static final int DOWNLOADER_INFO_DOWNLOAD_COMPLETED = 104;
		public static final int DOWNLOADER_INFO_LOWSPACE = 105;
		public static final int DOWNLOADER_INFO_DOWNLOAD_SPEED = 106;
		
		
		public int getNbAvailableDownloaders() {
			return MAX_NB_OF_DOWNLOADER - this.downloaders.size();
		}
		
		/**
		 * get an existing downloader for a given mediaId
		 * @param mediaId
		 * @return the downloader, or null if none exists
		 */
		public DownloaderWrapper getDownloaderForMediaId(String mediaId) {
			return this.downloaders.get(mediaId);
		}
		
		public DownloaderWrapper createDownloaderForMediaId(String mediaId, String uri) {
			// Same as the four-argument form with no Verimatrix boot address or company name.
			return createDownloaderForMediaId(mediaId, uri, null, null);
		}
		
		/**
		 * create a downloader for specified mediaId or return the existing one
		 * @param mediaId
		 * @param uri
		 */
		public DownloaderWrapper createDownloaderForMediaId(String mediaId, String uri, String vmxBootAddress, String vmxCompanyName) {
			// An existing downloader is returned as is, even when the uri given now differs from
			// the one it was created with.
			DownloaderWrapper downloader = getDownloaderForMediaId(mediaId);
			if( downloader != null ) {
				//Downloader exists already for the specified id, no need to create a new one
				return downloader;
			}
			else if( this.downloaders.size() < MAX_NB_OF_DOWNLOADER ) {
				downloader = new DownloaderWrapper(this.context, mediaId);
				downloader.init();
	    		downloader.setDownloadRootPath(Constants.LOCAL_HTTP_SERVER_WWWROOT);
	    		downloader.setLocalServerPort(Constants.LOCAL_HTTP_SERVER_PORT);
	    		
	    		downloader.setWrapperOnErrorListener(this);
	    		downloader.setWrapperOnInfoListener(this);
	    		downloader.setWrapperOnPreparedListener(this);
	    		
	    		downloader.setUri(uri);
	    		
	    		// Verimatrix settings apply only with a boot address and an available agent; the
	    		// company name can then still be null.
	    		if( vmxBootAddress != null ) {
	    			if( downloader.getAgentVerimatrix() != null ) {
		    			downloader.getAgentVerimatrix().setBootAddress(vmxBootAddress);
		    			downloader.getAgentVerimatrix().setCompanyName(vmxCompanyName);
	    			}
	    		}
	    		// The PlayReady personalization URL is set only for DRM agent version 1; a
	    		// VOException is logged and creation carries on.
	    		if (VOPlayer.getDRMAgentVersion() == DRMAgentVersion.VERSION_1) {
	    		   try {
					   downloader.getAgentPlayready().setPersonalizationURL("file:///android_asset/PlayReady/");
				    } catch (VOException e) {
					   Log.e(TAG, "createDownloaderForUri exception while using playreadyAgent " +e.getStatus().toString());
				    }				    
                }
				
				// The entry is added only after setup completes, so an exception thrown earlier
				// leaves no map entry behind.
				this.downloaders.put(mediaId, downloader);
				return downloader;
			}
			Log.w(TAG, "createDownloaderForUri - too many downloaders already existing");
			return null;
		}
		
		/**
		 * stop downloader for a given media
		 * @param mediaId id of the media
		 * @return true if a downloader was running, false if nothing happened
		 */
		public boolean releaseDownloaderForMediaId(String mediaId) {
			// Removing first matters: releaseDownloader checks whether the map is empty to decide
			// whether to shut the DRM poolers down.
			DownloaderWrapper downloader = this.downloaders.remove(mediaId);
			if( downloader != null ) {
				releaseDownloader(downloader);
				return true;
			}
			return false;
		}
		
		/**
		 * stop all downloaders
		 */
		public void releaseAllDownloaders() {
			// The keys are copied because removing from the map while iterating its own key set
			// would throw a ConcurrentModificationException.
			Set<String> mediaIds = new HashSet<String>(this.downloaders.keySet());
			for( String mediaId : mediaIds ) {
				DownloaderWrapper downloader = this.downloaders.remove(mediaId);
				if( downloader != null ) {
					releaseDownloader(downloader);
				}
			}
		}
		
		/**
		 * Only a downloader in the DOWNLOADING state is saved with status 3 and its current
		 * progress, then stopped; a stop exception is printed so cleanup still runs. Callers
		 * remove the downloader from the map first.
		 */
		private boolean releaseDownloader(DownloaderWrapper downloader) {
			if(downloader != null) {
				DownloaderWrapper.State downloaderState = downloader.getState();
				if( State.DOWNLOADING == downloaderState) {
					//update data
					MediaMetaInfoDB db = MediaMetaInfoDB.getInstance(context);
					String mediaId = downloader.getMediaId();
					DatabaseInfo dbInfo = db.getAssociatedDataForMedia(mediaId);
					if(dbInfo==null) {
						dbInfo = new DatabaseInfo();
					}
					dbInfo.DlStatus = 3;
					dbInfo.DLBitrate = downloader.getCurrentBitrate();
					dbInfo.DlLocalServerUrl = downloader.getLocalServerUrl();
					dbInfo.DLProgress = downloader.getDownloadedDuration();
					db.setDbInfoForMedia(mediaId, dbInfo);
					try {
						downloader.stop();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				// Once no downloader is left, every DRM pooler is shut down, blocking the calling
				// thread up to 10 s for each one still running a task.
				if (this.downloaders.isEmpty()) {
					for (DRMActionPooler poolerExecutor : poolerExecutors) {
						poolerExecutor.shutdown();
						try {
							if (!poolerExecutor.awaitTermination(10, TimeUnit.SECONDS)) {
								poolerExecutor.shutdownNow();
							}
						} catch (InterruptedException e) {
							poolerExecutor.shutdownNow();
						}
					}
					poolerExecutors.clear();
				}								
				// cleanup runs for every non-null downloader, whatever its state.
				downloader.cleanup();
				return true;
			}
			return false;
			
		}
		
		////////////////////////////////
		// DEMO
		////////////////////////////////
		public void acquireRightsIfNeededForUri(ActionParams params) {
            // A call with no DRM agent type does nothing; the handler is created on the first call
            // and bound to that thread's looper.
            if (params.drmAgentType != null) {
                if (mDRMInfoHandler == null){
            	    mDRMInfoHandler = new DRMInfoHandler();
                }
                // Each call makes its own pooler, kept until releaseDownloader shuts them all down.
                DRMActionPooler poolerExecutor = new DRMActionPooler(context, mDRMInfoHandler);
                poolerExecutors.add(poolerExecutor);
                poolerExecutor.submitDrmTask(params);
		    }
	    }


}
