/*
 * Downloads sprite sheet images over HTTP, cuts each into a grid of thumbnails keyed by playback
 * position, and serves scaled copies while the user scrubs. The setters must be called before
 * start(). start() checks the parameters through buildSpriteUrl(0) and queues page 0 on a thread
 * pool. When the player reports it is prepared, onPrepared queues pages 1..N, with N taken from
 * the duration or the seekable range. Every SpriteDownloadTask writes into the shared bitmaps
 * table, and the first one that succeeds sets ready, marks the status AVAILABLE and posts a
 * message to the player's event handler. stop() cancels queued pages, shuts the pool down and
 * drops the table.
 */
package com.telvanex.voplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.TextUtils;

import com.telvanex.common.VOLogger;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class is responsible for fetching scrubbing sprite files and extracting
 * thumbnails for scrubbing.
 */
class ScrubbingSpriteLoader implements VOPlayer.OnPreparedListener
{

	private static final String TAG = ScrubbingSpriteLoader.class.getSimpleName();
	/**
	 * Static and shared by every task of every loader; each SpriteDownloadTask takes the next
	 * value as its log tag suffix, so the first task logs as TAG#0.
	 */
	private static int instanceCount = 0;
	private VOPlayer player;
	private String server;
	private VOPlayer.ScrubbingSpriteServiceType serviceType;
	private String asset;
	private String channel;
	private String start;
	private String end;
	private VOPlayer.ScrubbingSpriteInfo spriteInfo;
	/**
	 * Set by the first page that decodes and splits without error, and cleared by stop. It is also
	 * the lock that lets the availability message go out once per start-stop cycle.
	 */
	private AtomicBoolean ready = new AtomicBoolean(false);
	/**
	 * Maps an Integer position key to a thumbnail. Pool threads fill it and getThumbnail reads it.
	 * It is null before start and after stop, and getThumbnail then returns null.
	 */
	private Hashtable bitmaps;
	private ExecutorService executor;
	/**
	 * Key of the last thumbnail that getThumbnail returned. takePendingPosition hands it out once and
	 * resets it to 0.
	 */
	private int pendingPosition = 0;
	/**
	 * Maps each page number to its Future for pages 1..N queued by scheduleDownloads. Each task
	 * removes its own entry when it ends, so stop cancels only what remains. Page 0 is queued with
	 * execute and has no entry.
	 */
	private Hashtable futures;
	/**
	 * INIT until start; STARTING while page 0 is pending; AVAILABLE after a success; NOT_AVAILABLE
	 * when parameters are missing, a page fails before any success, or stop runs.
	 */
	private SpriteStatus status = SpriteStatus.INIT;

	enum SpriteStatus {
		INIT,
		STARTING,
		AVAILABLE,
		NOT_AVAILABLE
	}

	/**
	 * Registers as the player's prepared listener, so onPrepared queues the remaining pages once
	 * the player knows the duration.
	 */
	protected ScrubbingSpriteLoader (VOPlayer player)
	{
		this.player = player ;
		this.player.setOnPreparedListener(this);
	}

	/**
	 * Schedules the download of every sprite page of the content
	 */
	private void scheduleDownloads ()
	{
		int duration = player.getDuration();
		int numSprites;
		// Page count is the span divided by the time one sheet covers (lines × columns ×
		// interval), and integer division drops any remainder. A 600000 span with a 4×5 grid and
		// interval 10000 gives 600000 / 200000 = 3 pages. With a zero duration, the seekable range
		// end minus start is used instead.
		if (duration != 0) {
			numSprites = duration / (spriteInfo.mSpriteLines * spriteInfo.mSpriteColums * spriteInfo.mInterval);
		} else {
			int[] dvrInterval = player.getHttpStreamingSeekableRange() ;
			numSprites = (dvrInterval[1] - dvrInterval[0]) / (spriteInfo.mSpriteLines * spriteInfo.mSpriteColums * spriteInfo.mInterval);
		}
		futures = new Hashtable();

		// Pages start at 1 because start already queued page 0.
		for (int i = 1; i <= numSprites; i++)
		{
			String url = buildSpriteUrl(i);
			SpriteDownloadTask task = new SpriteDownloadTask(url, i, spriteInfo);
			futures.put(i, executor.submit(task));
		}
	}

	final int takePendingPosition ()
	{
		int retval = pendingPosition;
		pendingPosition = 0;
		return retval;
	}

