// Stand-in for the P2P delivery client's InformationCallback: the traffic figures fetchStats answers with.
package io.streamroot.dna.core;

public interface InformationCallback {
    void onInformation(State state, long cdn, long dna, long upload, int peers);
}
