package com.telvanex.voplayer;

import android.content.Context;

/**
 * Recommends the highest bitrate the device plays well, from its screen and its CPU.
 */
public class VODeviceAdaptation {

    /**
     * In kbps. Hardware decoding is bounded by the screen, since a bitrate for a larger picture
     * than the screen shows only costs bandwidth; software decoding is bounded by the CPU score.
     */
    public static int getRecommendedMaxBitrate(Context context, boolean hardwareDecoding) {
        VOSystemInfo systemInfo = VOSystemInfoRetriever.getSystemInfo(context);
        if (hardwareDecoding) {
            if (systemInfo.screenHeight >= 2160) {
                return 20000;
            } else if (systemInfo.screenHeight >= 1080) {
                return 8000;
            } else if (systemInfo.screenHeight >= 720) {
                return 4000;
            }
            return 2000;
        }
        if (systemInfo.cpuScore >= 8000) {
            return 4000;
        } else if (systemInfo.cpuScore >= 4000) {
            return 2000;
        }
        return 1000;
    }

    /**
     * Core count times the average maximum core frequency in MHz (given in kHz, as the system
     * reports it); 0 when either is unknown.
     */
    static int getCpuScore(int cpuCount, int cpuMaxFrequency) {
        if (cpuCount <= 0 || cpuMaxFrequency <= 0) {
            return 0;
        }
        return cpuCount * (cpuMaxFrequency / 1000);
    }
}
