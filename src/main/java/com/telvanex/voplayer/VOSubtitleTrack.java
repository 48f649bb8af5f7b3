package com.telvanex.voplayer;

/**
 * A subtitle track of the opened content, built by the player engine or, while casting, by the
 * cast helper. Types: 1 subtitle file, 2 CEA-708, 3 WebVTT, 6 TTML.
 */
public class VOSubtitleTrack {
    private final String name;
    private final String language;
    private final int subtitleType;
    private final boolean active;
    private final int subtype;

    public VOSubtitleTrack(String name, String language, int subtitleType, boolean active, int subtype) {
        this.name = name;
        this.language = language;
        this.subtitleType = subtitleType;
        this.active = active;
        this.subtype = subtype;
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
