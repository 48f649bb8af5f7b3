/*
 * Plain holder for one downloadable variant: bitrate, resolution, chosen subtitle and audio
 * tracks, estimated size.
 */
package com.telvanex.voplayerdemo.downloader;

import java.util.HashMap;

public class DLVariantListItem {
	public int bitrate;
	public int[] resolution;
	public HashMap<String, Boolean> subtitleTracksSelectedHashMap;
	public HashMap<String, Boolean> audioTracksSelectedHashMap;
	public int estimatedSizeInMB;
}
