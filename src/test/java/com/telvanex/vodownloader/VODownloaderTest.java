/*
 * Drives the downloader through DownloaderWrapper against the HLS stream that the TestStream rule
 * serves. Each test calls prepare. It builds a wrapper for a media id, points its download root at
 * Constants.LOCAL_HTTP_SERVER_WWWROOT and its local server port at 8889, then blocks until the
 * prepared listener sets the shared prepared flag. Every info code a wrapper reports is appended
 * to the shared infos list, and tests wait on that list for DOWNLOADER_INFO_DOWNLOAD_COMPLETED.
 * Each media id gets its own folder under the root, and tests list that folder to check what was
 * written.
 */
package com.telvanex.vodownloader;

import android.os.Looper;

import com.telvanex.testing.TestStream;
import com.telvanex.voplayerdemo.Constants;
import com.telvanex.voplayerdemo.downloader.DownloaderWrapper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.telvanex.testing.TestStream.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The downloader's jobs, driven as the app drives them (DownloadManager sets a DownloaderWrapper up, DownloadActivity
 * lists and starts, MediaListActivity pauses, resumes and deletes), on the test HLS stream served from 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class VODownloaderTest {

    /**
     * A new rule instance for each test: JUnit runs before() to open a server on a free port and
     * after() to stop it.
     */
    @Rule
    public final TestStream stream = new TestStream();
    /**
     * Set by the prepared listener and cleared in prepare just before asyncPrepare.
     */
    private boolean prepared;
    /**
     * Info codes from every wrapper the test prepares, in arrival order, and never cleared. The
     * pause test therefore checks that no completion arrived before it resumes, so the later wait
     * reflects only the resumed download.
     */
    private final List<Integer> infos = new ArrayList<>();

    @Test
    public void listsTheVariantsWithTheirTracks() throws Exception {
        DownloaderWrapper downloader = prepare("list");

        // Duration in milliseconds; the player test reads the same 12000 from the same stream.
        assertEquals(12000, downloader.getDuration());
        assertEquals(2, downloader.getNbQualities());
        assertEquals(800000, downloader.getBitrateByIndex(0));
        // Resolution comes back as {width, height}.
        assertArrayEquals(new int[] {640, 360}, downloader.getResolutionByIndex(0));
        assertEquals(2500000, downloader.getBitrateByIndex(1));
        assertArrayEquals(new int[] {1280, 720}, downloader.getResolutionByIndex(1));
        // Tracks are read after a variant is selected. The setters used in the next test take
        // track names, not indexes.
        downloader.selectQualityByIndex(1);
        VODownloader.AudioTrackInfo[] audio = downloader.getAudioTracks();
        assertEquals(2, audio.length);
        assertEquals("English", audio[0].name);
        assertEquals("en", audio[0].language);
        assertTrue(audio[0].isDefault);
        assertEquals("Francais", audio[1].name);
        assertEquals("fr", audio[1].language);
        VODownloader.SubtitleTrackInfo[] subtitles = downloader.getSubtitleTracks();
        assertEquals(1, subtitles.length);
        assertEquals("English", subtitles[0].name);
    }

    @Test
    public void downloadsOneVariantIntoTheFolderTheLocalServerServes() throws Exception {
        DownloaderWrapper downloader = prepare("one");
        downloader.selectQualityByIndex(0);
        downloader.setAudioTracks(new String[] {"Francais"});
        downloader.setSubtitleTracks(new String[] {"English"});
        // The variant and track choices are all made before start.
        downloader.start();
        // Waits at most 10 s, idling the main looper so that the wrapper's info codes reach the
        // listener.
        waitFor(() -> infos.contains(VODownloader.DOWNLOADER_INFO_DOWNLOAD_COMPLETED));

        assertTrue(infos.contains(VODownloader.DOWNLOADER_INFO_DOWNLOAD_PROGRESS));
        // After completion the wrapper reports PREPARED, not a state of its own.
        assertEquals(DownloaderWrapper.State.PREPARED, downloader.getState());
        assertEquals(12000, downloader.getDownloadedDuration());
        // The URL is built from the port set in prepare (8889) and the media id, not from the test
        // stream's port.
        assertEquals("http://127.0.0.1:8889/one/master.m3u8", downloader.getLocalServerUrl());
        File folder = new File(Constants.LOCAL_HTTP_SERVER_WWWROOT, "one");
        // Sorted listing: the low variant's playlist and three segments, the French audio, the
        // English subtitles and the master, with nothing from the high variant or the English
        // audio.
        assertEquals(Arrays.asList("audio_fr.m3u8", "audio_fr_0.aac", "audio_fr_1.aac", "audio_fr_2.aac", "low.m3u8",
                "low_0.ts", "low_1.ts", "low_2.ts", "master.m3u8", "subs_en.m3u8", "subs_en_0.vtt"), list(folder));
        String master = new String(Files.readAllBytes(new File(folder, "master.m3u8").toPath()), "UTF-8");
        // The saved master no longer names the variant and the audio track that were not chosen.
        assertFalse(master.contains("high.m3u8"));
        assertFalse(master.contains("audio_en.m3u8"));
    }

    @Test
    public void aPausedDownloadStaysPausedThenResumes() throws Exception {
        DownloaderWrapper downloader = prepare("pause");
        // 8000 slows the server down, so that stop lands while the download is still running.
        stream.server.setBandwidth(8000);
        downloader.start();
        downloader.stop();
        File folder = new File(Constants.LOCAL_HTTP_SERVER_WWWROOT, "pause");
        // Snapshot of the folder at the pause. After 500 ms of real time and a looper idle, an
        // identical listing shows that nothing kept writing.
        List<String> atPause = list(folder);
        // The limit is set back to 0 before the resume, which has to finish within waitFor's 10 s.
        stream.server.setBandwidth(0);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(DownloaderWrapper.State.PAUSED, downloader.getState());
        assertEquals(atPause, list(folder));
        assertFalse(infos.contains(VODownloader.DOWNLOADER_INFO_DOWNLOAD_COMPLETED));

        // MediaListActivity resumes with a new downloader, on the quality stored at the pause.
        DownloaderWrapper resumed = prepare("pause");
        resumed.selectQualityByIndex(0);
        resumed.start();
        waitFor(() -> infos.contains(VODownloader.DOWNLOADER_INFO_DOWNLOAD_COMPLETED));
        assertEquals(12000, resumed.getDownloadedDuration());
        // low_2.ts is the last segment of the low variant.
        assertTrue(new File(folder, "low_2.ts").exists());
    }

    @Test
    public void deleteRemovesTheDownloadedData() throws Exception {
        DownloaderWrapper downloader = prepare("delete");
        downloader.start();
        waitFor(() -> infos.contains(VODownloader.DOWNLOADER_INFO_DOWNLOAD_COMPLETED));
        File folder = new File(Constants.LOCAL_HTTP_SERVER_WWWROOT, "delete");
        assertTrue(folder.exists());

        // MediaListActivity deletes through a new downloader, once prepared.
        prepare("delete").deleteData();

        // deleteData removes the media's folder itself, not just its files.
        assertFalse(folder.exists());
    }

    /** Sets a downloader up as DownloadManager.createDownloaderForMediaId does, and prepares it. */
    private DownloaderWrapper prepare(String mediaId) throws InterruptedException {
        DownloaderWrapper downloader = new DownloaderWrapper(RuntimeEnvironment.getApplication(), mediaId);
        downloader.init();
        downloader.setDownloadRootPath(Constants.LOCAL_HTTP_SERVER_WWWROOT);
        downloader.setLocalServerPort(8889);
        // Returns false and records nothing, so a failure shows up only as a waitFor timeout.
        downloader.setWrapperOnErrorListener((wrapper, what, extra) -> false);
        downloader.setWrapperOnInfoListener((wrapper, what, extra) -> infos.add(what));
        downloader.setWrapperOnPreparedListener(wrapper -> prepared = true);
        downloader.setUri(stream.url("master.m3u8"));
        // Cleared before asyncPrepare, so that a flag left true by an earlier wrapper in the same
        // test cannot end this wait early.
        prepared = false;
        downloader.asyncPrepare();
        waitFor(() -> prepared);
        return downloader;
    }

    private static List<String> list(File folder) {
        String[] names = folder.list();
        // folder.list() returns null when the folder does not exist, for example after delete;
        // that case gives an empty list.
        List<String> result = names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names));
        // Natural String order, so comparisons do not depend on the order in which the file system
        // lists the files.
        result.sort(null);
        return result;
    }
}
