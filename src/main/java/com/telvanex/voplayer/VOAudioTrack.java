package com.telvanex.voplayer;

/**
 * An audio track of the opened content, built by the player engine or, while casting, by the
 * cast helper.
 */
public class VOAudioTrack {
    private final String name;
    private final String language;
    private final String codec;
    private final boolean selected;
    private final boolean isDefault;

    public VOAudioTrack(String name, String language, String codec, boolean selected, boolean isDefault) {
        this.name = name;
        this.language = language;
        this.codec = codec;
        this.selected = selected;
        this.isDefault = isDefault;
    }

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public String getCodec() {
        return codec;
    }

    public boolean IsSelected() {
        return selected;
    }

    public boolean IsDefault() {
        return isDefault;
    }
}
