// Stand-in for the analytics client's adapter base: keeps the view's flags and hands each fire* event to the plugin.
package com.npaw.youbora.lib6.adapter;

import com.npaw.youbora.lib6.plugin.Plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * Most fire* methods pass their event on only when the shared PlaybackFlags allow that change, and
 * record it, so repeated or out-of-order calls are dropped; join starts the playhead monitor and
 * stop halts it before the flags are cleared. Events reach a plugin only after setPlugin; before
 * that they are dropped, but the flags still change.
 */
public class BaseAdapter<T> {
    private final T player;
    private final PlaybackFlags flags = new PlaybackFlags();
    private Plugin plugin = null;
    private PlayheadMonitor monitor = null;

    /**
     * Registers nothing and fires nothing: subclasses register themselves.
     */
    public BaseAdapter(T player) {
        this.player = player;
    }

    public T getPlayer() {
        return player;
    }

    public PlaybackFlags getFlags() {
        return flags;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public void setPlugin(Plugin plugin) {
        this.plugin = plugin;
    }

    public PlayheadMonitor getMonitor() {
        return monitor;
    }

    public void setMonitor(PlayheadMonitor monitor) {
        if (null != this.monitor) {
            this.monitor.stop();
        }
        this.monitor = monitor;
    }

    public void registerListeners() {
    }

    public void unregisterListeners() {
        if (null != monitor) {
            monitor.stop();
        }
    }

    // What the view reports; a subclass answers from its player, the base knows nothing.

    public Double getPlayhead() {
        return null;
    }

    public Double getDuration() {
        return null;
    }

    public Long getBitrate() {
        return null;
    }

    public Long getThroughput() {
        return null;
    }

    public String getRendition() {
        return null;
    }

    public String getResource() {
        return null;
    }

    public String getPlayerName() {
        return null;
    }

    public String getVersion() {
        return null;
    }

    public void fireStart() {
        fireStart(new HashMap<String, String>());
    }

    public void fireStart(Map<String, String> params) {
        if (!flags.started) {
            flags.started = true;
            send("start", params);
        }
    }

    public void fireJoin() {
        if (flags.started && !flags.joined) {
            flags.joined = true;
            if (null != monitor) {
                monitor.start();
            }
            send("join", null);
        }
    }

    public void firePause() {
        if (flags.joined && !flags.paused) {
            flags.paused = true;
            send("pause", null);
        }
    }

    public void fireResume() {
        if (flags.joined && flags.paused) {
            flags.paused = false;
            send("resume", null);
        }
    }

    public void fireBufferBegin() {
        if (flags.joined && !flags.buffering) {
            flags.buffering = true;
            send("bufferBegin", null);
        }
    }

    public void fireBufferEnd() {
        if (flags.buffering) {
            flags.buffering = false;
            send("bufferEnd", null);
        }
    }

    public void fireSeekBegin() {
        if (flags.joined && !flags.seeking) {
            flags.seeking = true;
            send("seekBegin", null);
        }
    }

    public void fireSeekEnd() {
        if (flags.seeking) {
            flags.seeking = false;
            send("seekEnd", null);
        }
    }

    public void fireStop() {
        fireStop(new HashMap<String, String>());
    }

    /**
     * The stop event is sent with the view's last values, then the flags are cleared.
     */
    public void fireStop(Map<String, String> params) {
        if (flags.started) {
            if (null != monitor) {
                monitor.stop();
            }
            send("stop", params);
            flags.reset();
        }
    }

    public void fireFatalError(String code, String message, String errorMetadata) {
        Map<String, String> params = new HashMap<>();
        params.put("errorCode", code);
        params.put("msg", message);
        if (null != errorMetadata) {
            params.put("errorMetadata", errorMetadata);
        }
        send("error", params);
        fireStop();
    }

    void send(String event, Map<String, String> params) {
        if (null != plugin) {
            plugin.onAdapterEvent(this, event, params);
        }
    }
}
