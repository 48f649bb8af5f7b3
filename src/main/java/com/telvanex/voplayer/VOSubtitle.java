package com.telvanex.voplayer;

import java.io.UnsupportedEncodingException;

/**
 * One subtitle entry. The player engine fills format and rawText; VOPlayer.getSubtitle then
 * decodes the text with the charset that the format and track call for.
 */
public class VOSubtitle {
    /**
     * 0 and 1: the track charset, 2: UTF-8, 3: UTF-16LE, other: "unicode".
     */
    private int format;
    private byte[] rawText;
    private String text;

    public VOSubtitle(String text) {
        this.text = text;
    }

    public int getFormat() {
        return format;
    }

    public byte[] getRAWText() {
        return rawText;
    }

    public void setText(byte[] raw, String charsetName) throws UnsupportedEncodingException {
        text = new String(raw, charsetName);
    }

    public String getText() {
        return text;
    }
}
