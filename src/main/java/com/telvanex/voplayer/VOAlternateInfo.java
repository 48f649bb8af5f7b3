/*
 * Holds one variant's bitrate, picture size and selection flag, fixed at construction and read
 * back through the getters. No unit conversion or range check is applied.
 */
package com.telvanex.voplayer;

/**
 * One alternate (variant) of an HTTP streaming content, built by the player engine.
 */
public class VOAlternateInfo {
    private final int bitrate;
    private final int videoWidth;
    private final int videoHeight;
    private final boolean selected;

    public VOAlternateInfo(int bitrate, int videoWidth, int videoHeight, boolean selected) {
        this.bitrate = bitrate;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.selected = selected;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Reports the selection flag given at construction; the flag does not change if another
     * alternate is chosen later.
     */
    public boolean IsSelected() {
        return selected;
    }
}
