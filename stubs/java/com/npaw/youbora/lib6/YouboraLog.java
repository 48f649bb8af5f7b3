// Stand-in for the analytics client's log: writes to the Android log under the tag "Youbora", up to the level set.
package com.npaw.youbora.lib6;

import android.util.Log;

public final class YouboraLog {
    private static final String TAG = "Youbora";
    private static Level debugLevel = Level.ERROR;

    public enum Level {
        ERROR, VERBOSE
    }

    private YouboraLog() {
    }

    public static void setDebugLevel(Level level) {
        debugLevel = level;
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void verbose(String message) {
        if (debugLevel.compareTo(Level.VERBOSE) >= 0) {
            Log.v(TAG, message);
        }
    }
}
