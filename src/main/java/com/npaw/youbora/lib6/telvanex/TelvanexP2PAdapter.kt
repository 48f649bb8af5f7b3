/*
 * Extends the content adapter with peer-to-peer statistics from a DnaClient: while a view runs, a
 * timer asks the client for stats on each tick. The callback stores CDN, P2P and upload traffic
 * and marks P2P enabled. The getters return those stored values, which stay null until the first
 * callback.
 */
package com.npaw.youbora.lib6.telvanex

import com.npaw.youbora.lib6.Timer
import com.telvanex.voplayer.VOPlayer
import io.streamroot.dna.core.DnaClient
import io.streamroot.dna.core.InformationCallback
import io.streamroot.dna.core.State

open class TelvanexP2PAdapter(player: VOPlayer, private val dnaClient: DnaClient) :
    TelvanexAdapter(player) {
    var lastCDNTraffic: Long? = null
    var lastUploadTraffic: Long? = null
    var lastP2PTraffic: Long? = null
    var isP2pEnabled = false
    private var statsTimer = Timer(object : Timer.TimerEventListener {
        override fun onTimerEvent(delta: Long) {
            dnaClient.fetchStats(informationCallback)
        }
    }, 1000)
    private var informationCallback = object : InformationCallback {
        override fun onInformation(state: State, cdn: Long, dna: Long, upload: Long, peers: Int) {
            lastCDNTraffic = cdn
            lastUploadTraffic = upload
            lastP2PTraffic = dna
            // Set only to true here and never cleared.
            isP2pEnabled = true
        }
    }

    override fun getP2PTraffic(): Long? {
        return lastP2PTraffic
    }

    override fun getCdnTraffic(): Long? {
        return lastCDNTraffic
    }

    override fun getIsP2PEnabled(): Boolean? {
        return isP2pEnabled
    }

    override fun getUploadTraffic(): Long? {
        return lastUploadTraffic
    }

    override fun fireStart(params: Map<String, String>) {
        // The timer starts before the base start and stops after the base stop, so the stop event
        // still reports the last fetched traffic.
        statsTimer.start()
        super.fireStart(params)
    }

    override fun fireStop(params: Map<String, String>) {
        super.fireStop(params)
        statsTimer.stop()
    }
}
