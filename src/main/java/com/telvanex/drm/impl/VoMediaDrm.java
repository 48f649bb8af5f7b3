/*
 * Static wrappers around android.media.MediaDrm that take the instance as a parameter and turn a
 * NullPointerException into a null return or a no-op, so a null MediaDrm reaches the caller as
 * null rather than as an exception. Checked exceptions such as NotProvisionedException still
 * propagate where declared. mediaDrm builds an instance from a UUID given as two longs and
 * forwards every event to the native VoMediaDrmOnEvent. Key request parameters and key status
 * travel as semicolon-separated key;value strings, which getKeyRequest splits into a map and
 * queryKeyStatus joins back.
 */
package com.telvanex.drm.impl;

import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.media.UnsupportedSchemeException;
import android.util.Log;

import java.util.HashMap;
import java.util.UUID;

/**
 * Wrapper to android MediaDrm
 */
public final class VoMediaDrm
{
    /**
     * Native receiver for each event of instances built by mediaDrm; its arguments mirror
     * OnEventListener.onEvent.
     */
    private static native void VoMediaDrmOnEvent(MediaDrm drmEngine, byte[] sessionId, int event, int extra, byte[] data);
    
    /**
     * Returns nothing, so a null MediaDrm is silently ignored.
     */
    public static void closeSession(final MediaDrm mediaDrm, final byte[] sessionId)
    {
        try {
            mediaDrm.closeSession(sessionId);
        } catch(final NullPointerException __) {}
    }
    
    /**
     * Returns null if the MediaDrm is null or the call raises a NullPointerException; other
     * runtime exceptions from getCryptoSession are not caught.
     */
    public static MediaDrm.CryptoSession getCryptoSession(final MediaDrm mediaDrm, final byte[] sessionId, final String cipherAlgorithm, final String macAlgorithm)
    {
        MediaDrm.CryptoSession cryptoSession = null;
        
        try {
            cryptoSession = mediaDrm.getCryptoSession(sessionId, cipherAlgorithm, macAlgorithm);
        } catch(final NullPointerException __) {}
        
        return cryptoSession;
    }
    
