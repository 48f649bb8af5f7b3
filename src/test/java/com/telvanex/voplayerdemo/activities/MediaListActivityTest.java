/*
 * Builds the media list screen with Robolectric after writing its inputs: description and qp35
 * files in the scanned storage folders, the override list file, stored resume data and
 * preferences. Each test then reads the rows through the MediaList helper, taps or long-presses a
 * row, and inspects the next started intent, the latest dialog or the latest toast. Files made
 * with store are kept in written and deleted after each test, and MediaList.clear runs after each
 * test as well, so one test's media do not show up in the next.
 */
package com.telvanex.voplayerdemo.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvanex.standin.Device;
import com.telvanex.testing.MediaList;
import com.telvanex.testing.Screens;
import com.telvanex.voplayerdemo.Constants;
import com.telvanex.voplayerdemo.R;
import com.telvanex.voplayerdemo.Utils;
import com.telvanex.voplayerdemo.database.MediaMetaInfoDB;
import com.telvanex.voplayerdemo.mediamgt.LocalMediasFinder;
import com.telvanex.voplayerdemo.mediamgt.StreamingMediaList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.telvanex.testing.TestStream.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The media list as the splash opens it: what it lists, what a tap, a long-press and the options menu do.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaListActivityTest {

    /**
     * Compared verbatim with intent data and dialog texts, so its exact text matters.
     */
    private static final String STREAM = "http://127.0.0.1:8080/hls/master.m3u8";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every file store creates, deleted in tearDown; files written directly with Files.write are
     * not in it.
     */
    private final List<File> written = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    @After
    public void tearDown() {
        for (File file : written) {
            file.delete();
        }
        MediaList.clear();
    }

    /** Writes a file into one of the storage folders the media list scans (0: qp3_medias, 1: vop_medias). */
    private File store(int folder, String name, String content) throws Exception {
        // The folder argument indexes consideredDirectories, and only 0 and 1 are used here;
        // mkdirs creates the folder when it is absent.
        File dir = new File(LocalMediasFinder.consideredDirectories[folder]);
        dir.mkdirs();
        File file = new File(dir, name);
        // Written as UTF-8, replacing any file of the same name.
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        written.add(file);
        return file;
    }

    private static MediaListActivity open() {
        // setup runs create, start, resume and visible, so the list is built by the time the
        // helpers read it.
        return Robolectric.buildActivity(MediaListActivity.class).setup().get();
    }

    @Test
    public void listShowsTheEmbeddedStreamsAndTheMediaOfTheStorageFolders() throws Exception {
        // A qp35 file holding one URL line gets a row named after the file ("clip"), while the
        // .srt next to it must get no row.
        store(1, "described.vop", "<Stream name=\"Described VOD\"><uri>" + STREAM + "</uri></Stream>");
        store(0, "clip.qp35", STREAM + "\n");
        store(0, "clip.srt", "1\n00:00:00,000 --> 00:00:01,000\nhello\n");
        store(0, "channels.vop", "<Playlist name=\"Channels\">"
                + MediaList.stream("One", STREAM) + MediaList.stream("Two", STREAM.replace("master", "live"))
                + "</Playlist>");
        MediaListActivity activity = open();

        List<String> titles = MediaList.titles(activity);
        // Index 0 is the section header, so a title's index is one more than the child position
        // tap takes; hence the "- 1" below.
        assertEquals("Streams", titles.get(0));
        assertTrue(titles.containsAll(Arrays.asList("HLS VOD (local)", "HLS live (local)", "Described VOD", "clip",
                "Channels", "Live HLS Planes")));
        assertFalse(titles.contains("clip.srt"));

        // Tapping the playlist row starts the player on its first stream's address, with the whole
        // playlist serialised in hls_playlist; item 1 of it is the second stream, "Two".
        MediaList.tap(activity, titles.indexOf("Channels") - 1);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(STREAM, player.getDataString());
        StreamingMediaList playlist = StreamingMediaList.deserialize(player.getByteArrayExtra("hls_playlist"));
        assertEquals("Two", playlist.getStreamingMediaItemFromList(1).getDisplayName());
    }

    @Test
    public void customListFileGivesItsSectionsInOrder() throws Exception {
        // The override file sets the sections; the section whose only stream has no uri gets no
        // row at all, and "Live HLS Planes" follows the first section's items.
        Files.write(new File(Constants.MEDIA_LIST_OVERRIDE_FILE).toPath(), ("<voplayer>"
                + "<ListSection name=\"Movies\">" + MediaList.stream("Movie", STREAM) + "</ListSection>"
                + "<ListSection name=\"Series\">" + MediaList.stream("Episode", STREAM) + "</ListSection>"
                + "<ListSection name=\"Empty\"><Stream name=\"No address\"/></ListSection>"
                + "</voplayer>").getBytes(StandardCharsets.UTF_8));

        assertEquals(Arrays.asList("Movies", "Movie", "Live HLS Planes", "Series", "Episode"),
                MediaList.titles(open()));
    }

    @Test
    public void tapAndResumeOpenThePlayerWithTheItemsExtras() throws Exception {
        // Stream extras are given as name and value pairs and are expected back unchanged on the
        // player intent.
        MediaList.write(MediaList.stream("Tapped", STREAM, "DrmAgentType", "DrmAgentTypeWidevine",
                "DrmLicenseAcquisitionUrl", "http://127.0.0.1:8080/license/widevine"));
        // Stored data are keyed by getMD5Hash of the display name, so the id is derived the same
        // way for the stored resume data and track to match the item.
        String mediaId = Utils.getMD5Hash("Tapped");
        MediaMetaInfoDB db = MediaMetaInfoDB.getInstance(app);
        // Resume position 4000 of 12000 ms: a plain tap must not pass it on (no resumeTime extra),
        // while the resume-time view passes 4000.
        db.setResumePositionForMedia(mediaId, 4000, 12000);
        db.setAssociatedAudioTrackForMedia(mediaId, "fr");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enableFaasOffline", true).commit();
        SharedPreferences benchmark = app.getSharedPreferences("VOPlayerBenchmarkPrefs", Context.MODE_PRIVATE);
        // A codec exception type left from earlier must be cleared by the launch, which the
        // benchmark check after the tap verifies.
        benchmark.edit().putInt("lastCodecExceptionType", 1).commit();
        MediaListActivity activity = open();

        MediaList.tap(activity, 0);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(STREAM, player.getDataString());
        assertEquals(mediaId, player.getStringExtra("mediaId"));
        assertEquals("DrmAgentTypeWidevine", player.getStringExtra("DrmAgentType"));
        assertEquals("http://127.0.0.1:8080/license/widevine", player.getStringExtra("DrmLicenseAcquisitionUrl"));
        // The stored audio track is handed on as audio_lng.
        assertEquals("fr", player.getStringExtra("audio_lng"));
        assertFalse(player.hasExtra("resumeTime"));
        assertFalse(benchmark.contains("lastCodecExceptionType"));

        ExpandableListView list = activity.findViewById(R.id.medialist);
        // Child 1 of the list view is the first item's row, child 0 being the section header; its
        // resume-time view starts the player with resumeTime 4000.
        list.getChildAt(1).findViewById(R.id.mediaitem_associated_resume_time).performClick();
        assertEquals(4000, shadowOf(activity).getNextStartedActivity().getIntExtra("resumeTime", -1));
    }

    @Test
    public void mediaInfoShowsTheAddressAndTheResumePosition() throws Exception {
        MediaList.write(MediaList.stream("Described", STREAM, "BootAddress", "127.0.0.1:12686",
                "CompanyName", "Company"));
        // 4000 ms is shown as "00:04" in the info dialog.
        MediaMetaInfoDB.getInstance(app).setResumePositionForMedia(Utils.getMD5Hash("Described"), 4000, 12000);
        MediaListActivity activity = open();

        MediaList.longPress(activity, 0, "Media info");

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(STREAM, ((TextView) dialog.findViewById(R.id.detail_complete_uri)).getText().toString());
        assertEquals("127.0.0.1:12686", ((TextView) dialog.findViewById(R.id.detail_vmx_address)).getText().toString());
        assertEquals("Company", ((TextView) dialog.findViewById(R.id.detail_vmx_name)).getText().toString());
        assertEquals("00:04", ((TextView) dialog.findViewById(R.id.detail_resume_pos)).getText().toString());
    }

    @Test
    public void deleteDescriptionFileRemovesTheFileTheRowAndTheStoredData() throws Exception {
        File description = store(0, "deleted.vop", "<Stream name=\"Deleted VOD\"><uri>" + STREAM + "</uri></Stream>");
        // Stored under the key "deleted"; after the deletion the lookup for that key returns null.
        MediaMetaInfoDB.getInstance(app).setResumePositionForMedia("deleted", 4000, 12000);
        MediaListActivity activity = open();
        int row = MediaList.titles(activity).indexOf("Deleted VOD") - 1;

        MediaList.longPress(activity, row, "Delete description file");
        // File, row, stored data and toast are all checked after the confirm dialog's positive
        // button is pressed.
        Screens.click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

        assertFalse(description.exists());
        assertFalse(MediaList.titles(activity).contains("Deleted VOD"));
        assertEquals(null, MediaMetaInfoDB.getInstance(app).getAssociatedDataForMedia("deleted"));
        assertEquals("Media succesfully deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drmManagerOpensTheDrmScreenWithTheItemsDrmSettings() throws Exception {
        MediaList.write(MediaList.stream("Protected", STREAM, "DrmAgentType", "DrmAgentTypeWidevine",
                "DrmLicenseAcquisitionUrl", "http://127.0.0.1:8080/license/widevine"));
        MediaListActivity activity = open();

        MediaList.longPress(activity, 0, "DRM Manager");

        Intent drm = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrmManagerActivity.class.getName(), drm.getComponent().getClassName());
        assertEquals(STREAM, drm.getDataString());
        assertEquals("DrmAgentTypeWidevine", drm.getStringExtra("DrmAgentType"));
        assertEquals("http://127.0.0.1:8080/license/widevine", drm.getStringExtra("DrmLicenseAcquisitionUrl"));
    }

    @Test
    public void vmxClientIsCreatedThenReleased() throws Exception {
        MediaList.write(MediaList.stream("Verimatrix", STREAM, "BootAddress", "127.0.0.1:12686",
                "CompanyName", "Company"));
        MediaListActivity activity = open();

        // Creation does not complete at once, so the test waits for its toast before releasing.
        MediaList.longPress(activity, 0, "Create Vmx client");
        waitFor(() -> ShadowToast.showedToast("Verimatrix Client created"));

        // After the release, reopening the row's context menu must show "Create Vmx client" again
        // as its last entry.
        MediaList.longPress(activity, 0, "Release Vmx client");
        ExpandableListView list = activity.findViewById(R.id.medialist);
        list.showContextMenuForChild(list.getChildAt(1));
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Create Vmx client", menu.getItemAtPosition(menu.getCount() - 1).toString());
    }

    @Test
    public void optionsMenuItemsOpenTheirScreens() throws Exception {
        MediaListActivity activity = open();

        shadowOf(activity).clickMenuItem(R.id.settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.loglevels_menu);
        assertEquals(LogLevelsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clearBenchmarkDataErasesTheBenchmarkPreferences() throws Exception {
        // Any key makes the benchmark preferences non-empty beforehand, so the emptiness check
        // shows the menu item erased them.
        app.getSharedPreferences("VOPlayerBenchmarkPrefs", Context.MODE_PRIVATE).edit()
                .putString("lastSDKVersion", "any").commit();
        MediaListActivity activity = open();

        shadowOf(activity).clickMenuItem(R.id.clear_benchmark_data);

        assertTrue(app.getSharedPreferences("VOPlayerBenchmarkPrefs", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals("Benchmark preferences erased", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheAppAndSdk() throws Exception {
        MediaListActivity activity = open();

        shadowOf(activity).clickMenuItem(R.id.about_menu);

        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = shadowOf(about).getMessage().toString();
        // The message must begin with the app name, app version and SDK heading, and contain the
        // SDK expiry, device id and screen size lines.
        assertTrue(message, message.startsWith("- App name: VOPlayer demo\n- App version: 1.0\n** VoPlayer SDK **\n"));
        assertTrue(message, message.contains("- SDK expired !\n- Device ID: "));
        assertTrue(message, message.contains("- Screen size: "));
    }

    @Test
    public void anEmptyQp35FileOrAnUnnamedListEntryLeavesTheRestOfTheList() throws Exception {
        // An empty qp35 file gets no row but must not stop the rest of the list from loading.
        store(0, "empty.qp35", "");
        List<String> titles = MediaList.titles(open());
        assertTrue(titles.contains("HLS VOD (local)"));
        assertFalse(titles.contains("empty"));

        Files.write(new File(Constants.MEDIA_LIST_OVERRIDE_FILE).toPath(), ("<voplayer><ListSection>"
                + "<Stream><uri>" + STREAM + "</uri></Stream>" + MediaList.stream("Named", STREAM)
                + "</ListSection></voplayer>").getBytes(StandardCharsets.UTF_8));
        // An unnamed section gives an empty header and a stream without a name an empty title, so
        // the list starts with two empty strings.
        assertEquals(Arrays.asList("", "", "Named", "Live HLS Planes"), MediaList.titles(open()));
    }
}
