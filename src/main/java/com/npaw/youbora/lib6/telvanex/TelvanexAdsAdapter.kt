/*
 * Tracks ads in the same VOPlayer through its information callbacks: VAST advertisement info
 * starts an ad, after stopping any ad still open, first-frame info joins it, and VAST
 * non-advertisement info stops it. The playhead is polled and cached, and fireStop freezes and
 * then clears that cache. Listeners are registered in init, so construction alone attaches the
 * adapter.
 */
package com.npaw.youbora.lib6.telvanex

import com.npaw.youbora.lib6.adapter.AdAdapter
import com.telvanex.voplayer.VOPlayer

open class TelvanexAdsAdapter(player: VOPlayer) : AdAdapter<VOPlayer>(player),
    VOPlayer.OnInformationListener {
    private var lastPlayhead = 0.0
    private var firingStop = false

    override fun registerListeners() {
        super.registerListeners()
        player?.setOnInformationListener(this)
    }

    override fun unregisterListeners() {
        super.unregisterListeners()
        player?.removeOnInformationListener(this)
    }

    override fun onInformation(
        voPlayer: VOPlayer?,
        what: Int,
        extra: Int,
        extraObject: Any?
    ): Boolean {
        // Information 11000/11001: a new ad starts
        if (VOPlayer.MEDIA_INFO_VAST == what && VOPlayer.MEDIA_INFO_VAST_ADVERTISEMENT == extra) {
            // Stop a previous ad that is still started
            if (flags.isStarted) fireStop()
            fireStart()
        }

        if (VOPlayer.MEDIA_INFO_GENERIC == what && VOPlayer.MEDIA_INFO_FIRST_FRAME_DISPLAYED == extra) {
            fireJoin()
        }

        if (VOPlayer.MEDIA_INFO_VAST == what && VOPlayer.MEDIA_INFO_VAST_NOT_ADVERTISEMENT == extra) {
            fireStop()
        }
        return false
    }

    override fun getPlayhead(): Double? {
        // During a stop the player is not polled, so the stop event carries the cached position;
        // otherwise 4200 gives 4.2.
        val polledPlayer = if (firingStop) null else player
        polledPlayer?.let { lastPlayhead = it.currentPosition.toDouble().div(1000) }
        return lastPlayhead
    }

    override fun fireStop(params: Map<String, String>) {
        // Set before the base stop so getPlayhead reads the cache; resetValues then zeroes the
        // playhead and clears the flag for the next ad.
        firingStop = true
        super.fireStop(params)
        resetValues()
    }

    private fun resetValues() {
        lastPlayhead = 0.0
        firingStop = false
    }

    init {
        registerListeners()
    }
}
