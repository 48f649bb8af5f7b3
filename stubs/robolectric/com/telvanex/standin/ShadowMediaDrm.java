// Stands in for the device's DRM module behind android.media.MediaDrm, whose natives Robolectric leaves empty: a
// provisioned software (L3) module that opens sessions and makes key requests carrying the content's init data,
// with no licence URL of its own. It holds no device keys, so it takes no licence: every key response is refused
// (DeniedByServerException), no key is ever loaded into a session and no key set is ever stored to restore.
package com.telvanex.standin;

import android.media.DeniedByServerException;
import android.media.MediaDrm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@Implements(MediaDrm.class)
public class ShadowMediaDrm {

    /** Sessions open on the device, all engines together. */
    private static final Set<ByteBuffer> openSessions = new HashSet<>();
    private static int sessionCounter = 0;

    private final Set<ByteBuffer> sessions = new HashSet<>();

    @Implementation
    protected String getPropertyString(String propertyName) {
        return "securityLevel".equals(propertyName) ? "L3" : null;
    }

    @Implementation
    protected byte[] openSessionNative(int securityLevel) {
        synchronized (ShadowMediaDrm.class) {
            byte[] sessionId = ("session" + ++sessionCounter).getBytes(StandardCharsets.US_ASCII);
            openSessions.add(ByteBuffer.wrap(sessionId));
            sessions.add(ByteBuffer.wrap(sessionId));
            return sessionId;
        }
    }

    @Implementation
    protected void closeSessionNative(byte[] sessionId) {
        synchronized (ShadowMediaDrm.class) {
            openSessions.remove(ByteBuffer.wrap(sessionId));
            sessions.remove(ByteBuffer.wrap(sessionId));
        }
    }

    @Implementation
    protected void native_release() {
        synchronized (ShadowMediaDrm.class) {
            openSessions.removeAll(sessions);
            sessions.clear();
        }
    }

    @Implementation
    protected MediaDrm.KeyRequest getKeyRequestNative(byte[] scope, byte[] init, String mimeType, int keyType,
            HashMap<String, String> optionalParameters) {
        synchronized (ShadowMediaDrm.class) {
            if (keyType != MediaDrm.KEY_TYPE_RELEASE && !openSessions.contains(ByteBuffer.wrap(scope))) {
                throw new IllegalStateException("session not opened");
            }
        }
        MediaDrm.KeyRequest request = ReflectionHelpers.callConstructor(MediaDrm.KeyRequest.class);
        ReflectionHelpers.setField(request, "mData", init == null ? new byte[0] : init);
        ReflectionHelpers.setField(request, "mDefaultUrl", "");
        ReflectionHelpers.setField(request, "mRequestType", keyType == MediaDrm.KEY_TYPE_RELEASE
                ? MediaDrm.KeyRequest.REQUEST_TYPE_RELEASE : MediaDrm.KeyRequest.REQUEST_TYPE_INITIAL);
        return request;
    }

    @Implementation
    protected byte[] provideKeyResponse(byte[] scope, byte[] response) throws DeniedByServerException {
        throw new DeniedByServerException("licence refused: this module holds no keys");
    }

    @Implementation
    protected void restoreKeys(byte[] sessionId, byte[] keySetId) {
        throw new IllegalArgumentException("no such key set");
    }

    /** No key is ever loaded, so a session has no key status. */
    @Implementation
    protected HashMap<String, String> queryKeyStatus(byte[] sessionId) {
        return new HashMap<>();
    }
}
