// Stand-in for the analytics client's AdAdapter: the adapter of the ads played within the content view.
package com.npaw.youbora.lib6.adapter;

public class AdAdapter<T> extends BaseAdapter<T> {

    public AdAdapter(T player) {
        super(player);
    }

    public void fireAdBreakStop() {
        send("adBreakStop", null);
    }
}
