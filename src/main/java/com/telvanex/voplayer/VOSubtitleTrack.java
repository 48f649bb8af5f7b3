package com.telvanex.voplayer;

/**
 * A subtitle track of the opened content, built by the player engine or, while casting, by the
 * cast helper. Types: 1 subtitle file, 2 CEA-708, 3 WebVTT, 6 TTML. Whether the track is active
 * and its subtype are given too, but nothing reads them, so they are not kept.
 */
public class VOSubtitleTrack {
    private final String name;
    private final String language;
    private final int subtitleType;

    public VOSubtitleTrack(String name, String language, int subtitleType, boolean active, int subtype) {
        this.name = name;
        this.language = language;
        this.subtitleType = subtitleType;
    }

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public int getSubtitleType() {
        return subtitleType;
    }
}
