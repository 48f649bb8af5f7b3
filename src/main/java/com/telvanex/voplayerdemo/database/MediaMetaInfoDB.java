/*
 * Keeps one DatabaseInfo per media id in a map that every public method reads or changes under the
 * instance lock. The map is loaded from a serialized file in the app's files folder when the
 * single instance is created. Each setter changes only the map and creates a default entry on
 * first use. Nothing reaches disk until storeLocalCacheToPersistent writes the whole map over the
 * file, so changes made after the last store are lost when the process ends.
 */
package com.telvanex.voplayerdemo.database;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Singleton holding a DatabaseInfo per media id. Reads and writes go to the in-memory cache, which
 * is loaded from a file in the app's files folder on first use and written back to it by
 * storeLocalCacheToPersistent.
 */
public class MediaMetaInfoDB {
    private static final String TAG = "MediaMetaInfoDB";
    private static final String DB_FILE_NAME = "media_meta_info.db";

    private static MediaMetaInfoDB instance = null;

    private final File dbFile;
    private HashMap<String, DatabaseInfo> cache = new HashMap<String, DatabaseInfo>();

    /**
     * A missing file leaves the cache empty. A file that cannot be read or deserialized is logged
     * and also leaves it empty, and the next store replaces that file with the current map.
     */
    private MediaMetaInfoDB(Context context) {
        dbFile = new File(context.getApplicationContext().getFilesDir(), DB_FILE_NAME);
        if (dbFile.exists()) {
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(dbFile));
                try {
                    // Only the map's own type is checked by this cast, not the types of its keys
                    // and values; an object that is not a HashMap throws ClassCastException, which
                    // the catch below logs.
                    cache = (HashMap<String, DatabaseInfo>) in.readObject();
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "could not read " + dbFile, e);
            }
        }
    }

    /**
     * The context is used only on the first call; later calls return the same instance whatever
     * context they pass.
     */
    public static synchronized MediaMetaInfoDB getInstance(Context context) {
        if (instance == null) {
            instance = new MediaMetaInfoDB(context);
        }
        return instance;
    }

    /**
     * Returns null when nothing is stored for this media id.
     */
    public synchronized DatabaseInfo getAssociatedDataForMedia(String mediaId) {
        // The entry returned is the cached object itself, so changing its fields changes the cache
        // and reaches disk at the next store.
        return cache.get(mediaId);
    }

    public synchronized void setDbInfoForMedia(String mediaId, DatabaseInfo dbInfo) {
        cache.put(mediaId, dbInfo);
    }

    public synchronized void removeDbEntryForUri(String mediaId) {
        cache.remove(mediaId);
    }

    public synchronized void setResumePositionForMedia(String mediaId, int resumePosMs, int durationMs) {
        DatabaseInfo dbInfo = getOrCreate(mediaId);
        dbInfo.lastPlaybackPosInMs = resumePosMs;
        dbInfo.mediaDurationInMs = durationMs;
    }

    public synchronized void setAssociateSubtitleFileForMedia(String mediaId, String subtitleFile) {
        getOrCreate(mediaId).associatedSubtitleFile = subtitleFile;
    }

    public synchronized void setAssociatedSubtitleTrackForMedia(String mediaId, String trackName, int trackType) {
        DatabaseInfo dbInfo = getOrCreate(mediaId);
        dbInfo.associatedTimedTextTrack = trackName;
        dbInfo.associatedTimedTextType = trackType;
    }

    public synchronized void setAssociatedAudioTrackForMedia(String mediaId, String trackName) {
        getOrCreate(mediaId).associatedAudioTrack = trackName;
    }

    public synchronized void setDlInfoForMediaId(String mediaId, int dlStatus, int durationMs, int bitrate, int progress,
                                                 String localServerUrl, String selectedSubTracks, String selectedAudioTracks) {
        DatabaseInfo dbInfo = getOrCreate(mediaId);
        dbInfo.DlStatus = dlStatus;
        // setResumePositionForMedia also writes this field, so whichever of the two runs last
        // decides the stored duration.
        dbInfo.mediaDurationInMs = durationMs;
        dbInfo.DLBitrate = bitrate;
        dbInfo.DLProgress = progress;
        dbInfo.DlLocalServerUrl = localServerUrl;
        dbInfo.DLSelectedSubtitles = selectedSubTracks;
        dbInfo.DLSelectedAudioTracks = selectedAudioTracks;
    }

    /**
     * Replaces the file with the whole map. A failure is only logged, so the caller cannot tell
     * whether the data reached disk.
     */
    public synchronized void storeLocalCacheToPersistent() {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dbFile));
            try {
                out.writeObject(cache);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "could not write " + dbFile, e);
        }
    }

    /**
     * Only called from synchronized methods, which already hold the lock. A new entry starts with
     * DatabaseInfo's defaults, for example DlStatus 0 and no tracks.
     */
    private DatabaseInfo getOrCreate(String mediaId) {
        DatabaseInfo dbInfo = cache.get(mediaId);
        if (dbInfo == null) {
            dbInfo = new DatabaseInfo();
            cache.put(mediaId, dbInfo);
        }
        return dbInfo;
    }
}
