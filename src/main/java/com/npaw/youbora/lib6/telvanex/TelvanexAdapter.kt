/*
 * Connects a VOPlayer to the Youbora analytics adapter: the constructor seeds the cached playhead
 * and registers this object as the player's prepared, completion, error, information, buffering
 * and seek listener. Player callbacks become start, join, stop, buffer, seek and fatal-error
 * events, while a playhead monitor polls isPlaying to fire pause or resume. Getters divide the
 * player's position and duration by 1000 and read bitrate, throughput and stream URL on demand. Ad
 * state comes from the plugin's ads adapter, which blocks pause/resume polling and playhead
 * updates during ads and is stopped first when content completes.
 */
package com.npaw.youbora.lib6.telvanex

import com.npaw.youbora.lib6.YouboraLog
import com.npaw.youbora.lib6.YouboraUtil
import com.npaw.youbora.lib6.adapter.PlayerAdapter
import com.npaw.youbora.lib6.adapter.PlayheadMonitor
import com.telvanex.voplayer.VOPlayer

open class TelvanexAdapter : PlayerAdapter<VOPlayer>,
    VOPlayer.OnPreparedListener,
    VOPlayer.OnCompletionListener,
    VOPlayer.OnErrorListener,
    VOPlayer.OnInformationListener,
    VOPlayer.OnSeekCompleteListener,
    VOPlayer.OnBufferingUpdateListener {
    /**
     * Last accepted playhead, returned whenever the player reports zero or an ad is running.
     */
    private var lastPlayhead: Double? = null

    /**
     * Construct a new TelvanexAdapter
     *
     * @param player video player
     */
    constructor(player: VOPlayer) : super(player) {
        // Seeding from the base playhead gives getPlayhead a value before the player reports a
        // nonzero position.
        lastPlayhead = super.getPlayhead()
        registerListeners()
    }

    override fun registerListeners() {
        super.registerListeners()
        player?.setOnPreparedListener(this)
        player?.setOnCompletionListener(this)
        player?.setOnErrorListener(this)
        player?.setOnInformationListener(this)
        player?.setOnBufferingUpdateListener(this)
        player?.setOnSeekCompleteListener(this)
        // On each poll, once joined and with no ad started, isPlaying true fires resume and
        // anything else (false or no player) fires pause; after a caught IllegalStateException the
        // base progress still runs.
        monitor = object : PlayheadMonitor(this, 0, 800) {
            override fun progress() {
                try {
                    val playing: Boolean? = player?.isPlaying
                    if (flags.isJoined && !isAdStarted) {
                        if (playing != null && playing) {
                            fireResume()
                        } else {
                            firePause()
                        }
                    }
                } catch (e: IllegalStateException) {
                    YouboraLog.error("IllegalStateException received from VOPlayer, we can't access getPlayer().isPlaying() because according to VO: the context is set to null at JNI level")
                }
                super.progress()
            }
        }
    }

    override fun unregisterListeners() {
        super.unregisterListeners()
        player?.removeOnPreparedListener(this)
        player?.removeOnCompletionListener(this)
        player?.removeOnErrorListener(this)
        player?.removeOnInformationListener(this)
        player?.removeOnBufferingUpdateListener(this)
        player?.removeOnSeekCompleteListener(this)
    }

    override fun onPrepared(voPlayer: VOPlayer) {
        // Preparation opens the view; join is fired elsewhere, for example in onInformation.
        fireStart()
    }

    override fun onSeekComplete(voPlayer: VOPlayer) {
        fireSeekBegin()
    }

    override fun onCompletion(voPlayer: VOPlayer) {
        // A running ad is stopped through the ads adapter before the content view is stopped.
        if (isAdStarted) {
            plugin?.adsAdapter?.fireStop()
        }
        fireStop()
    }

    override fun onError(
        voPlayer: VOPlayer,
        what: Int,
        extra: Int
    ): Boolean {
        // Only extra becomes the error code, so extra 42 gives code "42"; what is not reported.
        fireFatalError(extra.toString(), "Unknown error", null)
        return true
    }

    override fun onInformation(
        voPlayer: VOPlayer?,
        what: Int,
        extra: Int,
        extraObject: Any?
    ): Boolean {
        // Information 1000/1001: close the ad break and restart the view if the player is playing
        if (VOPlayer.MEDIA_INFO_HTTP_STREAMING == what && VOPlayer.MEDIA_INFO_CURRENT_BITRATE == extra) {
            // The ad break is always closed here, but the view is restarted and joined only when
            // the player reports it is playing.
            plugin?.adsAdapter?.fireAdBreakStop()
            if (player?.isPlaying == true) {
                fireStart()
                fireJoin()
            }
        }
        return false
    }

    override fun getPlayhead(): Double? {
        val position = player?.currentPosition
        // Example: a position of 12500 gives 12.5; a zero position, a missing player or a started
        // ad leaves the cached value unchanged.
        if (position != null && position != 0 && !isAdStarted) {
            lastPlayhead = position.toDouble().div(1000)
        }
        return lastPlayhead
    }

    override fun getDuration(): Double? {
        // After join, a duration of 90000 gives 90.0; before join, or with no player or duration,
        // the base duration is used.
        return if (flags.isJoined) player?.duration?.let {
            it.toDouble().div(1000)
        } ?: super.getDuration() else super.getDuration()
    }

    override fun getRendition(): String? {
        val bitrate = bitrate ?: 0L
        // Uses width, height and the bitrate (0 when unknown); the inner return exits the method,
        // and the base rendition is used when the builder gives null or there is no player.
        return player?.let{
            val result = YouboraUtil.buildRenditionString(it.videoWidth, it.videoHeight, bitrate.toDouble())
            return if (result == null) super.getRendition() else result
        } ?: super.getRendition()
    }

    override fun getBitrate(): Long? {
        return try {
            // Reading this property can throw IllegalStateException, which is logged and reported
            // as null.
            player?.httpStreamingAlternateBitrate?.toLong()
        } catch (e: IllegalStateException){
            YouboraLog.error("VOPlayer is throwing an IllegalStateException when trying to access player.httpStreamingAlternateBitrate")
            null
        }

    }

    /**
     * Get video resource url
     *
     * @return video resource url
     */
    override fun getResource(): String? {
        return player?.streamURL
    }

    override fun getPlayerName(): String {
        return "Viaccess-Orca"
    }

    override fun getThroughput(): Long? {
        // Throughput is read from the current streaming bitrate, or null without a player.
        return player?.httpStreamingCurrentBitrate?.toLong()
    }

    override fun getVersion(): String {
        return "6.8.0" + "-" + getPlayerName()
    }

    /**
     * This method receives % buffering info
     */
    override fun onBufferingUpdate(voPlayer: VOPlayer, percent: Int) {
        // Every update fires buffer begin; reaching 100 percent also fires buffer end and then
        // seek end, closing a seek opened in onSeekComplete.
        fireBufferBegin()
        if (percent == 100) {
            fireBufferEnd()
            fireSeekEnd()
        }
    }

    override fun fireStop(params: Map<String, String>) {
        super.fireStop(params)
        // After the stop, the cache goes back to the base playhead so the next view does not
        // report the previous position.
        lastPlayhead = super.getPlayhead()
    }

    /**
     * False when there is no plugin or ads adapter.
     */
    private val isAdStarted: Boolean
        get() = plugin?.adsAdapter?.flags?.isStarted ?: false
}
