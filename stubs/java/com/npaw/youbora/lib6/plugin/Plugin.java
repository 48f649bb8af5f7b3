// Stand-in for the analytics client's Plugin: takes its adapters' events and logs each with the view's values.
package com.npaw.youbora.lib6.plugin;

import android.content.Context;

import com.npaw.youbora.lib6.YouboraLog;
import com.npaw.youbora.lib6.adapter.AdAdapter;
import com.npaw.youbora.lib6.adapter.BaseAdapter;
import com.npaw.youbora.lib6.adapter.PlayerAdapter;

import java.util.Map;

public class Plugin {
    private final Options options;
    private AdAdapter<?> adsAdapter = null;

    /**
     * Nothing is sent to the analytics service: the events go to YouboraLog.
     */
    public Plugin(Options options, Context context) {
        this.options = options;
    }

    /**
     * This stub keeps no reference to the content adapter, unlike the real plugin, which holds it
     * and hands it back from getAdapter.
     */
    public void setAdapter(PlayerAdapter<?> adapter) {
        adapter.setPlugin(this);
    }

    public void setAdsAdapter(AdAdapter<?> adsAdapter) {
        this.adsAdapter = adsAdapter;
        adsAdapter.setPlugin(this);
    }

    public AdAdapter<?> getAdsAdapter() {
        return adsAdapter;
    }

    public void onAdapterEvent(BaseAdapter<?> adapter, String event, Map<String, String> params) {
        StringBuilder line = new StringBuilder((adapter instanceof AdAdapter) ? "ad " : "").append(event);
        if (null != params && !params.isEmpty()) {
            line.append(' ').append(params);
        }
        line.append(" account=").append(options.getAccountCode());
        try {
            append(line, "playhead", adapter.getPlayhead());
            append(line, "duration", adapter.getDuration());
            append(line, "bitrate", adapter.getBitrate());
            append(line, "throughput", adapter.getThroughput());
            append(line, "rendition", adapter.getRendition());
            append(line, "resource", adapter.getResource());
            append(line, "player", adapter.getPlayerName());
            append(line, "version", adapter.getVersion());
            if (adapter instanceof PlayerAdapter) {
                PlayerAdapter<?> player = (PlayerAdapter<?>) adapter;
                append(line, "p2pEnabled", player.getIsP2PEnabled());
                append(line, "p2pTraffic", player.getP2PTraffic());
                append(line, "cdnTraffic", player.getCdnTraffic());
                append(line, "uploadTraffic", player.getUploadTraffic());
            }
        } catch (IllegalStateException e) {
            line.append(" (player values unavailable)");
        }
        YouboraLog.verbose(line.toString());
    }

    /**
     * Values the adapter does not know (null) are left out.
     */
    private static void append(StringBuilder line, String name, Object value) {
        if (null != value) {
            line.append(' ').append(name).append('=').append(value);
        }
    }
}
