package com.telvanex.voplayer;

/**
 * Content inserted into the playback, such as a pre-roll advertisement at position 0. The player
 * engine reads the fields.
 */
public class VOSecondaryContent {
    private final String uri;
    private final int position;
    private final boolean skippable;

    public VOSecondaryContent(String uri, int position, boolean skippable) {
        this.uri = uri;
        this.position = position;
        this.skippable = skippable;
    }
}
