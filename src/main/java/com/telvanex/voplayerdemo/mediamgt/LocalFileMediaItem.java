/*
 * Media item for a local file, typed LOCAL_MEDIA. It sorts before playlists and streaming items,
 * after subtitles and unknown types, and among other local files by name ignoring case, e.g. b.mp4
 * after A.mp4.
 */
package com.telvanex.voplayerdemo.mediamgt;

public class LocalFileMediaItem extends MediaItem {
    public LocalFileMediaItem(String mediaId, String mediaUri, String displayName) {
        super(mediaId, mediaUri, displayName);
        mediaType = MediaType.LOCAL_MEDIA;
    }

    @Override
    public int compareTo(MediaItem another) {
        switch (another.mediaType) {
            case LOCAL_MEDIA:
                return displayName.compareToIgnoreCase(another.displayName);

            case MEDIA_PLAYLIST:
            case HTTP_STREAMING_MEDIA:
            case HTTP_STREAMING_MEDIA_EBD:
                return -1;

            case SUBTITLE_FILE:
            default:
                return 1;
        }
    }

}
