// Stand-in for the P2P delivery client's State: whether it is delivering.
package io.streamroot.dna.core;

public enum State {
    STARTED, STOPPED
}
