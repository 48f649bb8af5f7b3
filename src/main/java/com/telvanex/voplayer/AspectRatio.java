package com.telvanex.voplayer;

/**
 * Kept by a player in its playbackMonitor field from creation until release; it holds no state.
 */
final class AspectRatio {
}
