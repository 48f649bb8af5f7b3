package com.telvanex.voplayer;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Fingerprint overlay: VOPlayer hands a buffer of the announced size, and the player engine writes
 * the text into it and sets the position and size of the area it is shown in.
 */
final class VOFingerprintData {
    private ByteBuffer data;
    private int size;
    private int x;
    private int y;
    private int width;
    private int height;

    void setData(ByteBuffer data, int size) {
        this.data = data;
        this.size = size;
    }

    /**
     * The text written by the engine, or null without data.
     */
    String getContent() {
        if (data == null || size <= 0) {
            return null;
        }
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = data.get(i);
        }
        return new String(bytes, StandardCharsets.UTF_8).trim();
    }

    int getX() {
        return x;
    }

    int getY() {
        return y;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }
}
