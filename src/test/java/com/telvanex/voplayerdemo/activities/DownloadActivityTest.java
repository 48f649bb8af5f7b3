/*
 * Tests the download screen, opened the way the media list opens it. open hands MediaList an entry
 * for a stream of the test server, builds MediaListActivity, long-presses row 0 with the
 * "Downloader" action, and keeps the resulting DownloadActivity and its variants list. The tests
 * then work through choose. It taps a variant row, can pick an action from the dialog that
 * appears, and returns the items of whichever dialog is then on screen. Results are read from the
 * row texts, from the MediaMetaInfoDB record of the media id (Utils.getMD5Hash of the stream
 * name), and from the files under Constants.LOCAL_HTTP_SERVER_WWWROOT.
 */
package com.telvanex.voplayerdemo.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvanex.standin.Device;
import com.telvanex.testing.MediaList;
import com.telvanex.testing.PlayerScreen;
import com.telvanex.testing.Screens;
import com.telvanex.testing.TestStream;
import com.telvanex.voplayerdemo.Constants;
import com.telvanex.voplayerdemo.R;
import com.telvanex.voplayerdemo.Utils;
import com.telvanex.voplayerdemo.database.DatabaseInfo;
import com.telvanex.voplayerdemo.database.MediaMetaInfoDB;
import com.telvanex.voplayerdemo.downloader.DownloadManager;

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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.telvanex.testing.TestStream.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The download screen, opened from the media list's "Downloader" action on a stream served from this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    @Rule
    public final TestStream stream = new TestStream();
    /**
     * Set by open and read by the helpers below.
     */
    private DownloadActivity activity;
    private ListView variants;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    @After
    public void tearDown() {
        // Runs after every test, so that the next test starts from its own media list.
        MediaList.clear();
    }

    @Test
    public void listsTheVariantsWithTheirTracks() throws Exception {
        open("dl list");

        // The 12000 ms stream duration, shown as mm:ss.
        assertEquals("Estimated stream duration: 00:12",
                ((TextView) activity.findViewById(R.id.streamDurationTxt)).getText().toString());
        // Two texts per variant: the bitrate in kbps with the resolution, then the size estimate.
        assertEquals(Arrays.asList("Variant bitrate: 800 kbps 640x360", "Estimated size: 1 MB",
                "Variant bitrate: 2500 kbps 1280x720", "Estimated size: 3 MB"), rows());
        // With no action the variant's dialog stays open, so its four action items are returned.
        assertEquals(Arrays.asList("Download Only", "Download & Play", "Select Audio Tracks", "Select Subtitle Tracks"),
                choose(1, null));
        // This action opens a track dialog. Its names are sorted because their order is not what
        // is checked.
        List<String> audio = choose(1, "Select Audio Tracks");
        audio.sort(null);
        assertEquals(Arrays.asList("English", "Francais"), audio);
    }

    @Test
    public void downloadOnlyDownloadsTheChosenVariantAndTracksWithProgress() throws Exception {
        open("dl only");
        String mediaId = Utils.getMD5Hash("dl only");
        // What the media list reads at each progress event: status 2 (downloading) and the downloaded duration.
        List<String> progress = new ArrayList<>();
        // Runs on each download info event, and only progress events are recorded. The database is
        // read at that moment, so each entry shows the status and whether any progress had been
        // stored by then.
        DownloadManager.getInstance(activity).registerOnInfoListener((downloader, what, extra) -> {
            if (what == DownloadManager.DOWNLOADER_INFO_DOWNLOAD_PROGRESS) {
                DatabaseInfo info = MediaMetaInfoDB.getInstance(activity).getAssociatedDataForMedia(mediaId);
                progress.add(info.DlStatus + (info.DLProgress > 0 ? " >0" : " 0"));
            }
            return false;
        });
        choose(0, "Select Subtitle Tracks");
        AlertDialog tracks = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks item 0, the only subtitle track, before pressing OK.
        tracks.getListView().performItemClick(null, 0, 0);
        Screens.click(tracks, DialogInterface.BUTTON_POSITIVE);
        // Download Only closes the screen; the download then goes on without it, as the wait below
        // shows.
        choose(0, "Download Only");
        assertTrue(activity.isFinishing());

        // Status 1 marks the finished download, while the progress events recorded status 2.
        waitFor(() -> MediaMetaInfoDB.getInstance(activity).getAssociatedDataForMedia(mediaId).DlStatus == 1);
        // Three progress events, each with status 2 and a positive progress.
        assertEquals(Arrays.asList("2 >0", "2 >0", "2 >0"), progress);
        DatabaseInfo info = MediaMetaInfoDB.getInstance(activity).getAssociatedDataForMedia(mediaId);
        assertEquals(800000, info.DLBitrate);
        assertEquals("English", info.DLSelectedSubtitles);
        // The record keeps the local server URL, built from port 8889 and the media id folder.
        assertEquals("http://127.0.0.1:8889/" + mediaId + "/master.m3u8", info.DlLocalServerUrl);
        List<String> files = Arrays.asList(new File(Constants.LOCAL_HTTP_SERVER_WWWROOT, mediaId).list());
        // Only a subset is checked: the master, the last low segment, the last English audio
        // segment and the chosen subtitle file.
        assertTrue(files.containsAll(Arrays.asList("master.m3u8", "low_2.ts", "audio_en_2.aac", "subs_en_0.vtt")));
    }

    @Test
    public void downloadAndPlayPlaysFromTheLocalServer() throws Exception {
        // A proxy port left blank in the settings.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("proxyPort", "").commit();
        open("dl play");
        String mediaId = Utils.getMD5Hash("dl play");
        // Slowed down, so that the player mostly opens while the download runs.
        stream.server.setBandwidth(4000);
        // Row 1 is the 2500 kbps variant. The started intent carries the local server URL, not the
        // remote one.
        choose(1, "Download & Play");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1:8889/" + mediaId + "/master.m3u8", intent.getDataString());
        ActivityController<PlayerActivity> player = PlayerScreen.play(intent);
        // The full 12000 ms duration, read from the player opened on the local URL.
        assertEquals(12000, PlayerScreen.player(player.get()).getDuration());
        // Takes the player activity through pause, stop and destroy before the test ends.
        player.pause().stop().destroy();
    }

    /** Opens the screen as the media list does for a stream of that name, and waits for its variants. */
    private void open(String name) throws Exception {
        MediaList.write(MediaList.stream(name, stream.url("master.m3u8")));
        MediaListActivity list = Robolectric.buildActivity(MediaListActivity.class).setup().get();
        MediaList.longPress(list, 0, "Downloader");
        activity = MediaList.downloads(list).get();
        // The screen's list of variant rows, read by rows and choose.
        variants = activity.findViewById(R.id.variantsList);
    }

    /** The texts of the variant rows. */
    private List<String> rows() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < variants.getCount(); i++) {
            // Each row is built straight from the adapter with no recycled view, so its texts can
            // be read without a layout pass.
            View row = variants.getAdapter().getView(i, null, variants);
            texts.add(((TextView) row.findViewById(R.id.alternateTxt)).getText().toString());
            texts.add(((TextView) row.findViewById(R.id.alternateTxt2)).getText().toString());
        }
        return texts;
    }

    /** Taps the variant row and picks the action (none: leaves the dialog open); the items of the dialog then open. */
    private List<String> choose(int row, String action) {
        variants.performItemClick(null, row, row);
        if (action != null) {
            Screens.pick(action);
        }
        // After a pick this is the dialog the action opened; with no action it is the action
        // dialog itself.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> texts = new ArrayList<>();
        // A dialog without a list view gives an empty result.
        for (int i = 0; items != null && i < items.getCount(); i++) {
            texts.add(items.getItemAtPosition(i).toString());
        }
        return texts;
    }
}
