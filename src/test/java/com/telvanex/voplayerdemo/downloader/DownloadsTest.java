/*
 * Drives the media list's download actions end to end under Robolectric and checks what they leave
 * in the media database, the local server's folder, toasts and the service's notification. All but
 * the last test first call open, which writes the list, keeps the activity in the list field and
 * starts the service it requested, then download, which goes through the download screen and
 * returns to the list. play, info and notification then read the results back. The TestStream rule
 * serves the HLS stream at a bandwidth the tests set through stream.server, and the LicenceServer
 * rule answers the DRM requests and records them. DlStatus is read as 1 once a download has
 * finished, 3 after a pause and 0 after a delete.
 */
package com.telvanex.voplayerdemo.downloader;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ListView;

import com.telvanex.standin.Device;
import com.telvanex.testing.LicenceServer;
import com.telvanex.testing.MediaList;
import com.telvanex.testing.PlayerScreen;
import com.telvanex.testing.Screens;
import com.telvanex.testing.TestStream;
import com.telvanex.voplayerdemo.Constants;
import com.telvanex.voplayerdemo.R;
import com.telvanex.voplayerdemo.Utils;
import com.telvanex.voplayerdemo.activities.DownloadActivity;
import com.telvanex.voplayerdemo.activities.MediaListActivity;
import com.telvanex.voplayerdemo.database.DatabaseInfo;
import com.telvanex.voplayerdemo.database.MediaMetaInfoDB;
import com.telvanex.voplayerdemo.drm.DrmManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.telvanex.testing.TestStream.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The download jobs of the media list (pause, resume, delete, play a download, offline keys) and the download
 * service's notifications, on downloads started as a user starts them: "Downloader" on a row, then "Download Only"
 * on the first variant.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * Tests throttle this server with setBandwidth and stop it to prove that playback no longer
     * needs it.
     */
    @Rule
    public final TestStream stream = new TestStream();
    @Rule
    public final LicenceServer licenceServer = new LicenceServer();
    /**
     * DownloadManager and MediaMetaInfoDB are both fetched through this application, so every test
     * reaches the same manager and database that the activities use.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open and null until then, so download, play and the long presses all need open to
     * have run first.
     */
    private ActivityController<MediaListActivity> list;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    @After
    public void tearDown() {
        MediaList.clear();
    }

    @Test
    public void pausesAndResumesADownload() throws Exception {
        // The media id is the MD5 hash of the entry's title, and both the database row and the
        // download folder under the local server's root are looked up by it.
        String mediaId = Utils.getMD5Hash("dl pause");
        open(MediaList.stream("dl pause", stream.url("master.m3u8")));
        // At 2000 bit/s the download is still running when "Pause download" is chosen; without a
        // limit it could finish first.
        download(2000);

        MediaList.longPress(list.get(), 0, "Pause download");
        // After a pause the row holds 3, the downloader has been handed back, and the slow rate
        // means the third segment has not been written yet.
        assertEquals(3, info(mediaId).DlStatus);
        assertNull(DownloadManager.getInstance(app).getDownloaderForMediaId(mediaId));
        assertFalse(new File(Constants.LOCAL_HTTP_SERVER_WWWROOT, mediaId + "/low_2.ts").exists());

        // A stored bitrate that the stream no longer offers: the resume ends there.
        DatabaseInfo stored = info(mediaId);
        // The real bitrate is kept so it can be restored once the failing resume has been checked.
        int bitrate = stored.DLBitrate;
        // No variant of the stream has a bitrate of 1, so the resume cannot find the one it
        // stored.
        stored.DLBitrate = 1;
        MediaMetaInfoDB.getInstance(app).setDbInfoForMedia(mediaId, stored);
        list.pause().resume();
        MediaList.longPress(list.get(), 0, "Resume download");
        waitFor(() -> "Impossible to resume download".equals(ShadowToast.getTextOfLatestToast()));
        // The failed resume must also close the dialog it opened and leave no downloader behind.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(DownloadManager.getInstance(app).getDownloaderForMediaId(mediaId));
        stored.DLBitrate = bitrate;
        MediaMetaInfoDB.getInstance(app).setDbInfoForMedia(mediaId, stored);
        list.pause().resume();

        // 0 lifts the limit, so the real resume can run to the end without waiting.
        stream.server.setBandwidth(0);
        MediaList.longPress(list.get(), 0, "Resume download");
        waitFor(() -> info(mediaId).DlStatus == 1);
        // This segment was missing after the pause, so its presence shows that the resume went on
        // past the point where the pause stopped.
        assertTrue(new File(Constants.LOCAL_HTTP_SERVER_WWWROOT, mediaId + "/low_2.ts").exists());
    }

    @Test
    public void deletesTheDownloadedData() throws Exception {
        String mediaId = Utils.getMD5Hash("dl delete");
        open(MediaList.stream("dl delete", stream.url("master.m3u8")));
        // Unthrottled, because only the finished state matters here.
        download(0);
        waitFor(() -> info(mediaId).DlStatus == 1);

        MediaList.longPress(list.get(), 0, "Delete downloaded data");
        waitFor(() -> info(mediaId).DlStatus == 0);
        // A delete resets the row to 0, clears the local server URL and removes the media's whole
        // folder.
        assertNull(info(mediaId).DlLocalServerUrl);
        assertFalse(new File(Constants.LOCAL_HTTP_SERVER_WWWROOT, mediaId).exists());
    }

    @Test
    public void playsADownloadedItemThroughTheLocalServer() throws Exception {
        String mediaId = Utils.getMD5Hash("dl offline");
        open(MediaList.stream("dl offline", stream.url("master.m3u8")));
        download(0);
        waitFor(() -> info(mediaId).DlStatus == 1);
        // Once the remote server is stopped, playing can only succeed from the downloaded copy.
        stream.server.stop();

        assertEquals("http://127.0.0.1:8889/" + mediaId + "/master.m3u8", play());
    }

    @Test
    public void offlineKeyExpirationAndRenewalEndAtTheLicenceServersRefusal() throws Exception {
        String mediaId = Utils.getMD5Hash("dl keys");
        open(MediaList.stream("dl keys", stream.url("master.m3u8"),
                "BootAddress", "127.0.0.1:12686", "CompanyName", "Test"));
        download(0);
        waitFor(() -> info(mediaId).DlStatus == 1);

        // Both key actions answer with a toast, so each wait polls the latest toast's text until
        // the expected message appears.
        MediaList.longPress(list.get(), 0, "Get key expiration");
        waitFor(() -> "expiration: 0".equals(ShadowToast.getTextOfLatestToast()));
        MediaList.longPress(list.get(), 0, "Renew key");
        waitFor(() -> "Offline key not allowed".equals(ShadowToast.getTextOfLatestToast()));
        // The downloader made for the renewal is handed back.
        assertNull(DownloadManager.getInstance(app).getDownloaderForMediaId(mediaId));
    }

    @Test
    public void theServiceNotifiesACompletedAndAFailedDownload() throws Exception {
        String mediaId = Utils.getMD5Hash("dl done");
        // Two rows: the second points at missing.m3u8, which the stream server does not have, so
        // its download fails.
        open(MediaList.stream("dl done", stream.url("master.m3u8"))
                + MediaList.stream("dl bad", stream.url("missing.m3u8")));
        download(0);
        waitFor(() -> "Download finished".equals(notification()));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // On Android 8 and later a notification is shown only on a channel that is registered, so
        // the test checks that the channel of notification 0 exists.
        assertNotNull(manager.getNotificationChannel(shadowOf(manager).getNotification(0).getChannelId()));

        MediaList.longPress(list.get(), 1, "Downloader");
        // Robolectric records the started activity without running it, so the download screen is
        // built from the intent the long press sent.
        Robolectric.buildActivity(DownloadActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup();
        // The failure replaces the earlier text in the same notification that notification()
        // reads.
        waitFor(() -> "Error Unknown".equals(notification()));
    }

    @Test
    public void releasingOneDownloadLeavesTheRightsAcquisitionOfAnother() throws Exception {
        // As the download screen does: the downloader, then the rights request, then another media's release.
        DownloadManager manager = DownloadManager.getInstance(app);
        // Two downloaders for the same URL under different media ids, so releasing one can be told
        // apart from releasing the other.
        manager.createDownloaderForMediaId("plain", stream.url("master.m3u8"));
        manager.createDownloaderForMediaId("protected", stream.url("master.m3u8"));
        DrmManager.ActionParams rights = new DrmManager.ActionParams();
        rights.actionType = DrmManager.ActionType.PERSO_AND_ACQUIRE_RIGHT_IF_NOT_ALREADY_DONE;
        rights.contentUrl = stream.url("master.m3u8");
        rights.drmAgentType = "DrmAgentTypePlayready";
        rights.persoUrl = licenceServer.url("/license/personalization");
        rights.licenseAcquisitionUrl = licenceServer.url("/license/playready");
        // The rights request reaches the licence server in the background, so the test goes on
        // before it is sent.
        manager.acquireRightsIfNeededForUri(rights);

        manager.releaseDownloaderForMediaId("plain");
        // The PlayReady POST still arrives after "plain" has been released, which shows that the
        // release left the other media's acquisition running.
        waitFor(() -> licenceServer.requests.contains("POST /license/playready"));
        // Releases every downloader so that none outlives the test.
        manager.releaseAllDownloaders();
    }

    /** Writes the media list with these streams and opens it, with the download service it starts. */
    private void open(String streams) throws Exception {
        MediaList.write(streams);
        list = Robolectric.buildActivity(MediaListActivity.class).setup();
        // Robolectric only records a started service, so the test builds DownloadService from the
        // recorded intent and delivers one start command with flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /**
     * Opens "Downloader" on the first row, taps the first variant and "Download Only" (the stream's server then sending
     * at that many bits per second, 0: no limit), and comes back to the list.
     */
    private void download(int bandwidth) throws Exception {
        MediaList.longPress(list.get(), 0, "Downloader");
        // The list is paused while the download screen is in front, as it is when a user opens
        // that screen.
        list.pause();
        ActivityController<DownloadActivity> screen = MediaList.downloads(list.get());
        // The rate is set before the tap, so the download starts at it.
        stream.server.setBandwidth(bandwidth);
        ((ListView) screen.get().findViewById(R.id.variantsList)).performItemClick(null, 0, 0);
        Screens.pick("Download Only");
        // The download screen is closed and the list resumed, so later long presses act on the
        // list again.
        screen.pause().stop().destroy();
        list.resume();
    }

    /** Taps the first row and waits until the player plays; the URL it plays. */
    private String play() throws Exception {
        MediaList.tap(list.get(), 0);
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        // The player screen is torn down once it plays, so no player keeps running into later
        // steps.
        PlayerScreen.play(intent).pause().stop().destroy();
        return intent.getDataString();
    }

    private DatabaseInfo info(String mediaId) {
        // Reads the stored row afresh on each call, so a waitFor lambda that calls it sees each
        // change.
        return MediaMetaInfoDB.getInstance(app).getAssociatedDataForMedia(mediaId);
    }

    /** The text of the notification the service shows (it shows one at a time). */
    private String notification() {
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        // Gives null while notification 0 does not exist yet, so a waitFor poll keeps trying
        // instead of throwing.
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TEXT);
    }
}