	final Bitmap getThumbnail (int position)
	{
		Bitmap thumbnail = null;
		int key = 0;
		// Rounds the position to the nearest multiple of the interval, the same keys the tasks
		// store. With interval 10, position 234 gives 23.4, which rounds to 23 for key 230;
		// position 235 rounds up to key 240.
		double offset = ((double)position) / ((double)spriteInfo.mInterval);
		key = (int) Math.round(offset) * spriteInfo.mInterval;
		if (bitmaps != null) {
			thumbnail = (Bitmap)bitmaps.get(key);
		}
		if (thumbnail != null)
		{
			/* keep thumbnail size in line with the aspect ratio */
			float aspectRatio = player.getDisplayAspectRatio();
			int width = thumbnail.getWidth();
			int height = thumbnail.getHeight();
			// Shrinks one side by the display aspect ratio, and the compound assignment truncates
			// to int. A 298×168 cell at ratio 1.78 becomes 298×94; at a ratio of 1 or less the
			// width is divided instead.
			if (aspectRatio > 1) {
				height /= aspectRatio;
			}
			else {
				width /= aspectRatio;
			}
			thumbnail = Bitmap.createScaledBitmap(thumbnail, width, height, false);
			// Recorded only on a hit, so a miss leaves the previous pending key in place.
			pendingPosition = key;
		}
		return thumbnail;
	}

	/**
	 * Returns null unless server, service type, sprite info and an asset or channel are set. VOD
	 * also needs an asset, and CATCHUP or NPVR need channel, start and end. Any other combination
	 * logs every parameter and returns null.
	 */
	private String buildSpriteUrl(int page)
	{
		String spriteUrl = null;

		if (server != null &&
				serviceType != null &&
				spriteInfo != null &&
				(asset != null || channel != null)
				) {
			if ((serviceType == VOPlayer.ScrubbingSpriteServiceType.VOD) && (asset != null)) {
				spriteUrl = "http://" + server + "/scrubber/SPRITE" + "?asset=" + asset + "&sprite=" + serviceType + "&page=" + page + "&resolution=" + spriteInfo.mResolution;
			} else if (((serviceType == VOPlayer.ScrubbingSpriteServiceType.CATCHUP) || (serviceType == VOPlayer.ScrubbingSpriteServiceType.NPVR)) &&
					(channel != null && start != null && end != null) ) {
				spriteUrl = "http://" + server + "/scrubber/SPRITE" + "?channel=" + channel + "&start=" + start + "&stop=" + end + "&sprite=" + serviceType + "&page=" + page + "&resolution=" + spriteInfo.mResolution;
			} else {
				VOLogger.w(TAG, "Server:" + (TextUtils.isEmpty(server) ? "null" : server) +
						" Asset" + (TextUtils.isEmpty(asset) ? "null" : asset) +
						" Channel:" + (TextUtils.isEmpty(channel) ? "null" : channel) +
						" Start:" + (TextUtils.isEmpty(start) ? "null" : start) +
						" End:" + (TextUtils.isEmpty(end) ? "null" : end) +
						" Type:" + serviceType +
						" Resolution:" + (TextUtils.isEmpty(spriteInfo.mResolution) ? "null" : spriteInfo.mResolution));
			}
			// Two fixed base URLs are rewritten to direct PNG file names in which a literal 0
			// precedes the page padded to two digits, so page 3 ends in 003.png.
			if (spriteUrl != null) {
				if (spriteUrl.contains("http://203.0.113.10:1080/CSP/DEV/video/hls/clear/Oblivion/scrubber/SPRITE?asset=15&sprite=VOD")) {
					spriteUrl = "http://203.0.113.10:1080/CSP/DEV/video/hls/clear/Oblivion/scrubber/output-298x168-thumb-0" + String.format("%02d", page) + ".png";
				} else if (spriteUrl.contains("http://203.0.113.10:1080/CSP/DEV/video/hls/clear/Operator/scrubber/SPRITE?asset=15&sprite=VOD")) {
					spriteUrl = "http://203.0.113.10:1080/CSP/DEV/video/hls/clear/Operator/scrubber/output-298x168-sprite-0" + String.format("%02d", page) + ".png";
				}
			}
		}
		return spriteUrl;
	}

	final void setSpriteInfo(VOPlayer.ScrubbingSpriteInfo spriteInfo)
	{
		this.spriteInfo = spriteInfo;
	}

	final void setServiceType(VOPlayer.ScrubbingSpriteServiceType serviceType)
	{
		this.serviceType = serviceType;
	}

	final void setAsset(String asset)
	{
		this.asset = asset;
	}

	final SpriteStatus getStatus() {
		return status;
	}

	final void setChannel(String channel)
	{
		this.channel = channel;
	}

	final void start ()
	{
		// A pool of 30 threads is created on first use, and again after stop has shut the previous
		// one down.
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newFixedThreadPool(30);
		}
		String initialUrl = buildSpriteUrl(0); // this will do basic check to verify that we have the required params for sprite url

