package com.telvanex.testing;

import android.os.Looper;

import com.telvanex.vodownloader.NanoHTTPD;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The test HLS stream (src/test/resources/hls) served from 127.0.0.1 on a free port by the project's own
 * local server, and waits on the main looper for what the SDK's threads post to it.
 */
public class TestStream extends ExternalResource {

    public NanoHTTPD server;
    private int port;

    @Override
    protected void before() throws Throwable {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new NanoHTTPD(port, folder());
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** The URL of a file of the stream, e.g. "master.m3u8". */
    public String url(String path) {
        return "http://127.0.0.1:" + port + "/" + path;
    }

    /** The folder the stream's files are in. */
    public static File folder() throws Exception {
        return new File(TestStream.class.getResource("/hls/master.m3u8").toURI()).getParentFile();
    }

    /** Runs the main looper for that much clock time. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, in real time, until the condition holds (at most 10 s); fails if it never does. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
