/*
 * Drives VOPlayer through its public calls and listener callbacks against the locally served HLS
 * stream. It checks duration and position, alternates and tracks, error mapping, blocking prepare,
 * codec lookup and the ending of the sprite threads. The open helper creates the player once,
 * registers listeners that append short strings to the shared events list, sets the data source
 * and waits for a prepared or error event. With vsync paused, the reported position follows the
 * looper time that tests move with idleFor: after idleFor(3000) from the start, the position is
 * 3000. The @After hook releases whatever player the test left in the field.
 */
package com.telvanex.voplayer;

import android.content.Context;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.net.Uri;

import com.telvanex.testing.TestStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.telvanex.testing.TestStream.idleFor;
import static com.telvanex.testing.TestStream.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A VOPlayer driven as PlayerActivity drives it (listeners, setDataSource, prepareAsync, start from onPrepared),
 * on the test HLS stream served from 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class VOPlayerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Callbacks as strings, such as "prepared", "seekComplete", "error 4000/<extra>" or "videoSize
     * 640x360". Tests check whether an entry is present, or which entry came last.
     */
    private final List<String> events = new ArrayList<>();
    @Rule
    public final TestStream stream = new TestStream();
    /**
     * Assigned by open or directly by a test, and released after each test whether it passed or
     * not.
     */
    private VOPlayer player;

    @Before
    public void pauseVsync() {
        // The host's vsync would move the clock by itself each time the SDK's frame ticker asks for a frame.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void release() {
        // Null when a test failed before it created a player.
        if (player != null) {
            player.release();
        }
    }

    @Test
    public void playsPausesSeeksAndCompletes() throws Exception {
        open("master.m3u8");
        assertEquals(12000, player.getDuration());

        player.start();
        idleFor(3000);
        assertTrue(player.isPlaying());
        assertEquals(3000, player.getCurrentPosition());

        player.pause();
        idleFor(2000);
        assertFalse(player.isPlaying());
        // While paused, 2000 ms of looper time leave the position at 3000.
        assertEquals(3000, player.getCurrentPosition());

        player.seekTo(10000);
        // idleFor(0) runs only what is already due, and that is enough to deliver the
        // seek-complete callback.
        idleFor(0);
        assertTrue(events.contains("seekComplete"));
        assertEquals(10000, player.getCurrentPosition());

        player.start();
        // From 10000, 2000 ms reach the 12000 ms end. Completion fires there, playback stops and
        // the position stays at the duration.
        idleFor(2000);
        assertTrue(events.contains("completion"));
        assertFalse(player.isPlaying());
        assertEquals(12000, player.getCurrentPosition());
    }

    @Test
    public void listsAndSwitchesAlternatesAndTracks() throws Exception {
        open("master.m3u8");

        VOAlternateInfo[] alternates = player.getAlternatesInfo();
        assertEquals(2, alternates.length);
        // Each alternate as {bitrate, width, height}. The first videoSize event matches index 0,
        // the 640x360 variant.
        assertArrayEquals(new int[] {800000, 640, 360}, alternateData(alternates[0]));
        assertArrayEquals(new int[] {2500000, 1280, 720}, alternateData(alternates[1]));
        assertTrue(events.contains("videoSize 640x360"));
        // 0 means the switch was accepted; the selection flags and the new video size are checked
        // once the looper has run.
        assertEquals(0, player.setAlternateByIndex(1));
        idleFor(0);
        assertTrue(player.getAlternatesInfo()[1].IsSelected());
        assertFalse(player.getAlternatesInfo()[0].IsSelected());
        assertTrue(events.contains("videoSize 1280x720"));

        VOAudioTrack[] audio = player.getAudioTracks();
        assertEquals(2, audio.length);
        assertEquals("English", audio[0].getName());
        assertEquals("en", audio[0].getLanguage());
        assertTrue(audio[0].IsDefault() && audio[0].IsSelected());
        assertEquals("fr", audio[1].getLanguage());
        // Tracks are switched by name; the 0 return and the selected flags agree on the change.
        assertEquals(0, player.setAudioTrack("Francais"));
        assertFalse(player.getAudioTracks()[0].IsSelected());
        assertTrue(player.getAudioTracks()[1].IsSelected());

        VOSubtitleTrack[] subtitles = player.getSubtitleTracks();
        assertEquals(1, subtitles.length);
        assertEquals("English", subtitles[0].getName());
        // The type the player reports for the subtitle track is passed back unchanged when
        // selecting it.
        assertEquals(3, subtitles[0].getSubtitleType());
        assertEquals(0, player.setSubtitleTrack("English", 3));
        // An unknown name gives -1 rather than an exception.
        assertEquals(-1, player.setSubtitleTrack("Deutsch", 3));
    }

    @Test
    public void unreadableStreamsGiveTheMappedError() throws Exception {
        open("missing.m3u8");
        // what is 4000 in both cases; extra tells a file the server does not have apart from a URL
        // that cannot be reached.
        assertEquals("error 4000/" + VOPlayer.MEDIA_INFO_NETWORK_NO_FILE, events.get(events.size() - 1));

        // reset lets the same player, with its listeners, open a new source. The events are
        // cleared so that the last entry comes from the second open.
        player.reset();
        events.clear();
        // Nothing can be reached on port 0, so this URL gives the bad-URL extra.
        open("http://127.0.0.1:0/master.m3u8");
        assertEquals("error 4000/" + VOPlayer.MEDIA_ERROR_NETWORK_BAD_URL, events.get(events.size() - 1));
    }

    @Test
    public void prepareWaitsUntilPreparedAndEndsWhenReleased() throws Exception {
        player = new VOPlayer(context);
        player.setDataSource(context, Uri.parse(stream.url("master.m3u8")));
        Thread preparing = prepareOnWorker();
        // The worker ends only when prepare() returns; the duration is then read on the test
        // thread.
        waitFor(() -> !preparing.isAlive());
        assertEquals(12000, player.getDuration());

        // released before its session opens: nothing posts prepared or an error
        player.release();
        player = new VOPlayer(context);
        player.setDataSource(context, Uri.parse(stream.url("master.m3u8")));
        Thread released = prepareOnWorker();
        // Released right after the worker starts. The join shows that the blocked prepare returns
        // rather than hanging.
        player.release();
        // join gives up after 5 s; the isAlive check is what fails the test.
        released.join(5000);
        assertFalse(released.isAlive());
    }

    @Test
    public void codecLookupNamesTheSdkVersionAndTheDecoders() {
        assertEquals("standin_1_0", VOPlayer.getSdkVersionName(context));

        // an AVC decoder without secure playback, on a device that is not x86: the secure name is derived from it
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("OMX.test.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1280, 720))
                        .setColorFormats(new int[] {CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
        // Clearing the cache makes the lookup below run against the codec list that now holds the
        // added decoder.
        ReflectionHelpers.setStaticField(VOSystemInfoRetriever.class, "cachedSystemInfo", null); // as in a new process
        VOSystemInfo info = VOSystemInfoRetriever.getSystemInfo(null);
        assertEquals("OMX.test.avc.decoder", info.codecName);
        // The secure name is the codec name with ".secure" appended.
        assertEquals("OMX.test.avc.decoder.secure", info.secureCodecName);
    }

    @Test
    public void resetEndsTheScrubbingSpriteThreads() throws Exception {
        // Threads alive before the test. Only threads created after this snapshot count as the
        // sprite loader's.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        VOPlayer.ScrubbingSpriteInfo sprite = new VOPlayer.ScrubbingSpriteInfo();
        sprite.mResolution = "298x168";
        sprite.mSpriteColums = 5;
        sprite.mSpriteLines = 4;
        sprite.mInterval = 1000;
        Map<String, Object> scrubbing = new HashMap<>();
        scrubbing.put(VOPlayer.CustomMode.SCRUBBING_OPTION_SERVER, Uri.parse(stream.url("")).getAuthority());
        scrubbing.put(VOPlayer.CustomMode.SCRUBBING_OPTION_SERVICE_TYPE, VOPlayer.ScrubbingSpriteServiceType.VOD);
        scrubbing.put(VOPlayer.CustomMode.SCRUBBING_OPTION_ASSET, "master");
        scrubbing.put(VOPlayer.CustomMode.SCRUBBING_OPTION_SPRITE, sprite);
        player = new VOPlayer(context);
        player.setCustomMode(scrubbing);
        // open skips its own listener setup because player is already set, so the prepared
        // listener is registered here and no error listener is.
        player.setOnPreparedListener(p -> events.add("prepared"));
        open("master.m3u8");

        // the sprite loader's pool threads (default names, pool-N-thread-M) end once reset has stopped it
        player.reset();
        // Passes once no new thread named pool-... is still alive, within waitFor's 10 s.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> !before.contains(thread) && thread.getName().startsWith("pool-")));
    }

    /** Opens the stream (relative to the test server) and waits for prepared or an error. */
    private void open(String stream) throws Exception {
        // Only the first open creates the player and registers its listeners; a later open after
        // reset reuses both.
        if (player == null) {
            player = new VOPlayer(context);
            player.setOnPreparedListener(p -> events.add("prepared"));
            player.setOnErrorListener((p, what, extra) -> events.add("error " + what + "/" + extra));
            player.setOnSeekCompleteListener(p -> events.add("seekComplete"));
            player.setOnCompletionListener(p -> events.add("completion"));
            player.setOnVideoSizeChangedListener((p, width, height) -> events.add("videoSize " + width + "x" + height));
        }
        // The parameter hides the field, so this.stream is the rule. Absolute URLs, like the
        // port-0 one, are used as given, and other names are resolved against the test server.
        player.setDataSource(context, Uri.parse(stream.startsWith("http") ? stream : this.stream.url(stream)));
        player.prepareAsync();
        // Either outcome ends the wait; the tests then check which one happened.
        waitFor(() -> events.contains("prepared") || events.stream().anyMatch(e -> e.startsWith("error")));
    }

    /** Calls the blocking prepare() on a thread of its own, as the main thread may not. */
    private Thread prepareOnWorker() {
        Thread thread = new Thread(() -> {
            try {
                player.prepare();
            } catch (IOException e) {
                // Rethrown unchecked, which ends the worker; the test only sees that the thread is
                // no longer alive.
                throw new AssertionError(e);
            }
        });
        // Daemon, so a prepare that never returns cannot keep the JVM running.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static int[] alternateData(VOAlternateInfo alternate) {
        return new int[] {alternate.getBitrate(), alternate.getVideoWidth(), alternate.getVideoHeight()};
    }
}
