// Stand-in for the Cast SDK's Cast entry class: only the message callback type the callers implement.
package com.google.android.gms.cast;

public final class Cast {

    private Cast() {
    }

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }
}
