package com.telvanex.voplayerdemo.demo;

import android.content.Intent;

import com.telvanex.standin.Device;
import com.telvanex.testing.MediaList;
import com.telvanex.testing.PlayerScreen;
import com.telvanex.testing.TestStream;
import com.telvanex.voplayerdemo.Constants;
import com.telvanex.voplayerdemo.activities.MediaListActivity;
import com.telvanex.voplayerdemo.activities.PlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player's demos, started as a user starts them: a media list entry with the FastStartup or LocalServerDemo tag
 * on a stream of the demo folder (qp_cache_demoIS), which the demo serves on 127.0.0.1:8777 at 3.6 Mbit/s.
 */
@RunWith(RobolectricTestRunner.class)
public class DemosTest {

    /** Bytes the throttled server sends in 200 ms at 3.6 Mbit/s. */
    private static final int BIG = 90000;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        File folder = new File(Constants.LOCAL_HTTP_SERVER_WWWROOT_FOR_IS, "hls");
        folder.mkdirs();
        for (File file : TestStream.folder().listFiles()) {
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Files.write(new File(folder, "big.bin").toPath(), new byte[BIG]);
    }

    @After
    public void tearDown() {
        MediaList.clear();
    }

    @Test
    public void localServerDemoServesItsFolderThrottledToThePlayer() throws Exception {
        ActivityController<PlayerActivity> player = play("LocalServerDemo");

        assertTrue(fetchMillis(8777) >= 150);
        player.pause().stop().destroy();
        assertStopped(8777);
    }

    @Test
    public void fastStartupDemoServesTheFolderThrottledAndNot() throws Exception {
        ActivityController<PlayerActivity> player = play("FastStartup");

        assertTrue(fetchMillis(8777) >= 150);
        fetchMillis(8666);
        player.pause().stop().destroy();
        assertStopped(8777);
        assertStopped(8666);
    }

    /** Taps a media list entry with the demo's tag on the stream at 8777, and waits until the player plays it. */
    private static ActivityController<PlayerActivity> play(String tag) throws Exception {
        MediaList.write(MediaList.stream("demo " + tag, "http://127.0.0.1:8777/hls/master.m3u8", tag, "true"));
        MediaListActivity list = Robolectric.buildActivity(MediaListActivity.class).setup().get();
        MediaList.tap(list, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        ActivityController<PlayerActivity> player = PlayerScreen.play(intent);
        assertEquals(12000, PlayerScreen.player(player.get()).getDuration());
        return player;
    }

    /** Fetches the big file of the demo folder from the port; the time it took. */
    private static long fetchMillis(int port) throws IOException {
        long start = System.nanoTime();
        try (InputStream in = new URL("http://127.0.0.1:" + port + "/hls/big.bin").openStream()) {
            assertEquals(BIG, in.readAllBytes().length);
        }
        return (System.nanoTime() - start) / 1000000;
    }

    private static void assertStopped(int port) throws IOException {
        try {
            fetchMillis(port);
            fail("still serving on " + port);
        } catch (ConnectException e) {
            // stopped
        }
    }
}
