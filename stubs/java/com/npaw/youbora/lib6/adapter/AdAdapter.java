// Stand-in for the analytics client's AdAdapter: the adapter of the ads played within the content view.
package com.npaw.youbora.lib6.adapter;

import java.util.Map;

public class AdAdapter<T> extends BaseAdapter<T> {
    private boolean inBreak = false;

    public AdAdapter(T player) {
        super(player);
    }

    /**
     * An ad break begins with its first ad.
     */
    @Override
    public void fireStart(Map<String, String> params) {
        inBreak = true;
        super.fireStart(params);
    }

    /**
     * Ends the break the ads played in; without a break there is nothing to end.
     */
    public void fireAdBreakStop() {
        if (inBreak) {
            inBreak = false;
            send("adBreakStop", null);
        }
    }
}
