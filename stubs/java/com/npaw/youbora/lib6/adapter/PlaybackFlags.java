// Stand-in for the analytics client's PlaybackFlags: where a view stands (started, joined, paused, buffering, seeking).
package com.npaw.youbora.lib6.adapter;

public class PlaybackFlags {
    boolean started = false;
    boolean joined = false;
    boolean paused = false;
    boolean buffering = false;
    boolean seeking = false;

    public boolean isStarted() {
        return started;
    }

    public boolean isJoined() {
        return joined;
    }

    void reset() {
        started = false;
        joined = false;
        paused = false;
        buffering = false;
        seeking = false;
    }
}
