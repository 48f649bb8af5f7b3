/*
 * Connects a local VOPlayer to a Google Cast receiver. The current CastSession is kept in static
 * state. The class loads the selected stream onto the receiver, together with DRM custom data and
 * a numbered track list, and it reads or switches the receiver's audio and subtitle tracks.
 * setCastContext attaches a session listener. When a session starts, the listener stores the
 * session, hooks the message and status callbacks, and stops and re-prepares the local player.
 * When a session ends, it first records the active track names (onSessionEnding) and then
 * reapplies them to the local player (onSessionEnded). The static members share currentSession
 * across all instances, and most of them dereference it without a null check.
 */
package com.telvanex.voplayer;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.telvanex.common.VOLogger;
import com.telvanex.drm.impl.DrmAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ChromeCastHelper {

    /**
     * Session shared by every instance and every static helper. setCastContext and the session
     * listener replace it, setCastContext(null) clears it, and onSessionEnded may set it to null.
     */
    private static CastSession currentSession = null;
    /**
     * Set by onSessionStarted, and by initMessageChannel when a session already exists; cleared by
     * onSessionEnded. isConnected requires both this flag and a non-null currentSession.
     */
    private static boolean connected = false;
    private final long reservedId = 0;
    private CastContext castContext = null;
    /**
     * Once true, setPlayer ignores further players, so the first player passed in stays bound.
     */
    private boolean initialized = false;
    private VOPlayer player = null;
    private SessionManager sessionManager = null;
    private MediaMetadata metadata = null;
    /**
     * Set to true by both onSessionStarted and onSessionEnded through setReady; read through
     * isReady.
     */
    private boolean ready = false;
    /**
     * Written only by updatePosition and returned by getPendingStartPosition; 0 until the first
     * update.
     */
    private int position = 0;
    /**
     * Name of the subtitle track that was active on the receiver, captured in onSessionEnding and
     * reapplied to the local player in onSessionEnded; null means no subtitle was active.
     */
    private String subtitleTrackName = null;
    /**
     * Subtitle type code derived by toSubtitleType from the captured track's MIME type; it is
     * passed with subtitleTrackName to the local player.
     */
    private int subtitleTrackType = 0;
    /**
     * Name of the audio track that was active on the receiver, captured in onSessionEnding; null
     * means none, so onSessionEnded leaves the local audio track unchanged.
     */
    private String audioTrackName = null;
    /**
     * Override set by setDrmParameters. startCast uses it in preference to fallbackUrl.
     */
    private String contentUrl = null;
    /**
     * Override set by setDrmParameters. startCast uses it in preference to defaultLicenseUrl.
     */
    private String licenseUrl = null;
    /**
     * Override set by setDrmParameters from a known DRM type. startCast uses it in preference to
     * drmType.toString().
     */
    private String protectionSystem = null;
    /**
     * Copy of the cookies given to setDrmParameters. When non-null, startCast sends these instead
     * of cookieList.
     */
    private String[] cookies = null;
    /**
     * Override set by setDrmParameters. startCast uses it in preference to
     * defaultLicenseCustomData.
     */
    private String licenseCustomData = null;
    private String fallbackUrl = null;
    private String defaultLicenseCustomData = null;
    /**
     * Cookie fragments built by setCookies; startCast sends them only when cookies is null.
     */
    private String[] cookieList = null;
    private String defaultLicenseUrl = null;
    /**
     * Starts as unknown, so startCast sends that enum's toString() as the protection system until
     * setDrmType or setDrmParameters supplies another.
     */
    private DrmAgent.EDrmType drmType = DrmAgent.EDrmType.DRM_TYPE_UNKNOWN;
    /**
     * Copied from player.isNativePlaying() when a session starts. While it is false, the next
     * PLAYING status from the receiver pauses the receiver and sets this back to true.
     */
    private boolean userPaused = true;
    /**
     * Receiver playing state sampled in onSessionEnding and exposed through
     * wasPlayingBeforeSession; stays true until a session ends.
     */
    private boolean wasPlaying = true;
    private CastMessageListener messageCallback = null;
    /**
     * A single instance, so that the object registered on a session's RemoteMediaClient is the
     * same object later unregistered from it.
     */
    private final RemoteMediaClient.Callback remoteCallback = new MediaStatusCallback();
    /**
     * Created once by setCastContext and reused, so that removeSessionManagerListener receives the
     * same object that was added.
     */
    private SessionManagerListener sessionListener = null;

    /**
     * Binds the player first. setCastContext then attaches the session listener and adopts any
     * session that is already running.
     */
    protected ChromeCastHelper(CastContext castContext, VOPlayer player) {
        setPlayer(player);
        setCastContext(castContext);
    }

    /**
     * Sets up only the message listener. No session listener is attached until setCastContext is
     * called, so this instance sees a session only through the shared static currentSession.
     */
    protected ChromeCastHelper(String chromeCastMessageNamespace, VOPlayer player) {
        setPlayer(player);
        initMessageChannel(chromeCastMessageNamespace);
    }

    /**
     * Computes the new active-track id list and sends it. Every currently active id is kept except
     * the one active track of the same type, and trackIndex is appended. Example: active ids {1,
     * 4}, where 4 is the active subtitle; enabling subtitle 5 sends {1, 5}. Returns -1 when
     * trackIndex is 0 (not found), the type is not accepted or no media status exists; otherwise
     * returns applyActiveTracks' result.
     */
    private int enableTrack(long trackIndex, int type) {
        if ((0 == trackIndex) || ((MediaTrack.SUBTYPE_SUBTITLES != type) && (MediaTrack.TYPE_AUDIO != type)) || (null == ChromeCastHelper.currentSession) || (null == ChromeCastHelper.currentSession.getRemoteMediaClient()) || (null == ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaStatus())) {
            return -1;
        }

        long[] activeTrackArray = null;

        if (null != ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds()) {
            int activeNb = ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds().length;
            ArrayList<Long> activeTrackIdList = new ArrayList<>();

            if (0 != activeNb) {
                for (long id: ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds()) {
                    // findActiveTrackId returns 0 when nothing of this type is active. Ids
                    // assigned by buildTracks start at 1, so in that case no active id is dropped.
                    if (id != findActiveTrackId(type)) {
                        activeTrackIdList.add(id);
                    }
                }

                activeTrackIdList.add(trackIndex);

                int idx = 0;

                activeTrackArray = new long[activeTrackIdList.size()];
                for (long id : activeTrackIdList){
                    activeTrackArray[idx++] = id;
                }
            }
            else {
                // The status lists no active tracks, so the new track becomes the only one
                // enabled.
                activeTrackArray = new long[1];
                activeTrackArray[0] = trackIndex;
            }
        }
        else {
            // A null active-id array is handled like an empty one: only the new track is enabled.
            activeTrackArray = new long[1];
            activeTrackArray[0] = trackIndex;
        }

        return applyActiveTracks(activeTrackArray);
    }


    /**
     * Sends the id list to the receiver asynchronously. A return of 0 means only that the request
     * was issued. Failures surface only as a log entry in the callback. An empty array leaves no
     * track active, which disableSubtitles relies on.
     */
    private int applyActiveTracks(long[] activeTrackArray) {
        if (null == ChromeCastHelper.currentSession || null == ChromeCastHelper.currentSession.getRemoteMediaClient()) {
            return -1;
        } else {
            ChromeCastHelper.currentSession.getRemoteMediaClient()
                    .setActiveMediaTracks(activeTrackArray)
                    .setResultCallback(new ResultCallback() {
                                           @Override
                                           public void onResult(Result r) {
                                               // Only a MediaChannelResult carries the status
                                               // inspected here; any other result type is ignored.
                                               if (r instanceof RemoteMediaClient.MediaChannelResult) {
                                                   RemoteMediaClient.MediaChannelResult result = (RemoteMediaClient.MediaChannelResult) r;
                                                   Status status = result.getStatus();
                                                   if (!status.isSuccess()) {
                                                       VOLogger.e("ChromeCast", "setRemoteMediaTracks failed with status code: " + status.getStatusCode());
                                                   }
                                               }
                                           }
                                       }
                    );
            return 0;
        }
    }

    /**
     * Scans the loaded media's tracks for one of the given type whose name equals trackName; when
     * names repeat, the last match wins. Returns 0 when nothing matches, the type is not accepted
     * or no media is loaded. Callers treat 0 as "not found" because buildTracks numbers tracks
     * from 1.
     */
    private static long findTrackId(String trackName, int type) {
        long result = 0;

        if ((MediaTrack.SUBTYPE_SUBTITLES != type) && (MediaTrack.TYPE_AUDIO != type)) {
            return result;
        }

        if ((null == ChromeCastHelper.currentSession) || (null == ChromeCastHelper.currentSession.getRemoteMediaClient()) || (null == ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaInfo()) || (null == ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaInfo().getMediaTracks())) {
            return result;
        }

        List<MediaTrack> mediaTrackList = ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaInfo().getMediaTracks();
        for (MediaTrack mediaTrack : mediaTrackList) {
            if (mediaTrack.getType() == type) {
                if (null != mediaTrack.getName() && mediaTrack.getName().equals(trackName)) {
                    result = mediaTrack.getId();
                }
            }
        }

        return result;
    }

    /**
     * Numbers audio tracks from 1, then continues the same counter for subtitles, so ids are
     * unique across both kinds. Example: two audio and three subtitle tracks get audio ids 1 and 2
     * and subtitle ids 3, 4 and 5; if the second audio track's name equals activeAudio, id 2 is
     * marked active. Every track whose name equals the active name is marked, so duplicate names
     * mark several ids.
     */
    private TrackSelection buildTracks(VOAudioTrack[] audioTracks, String activeAudio, VOSubtitleTrack[] subTracks, String activeSub) {
        long trackIndex = 1;
        TrackSelection ts = new TrackSelection();

        try {
            if (null != audioTracks) {
                for (VOAudioTrack track : audioTracks) {
                    if (track.getName().equals(activeAudio)) {
                        ts.setActiveTrackId(trackIndex);
                    }
                    MediaTrack audioTrack = new MediaTrack.Builder(trackIndex, MediaTrack.TYPE_AUDIO)
                            .setContentType(track.getCodec())
                            .setLanguage(track.getLanguage())
                            .setName(track.getName())
                            .build();
                    ts.setTrack(audioTrack);
                    trackIndex = trackIndex + 1;
                }
            }
        } catch (IllegalStateException e) {
        }

        try {
            if (null != subTracks) {
                for (VOSubtitleTrack subTrack : subTracks) {
                    String contentType;

                    if (subTrack.getName().equals(activeSub)) {
                        ts.setActiveTrackId(trackIndex);
                    }
                    // Maps the player's subtitle type codes to MIME types; toSubtitleType performs
                    // the reverse mapping. Any other code gets an empty content type.
                    switch (subTrack.getSubtitleType()) {
                        case 2:
                            contentType = "text/cea-708";
                            break;
                        case 3:
                            contentType = "text/vtt";
                            break;
                        case 6:
                            contentType = "application/ttml+xml";
                            break;
                        default:
                            contentType = "";
                            break;
                    }

                    MediaTrack textTrack = new MediaTrack.Builder(trackIndex, MediaTrack.TYPE_TEXT)
                            .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
                            .setContentType(contentType)
                            .setLanguage(subTrack.getLanguage())
                            .setName(subTrack.getName())
                            .build();

                    ts.setTrack(textTrack);
                    trackIndex += 1;
                }
            }
        } catch (IllegalStateException e) {

        }

        return ts;
    }


    /**
     * Seeks the receiver to time, widened to long for RemoteMediaClient.seek, which takes
     * milliseconds. Requires a current session with a remote media client.
     */
    protected static void seekTo(int time) {
        currentSession.getRemoteMediaClient().seek(time);
    }

    /**
     * Only the first call binds a player; both constructors call it before anything else.
     */
    private void setPlayer(VOPlayer player) {
        if (!this.initialized) {
            this.player = player;
            this.initialized = true;
        }
    }

    /**
     * Linear scan of the receiver's active ids. It assumes currentSession and its client are
     * non-null, which getSubtitleTracks and getAudioTracks check before calling.
     */
    private static boolean isTrackActive(long trackId) {
        if (null == ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaStatus() || null == ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds()) {
            return false;
        } else {
            boolean active = false;
            long[] activeTrackArray = ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds();

            for (long id : activeTrackArray) {
                if (id == trackId) {
                    active = true;
                }
            }
            return active;
        }
    }

    /**
     * Compares url with the receiver's content id. When either side has a license URL, it also
     * requires the license URL and protection system stored in the receiver's custom data to
     * match. Example: the receiver plays U with no license, and a request for U without a license
     * matches; a request for U with license L does not.
     */
    private static boolean isSameSource(String url, String licenseUrl, String protectionSystem) {
        RemoteMediaClient remoteMediaClient = ChromeCastHelper.currentSession.getRemoteMediaClient();
        String currentContentUrl = remoteMediaClient.getMediaInfo().getContentId();
        String currentLicenseUrl = null;
        String currentProtectionSystem = null;

        try {
            JSONObject customData = remoteMediaClient.getMediaInfo().getCustomData();

            // getString throws on a missing key. The catch then leaves that value, and any value
            // not yet read, as null.
            currentLicenseUrl = customData.getString("licenseUrl");
            currentProtectionSystem = customData.getString("protectionSystem");
        } catch (JSONException e) {
        }

        if (null == currentContentUrl || !currentContentUrl.equals(url)) {
            return false;
        }

        // When neither side has a license URL, the content is clear on both sides and only the URL
        // is compared.
        if (null != currentLicenseUrl || null != licenseUrl) {
            if (null == currentLicenseUrl || !currentLicenseUrl.equals(licenseUrl)) {
                return false;
            }

            if (null == currentProtectionSystem || !currentProtectionSystem.equals(protectionSystem)) {
                return false;
            }
        }

        return true;
    }


    /**
     * Stops receiver playback. Requires currentSession to be non-null.
     */
    protected static void stopPlayback() {
        RemoteMediaClient remoteMediaClient = ChromeCastHelper.currentSession.getRemoteMediaClient();

        if (remoteMediaClient != null) {
            remoteMediaClient.stop();
        }
    }


    /**
     * Returns the id of the active track of the given type, or the last one in track order if
     * several are active. Returns 0 when none is active or the media state is unavailable.
     */
    private static long findActiveTrackId(int type) {
        long result = 0;

        if ((MediaTrack.SUBTYPE_SUBTITLES != type) && (MediaTrack.TYPE_AUDIO != type)) {
            return result;
        }

        if ((null == ChromeCastHelper.currentSession) || (null == ChromeCastHelper.currentSession.getRemoteMediaClient()) || (null == ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaInfo()) || (null == ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaInfo().getMediaTracks()) || (null == ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaStatus()) || (null == ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds())) {
            return result;
        }

        List<MediaTrack> mediaTrackList = ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaInfo().getMediaTracks();
        for (MediaTrack mediaTrack : mediaTrackList) {
            if (mediaTrack.getType() == type) {
                long[] activeTrackArray = ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds();

                for (long id : activeTrackArray) {
                    if (id == mediaTrack.getId()) {
                        result = mediaTrack.getId();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Both conditions are needed: a stored session alone does not count as connected after
     * onSessionEnded clears the flag.
     */
    protected static boolean isConnected() {
        return ((null != currentSession) && (connected));
    }

    /**
     * Requires currentSession to be non-null. An IllegalStateException from pause is swallowed, so
     * the caller continues regardless.
     */
    protected static void pausePlayback() {
        RemoteMediaClient remoteMediaClient = ChromeCastHelper.currentSession.getRemoteMediaClient();

        if (remoteMediaClient != null) {
            try {
                remoteMediaClient.pause();
            } catch (IllegalStateException e) {

            }
        }
    }


    /**
     * The only static query here that tolerates a missing session. It returns false when there is
     * no session, no client or no loaded media session.
     */
    protected static boolean isPlaying() {
        boolean result = false;

        if (null != ChromeCastHelper.currentSession) {
            RemoteMediaClient remoteMediaClient = ChromeCastHelper.currentSession.getRemoteMediaClient();
            if (null != remoteMediaClient) {
                // Check if any media source is loaded
                if (remoteMediaClient.hasMediaSession()) {
                    result = remoteMediaClient.isPlaying();
                }
            }
        }

        return result;
    }


    /**
     * Returns the receiver's approximate position in milliseconds, truncated to int, or 0 without
     * a client. Requires currentSession to be non-null.
     */
    protected static int getPosition() {
        RemoteMediaClient remoteMediaClient = ChromeCastHelper.currentSession.getRemoteMediaClient();

        if (remoteMediaClient != null) {
            return (int) remoteMediaClient.getApproximateStreamPosition();
        }

        return 0;
    }

    /**
     * Converts every TEXT track of the loaded media into a VOSubtitleTrack. The type is derived
     * from the MIME type and the active flag from the media status. Returns null, not an empty
     * array, when the session, media tracks, status or active-id array is missing.
     */
    protected static VOSubtitleTrack[] getSubtitleTracks() {
        if ((null == ChromeCastHelper.currentSession) || (null == ChromeCastHelper.currentSession.getRemoteMediaClient()) || (null == ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaInfo()) || (null == ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaInfo().getMediaTracks()) || (null == ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaStatus()) || (null == ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds())) {
            return null;
        }

        List<MediaTrack> mediaTrackList = ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaInfo().getMediaTracks();

        ArrayList mediaTextTrackList = new ArrayList<>();
        for (MediaTrack mediaTrack : mediaTrackList) {
            if (mediaTrack.getType() == MediaTrack.TYPE_TEXT) {
                mediaTextTrackList.add(
                        new VOSubtitleTrack(
                                mediaTrack.getName(),
                                mediaTrack.getLanguage(),
                                toSubtitleType(mediaTrack.getContentType()),
                                isTrackActive(mediaTrack.getId()),
                                mediaTrack.getSubtype()));
            }
        }

        // The sized array passed to toArray is filled and returned, so the cast succeeds; it is
        // empty when no text tracks exist.
        return (VOSubtitleTrack[]) mediaTextTrackList.toArray(new VOSubtitleTrack[mediaTextTrackList.size()]);
    }

    /**
     * Reverse of the mapping in buildTracks, which additionally maps "application/mp4" to 6. Any
     * other string gives 0. mimeType must not be null, because equals is called on it.
     */
    private static int toSubtitleType(String mimeType) {
        if (mimeType.equals("text/vtt")) {
            return 3;
        } else if (mimeType.equals("application/ttml+xml") || mimeType.equals("application/mp4")) {
            return 6;
        } else if (mimeType.equals("text/cea-708")) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Same as getSubtitleTracks, but for AUDIO tracks, passing false as the last constructor
     * argument. It also returns null under the same missing-state conditions.
     */
    protected static VOAudioTrack[] getAudioTracks() {
        if ((null == ChromeCastHelper.currentSession) || (null == ChromeCastHelper.currentSession.getRemoteMediaClient()) || (null == ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaInfo()) || (null == ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaInfo().getMediaTracks()) || (null == ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaStatus()) || (null == ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds())) {
            return null;
        }

        List<MediaTrack> mediaTrackList = ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaInfo().getMediaTracks();

        ArrayList mediaAudioTrackList = new ArrayList<>();
        for (MediaTrack mediaTrack : mediaTrackList) {
            if (mediaTrack.getType() == MediaTrack.TYPE_AUDIO) {
                mediaAudioTrackList.add(new VOAudioTrack(mediaTrack.getName(), mediaTrack.getLanguage(), mediaTrack.getContentType(), isTrackActive(mediaTrack.getId()), false));
            }
        }

        return (VOAudioTrack[]) mediaAudioTrackList.toArray(new VOAudioTrack[mediaAudioTrackList.size()]);
    }

    /**
     * Checks for the substrings .mpd, .m3u8 and .ism, in that order, anywhere in the URL,
     * including the query. The first match wins: "a/b.mpd?x=.m3u8" yields DASH. Returns an empty
     * string when none is found.
     */
    private static String getMimeType(String url) {
        String mimeType = "";

        if (url.indexOf(".mpd") != -1) {
            mimeType = "application/dash+xml";
        } else if (url.indexOf(".m3u8") != -1) {
            mimeType = "application/x-mpegurl";
        } else if (url.indexOf(".ism") != -1) {
            mimeType = "application/vnd.ms-sstr+xml";
        }


        return mimeType;
    }

    /**
     * Detaches only the session listener. The remote status callback and currentSession stay as
     * they are; setCastContext(null) performs the full detach.
     */
    protected final void removeListener() {
        if (null != this.sessionManager) {
            this.sessionManager.removeSessionManagerListener(this.sessionListener);
        }
    }

    /**
     * Selects the URL, license URL and protection system, taking each override before its default.
     * If the receiver already plays the same source, it only resumes a paused receiver. Otherwise
     * it stops the current media and loads the new media with autoplay, the track list and the DRM
     * custom data. Requires a non-null currentSession and a non-null availabilityStartTime, whose
     * length is logged. Nothing is loaded when the session has no remote media client.
     */
    protected final void startCast(double startTime, VOAudioTrack[] tracklist, String currentAudioTrack, VOSubtitleTrack[] texttracklist, String currentTextTrack, boolean isLive, int[] availabilityStartTime) {
        VOLogger.logMethod("ChromeCast", "chromeCastStart", startTime, (tracklist != null) ? tracklist.length : 0, currentAudioTrack, (texttracklist != null) ? texttracklist.length : 0, currentTextTrack, isLive, availabilityStartTime.length);
        String url = (null != contentUrl) ? contentUrl : fallbackUrl;
        String licenseUrl = (null != this.licenseUrl) ? this.licenseUrl : defaultLicenseUrl;
        String protectionSystem = (null != this.protectionSystem) ? this.protectionSystem : drmType.toString();

        RemoteMediaClient remoteMediaClient = ChromeCastHelper.currentSession.getRemoteMediaClient();

        // Already connected?
        if (remoteMediaClient != null) {
            // Media is already loaded?
            if (remoteMediaClient.hasMediaSession() && remoteMediaClient.getMediaInfo() != null) {
                // If source is the same, resume if paused and do nothing else
                if (isSameSource(url, licenseUrl, protectionSystem)) {
                    if (remoteMediaClient.isPaused()) {
                        remoteMediaClient.play();
                    }
                    return;
                }

                // Stop the media currently loaded on the receiver
                remoteMediaClient.stop();
            }

            // The ids assigned here are the ones findTrackId and findActiveTrackId later read back
            // from the receiver's media info.
            TrackSelection tr = buildTracks(tracklist, currentAudioTrack, texttracklist, currentTextTrack);

            // Setting base parameters
            try {
                JSONObject customData = new JSONObject();

                // JSONObject.put with a null value removes the key. Clear content is therefore
                // sent without licenseUrl, and isSameSource later reads it back as null.
                customData.put("licenseUrl", licenseUrl);
                customData.put("protectionSystem", protectionSystem);
                customData.put("licenseCustomData", (null == licenseCustomData ? defaultLicenseCustomData : licenseCustomData));

                if (null != this.cookies || null != this.cookieList) {
                    // Cookies from setDrmParameters take precedence over the list built by
                    // setCookies.
                    JSONArray jsonCookies = new JSONArray((null == this.cookies ? this.cookieList : this.cookies));

                    customData.put("cookies", jsonCookies);
                }

                // Setting stream parameters
                RemoteMediaClient rm = ChromeCastHelper.currentSession.getRemoteMediaClient();

                if (null != rm) {
                    if (!isLive) {
                        rm.load(
                                new MediaInfo.Builder(url)
                                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                        .setContentType(getMimeType(url))
                                        .setMetadata(metadata)
                                        .setMediaTracks(tr.getTracks())
                                        .setCustomData(customData)
                                        .build(),
                                new MediaLoadOptions.Builder()
                                        .setAutoplay(true)
                                        .setPlayPosition((long) startTime)
                                        .setActiveTrackIds(tr.getActiveTracksId())
                                        .build());
                    } else {
                        long start;

                        // For live streams, a non-zero startTime is used directly. Otherwise the
                        // position is the second availabilityStartTime entry minus the first; for
                        // example, {1000, 4000} gives 3000. This value goes to setPlayPosition,
                        // which takes milliseconds. The array needs at least two entries in that
                        // case.
                        if (0 != startTime) {
                            start = (long) startTime;
                        } else {
                            start = (availabilityStartTime[1] - availabilityStartTime[0]);
                        }

                        rm.load(
                                new MediaInfo.Builder(url)
                                        .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                                        .setContentType(getMimeType(url))
                                        .setMetadata(metadata)
                                        .setMediaTracks(tr.getTracks())
                                        .setCustomData(customData)
                                        .build(),
                                new MediaLoadOptions.Builder()
                                        .setAutoplay(true)
                                        .setPlayPosition(start)
                                        .setActiveTrackIds(tr.getActiveTracksId())
                                        .build());
                    }
                }
            } catch (JSONException e) {
            }
        }
    }


    /**
     * The metadata is attached to the MediaInfo on the next startCast.
     */
    protected final void setMetadata(MediaMetadata metadata) {
        this.metadata = metadata;
    }


    /**
     * A non-null context attaches the session listener, adopts the current session and registers
     * the message and status callbacks on it. A null context reverses all of this and clears
     * currentSession, the session manager and the message listener.
     */
    protected final void setCastContext(CastContext castContext) {
        this.castContext = castContext;

        // Attach to the cast context, or detach everything when it is null
        if (null != this.castContext) {
            if (null == sessionListener) {
                this.sessionListener = new CastSessionListener();
            }
            // Start listening
            this.sessionManager = this.castContext.getSessionManager();
            this.sessionManager.addSessionManagerListener(sessionListener);
            // and get the current session
            ChromeCastHelper.currentSession = this.sessionManager.getCurrentCastSession();
            if (null != this.messageCallback && null != ChromeCastHelper.currentSession) {
                try {
                    ChromeCastHelper.currentSession.setMessageReceivedCallbacks(this.messageCallback.getNamespace(), this.messageCallback);
                } catch (IOException e) {
                }
            }
            if (null != ChromeCastHelper.currentSession && null != ChromeCastHelper.currentSession.getRemoteMediaClient()) {
                ChromeCastHelper.currentSession.getRemoteMediaClient().registerCallback(remoteCallback);
            }
        } else {
            if (null != this.sessionManager) {
                this.sessionManager.removeSessionManagerListener(sessionListener);
            }
            if (null != ChromeCastHelper.currentSession && null != ChromeCastHelper.currentSession.getRemoteMediaClient()) {
                ChromeCastHelper.currentSession.getRemoteMediaClient().unregisterCallback(remoteCallback);
            }
            // Clearing the static session affects every instance and every static helper, not only
            // this one.
            ChromeCastHelper.currentSession = null;
            this.sessionManager = null;
            // Clearing the listener lets the next initMessageChannel create a new one, possibly
            // with a different namespace.
            this.messageCallback = null;
        }
    }

    /**
     * startCast uses this type only when setDrmParameters has not supplied a protection system.
     */
    protected final void setDrmType(DrmAgent.EDrmType drmagenttype) {
        this.drmType = drmagenttype;
    }


    /**
     * init ChromeCast MessageChannel
     */
    protected final void initMessageChannel(String messageNamespace) {
        // Only the first namespace is kept; later calls are ignored until setCastContext(null)
        // clears the listener. If a session already exists, this marks the connection and
        // registers for messages right away. Otherwise setCastContext or onSessionStarted
        // registers it later.
        if (null == this.messageCallback) {
            this.messageCallback = new CastMessageListener(messageNamespace);
            if (null != ChromeCastHelper.currentSession) {
                ChromeCastHelper.connected = true;
                try {
                    ChromeCastHelper.currentSession.setMessageReceivedCallbacks(this.messageCallback.getNamespace(), this.messageCallback);
                } catch (IOException e) {
                }
            }
        }
    }


    /**
     * Each argument replaces the stored override only when it carries a value: a non-null content
     * URL, a non-empty license URL, a DRM type whose name is not "UNKNOWN", a non-empty cookie
     * array or non-empty custom data. Overrides therefore cannot be cleared through this method.
     * The cookie array is copied, so later writes to the caller's array do not reach startCast.
     */
    protected final void setDrmParameters(String contentUrl, String licenseUrl, DrmAgent.EDrmType drmType, String[] cookies, String customData) {
        VOLogger.logMethod("ChromeCast", "setChromeCastAlternateDRMParameters ", contentUrl, licenseUrl, drmType, cookies, customData);
        if (null != contentUrl) {
            this.contentUrl = contentUrl;
        }
        if (null != licenseUrl && !licenseUrl.isEmpty()) {
            this.licenseUrl = licenseUrl;
        }
        if (null != drmType && !drmType.toString().equals("UNKNOWN")) {
            this.protectionSystem = drmType.toString();
        }
        if (null != cookies && 0 != cookies.length) {
            this.cookies = new String[cookies.length];
            System.arraycopy(cookies, 0, this.cookies, 0, cookies.length);
        }
        if (null != customData && !customData.isEmpty()) {
            this.licenseCustomData = customData;
        }
    }

    /**
     * Read through isReady. Both session listeners set it to true.
     */
    protected final void setReady(boolean val) {
        this.ready = val;
    }

    /**
     * Passing null clears cookieList. Otherwise the list is set from the first entry, split on
     * ";".
     */
    protected final void setCookies(String[] cookies) {
        if (null != cookies) {
            for (String val : cookies) {
                this.cookieList = cookies[0].split(";");
            }
        } else {
            this.cookieList = null;
        }
    }

    /**
     * Returns -1 when no audio track has that name or the request cannot be issued, and 0 once the
     * switch has been requested.
     */
    protected final int findAudioTrack(String name) {
        long trackIndex = ChromeCastHelper.findTrackId(name, MediaTrack.TYPE_AUDIO);
        int result = -1;

        if (0 != trackIndex) {
            result = enableTrack(trackIndex, MediaTrack.TYPE_AUDIO);
        }

        return result;
    }

    /**
     * The last known playback position in ms, where playback resumes once the session starts or
     * ends.
     */
    protected final void updatePosition(int position) {
        this.position = position;
    }

    /**
     * Same as findAudioTrack, but for text tracks. 0 means the switch request was sent, not that
     * the receiver applied it.
     */
    protected final int findSubtitleTrack(String name) {
        long trackIndex = ChromeCastHelper.findTrackId(name, MediaTrack.TYPE_TEXT);
        int result =-1;

        if (0 != trackIndex) {
            result = enableTrack(trackIndex, MediaTrack.TYPE_TEXT);
        }

        return result;
    }


    /**
     * Used by startCast as the URL whenever setDrmParameters has not set a content URL.
     */
    protected final void setFallbackUrl(String url) {
        this.fallbackUrl = url;
    }


    /**
     * Sent as licenseCustomData when setDrmParameters has not supplied custom data.
     */
    protected final void setDefaultLicenseCustomData(String defaultCustomData) {
        this.defaultLicenseCustomData = defaultCustomData;
    }


    /**
     * Sent as licenseUrl when setDrmParameters has not supplied a license URL.
     */
    protected final void setDefaultLicenseUrl(String defaultLicenseUrl) {
        this.defaultLicenseUrl = defaultLicenseUrl;
    }

    /**
     * Removes the active subtitle id from the receiver's active list and resends the list.
     * Example: active {2, 4}, where 4 is the subtitle, sends {2}. If the subtitle is the only
     * active track, an empty list is sent. Nothing happens when no subtitle is active.
     */
    protected final void disableSubtitles() {
        long activeSubtitleIndex = findActiveTrackId(MediaTrack.TYPE_TEXT);
        ArrayList<Long> activeTrackIdList = new ArrayList<>();

        if (0 != activeSubtitleIndex) {
            if ((null != ChromeCastHelper.currentSession && null != ChromeCastHelper.currentSession.getRemoteMediaClient() && null != ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaStatus()) && null != ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds()) {
                int activeNb = ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds().length;

                long[] activeTrackArray;
                int idx = 0;

                if (activeNb > 1) {
                    long[] ids = ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds();
                    for (long id : ids) {
                        activeTrackIdList.add(id);
                    }

                    // The boxed argument selects List.remove(Object), so the id is removed by
                    // value rather than used as an index.
                    activeTrackIdList.remove(Long.valueOf(activeSubtitleIndex));
                    activeTrackArray = new long[activeTrackIdList.size()];

                    for (long id : activeTrackIdList) {
                        activeTrackArray[idx++] = id;
                    }
                } else {
                    activeTrackArray = new long[0];
                }
                applyActiveTracks(activeTrackArray);
            }
        }
    }


    protected final boolean isReady() {
        return this.ready;
    }


    /**
     * Returns the value last passed to updatePosition; 0 before any call.
     */
    protected final int getPendingStartPosition() {
        return this.position;
    }


    /**
     * Returns true until a session has ended; after that, the receiver's playing state as sampled
     * in onSessionEnding.
     */
    protected final boolean wasPlayingBeforeSession() {
        return this.wasPlaying;
    }

    /**
     * internal ChromeCast callback and listener
     */
    private final class CastMessageListener implements Cast.MessageReceivedCallback {
        /**
         * Namespace this listener is registered under on each session.
         */
        private String namespace = null;

        CastMessageListener(String messageNamespace) {
            this.namespace = messageNamespace;
        }

        public final String getNamespace() {
            return this.namespace;
        }

        /**
         * Parses the message as JSON and reads its "type" field. Non-JSON text or a missing field
         * is ignored through the catch.
         */
        @Override
        public final void onMessageReceived(CastDevice castDevice, String namespace, String message) {
            try {
                JSONObject jsonMsg = new JSONObject(message);
                String msgType = jsonMsg.getString("type");

                msgType.equals("playbackerror");
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Reacts only to session start, ending and end; the other callbacks do nothing.
     */
    private final class CastSessionListener implements SessionManagerListener {

        /**
         * Marks the connection as ended and unregisters the status callback from the ended
         * session. It then adopts whatever session the manager now reports, marks ready, and
         * restarts the local player with stop then prepareAsync. Finally, it reapplies the track
         * names captured in onSessionEnding, which must have run first for the same session. An
         * IllegalStateException from the restart is swallowed, and the tracks are still reapplied.
         */
        @Override
        public final void onSessionEnded(Session session, int i) {
            ChromeCastHelper.connected = false;
            // The ended session has the remote callback removed before the current session is read
            // again, so no status updates reach this helper after the session ends.
            if (null != ChromeCastHelper.currentSession && null != ChromeCastHelper.currentSession.getRemoteMediaClient()) {
                ChromeCastHelper.currentSession.getRemoteMediaClient().unregisterCallback(remoteCallback);
            }
            // May become null when no other session is active, which the static helpers without
            // null checks then depend on callers to avoid.
            ChromeCastHelper.currentSession = ChromeCastHelper.this.sessionManager.getCurrentCastSession();
            ChromeCastHelper.this.setReady(true);
            try {
                ChromeCastHelper.this.player.stop();
                ChromeCastHelper.this.player.prepareAsync();
            } catch (IllegalStateException e) {
            }
            if (null != ChromeCastHelper.this.subtitleTrackName) {
                ChromeCastHelper.this.player.setSubtitleTrack(ChromeCastHelper.this.subtitleTrackName, ChromeCastHelper.this.subtitleTrackType);
            }
            if (null != ChromeCastHelper.this.audioTrackName) {
                ChromeCastHelper.this.player.setAudioTrack(ChromeCastHelper.this.audioTrackName);
            }
        }

        /**
         * Resets the captured names and samples the receiver's playing state into wasPlaying. For
         * every active id, it then records the names of the matching subtitle track (a TEXT track
         * with the subtitles subtype) and audio track. When several tracks of one kind are active,
         * the last in active-id order wins.
         */
        @Override
        public final void onSessionEnding(Session session) {
            // Cleaning set variables from previous sessions
            long[] activeTracks = {0};
            List<MediaTrack> tracks = null;
            ChromeCastHelper.this.subtitleTrackName = null;
            ChromeCastHelper.this.subtitleTrackType = 0;
            ChromeCastHelper.this.audioTrackName = null;
            ChromeCastHelper.this.wasPlaying = ChromeCastHelper.isPlaying();

            // The session is about to stop, so store its track state for later use
            if (null != ChromeCastHelper.currentSession && null != ChromeCastHelper.currentSession.getRemoteMediaClient()) {
                if (null != ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaInfo()) {
                    tracks = ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaInfo().getMediaTracks();
                }
                if (null != ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaStatus()) {
                    activeTracks = ChromeCastHelper.currentSession.getRemoteMediaClient().getMediaStatus().getActiveTrackIds();
                }
            }
            // Both lists must be non-empty. Without a media status, activeTracks keeps its initial
            // single 0, which matches no id assigned by buildTracks.
            if ((null != tracks && 0 != tracks.size()) && (null != activeTracks && 0 != activeTracks.length)) {
                for (long id : activeTracks) {
                    for (MediaTrack t : tracks) {
                        if (id == t.getId()) {
                            // Remember the active subtitle and audio tracks
                            if (MediaTrack.TYPE_TEXT == t.getType() && MediaTrack.SUBTYPE_SUBTITLES == t.getSubtype()) {
                                ChromeCastHelper.this.subtitleTrackName = t.getName();
                                ChromeCastHelper.this.subtitleTrackType = ChromeCastHelper.toSubtitleType(t.getContentType());
                            }

                            if (MediaTrack.TYPE_AUDIO == t.getType()) {
                                ChromeCastHelper.this.audioTrackName = t.getName();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Resume, suspend and failure events change no state; only start, ending and end are
         * handled.
         */
        @Override
        public final void onSessionResumeFailed(Session session, int i) {
        }
        @Override
        public final void onSessionResumed(Session session, boolean b) {
        }
        @Override
        public final void onSessionResuming(Session session, String s) {
        }
        @Override
        public final void onSessionStartFailed(Session session, int i) {
        }

        /**
         * Adopts the new session, marks it connected and registers the message and status
         * callbacks. It then samples the local player's playing state into userPaused, marks
         * ready, and stops and re-prepares the local player. The sample is taken before stop, so
         * it reflects the player's state before it is stopped.
         */
        @Override
        public final void onSessionStarted(Session session, String s) {
            ChromeCastHelper.currentSession = ChromeCastHelper.this.sessionManager.getCurrentCastSession();
            ChromeCastHelper.connected = true;

            if (null != ChromeCastHelper.this.messageCallback && null != ChromeCastHelper.currentSession) {
                try {
                    ChromeCastHelper.currentSession.setMessageReceivedCallbacks(ChromeCastHelper.this.messageCallback.getNamespace(), ChromeCastHelper.this.messageCallback);
                } catch (IOException e) {
                }
            }
            if (null != ChromeCastHelper.currentSession && null != ChromeCastHelper.currentSession.getRemoteMediaClient()) {
                ChromeCastHelper.currentSession.getRemoteMediaClient().registerCallback(remoteCallback);
            }
            ChromeCastHelper.this.userPaused = ChromeCastHelper.this.player.isNativePlaying();
            ChromeCastHelper.this.setReady(true);
            try {
                ChromeCastHelper.this.player.stop();
                ChromeCastHelper.this.player.prepareAsync();
            } catch (IllegalStateException e) {
            }
        }

        @Override
        public final void onSessionStarting(Session session) {
        }
        @Override
        public final void onSessionSuspended(Session session, int i) {
        }
    }

    /**
     * Registered on the current session's RemoteMediaClient by setCastContext and
     * onSessionStarted, and unregistered on session end or detach.
     */
    private final class MediaStatusCallback extends RemoteMediaClient.Callback {
        public MediaStatusCallback() {
            super();
        }

        @Override
        public final void onStatusUpdated() {
            // Requires a non-null currentSession. Example: if the local player was not playing at
            // session start, userPaused is false, so the first PLAYING update, such as the
            // autoplay from startCast, pauses the receiver. Later PLAYING updates are left alone
            // until the next session start.
            int state = ChromeCastHelper.currentSession.getRemoteMediaClient().getPlayerState();

            super.onMetadataUpdated();
            // Pause the receiver once it plays while the flag taken from the player at session start is false
            if (state == MediaStatus.PLAYER_STATE_PLAYING && !ChromeCastHelper.this.userPaused) {
                ChromeCastHelper.pausePlayback();
                ChromeCastHelper.this.userPaused = true;
            }
        }
    }

    /**
     * private helper classes
     */
    private final class TrackSelection {
        /**
         * tracks holds the MediaTrack objects in id order; activeTrackIds holds boxed Long ids in
         * the order buildTracks marked them.
         */
        private List tracks = new ArrayList();
        private List activeTrackIds = new ArrayList();

        private TrackSelection() {
        }

        /**
         * Unboxes the ids into a long[] in insertion order; returns an empty array when no track
         * name matched an active name.
         */
        public final long[] getActiveTracksId() {
            long[] trackArray = new long[this.activeTrackIds.size()];
            int idx = 0;

            for (Object track : this.activeTrackIds) {
                // Each element is a boxed Long added by setActiveTrackId, so the cast unboxes it.
                trackArray[idx++] = (long) track;
            }
            return trackArray;
        }

        /**
         * Returns the list itself rather than a copy; startCast passes it directly to
         * MediaInfo.Builder.setMediaTracks.
         */
        public final List getTracks() {
            return this.tracks;
        }

        public final void setActiveTrackId(long id) {
            this.activeTrackIds.add(id);
        }

        public final void setTrack(MediaTrack track) {
            this.tracks.add(track);
        }
    }
}
