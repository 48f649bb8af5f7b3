/*
 * Aggregates playback events into a map of named values. newValue updates running sums, counters
 * and open periods, and getFields writes the derived entries into the map and returns a copy. The
 * state is read and changed only under the instance lock.
 */
package com.telvanex.voplayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.telvanex.common.VOLogger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Quality report of one playback session. The player records events with newValue; the report
 * keeps the values given and derives the averages and counters from them. Durations are counted
 * while the session runs, between startSession and pauseSession: session_duration in seconds,
 * average_time_in_rebuffering in ms. Bitrates are the averages of the values reported.
 */
public class VOPlaybackSessionReport {
    private static final String TAG = "VOPlaybackSessionReport";

    private final Map<String, Object> fields = new LinkedHashMap<>();
    private long sessionTime = 0;
    /**
     * Holds -1 while the session is not running; otherwise holds the elapsedRealtime at which the
     * session last started.
     */
    private long sessionStart = -1;
    private long bitrateSum = 0;
    private int bitrateCount = 0;
    /**
     * Holds -1 until the first bitrate arrives, so that first value counts as neither a switch up
     * nor a switch down.
     */
    private int lastBitrate = -1;
    private long bandwidthSum = 0;
    private int bandwidthCount = 0;
    private long rebufferingTime = 0;
    /**
     * Holds -1 while no rebuffering period is open.
     */
    private long rebufferingStart = -1;
    private int rebufferingCount = 0;
    private int switchUpCount = 0;
    private int switchDownCount = 0;

    public VOPlaybackSessionReport(Context context) {
        // Present from the start and empty until the player records a value under this key.
        fields.put("terminated_code", "");
        // Stays NONE when there is no active network or the permission to read it is missing.
        String networkType = "NONE";
        try {
            NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (network != null) {
                networkType = network.getTypeName();
            }
        } catch (SecurityException e) {
        }
        fields.put("network_type", networkType);
    }

    /**
     * new_alt_bitrate and bandwidth are averaged, new_buffering starts a rebuffering period unless
     * one runs and end_buffering ends it; every key also keeps its last value.
     */
    public synchronized void newValue(String key, Object value) {
        long now = SystemClock.elapsedRealtime();
        if ("new_alt_bitrate".equals(key) && value instanceof Integer) {
            int bitrate = (Integer) value;
            // Example: bitrates 1000, 2000 and 1500 give one switch up, one switch down and an
            // average of 1500.
            if (lastBitrate >= 0 && bitrate > lastBitrate) {
                switchUpCount++;
            } else if (lastBitrate >= 0 && bitrate < lastBitrate) {
                switchDownCount++;
            }
            lastBitrate = bitrate;
            bitrateSum += bitrate;
            bitrateCount++;
        } else if ("bandwidth".equals(key) && value instanceof Integer) {
            bandwidthSum += (Integer) value;
            bandwidthCount++;
        } else if ("new_buffering".equals(key) && rebufferingStart < 0) {
            rebufferingStart = now;
            rebufferingCount++;
        } else if ("end_buffering".equals(key) && rebufferingStart >= 0) {
            rebufferingTime += now - rebufferingStart;
            rebufferingStart = -1;
        }
        // Every key is stored here, including those handled above; a key that getFields recomputes
        // is overwritten there.
        fields.put(key, value);
    }

    public synchronized void startSession() {
        // A repeated start keeps the first start time and a repeated pause adds nothing, so no
        // interval is counted twice.
        if (sessionStart < 0) {
            sessionStart = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void pauseSession() {
        if (sessionStart >= 0) {
            sessionTime += SystemClock.elapsedRealtime() - sessionStart;
            sessionStart = -1;
        }
    }

    public synchronized Map<String, Object> getFields() {
        // Example: 59,800 ms in total gives a session_duration of 59, because the seconds are
        // truncated. A rebuffering period that is still open is not yet part of the rebuffering
        // average.
        long sessionDuration = sessionTime + (sessionStart >= 0 ? SystemClock.elapsedRealtime() - sessionStart : 0);
        fields.put("session_duration", (int) (sessionDuration / 1000));
        fields.put("average_bitrate", bitrateCount > 0 ? (int) (bitrateSum / bitrateCount) : 0);
        fields.put("average_bandwidth", bandwidthCount > 0 ? (int) (bandwidthSum / bandwidthCount) : 0);
        fields.put("rebuffering_count", rebufferingCount);
        fields.put("average_time_in_rebuffering", rebufferingCount > 0 ? (int) (rebufferingTime / rebufferingCount) : 0);
        fields.put("nb_alternate_switch_up", switchUpCount);
        fields.put("nb_alternate_switch_dn", switchDownCount);
        // Returns a copy, so callers cannot change the report through it.
        return new LinkedHashMap<>(fields);
    }

    public Object getValue(String key) {
        return getFields().get(key);
    }

    public void displayCurrentData() {
        VOLogger.i(TAG, getFields().toString());
    }

    /**
     * Appended to the player's debug overlay.
     */
    public String getDebugInfo() {
        Map<String, Object> values = getFields();
        // average_bitrate is divided by 1000 and truncated, so 1,500,999 shows as 1500kbps.
        return "\nsession:" + values.get("session_duration") + "s,rebuf:" + values.get("rebuffering_count")
                + ",altUp:" + values.get("nb_alternate_switch_up") + ",altDn:" + values.get("nb_alternate_switch_dn")
                + ",avgBr:" + (Integer) values.get("average_bitrate") / 1000 + "kbps";
    }
}
