/*
 * Forwards 360° settings to the player it holds and keeps only the enabled flag locally.
 */
package com.telvanex.voplayer;

/**
 * Controls the rendering of 360° content of a player: the player engine unrolls the picture
 * around the head position.
 */
public class VOFlat360Manager {
    private VOPlayer player;
    private boolean enabled = false;

    public VOFlat360Manager(VOPlayer player) {
        this.player = player;
    }

    /**
     * Re-points the manager at another player, and later calls go to that player. The enabled flag
     * is not sent to it again.
     */
    void setPlayer(VOPlayer player) {
        this.player = player;
    }

    /**
     * The flag is stored before the player call, so isEnabled reports the requested state even if
     * that call throws.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        player.SqNfMPGDFGDHDZARDDEOUA12303h(enabled);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setZoom(int zoom) throws UnsupportedOperationException {
        player.SqNfMPGDFGDHDZARDDEOUA12303i(zoom);
    }

    public void setAspectRatio(float aspectRatio) throws UnsupportedOperationException {
        player.SqNfMPGDFGDHDZARDDEOUA12303j(aspectRatio);
    }

    public void setHeadPosition(float yaw, float pitch, float roll) {
        player.SqNfMPGDFGDHDZARDDEOUA12303k(yaw, pitch, roll);
    }
}
