// Stand-in for the P2P delivery client: it is never started here, so it has delivered nothing, by CDN or by peers.
package io.streamroot.dna.core;

public class DnaClient {

    public void fetchStats(InformationCallback callback) {
        callback.onInformation(State.STOPPED, 0, 0, 0, 0);
    }
}
