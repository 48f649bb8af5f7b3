/*
 * Drives one Widevine MediaDrm session from opening through key acquisition to release, and
 * reports progress to an OnDrmManagerListener as integer events. startSession must run first. It
 * starts a HandlerThread whose RequestHandler does the blocking provisioning and license HTTP
 * POSTs, then hands each result (a byte array or the caught exception) to EventHandler on the same
 * thread, which feeds it back into MediaDrm and advances the state field. processKeyState chooses
 * between fetching streaming or offline keys and restoring a key set id kept, per PSSH hex string,
 * in wvOffline.json under the app files directory. A static lock and open-session counter are
 * shared by all instances, and cancel runs releaseResources on a separate thread after a
 * one-second delay.
 */
package com.telvanex.drm.impl;

import android.content.Context;
import android.media.DeniedByServerException;
import android.media.MediaCrypto;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.telvanex.common.VOUtils;
import com.telvanex.drm.VOWidevineAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public final class VOWidevineDrmManager {
    
    /**
     * Sends a MediaDrm key request to the license server and returns the raw response body; a
     * non-empty URL carried by the key request wins over the one given at construction.
     */
    private final class LicenseCallback {
        
        private final String defaultLicenseUrl;
        
        protected LicenseCallback(final String licenseUrl) {
            this.defaultLicenseUrl =  licenseUrl;
        }
        
        /**
         * Joins the cookies into one header value with each followed by "; ", so {"a=1","b=2"}
         * gives "a=1; b=2; " with a trailing separator. Null entries are replaced by "" in the
         * caller's array itself, so {null,"b=2"} yields "; b=2; ". A null or empty array returns
         * null.
         */
        private static String joinCookies(final String[] cookies) {          
            
            if (cookies == null || cookies.length <= 0) {
                return null;
            }                         
            
            String cookieHeader = "";
            
            for (int i=0;i<cookies.length;i++) {
                
                cookies[i] = cookies[i] == null ? "" : cookies[i];
                
                cookieHeader = cookieHeader + (cookies[i] + "; ");
            }                                
            
            return cookieHeader;
        }
        
        /**
         * Builds headers from HEADERS plus an optional cookie header. It then POSTs either the raw
         * challenge (default mode) or a JSON object carrying opid, token and the Base64 challenge
         * (token mode). A null HTTP response becomes an IOException, which RequestHandler passes
         * on to EventHandler as the result.
         */
        protected final byte[] executeKeyRequest(final MediaDrm.KeyRequest keyRequest) throws IOException {
            
            String requestUrl = keyRequest.getDefaultUrl();
            
            if (TextUtils.isEmpty(requestUrl)) {
                requestUrl = this.defaultLicenseUrl;
            }
            
            final Map<String,String> requestProperties = new HashMap<>();
            
            // HEADERS is an immutable singleton map, so it is copied into a HashMap that token
            // mode can change.
            requestProperties.putAll(HEADERS);
            
            if (VOWidevineDrmManager.this.cookies != null) {
                requestProperties.put("cookie", joinCookies(VOWidevineDrmManager.this.cookies));                            
            }
            
            VOUtils.HttpResponse httpResponse = null;
            
            if (VOWidevineDrmManager.this.useToken) {
                
                try {
                    final JSONObject jRequest = new JSONObject();
                    jRequest.put("opid", VOWidevineDrmManager.this.opId);
                    jRequest.put("token", VOWidevineDrmManager.this.token);
                    // Base64.DEFAULT inserts line breaks every 76 characters into the challenge.
                    jRequest.put("challenge", new String(Base64.encode(keyRequest.getData(), Base64.DEFAULT)));
                    
                    // Replaces the octet-stream Content-Type copied from HEADERS with JSON for
                    // this request only.
                    requestProperties.remove("Content-Type");
                    requestProperties.put("Content-Type", "application/json");
                    
                    // In token mode any exception is swallowed, leaving httpResponse null; that
                    // becomes the IOException below.
                    httpResponse = VOUtils.sendHTTPRequest(requestUrl, "POST", jRequest.toString().getBytes(), requestProperties);
                    
                } catch (JSONException e) {

                } catch (Exception e){

                }

            } else {
                httpResponse = VOUtils.sendHTTPRequest(requestUrl, "POST", keyRequest.getData(), requestProperties);
            }                
            
            if (httpResponse == null) {
                throw new IOException("WidevineMediaDrmCallback::executeKeyRequest, request failed");
            }
            
            return httpResponse.body;
        }            
    }
    
    /**
     * Runs on the handler thread and consumes the result RequestHandler posted for each message
     * kind. A result that arrives after cancel, or while the state does not expect it, is dropped.
     */
    private final class EventHandler extends Handler {
        
        protected EventHandler(final Looper looper) {
            super(looper);
        }
        
        @Override
        public final void handleMessage(final Message message)  {
            
            final Object response = message.obj;            
            
            switch (message.what) {
                
                case MESSAGE_WHAT_PROVISION:
                    
                    // Cleared first whatever the state, so a later NotProvisionedException can
                    // start a new provisioning round.
                    VOWidevineDrmManager.this.provisioningInProgress = false;
                    
                    switch (VOWidevineDrmManager.this.state) {
                        case STATE_OPEN_SESSION_PENDING:
                        case STATE_KEY_STATE_DETERMINATION:
                        case STATE_KEYS_AVAILABLE:
                            
                            if (!VOWidevineDrmManager.this.released) {
                                if (response instanceof Exception) {
                                    VOWidevineDrmManager.this.onError((Exception) response);
                                } else {
                                    try {
                                        // Once the device accepts the provisioning response, a
                                        // session that never opened is opened now. Provisioning is
                                        // not allowed on that attempt, so a second
                                        // NotProvisionedException becomes an error. A session that
                                        // is already open re-runs key selection instead.
                                        VOWidevineDrmManager.this.mediaDrm.provideProvisionResponse((byte[]) response);                                        
                                        
                                        if (VOWidevineDrmManager.this.state == STATE_OPEN_SESSION_PENDING) {
                                            VOWidevineDrmManager.this.openSession(false);                                            
                                        } else {
                                            VOWidevineDrmManager.this.processKeyState();
                                        }
                                        
                                    } catch (DeniedByServerException e) {
                                        VOWidevineDrmManager.this.onError(e);
                                    }
                                }
                                break;
                            }
                            
                            break;
                    }
                    
                    break;
                
                case MESSAGE_WHAT_KEY:
                    
                    switch (VOWidevineDrmManager.this.state) {
                        
                        case STATE_KEY_STATE_DETERMINATION:
                        case STATE_KEYS_AVAILABLE:
                            
                            if (!VOWidevineDrmManager.this.released) {
                                
                                // A null response on the first try triggers one more identical key
                                // request. keyRequestRetried is reset only by releaseResources, so
                                // a second null response goes on to provideKeyResponse with null.
                                if (response != null || VOWidevineDrmManager.this.keyRequestRetried) {
                                    
                                    if (response instanceof Exception) {
                                        VOWidevineDrmManager.this.handleError((Exception) response);
                                        
                                    } else {
                                        
                                        try {
                                            
                                            // For offline keys provideKeyResponse returns the key
                                            // set id. A persistent manager stores it under the
                                            // PSSH hex, and a null or empty id removes the entry
                                            // instead.
                                            final byte[] keySetId = VOWidevineDrmManager.this.mediaDrm.provideKeyResponse(VOWidevineDrmManager.this.sessionId, (byte[]) response);
                                            
                                            if (VOWidevineDrmManager.this.acquisitionType == VOWidevineAgent.EDrmLicenseAcquisitionType.PERSISTENT) {
                                                VOWidevineDrmManager.this.saveOfflineKeys(keySetId);                                                
                                            }
                                            
                                            VOWidevineDrmManager.this.notifyListener(DRM_EVENT_KEY_RESPONSE);                                               
                                            
                                            VOWidevineDrmManager.this.state = STATE_KEYS_AVAILABLE;
                                            
                                            // mKeyStatus records whether queryKeyStatus allows
                                            // playback; DRM_EVENT_KEYS_READY is sent in both
                                            // cases.
                                            if (VOWidevineDrmManager.this.isPlaybackAllowed()) {
                                                VOWidevineDrmManager.this.mKeyStatus = KEY_STATUS_PLAYABLE;
                                            } else {
                                                VOWidevineDrmManager.this.mKeyStatus = KEY_STATUS_UNUSABLE;
                                            }
                                         
                                            VOWidevineDrmManager.this.notifyListener(DRM_EVENT_KEYS_READY);
                                            
                                            if (VOWidevineDrmManager.this.mainHandler != null && VOWidevineDrmManager.this.eventListener != null) {
                                                VOWidevineDrmManager.this.mainHandler.post(new Runnable() {
                                                    @Override
                                                    public final void run() {
                                                        DrmEventListener.onKeysLoaded();
                                                    }
                                                });                                                
                                            }
                                            
                                        } catch (Exception e) {
                                            VOWidevineDrmManager.this.handleError(e);
                                        }
                                    }
                                    
                                    break;
                                }
                                
                                VOWidevineDrmManager.this.keyRequestRetried = true;
                                VOWidevineDrmManager.this.requestKeys(VOWidevineDrmManager.this.keyRequestScope, VOWidevineDrmManager.this.keyType);
                                
                                break;
                            }
                            
                            break;
                    }
                    
                    break;
            }                                     
        }
    }
    
    /**
     * Does the network step for each message on the handler thread. It forwards the outcome,
     * either the response body or any exception thrown, to eventHandler under the same what code.
     * Both handlers share one looper, so each result is handled after the request that produced
     * it, one message at a time.
     */
    private final class RequestHandler extends Handler {
        
        protected RequestHandler(final Looper looper) {
            super(looper);
        }        
        
        @Override
        public final void handleMessage(final Message message) {
            
            Object result;
            
            try {
                
                switch (message.what) {
                    case MESSAGE_WHAT_PROVISION: {
                        
                        final MediaDrm.ProvisionRequest provisionRequest = (MediaDrm.ProvisionRequest) message.obj;
                        
                        // Sent as a POST with no body: the signed request is appended to the
                        // default URL as the signedRequest query parameter, decoded with the
                        // platform default charset.
                        final VOUtils.HttpResponse provisionResponse = VOUtils.sendHTTPRequest(provisionRequest.getDefaultUrl() + "&signedRequest="
                                + new String(provisionRequest.getData(), Charset.defaultCharset()), "POST", null, null);
                        
                        if (provisionResponse == null) {
                            throw new IOException("WidevineMediaDrmCallback::executeProvisionRequest, request failed");
                        }
                        
                        result = provisionResponse.body;
                        
                        break;
                    }
                    
                    case MESSAGE_WHAT_KEY:                                                          
                        
                        result = VOWidevineDrmManager.this.licenseCallback.executeKeyRequest(((MediaDrm.KeyRequest) message.obj));
                        
                        break;
                    
                    default:
                        // An unknown what code becomes an exception result, which EventHandler
                        // then ignores because it handles only the two known codes.
                        throw new RuntimeException();
                }
                
            } catch (Exception e) {
                result = e;
            }
            
            // A result that finishes after releaseResources has cleared eventHandler is dropped.
            if (VOWidevineDrmManager.this.eventHandler != null) {
                VOWidevineDrmManager.this.eventHandler.obtainMessage(message.what, result).sendToTarget();
            }
        }            
    }    
    
    /**
     * Releases resources from its own thread after a one-second sleep, so cancel returns at once;
     * an interrupt only ends the sleep early. Nothing is released if the state is already idle.
     */
    private final class ReleaseThread extends Thread {
        
        @Override
        public final void run() {
            
            try {
                sleep(1000L);
            } catch (InterruptedException e) {
                ;
            }
            
            if (STATE_IDLE != VOWidevineDrmManager.this.state) {
                VOWidevineDrmManager.this.releaseResources();
            }
        }
    }
    
    public interface OnDrmManagerListener {
        /**
         * Notifies the player of the state of the DRM Provisioning, License request/response and Key availability
         *
         * @param eventType Defined states notified to the player
         */
        void onDrmEvent(final int eventType);
    }
    
    //<editor-fold desc="Static Fields">
    
    private static final Map HEADERS = Collections.singletonMap("Content-Type","application/octet-stream");
    
    /**
     * Source of the sequence number in each instance's tag.
     */
    private static int instanceCounter = 0;
    
    /**
     * Sessions open across all instances. It is raised in openSession and lowered, never below
     * zero, when a session closes. openSession retries a failure only while more than two are
     * open.
     */
    private static int openSessionCount = 0;
    
    /**
     * Each constructed manager is added here and removed by releaseResources or finalize.
     */
    private static Vector instances = new Vector();
    
    /**
     * Created by the first constructor and shared by all instances; it serializes
     * MediaDrm.openSession against releaseResources across managers.
     */
    private static ReentrantLock stateLock = null;
    
    /**
     * The same code travels with a request to RequestHandler and with its result to EventHandler.
     */
    private static final int MESSAGE_WHAT_PROVISION = 0;
    private static final int MESSAGE_WHAT_KEY = 1;
    
    /**
     * IDLE after construction and after release, OPEN_SESSION_PENDING while startSession opens a
     * session, KEY_STATE_DETERMINATION once a session is open, KEYS_AVAILABLE after keys load or
     * restore, and ERROR after a failure that happens before keys are available.
     */
    private static final int STATE_IDLE = 1;
    private static final int STATE_OPEN_SESSION_PENDING = 2;
    private static final int STATE_KEY_STATE_DETERMINATION = 3;
    private static final int STATE_KEYS_AVAILABLE = 4;
    private static final int STATE_ERROR = 5;
    
    /**
     * Event codes passed to OnDrmManagerListener.onDrmEvent.
     */
    private static final int DRM_EVENT_KEYS_READY = 1;
    private static final int DRM_EVENT_ERROR = 2;
    private static final int DRM_EVENT_KEY_REQUEST = 3;
    private static final int DRM_EVENT_KEY_RESPONSE = 4;
    
    /**
     * Result of the last playability check. UNUSABLE after startSession's first open makes
     * startSession close and reopen the session.
     */
    private static final int KEY_STATUS_UNKNOWN = 0;
    private static final int KEY_STATUS_UNUSABLE = 1;
    private static final int KEY_STATUS_PLAYABLE = 2;
    
    //</editor-fold>
    
    //<editor-fold desc="Fields">
    
    private Context context = null;
    
    /**
     * Set by cancel and never cleared; once set, listener events stop and pending handler results
     * are ignored.
     */
    private boolean released = false;
    
    private MediaDrm mediaDrm = null;
    
    private MediaCrypto mediaCrypto = null;
    
    private byte[] sessionId = null;
    
    private LicenseCallback licenseCallback = null;
    
    private EventHandler eventHandler = null;
    
    /**
     * Stays 0 only until the end of the constructor, which sets STATE_IDLE.
     */
    private int state = 0;
    
    private boolean provisioningInProgress = false;
    
    private OnDrmManagerListener listener = null;
    
    private int keyType = 0;
    
    /**
     * keyType and keyRequestScope hold the last requestKeys arguments so EventHandler can repeat
     * the request when the first response is null.
     */
    private byte[] keyRequestScope = null;
    
    private boolean keyRequestRetried = false;
    
    private HandlerThread handlerThread = null;
    
    private Handler requestHandler = null;
    
    private Handler mainHandler = null;
    
    DrmEventListener eventListener = null;
    
    /**
     * From LOLLIPOP on this is the whole PSSH box; on older releases it is only the box payload,
     * or null if the box fails to parse. Its hex form keys the offline key map.
     */
    private byte[] psshData = null;
    
    private String mimeType = null;
    
    private Exception exception = null;
    
    private String licenseUrl = null;
    
    private String[] cookies = null;
    
    /**
     * Maps PSSH hex to key-set-id hex, loaded from wvOffline.json only for persistent managers; it
     * stays null for temporary ones.
     */
    private JSONObject offlineKeys = null;
    
    private String tag = null;
    
    /**
     * The stored key set id for the current PSSH, or null when none is stored. A non-null value
     * makes processKeyState restore keys instead of requesting them.
     */
    private byte[] mOfflineKeySetId = null;
    
    private int mKeyStatus = KEY_STATUS_UNKNOWN;

    /**
     * Selects the branch processKeyState takes.
     */
    private int keyRequestMode = 0;
    private VOWidevineAgent.EDrmLicenseAcquisitionType acquisitionType = VOWidevineAgent.EDrmLicenseAcquisitionType.PERSISTENT;
    /**
     * Stored only when the constructor receives useToken true; otherwise useToken stays false and
     * token and opId stay null.
     */
    private boolean useToken = false;
    private String token = null;
    protected String opId = null;
    
    //</editor-fold>
    
    //<editor-fold desc="Constructors">
    
    public VOWidevineDrmManager(final Context context, final VOWidevineAgent.EDrmLicenseAcquisitionType type, final String licenseUrl, final String[] cookies, final byte[] psshBoxData, final WidevineAgent.TrackType trackType, final OnDrmManagerListener listener, final boolean useToken, final String opId, final String token) {

        // The tag carries a per-process sequence number, e.g. the third manager created gets
        // "VOWidevineDrmManager#2".
        this.tag = new String("VOWidevineDrmManager#" + instanceCounter++);

        instances.add(this);

        this.context = context;

        if (stateLock == null) {
            stateLock = new ReentrantLock();
        }

        String mimeType = null;

        this.acquisitionType = type;

        if (this.acquisitionType == VOWidevineAgent.EDrmLicenseAcquisitionType.PERSISTENT) {
            this.offlineKeys = loadOfflineKeys(this.context);
        }

        // The MIME type is chosen only when PSSH data is present. It stays null for a null box or
        // for any track type other than AUDIO or VIDEO.
        if (psshBoxData != null) {

            switch (trackType) {
                case AUDIO:
                    mimeType = "audio/mp4";
                    break;
                case VIDEO:
                    mimeType = "video/mp4";
                    break;
            }
        }

        // An unsupported scheme leaves mediaDrm null, and the event listener is then not attached.
        try {
            this.mediaDrm = new MediaDrm(WidevineAgent.DRM_UUID);
        } catch (final UnsupportedSchemeException e) {
        }

        this.psshData = psshBoxData;

        // Before LOLLIPOP the box is parsed by hand so that only its payload is handed to
        // getKeyRequest; any mismatch leaves psshData null.
        if (VOUtils.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            //<editor-fold desc="Extract PSSH box data from PSSH box data">
            this.psshData = null;

            // The first four bytes are the big-endian box size, e.g. bytes 00 00 00 34 give 52,
            // which must equal the array length.
            final int size = (psshBoxData[0] & 0xff) << 24 | (psshBoxData[1] & 0xff) << 16 | (psshBoxData[2] & 0xff) << 8 | psshBoxData[3] & 0xff;

            // Size must equal the number of bytes in the PSSH box.
            if (psshBoxData.length == size &&
                    // Type must be "pssh".
                    psshBoxData[4] == 'p' && psshBoxData[5] == 's' && psshBoxData[6] == 's' && psshBoxData[7] == 'h') {

                // Bytes 8 to 11 are combined into one big-endian integer; only a value of 0 or 1
                // goes on to extraction.
                final int version = (psshBoxData[8] & 0xff) << 24 | (psshBoxData[9] & 0xff) << 16 | (psshBoxData[10] & 0xff) << 8 | psshBoxData[11] & 0xff;

                if (version <= 1) {

                    // Version 1 boxes list their key IDs (count at offset 28, 16 bytes each) before the data size field.
                    final int systemIdEnd = 28;

                    // With 0 the data size field sits at offset 28, so data starts at 32. With a
                    // count of 2 at offset 28, the size field moves to 28 + 2*16 + 4 = 64 and data
                    // starts at 68.
                    final int dataSizeOffset = version == 1 ? systemIdEnd + (((psshBoxData[systemIdEnd] & 0xff) << 24 | (psshBoxData[systemIdEnd+1] & 0xff) << 16 | (psshBoxData[systemIdEnd+2] & 0xff) << 8 | psshBoxData[systemIdEnd+3] & 0xff) * 16 + 4) : systemIdEnd;

                    final int dataOffset = dataSizeOffset + 4;

                    // Everything from dataOffset to the end of the box is taken as the payload.
                    this.psshData = Arrays.copyOfRange(psshBoxData,dataOffset,psshBoxData.length);
                }
            }
            //</editor-fold>
        }

        this.mimeType = mimeType;

        this.listener = listener;

        this.eventListener = new DrmEventListener();
        if (this.mediaDrm != null) {
            this.mediaDrm.setOnEventListener(this.eventListener);
        }

        // Both handlers are created later by startSession.
        this.eventHandler = null;
        this.requestHandler = null;

        this.licenseUrl = licenseUrl;

        this.cookies = cookies;

        // Used to post the DrmEventListener hooks to the main thread.
        this.mainHandler = new Handler(Looper.getMainLooper());

        if (useToken == true){

            this.useToken = useToken;
            this.token = token;
            this.opId = opId;
        }

        this.licenseCallback = new LicenseCallback(this.licenseUrl);

        this.state = STATE_IDLE;
    }
    
    
    /**
     * Reads wvOffline.json from the app files directory line by line and parses the joined text as
     * one JSON object. A missing, unreadable or malformed file, or a null files directory, yields
     * an empty object; only a null context yields null.
     */
    public static JSONObject loadOfflineKeys(final Context context) {
        
        if (context == null) {
            return null;
        }
        
        JSONObject jOfflineKeys = null;
        
        final File directory = context.getFilesDir();
        
        try {
            // Starting from an empty object means each caught failure below still returns an
            // object callers can query.
            jOfflineKeys = new JSONObject("{}");
            
        } catch (final JSONException e) {
            return null;
        }
        
        if (directory != null) {
            
            String line;
            final StringBuilder stringBuilder = new StringBuilder();
            
            try {
                final File file = new File(directory.getAbsolutePath() + "/wvOffline.json");
                final BufferedReader reader = new BufferedReader(new FileReader(file));
                
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                
                jOfflineKeys = new JSONObject(stringBuilder.toString());
                
            } catch (final FileNotFoundException e) {
                ;
                
            } catch (IOException | JSONException e) {
                ;
            }
        }
        
        return jOfflineKeys;
    }
    
    //</editor-fold>
    
    //<editor-fold desc="Methods">
    
    private void notifyListener(final int event) {
        
        if (this.released) {
            return;
        }
        
        if (this.listener != null) {
            this.listener.onDrmEvent(event);
        }
    }
    
    /**
     * Null until openSession succeeds, and null again after releaseResources.
     */
    protected final MediaCrypto getMediaCrypto() {
        return this.mediaCrypto;
    }

    /**
     * A NotProvisionedException starts provisioning, which does nothing if a round is already
     * running or no request handler exists; any other exception goes to onError.
     */
    private void handleError(final Exception e) {
        
        if (e instanceof NotProvisionedException) {
            requestProvisioning();
        } else {
            onError(e);
        }
    }

    /**
     * Opens a session under stateLock, wraps it in a MediaCrypto, looks up stored keys and runs
     * processKeyState. A NotProvisionedException starts provisioning when allowed and is an error
     * otherwise. Any other failure is retried every 100 ms, but only while more than two sessions
     * are open and less than 1250 ms have passed since the first try. With instant failures, tries
     * start at about 0, 100, ..., 1200 ms; after that onError is called.
     */
    private void openSession(final boolean allowProvisioning) {

        boolean retry = true;

        final long startTimeMs = System.currentTimeMillis();

        int tries = 0;

        while (retry && !this.released) {

            retry = false;

            if (1 < ++tries) {

                try {
                    Thread.sleep(100L);
                } catch (final InterruptedException e) {
                    ;
                }
            }

            try {

                this.mediaDrm.getPropertyString("securityLevel");

                try {
                    stateLock.lock();

                    this.sessionId = this.mediaDrm.openSession();

                } finally {
                    stateLock.unlock();
                }

                // Counted only after a successful open; startSession and releaseResources
                // decrement it when they close the session.
                ++openSessionCount;

                this.mediaCrypto = new MediaCrypto(WidevineAgent.DRM_UUID, this.sessionId);

                this.loadOfflineKeySetId();
                // The state must change before processKeyState runs, because EventHandler accepts
                // key responses only in this state or KEYS_AVAILABLE.
                this.state = STATE_KEY_STATE_DETERMINATION;
                this.processKeyState();

                return;

            } catch (final NotProvisionedException e) {

                if (allowProvisioning) {
                    this.requestProvisioning();
                    return;
                }

                onError(e);

                return;

            } catch (final Exception e) {

                if ((System.currentTimeMillis() - startTimeMs) < 1250L && 2 < openSessionCount) {
                    retry = true;
                    continue;
                }

                onError(e);
            }
        }
    }

    /**
     * Updates the entry for the current PSSH hex and rewrites the whole wvOffline.json. A
     * non-empty id is stored as hex, and a null or empty id deletes the entry. I/O and JSON errors
     * are ignored after the in-memory map has already changed.
     */
    private void saveOfflineKeys(final byte[] keySetId) {
        
        try {
            
            if (keySetId != null && keySetId.length > 0) {
                this.offlineKeys.put(VOUtils.bytesToHex(this.psshData), VOUtils.bytesToHex(keySetId));
            } else {
                this.offlineKeys.remove(VOUtils.bytesToHex(this.psshData));
            }
            
            final FileWriter jsonFile = new FileWriter(new File(this.context.getFilesDir(),"wvOffline.json"));
            jsonFile.write(this.offlineKeys.toString());
            jsonFile.close();
            
        } catch (IOException e) {
            ;
            
        } catch (JSONException e) {
            ;
        }
    }

    /**
     * Records scope and type for the one retry, sends DRM_EVENT_KEY_REQUEST, builds the key
     * request from the PSSH data and MIME type, and queues it on the request handler. The request
     * is built for the current session id; keyData is only stored as keyRequestScope. Any failure,
     * including NotProvisionedException, goes through handleError.
     */
    private void requestKeys(final byte[] keyData, final int keyType) {
        
        try {
            
            this.keyType = keyType;
            this.keyRequestScope = keyData;
            
            notifyListener(DRM_EVENT_KEY_REQUEST);
            
            final MediaDrm.KeyRequest keyRequest = this.mediaDrm.getKeyRequest(this.sessionId,this.psshData,this.mimeType,keyType,null);
            
            this.requestHandler.obtainMessage(MESSAGE_WHAT_KEY, keyRequest).sendToTarget();
            
        } catch (final Exception e) {
            handleError(e);
        }
    }    
    
    /**
     * Decodes two hex digits per byte, e.g. "0aff" gives {0x0a, (byte) 0xff}. An odd length throws
     * StringIndexOutOfBoundsException on the last pair, and a non-hex character adds the -1 that
     * Character.digit returns.
     */
    public static byte[] hexToBytes(final String hex) {
        
        final int len = hex.length();
        final byte[] data = new byte[len / 2];
        
        for (int i = 0; i < len; i+=2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                                  + Character.digit(hex.charAt(i+1), 16));
        }
        
        return data;
    }
    
    /**
     * Stores the exception, posts the license-error hook to the main thread and sends
     * DRM_EVENT_ERROR. The state moves to ERROR unless keys are already available, so a later
     * failure does not take the manager out of KEYS_AVAILABLE.
     */
    private void onError(final Exception e) {
        
        this.exception = e;
        
        if (this.mainHandler != null && this.eventListener != null) {
            this.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    DrmEventListener.onLicenseError();
                }
            });
        }
        
        notifyListener(DRM_EVENT_ERROR);
        
        if (this.state != STATE_KEYS_AVAILABLE) {
            this.state = STATE_ERROR;
        }
    }
    
    /**
     * Reacts to MediaDrm events only while a session is in key determination or has keys, and not
     * after cancel. Its three static methods are the hooks posted to the main thread.
     */
    final class DrmEventListener implements MediaDrm.OnEventListener {
        
        public static void onKeysLoaded() {}
        
        public static void onKeysRestored() {}
        
        public static void onLicenseError() {}
        
        @Override
        public final void onEvent(final MediaDrm md, final byte[] sessionId, final int event, final int extra, final byte[] data) {
            
            switch (VOWidevineDrmManager.this.state) {
                case STATE_KEY_STATE_DETERMINATION:
                case STATE_KEYS_AVAILABLE:                    
                    break;
                
                default:
                    return;
            }
            
            if (VOWidevineDrmManager.this.released) {
                return;
            }
            
            switch (event) {
                case MediaDrm.EVENT_PROVISION_REQUIRED:                    
                    
                    // Falls back to key determination, a state in which EventHandler accepts the
                    // provisioning result and then re-runs processKeyState.
                    VOWidevineDrmManager.this.state = STATE_KEY_STATE_DETERMINATION;                    
                    VOWidevineDrmManager.this.requestProvisioning();
                    
                    break;
                
                // A required or expired key forgets the stored key set id, in the file (persistent
                // managers only) and in memory, so processKeyState fetches new keys instead of
                // restoring.
                case MediaDrm.EVENT_KEY_REQUIRED:
                case MediaDrm.EVENT_KEY_EXPIRED:                    
                    
                    if (VOWidevineDrmManager.this.acquisitionType == VOWidevineAgent.EDrmLicenseAcquisitionType.PERSISTENT) {
                        VOWidevineDrmManager.this.saveOfflineKeys(null);
                    }
                    VOWidevineDrmManager.this.mOfflineKeySetId = null;
                    
                    VOWidevineDrmManager.this.mKeyStatus = KEY_STATUS_UNUSABLE;

                    VOWidevineDrmManager.this.processKeyState();
                    
                    break;
                
            }
        }
    }
    
    /**
     * Looks up and decodes the key set id stored for the current PSSH hex. No entry, or the null
     * map of a temporary manager, gives null; a JSONException leaves the previous value in place.
     */
    private void loadOfflineKeySetId() {
        
        this.keyRequestMode = 0;
        
        final String psshDataHex = VOUtils.bytesToHex(this.psshData);
        
        if (this.offlineKeys != null && this.offlineKeys.has(psshDataHex)) {
            
            try {
                this.mOfflineKeySetId = hexToBytes(this.offlineKeys.getString(psshDataHex));
                
            } catch (JSONException e) {
                ;
            }
            
        } else {
            this.mOfflineKeySetId = null;
        }
    }    
    
    /**
     * Reads the session's key status map, and an empty map means no playback. Below KITKAT_WATCH
     * only PlayAllowed is checked, from O on PlayAllowed and PlaybackDurationRemaining, and in
     * between LicenseDurationRemaining as well. PlayAllowed must not be "False" and a duration
     * must not be "0". A missing key makes get return null, so equals throws NullPointerException,
     * which both callers catch as an error.
     */
    private boolean isPlaybackAllowed() {
        
        final HashMap<String,String> keyStatus = this.mediaDrm.queryKeyStatus(this.sessionId);

        if (keyStatus.isEmpty()){
            return false;
        }

        if (VOUtils.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {

            if (keyStatus.get("PlayAllowed").equals("False")){
                return false;
            }
        } else if (VOUtils.SDK_INT >= Build.VERSION_CODES.O) {

            if (keyStatus.get("PlayAllowed").equals("False")){
                return false;
            }

            if (keyStatus.get("PlaybackDurationRemaining").equals("0")) {
                return false;
            }

        } else {

            if (keyStatus.get("LicenseDurationRemaining").equals("0")) {
                return false;
            }

            if (keyStatus.get("PlaybackDurationRemaining").equals("0")) {
                return false;
            }

            if (keyStatus.get("PlayAllowed").equals("False")){
                return false;
            }
        }

        return true;
    }

    /**
     * Temporary managers in modes 0 and 1 request streaming keys. Persistent ones request offline
     * keys when no key set id is stored; otherwise they restore it and, if that works, report keys
     * ready without a network request. Mode 2 restores and then requests new offline keys, and
     * mode 3 restores and then requests release of the stored key set. A failed restore requests
     * nothing here.
     */
    private void processKeyState() {

        // keyRequestMode is reset to 0 each time a session is opened
        switch (this.keyRequestMode) {

            case 0:
            case 1:

                if (this.acquisitionType == VOWidevineAgent.EDrmLicenseAcquisitionType.TEMPORARY) {

                    this.requestKeys(this.sessionId, MediaDrm.KEY_TYPE_STREAMING);

                } else {

                    if (this.mOfflineKeySetId == null) {

                        this.requestKeys(this.sessionId, MediaDrm.KEY_TYPE_OFFLINE);

                    } else {

                        if (this.restoreKeys()) {

                            if (!this.released) {

                                this.state = STATE_KEYS_AVAILABLE;

                                this.notifyListener(DRM_EVENT_KEYS_READY);

                                if (this.mainHandler != null && this.eventListener != null) {
                                    this.mainHandler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            DrmEventListener.onKeysRestored();
                                        }
                                    });
                                }
                            }
                        }
                    }
                }

                break;

            case 2:

                if (this.mOfflineKeySetId == null) {

                    this.requestKeys(this.sessionId, MediaDrm.KEY_TYPE_OFFLINE);

                } else {

                    if (this.restoreKeys()) {

                        this.requestKeys(this.sessionId, MediaDrm.KEY_TYPE_OFFLINE);
                    }
                }

                break;

            case 3:

                if (this.restoreKeys()) {

                    this.requestKeys(this.mOfflineKeySetId, MediaDrm.KEY_TYPE_RELEASE);
                }

                break;
        }
    }
    
    /**
     * Restores the stored key set into the session and checks that it is playable. If it is not,
     * the stored id is dropped from the file and from memory and the status becomes UNUSABLE. If
     * restoring throws, the id is dropped and onError runs. Returns true only when playback is
     * allowed.
     */
    private boolean restoreKeys() {
        
        try {
            this.mediaDrm.restoreKeys(this.sessionId,this.mOfflineKeySetId);

            if (this.isPlaybackAllowed()) {
                return true;
            }

            this.saveOfflineKeys(null);
            this.mOfflineKeySetId = null;

            this.mKeyStatus = KEY_STATUS_UNUSABLE;

            return false;

        } catch (final Exception e) {

            this.saveOfflineKeys(null);

            this.mOfflineKeySetId = null;
            this.onError(e);

            return false;
        }
    }
    
    /**
     * Allows one provisioning round at a time: the flag set here is cleared when EventHandler
     * receives the result or on release. Before startSession creates the request handler, the call
     * does nothing.
     */
    private void requestProvisioning() {
        if(!provisioningInProgress) {
            if(this.requestHandler != null) {
                this.provisioningInProgress = true;

                MediaDrm.ProvisionRequest request = mediaDrm.getProvisionRequest();
                this.requestHandler.obtainMessage(MESSAGE_WHAT_PROVISION, request).sendToTarget();
            }
        }
    }
    
    /**
     * Works only from STATE_IDLE. It creates the handler thread and the handlers on first use,
     * then opens the session synchronously on the calling thread; key and provisioning traffic
     * continue on the handler thread.
     */
    protected final void startSession() {
        
        if (STATE_IDLE != this.state) {
            return;
        }
        
        if (this.handlerThread == null) {
            this.handlerThread = new HandlerThread("mHandlerThread");
            this.handlerThread.start();
        }
        
        if (this.requestHandler == null) {
            this.eventHandler = new EventHandler(this.handlerThread.getLooper());
        }
        
        if (this.requestHandler == null) {
            this.requestHandler = new RequestHandler(this.handlerThread.getLooper());
        }
        
        // If this first attempt needs provisioning, OPEN_SESSION_PENDING makes EventHandler open
        // the session once provisioning finishes.
        this.state = STATE_OPEN_SESSION_PENDING;
        
        this.openSession(true);
        
        // If the first open restored stored keys that proved unplayable, restoreKeys has already
        // cleared the stored id. Closing and reopening the session therefore makes processKeyState
        // request fresh offline keys.
        if (this.mKeyStatus == KEY_STATUS_UNUSABLE) {
            
            if (this.sessionId != null) {
                this.mediaDrm.closeSession(this.sessionId);
                this.sessionId = null;
                
                if (openSessionCount > 0) {
                    --openSessionCount;
                }
            }
            
            this.openSession(true);
        }
    }
    
    /**
     * Marks the manager released at once so callbacks stop, and releases resources on a
     * ReleaseThread only when a session was started.
     */
    protected final void cancel() {
        
        this.released = true;
        
        if (STATE_IDLE != this.state) {
            
            final Thread releaseThread = new ReleaseThread();
            releaseThread.start();
        }
    }
    
    /**
     * Removes the manager from instances and, unless it is already idle, tears it down under
     * stateLock. The handlers lose pending messages, the thread quits, the session is closed,
     * MediaDrm is released and the state returns to IDLE. The released flag is left as it is.
     */
    protected final void releaseResources() {
        
        instances.remove(this);
        
        if (STATE_IDLE == this.state) {
            return;
        }
        
        try {
            
            stateLock.lock();
            
            this.state = STATE_IDLE;
            this.provisioningInProgress = false;
            
            this.keyRequestRetried = false;
            
            if (this.eventHandler != null) {
                // Queued messages are removed before the thread quits, so no queued request runs
                // against the released MediaDrm.
                this.eventHandler.removeCallbacksAndMessages(null);
                this.eventHandler = null;
            }
            
            if (this.requestHandler != null) {
                this.requestHandler.removeCallbacksAndMessages(null);
                this.requestHandler = null;
            }
            
            if (this.handlerThread != null) {
                this.handlerThread.quit();
                this.handlerThread = null;
            }
            
            if (this.mediaDrm != null) {
                
                if (this.sessionId != null) {
                    this.mediaDrm.closeSession(this.sessionId);
                    
                    this.sessionId = null;
                    
                    if (openSessionCount > 0) {
                        --openSessionCount;
                    }
                }
                
                this.mediaDrm.release();
                this.mediaDrm = null;
            }
            
            this.mediaCrypto = null;
            
            this.exception = null;
            
            this.mKeyStatus = KEY_STATUS_UNKNOWN;
            
        } finally {
            stateLock.unlock();
        }
    }
    
    /**
     * Only drops references during garbage collection; it does not close the session or release
     * MediaDrm.
     */
    @Override
    protected final void finalize() {
        
        instances.remove(this);
        
        this.eventListener = null;
        this.mediaDrm = null;
        this.eventHandler = null;
        this.mainHandler = null;
        this.licenseCallback = null;
    }

    //</editor-fold>
}
