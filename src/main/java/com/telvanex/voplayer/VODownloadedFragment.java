package com.telvanex.voplayer;

/**
 * The last fragment the player engine downloaded for one fragment type. Durations are in ms, the
 * size in bytes.
 */
public class VODownloadedFragment {
    private final String url;
    private final int bitrate;
    private final int fragmentDuration;
    private final int downloadSize;
    private final int downloadDuration;

    public VODownloadedFragment(String url, int bitrate, int fragmentDuration, int downloadSize, int downloadDuration) {
        this.url = url;
        this.bitrate = bitrate;
        this.fragmentDuration = fragmentDuration;
        this.downloadSize = downloadSize;
        this.downloadDuration = downloadDuration;
    }

    public String getUrl() {
        return url;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getFragmentDuration() {
        return fragmentDuration;
    }

    public int getDownloadSize() {
        return downloadSize;
    }

    public int getDownloadDuration() {
        return downloadDuration;
    }
}
