// Stand-in for the analytics client's PlayerAdapter: the content view's adapter, with its P2P traffic figures.
package com.npaw.youbora.lib6.adapter;

public class PlayerAdapter<T> extends BaseAdapter<T> {

    public PlayerAdapter(T player) {
        super(player);
    }

    public Long getP2PTraffic() {
        return null;
    }

    public Long getCdnTraffic() {
        return null;
    }

    public Long getUploadTraffic() {
        return null;
    }

    public Boolean getIsP2PEnabled() {
        return null;
    }
}
