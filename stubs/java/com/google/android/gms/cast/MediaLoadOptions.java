// Stand-in for the Cast SDK's MediaLoadOptions: how the receiver starts the media it loads.
package com.google.android.gms.cast;

public class MediaLoadOptions {
    private boolean autoplay = true;
    private long playPosition = 0;
    private long[] activeTrackIds = null;

    private MediaLoadOptions() {
    }

    public boolean getAutoplay() {
        return autoplay;
    }

    public long getPlayPosition() {
        return playPosition;
    }

    public long[] getActiveTrackIds() {
        return activeTrackIds;
    }

    public static class Builder {
        private final MediaLoadOptions options = new MediaLoadOptions();

        public Builder setAutoplay(boolean autoplay) {
            options.autoplay = autoplay;
            return this;
        }

        public Builder setPlayPosition(long playPosition) {
            options.playPosition = playPosition;
            return this;
        }

        public Builder setActiveTrackIds(long[] activeTrackIds) {
            options.activeTrackIds = activeTrackIds;
            return this;
        }

        public MediaLoadOptions build() {
            return options;
        }
    }
}