		if (initialUrl != null) {
			// The table is created before the task is queued because the task writes into it as
			// soon as it runs.
			status = SpriteStatus.STARTING;
			// start will download the first sprite page right away
			bitmaps = new Hashtable<Integer,Bitmap>();
			// now initiate the sprite load task

			executor.execute(new SpriteDownloadTask(initialUrl, 0, spriteInfo));
		} else {
			status = SpriteStatus.NOT_AVAILABLE;
		}
	}

	final void setServer(String server)
	{
		this.server = server;
	}

	/**
	 * Cancels pending pages with interruption and clears ready, so a later success would notify
	 * again. Dropping the table makes getThumbnail return null. The executor is shut down, so its
	 * threads end once idle; the next start creates a new one.
	 */
	final void stop ()
	{
		if (futures != null) {
			for(Object future : futures.values().toArray()) {
				((Future)future).cancel(true);
			}
		}
		if (executor != null) {
			executor.shutdown();
		}
		ready.set(false);
		status = SpriteStatus.NOT_AVAILABLE;
		bitmaps = null;
	}

	final void setStart(String start)
	{
		this.start = start;
	}

	final void setEnd(String end)
	{
		this.end = end;
	}

	@Override
	public void onPrepared(VOPlayer voPlayer)
	{
		// Pages are queued only when the parameters pass the same check as in start; otherwise
		// nothing is queued and the status stays as start left it.
		if (buildSpriteUrl(0) != null) {
			VOLogger.d(TAG, "Sprite information: Colums=" + spriteInfo.mSpriteColums +
					" Lines=" + spriteInfo.mSpriteLines +
					" Interval=" + spriteInfo.mInterval
			);
			scheduleDownloads();
		}
	}

	/**
	 * Download task that fetches frames from scrubbing sprite, and stores them
	 * as bitmaps for later use.
	 */
	public final class SpriteDownloadTask implements Runnable
	{
		/**
		 * The suffix comes from the shared counter, so log lines from concurrent tasks can be told
		 * apart.
		 */
		private String TAG = new String(ScrubbingSpriteLoader.TAG + "#" + instanceCount++);
		private final String url;
		private final int index;
		private final VOPlayer.ScrubbingSpriteInfo spriteInfo;

		SpriteDownloadTask (String url, int index, VOPlayer.ScrubbingSpriteInfo spriteInfo)
		{
			this.url = url;
			this.index = index;
			this.spriteInfo = spriteInfo;
		}

		@Override
		public final void run()
		{
			Boolean downloadSuccess = false;
			try
			{
				URL downloadUrl = new URL(this.url);
				// Open a connection to that URL.
				URLConnection ucon = downloadUrl.openConnection();
				ucon.connect();
				InputStream spriteDownload;
				spriteDownload = ucon.getInputStream();

				BufferedInputStream bufferedInputStream = new BufferedInputStream(spriteDownload, 8192);

				//Convert InputStream to Android Bitmap
				Bitmap spriteBm = BitmapFactory.decodeStream(bufferedInputStream);
				bufferedInputStream.close();
				// A null result from decodeStream makes getWidth throw, and the catch then counts
				// the page as failed. Cell size uses integer division: a 1490-pixel sheet over 5
				// columns gives 298-pixel cells, and leftover pixels are ignored.
				int thumbWidth = spriteBm.getWidth() / spriteInfo.mSpriteColums;
				int thumbHeight = spriteBm.getHeight() / spriteInfo.mSpriteLines;
				int subIndex = 0;
				for (int i = 0; i < spriteInfo.mSpriteLines; i++)
				{
					for (int j = 0; j < spriteInfo.mSpriteColums; j++)
					{
						Bitmap thumbnail = Bitmap.createBitmap(
								spriteBm,
								j * thumbWidth,
								i * thumbHeight,
								thumbWidth,
								thumbHeight
								);
						// Cells are numbered row by row within the page, offset by the cells of
						// earlier pages, then scaled by the interval. With 4 lines, 5 columns and
						// interval 10, page 1 row 0 column 3 gets (1×20 + 3)×10 = 230, the key
						// getThumbnail computes for position 230.
						int key = index * (spriteInfo.mSpriteColums * spriteInfo.mSpriteLines);
						bitmaps.put((key + subIndex) * spriteInfo.mInterval, thumbnail);
						subIndex++;
					}
				}
				downloadSuccess = true;
			}
			catch (Exception ex)
			{
				// a failed download is reflected in the status below
			}
			// Only the first success per cycle notifies (what 200, MEDIA_INFO_GENERIC with
			// MEDIA_INFO_SCRUBBING_AVAILABLE) and sets AVAILABLE. A failure sets NOT_AVAILABLE
			// only while nothing has succeeded yet, so a later failed page does not undo
			// availability.
			synchronized (ready) {
				if (downloadSuccess && !ready.get()) {
					// notify the player that scrubbing sprites are available
					Message msg = player.eventHandler.obtainMessage();
					msg.what = 200;
					msg.arg1 = VOPlayer.MEDIA_INFO_GENERIC;
					msg.arg2 = VOPlayer.MEDIA_INFO_SCRUBBING_AVAILABLE;
					ready.set(true);
					status = SpriteStatus.AVAILABLE;
					player.eventHandler.sendMessage(msg);
				} else if (!downloadSuccess && !ready.get()) {
					status = SpriteStatus.NOT_AVAILABLE;
				}
			}
			// The entry is removed whether the page succeeded or failed; page 0 has no entry to
			// remove.
			if (futures != null) {
				futures.remove(index);
			}
		}
	}

}
