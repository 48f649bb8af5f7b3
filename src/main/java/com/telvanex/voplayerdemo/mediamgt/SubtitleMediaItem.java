package com.telvanex.voplayerdemo.mediamgt;

public class SubtitleMediaItem extends MediaItem {

	public SubtitleMediaItem(String mediaId, String mediaUri, String displayName) {
		super(mediaId, mediaUri, displayName);
		mediaType = MediaType.SUBTITLE_FILE;
	}


	@Override
	public int compareTo(MediaItem other) {
		switch (other.mediaType) {
		case SUBTITLE_FILE:
			//for the same type of MediaItemType we compare the name
			return this.displayName.compareToIgnoreCase(other.displayName);

		case LOCAL_MEDIA:
		case HTTP_STREAMING_MEDIA:
		case HTTP_STREAMING_MEDIA_EBD:
		case MEDIA_PLAYLIST:
			// subtitles sort before these media types
			return -1;
			
		default:
			return 1;
		}
	}
}
