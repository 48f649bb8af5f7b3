/*
 * Groups StreamingMediaItem objects into a single playlist entry of type MEDIA_PLAYLIST. Items are
 * added in order, and setPlaylistUri then copies the first item's URI as the playlist's own.
 * serialize and deserialize turn the list and its items into bytes and back, and both return null
 * on failure.
 */
package com.telvanex.voplayerdemo.mediamgt;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class StreamingMediaList extends MediaItem implements Serializable {
    ArrayList<StreamingMediaItem> playlist = new ArrayList<StreamingMediaItem>();

    public StreamingMediaList(String mediaId, String displayName) {
        super(mediaId, null, displayName);
        mediaType = MediaType.MEDIA_PLAYLIST;
    }

    public void addItemToPlaylist(StreamingMediaItem mediaItem) {
        playlist.add(mediaItem);
    }

    /**
     * Needs at least one added item first; on an empty list get(0) throws
     * IndexOutOfBoundsException.
     */
    public void setPlaylistUri() {
        mediaUri = playlist.get(0).mediaUri;
    }

    /**
     * Returns the live list, so changes made by the caller alter this playlist.
     */
    public ArrayList<StreamingMediaItem> getStreamingMediaList() {
        return playlist;
    }

    public int getStreamingMediaListLength() {
        return playlist.size();
    }

    public StreamingMediaItem getStreamingMediaItemFromList(int i) {
        return playlist.get(i);
    }

    /**
     * Playlists sort by name among themselves, after embedded streams and before every other type.
     */
    @Override
    public int compareTo(MediaItem other) {
        switch (other.mediaType) {
            case MEDIA_PLAYLIST:
                //for the same type of MediaItemType we compare the name
                return this.displayName.compareToIgnoreCase(other.displayName);

            case HTTP_STREAMING_MEDIA_EBD:
                return 1;

            default:
                return -1;
        }
    }
    
    /**
     * A playlist has no company name, boot address or license URL of its own, so these return
     * null.
     */
    public String getCompanyName() {
        return null;
    }
    
    public String getBootAddress() {
        return null;
    }

    public String getDrmLicenseAcquisitionUrl() {
        return null;
    }

    /**
     * A null buffer throws NullPointerException, which is logged and turns into null. Content
     * holding another class throws ClassCastException to the caller.
     */
    public static StreamingMediaList deserialize(byte[] buffer) {
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(buffer));
            Object object = ois.readObject();
            ois.close();
            return (StreamingMediaList) object;
        } catch (ClassNotFoundException e) {
            Log.e("StreamingMediaList", "deserialize - class not found error", e);
            return null;
        } catch (IOException e) {
            Log.e("StreamingMediaList", "deserialize - io error", e);
            return null;
        } catch (NullPointerException e) {
            Log.e("StreamingMediaList", "deserialize - null pointer exception error", e);
        }

        return null;
    }

    /**
     * Writes this list and, through the playlist field, each StreamingMediaItem in it.
     */
    public byte[] serialize() {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(this);
            out.close();

            return bos.toByteArray();
        } catch (IOException e) {
            Log.e("StreamingMediaList", "serialize - error", e);
        }
        return null;
    }
}
