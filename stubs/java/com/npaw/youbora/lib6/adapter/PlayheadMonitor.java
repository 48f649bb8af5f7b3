// Stand-in for the analytics client's PlayheadMonitor: calls progress() every interval while the view is joined.
package com.npaw.youbora.lib6.adapter;

import com.npaw.youbora.lib6.Timer;

public class PlayheadMonitor {
    private final Timer timer;

    /**
     * type selects checks of the monitor's own (buffer, seek); the stand-in has none, as with type 0.
     */
    public PlayheadMonitor(BaseAdapter<?> adapter, int type, int interval) {
        timer = new Timer(new Timer.TimerEventListener() {
            @Override
            public void onTimerEvent(long delta) {
                progress();
            }
        }, interval);
    }

    public void start() {
        timer.start();
    }

    public void stop() {
        timer.stop();
    }

    public void progress() {
    }
}