    /**
     * Same null handling as getPropertyByteArray, applied to the device unique id property.
     */
    public static byte[] getDeviceIDByteArray(final MediaDrm mediaDrm)
    {
        return getPropertyByteArray(mediaDrm, MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
    }
    
    public static MediaDrm.KeyRequest getKeyRequest(final MediaDrm mediaDrm, final byte[] sessionId, final byte[] persistentKeySetId, final String mimeType, final int keyType, final String optionalParamsAsString) throws NotProvisionedException
    {
        MediaDrm.KeyRequest keyRequest = null;
        
        try {
          HashMap<String, String> optionalParams = null;
          
          // A null string passes null parameters to getKeyRequest; otherwise it is split on ';',
          // for example "a;1;b;2" gives a→1 and b→2, and "" gives one entry mapping "" to "".
          if (null != optionalParamsAsString && null != optionalParamsAsString.split(";")) {
              optionalParams = new HashMap<String, String>();
              
              final String[] params = optionalParamsAsString.split(";");
              
              // Steps by two: an even index is a key, and the next index is its value. split drops
              // trailing empty parts, so a last key with an empty value has none and gets "".
              for (int i=0; i<params.length; i+=2) {
                  optionalParams.put(params[i], i+1 < params.length ? params[i+1] : "");
              }
          }
          
          // NotProvisionedException propagates to the caller; only a NullPointerException turns
          // into a null request.
          keyRequest = mediaDrm.getKeyRequest(sessionId, persistentKeySetId, mimeType, keyType, optionalParams);
        } catch(final NullPointerException __) {}
        
        return keyRequest;
    }
    
    public static byte[] getPropertyByteArray(final MediaDrm mediaDrm, final String propertyName)
    {
        byte[] propertyValue = null;
        
        try {
            propertyValue = mediaDrm.getPropertyByteArray(propertyName);
        } catch(final NullPointerException __) {}
        
        return propertyValue;
    }
    
    public static String getPropertyString(final MediaDrm mediaDrm, final String propertyName)
    {
        String propertyValue = null;
        
        try {
            propertyValue = mediaDrm.getPropertyString(propertyName);
        } catch(final NullPointerException __) {}
        
        return propertyValue;
    }
    
    public static MediaDrm.ProvisionRequest getProvisionRequest(final MediaDrm mediaDrm)
    {
        MediaDrm.ProvisionRequest provisionRequest = null;
        
        try {
            provisionRequest = mediaDrm.getProvisionRequest();
        } catch(final NullPointerException __) {}
        
        return provisionRequest;
    }
    
    /**
     * Rebuilds the scheme UUID from its most and least significant 64-bit halves, the same split
     * mediaDrm uses.
     */
    public static boolean isCryptoSchemeSupported(final long msb, final long lsb)
    {
        final UUID uuid = new UUID(msb, lsb);
        
        return MediaDrm.isCryptoSchemeSupported(uuid);
    }
    
    public static MediaDrm mediaDrm(final long msb, final long lsb) throws UnsupportedSchemeException
    {
        final UUID uuid = new UUID(msb, lsb);
        // UnsupportedSchemeException is not caught and reaches the caller.
        final MediaDrm mediaDrm = new MediaDrm(uuid);
        
        // The listener keeps no state: it logs the event code and passes all arguments unchanged
        // to the native side.
        mediaDrm.setOnEventListener(new MediaDrm.OnEventListener()
        {
            @Override
            public final void onEvent(final MediaDrm drmEngine, final byte[] sessionId, final int event, final int extra, final byte[] data)
            {
                Log.v("VoMediaDrm", "Widevine event :" + event);
                VoMediaDrmOnEvent(drmEngine, sessionId, event, extra, data);
            }
        });
        
        return mediaDrm;
    }
    
    /**
     * NotProvisionedException and ResourceBusyException propagate; a NullPointerException yields a
     * null session id.
     */
    public static byte[] openSession(final MediaDrm mediaDrm) throws NotProvisionedException, ResourceBusyException
    {
        byte[] sessionId = null;
        
        try {
            sessionId = mediaDrm.openSession();
        } catch (final NullPointerException __) {}
        
        return sessionId;
    }
    
    /**
     * Returns null on a NullPointerException, while provisioning and server-denial exceptions
     * propagate.
     */
    public static byte[] provideKeyResponse(final MediaDrm mediaDrm, final byte[] sessionId, final byte[] response) throws NotProvisionedException, DeniedByServerException
    {
        byte[] keySetId = null;
        
        try {
            keySetId = mediaDrm.provideKeyResponse(sessionId, response);
        } catch(final NullPointerException __) {}
        
        return keySetId;
    }
    
    public static void provideProvisionResponse(final MediaDrm mediaDrm, final byte[] response) throws DeniedByServerException
    {
        try {
            mediaDrm.provideProvisionResponse(response);
        } catch(final NullPointerException __) {}
    }
    
    public static String queryKeyStatus(final MediaDrm mediaDrm, final byte[] sessionId)
    {
        String keyStatusAsString = null;
        
        try {
            final HashMap<String, String> keyStatus = mediaDrm.queryKeyStatus(sessionId);
            
            // A null or empty status map yields null rather than an empty string.
            if (null != keyStatus && keyStatus.size() > 0) {
                keyStatusAsString = "";
                
                for (final String key : keyStatus.keySet()) {
                    // Each entry adds key;value; with a trailing separator, so {A=Usable} gives
                    // "A;Usable;". Order follows HashMap iteration and is not defined.
                    keyStatusAsString = keyStatusAsString + key + ";" + keyStatus.get(key) + ";";
                }
            }
        } catch(final NullPointerException __) {
            return null;
        } catch (final IllegalStateException e) {
            // An IllegalStateException is logged and reported as null, the same result as a
            // missing status.
            Log.e("VoMediaDrm", e.getMessage());
            return null;
        }
        
        return keyStatusAsString;
    }
    
    public static void release(final MediaDrm mediaDrm)
    {
        try {
            mediaDrm.release();
        } catch(final NullPointerException __) {}
    }
    
    /**
     * Like the other void wrappers, a null MediaDrm or a NullPointerException inside the call is
     * ignored.
     */
    public static void removeKeys(final MediaDrm mediaDrm, final byte[] keySetId)
    {
        try {
            mediaDrm.removeKeys(keySetId);
        } catch(final NullPointerException __) {}
    }
    
    public static void restoreKeys(final MediaDrm mediaDrm, final byte[] sessionId, final byte[] keySetId)
    {
        try {
            mediaDrm.restoreKeys(sessionId, keySetId);
        } catch(final NullPointerException __) {}
    }
    
    public static void setPropertyByteArray(final MediaDrm mediaDrm, final String propertyName, final byte[] value)
    {
        try {
            mediaDrm.setPropertyByteArray(propertyName, value);
        } catch(final NullPointerException __) {}
    }
    
    public static void setPropertyString(final MediaDrm mediaDrm, final String propertyName, final String value)
    {
        try {
            mediaDrm.setPropertyString(propertyName, value);
        } catch(final NullPointerException __) {}
    }
}
