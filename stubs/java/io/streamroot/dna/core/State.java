// Stand-in for the P2P delivery client's State: the client here is never started, so it is always stopped.
package io.streamroot.dna.core;

public enum State {
    STOPPED
}
