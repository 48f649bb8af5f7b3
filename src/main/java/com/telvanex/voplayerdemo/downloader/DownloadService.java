/*
 * Android started service that turns download events into user notifications. Each start command
 * fetches the DownloadManager instance and registers the service as its info and error listener,
 * and onDestroy unregisters it. A completed download or a reported error posts a notification
 * whose tap opens MediaListActivity above its parent back stack. An error also makes the manager
 * release the downloader for that media id.
 */
package com.telvanex.voplayerdemo.downloader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.telvanex.voplayerdemo.R;
import com.telvanex.voplayerdemo.activities.MediaListActivity;

public class DownloadService extends Service implements DownloaderWrapper.OnInfoListener, DownloaderWrapper.OnErrorListener {

	/**
	 * Id shared by the notification channel created on Android 8 and later and by every
	 * notification built here.
	 */
	private static final String CHANNEL_ID = "downloads";

	private DownloadManager	downloadManager;

	public DownloadService () {
		super ();
	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {

		// Fetched again on every start command; a null result leaves the service without listeners
		// and keeps onError from notifying or releasing.
		downloadManager = DownloadManager.getInstance (getApplicationContext ());

		if (downloadManager != null) {
			downloadManager.registerOnInfoListener (this);
			downloadManager.registerOnErrorListener (this);
		}

		return super.onStartCommand (intent, flags, startId);
	}

	@Override
	public void onDestroy () {
		if (downloadManager != null) {
			downloadManager.unregisterOnInfoListener (this);
			downloadManager.unregisterOnErrorListener (this);
		}
		super.onDestroy ();
	}

	@Override
	public boolean onInfo (DownloaderWrapper downloaderWrapper, int what, int extra) {

		// Only the completion code produces a notification, and unlike onError this path notifies
		// even when downloadManager is null.
		if (what == DownloadManager.DOWNLOADER_INFO_DOWNLOAD_COMPLETED) {
			sendNotification (downloaderWrapper.getUri (), getString (R.string.service_download_finsih));
		}

		return false;

	}

	@Override
	public boolean onError (DownloaderWrapper downloaderWrapper, int what, int extra) {

		String message;

		switch (what) {
			case DownloadManager.DOWNLOADER_ERROR_NOMORESPACE:
				message = getString (R.string.service_download_error_space);
				break;
			case DownloadManager.DOWNLOADER_ERROR_LIVE_UNSUPPORTTED:
				message = getString (R.string.service_download_error_live);
				break;
			case DownloadManager.DOWNLOADER_ERROR_OFFLINE_NOT_ALLOWED:
				message = getString (R.string.service_download_error_ona);
				break;
			case DownloadManager.DOWNLOADER_ERROR_NETWORK_BROKEN:
				message = getString (R.string.service_download_error_network);
				break;
			default:
				// Error codes without a string resource fall back to this fixed English text.
				message = "Error Unknown";

		}
		if (downloadManager != null) {
			sendNotification (downloaderWrapper.getUri (), message);
			// The manager is asked to release the downloader of this media id only after the
			// notification has been posted.
			downloadManager.releaseDownloaderForMediaId (downloaderWrapper.getMediaId ());
		}


		return false;
	}

	@Override
	public IBinder onBind (Intent intent) {
		// Binding throws UnsupportedOperationException, so components can only reach this service
		// by starting it.
		throw new UnsupportedOperationException ("Not yet implemented");
	}

	private void sendNotification (String mediaUrl, String errorMessage) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder (this, CHANNEL_ID);

		builder.setContentTitle (getString (R.string.app_name));
		builder.setContentText (errorMessage);
		builder.setSmallIcon (R.drawable.icon_nbg);
		builder.setAutoCancel (true);
		builder.setDefaults (Notification.DEFAULT_SOUND);

		// Creates an explicit intent for an Activity in your app

		TaskStackBuilder stackBuilder = TaskStackBuilder.create (this);

		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack (MediaListActivity.class);

		// Adds the Intent that starts the Activity to the top of the stack
		Intent resultIntent = new Intent (this, MediaListActivity.class);
		// With CLEAR_TOP and SINGLE_TOP, an existing MediaListActivity in the task gets the intent
		// through onNewIntent and the activities above it are finished, instead of a new instance
		// being created.
		resultIntent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		stackBuilder.addNextIntent (resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification;
		// FLAG_IMMUTABLE supplies the mutability flag that Android 12 and later require.
		PendingIntent pIntent = stackBuilder.getPendingIntent (0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setContentIntent (pIntent);

		NotificationManager notificationManager = (NotificationManager) getSystemService (Context.NOTIFICATION_SERVICE);
		// From Android 8 a notification shows only in a channel of the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel (new NotificationChannel (CHANNEL_ID, getString (R.string.service_download_channel), NotificationManager.IMPORTANCE_DEFAULT));
		}

		// The fixed id 0 makes each new notification replace the previous one, so only the latest
		// event stays visible.
		notificationManager.notify (0, builder.build ());

	}

}
