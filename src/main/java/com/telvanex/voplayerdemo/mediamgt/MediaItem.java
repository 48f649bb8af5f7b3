/*
 * Base type for every listed media, holding an id, URI, display name, description file path,
 * database metadata and a MediaType. The base constructor leaves the MediaType null for subclasses
 * to set, and each subclass supplies its own compareTo ordering.
 */
package com.telvanex.voplayerdemo.mediamgt;

import com.telvanex.voplayerdemo.database.DatabaseInfo;

import java.io.Serializable;

public abstract class MediaItem implements Comparable<MediaItem>, Serializable {
    protected String mediaId;
    protected String mediaUri;
    protected String displayName;
    protected String descriptionFilePath;
    /**
     * Serializing an item also serializes this field, so a non-null value must be Serializable or
     * writing fails with NotSerializableException.
     */
    protected DatabaseInfo associatedDBInfo;
    protected MediaType mediaType;

    protected MediaItem(String mediaId, String mediaUri, String displayName) {
        this.mediaId = mediaId;
        this.mediaUri = mediaUri;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getMediaUri() {
        return mediaUri;
    }

    public String getDescriptionFilePath() {
        return descriptionFilePath;
    }

    public void setDescriptionFilePath(String descriptionFilePath) {
        this.descriptionFilePath = descriptionFilePath;
    }

    public DatabaseInfo getAssociatedDBInfo() {
        return associatedDBInfo;
    }

    public void setAssociatedDBInfo(DatabaseInfo associatedDBInfo) {
        this.associatedDBInfo = associatedDBInfo;
    }


    /**
     * MediaTypeMapper lists only the streaming, playlist and subtitle kinds, leaving LOCAL_MEDIA
     * and UNKNOWN items out of its map.
     */
    public enum MediaType {
        LOCAL_MEDIA,
        HTTP_STREAMING_MEDIA,
        HTTP_STREAMING_MEDIA_EBD,
        SUBTITLE_FILE,
        MEDIA_PLAYLIST,
        UNKNOWN}
}
