// Stand-in for the analytics client's helpers: the rendition text reported for a view.
package com.npaw.youbora.lib6;

import java.util.Locale;

public final class YouboraUtil {

    private YouboraUtil() {
    }

    /**
     * "1280x720@2.50Mbps", "1280x720" or "800Kbps"; null when neither size nor bitrate is known.
     */
    public static String buildRenditionString(int width, int height, double bitrate) {
        String size = (width > 0 && height > 0) ? width + "x" + height : null;
        String rate = null;
        if (bitrate >= 1e6) {
            rate = String.format(Locale.US, "%.2fMbps", bitrate / 1e6);
        } else if (bitrate >= 1e3) {
            rate = String.format(Locale.US, "%.0fKbps", bitrate / 1e3);
        } else if (bitrate > 0) {
            rate = String.format(Locale.US, "%.0fbps", bitrate);
        }
        if (null == size) {
            return rate;
        }
        return (null == rate) ? size : size + "@" + rate;
    }
}
