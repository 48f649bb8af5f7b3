// Stand-in for the analytics client's timer: calls its listener every interval on the main thread, between start and stop.
package com.npaw.youbora.lib6;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class Timer {
    private final TimerEventListener listener;
    private final long interval;
    private Handler handler = null;
    private long lastTick = 0;

    public interface TimerEventListener {
        void onTimerEvent(long delta);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            long delta = now - lastTick;
            lastTick = now;
            listener.onTimerEvent(delta);
            if (null != handler) {
                handler.postDelayed(this, interval);
            }
        }
    };

    public Timer(TimerEventListener listener, long interval) {
        this.listener = listener;
        this.interval = interval;
    }

    public void start() {
        if (null == handler) {
            handler = new Handler(Looper.getMainLooper());
            lastTick = SystemClock.elapsedRealtime();
            handler.postDelayed(tick, interval);
        }
    }

    public void stop() {
        if (null != handler) {
            handler.removeCallbacks(tick);
            handler = null;
        }
    }
}
