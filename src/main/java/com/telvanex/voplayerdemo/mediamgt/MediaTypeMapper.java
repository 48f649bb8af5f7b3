/*
 * Splits the items of a MediaFinderInterface into a Streams list and a Subtitles list, each sorted
 * by the items' own compareTo. Every refresh first refreshes the finder, then clears and refills
 * both lists.
 */
package com.telvanex.voplayerdemo.mediamgt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaTypeMapper implements MediasMapperInterface {
    private MediaFinderInterface mediaFinder;
    public static final String STREAMS_MAP_KEY = "Streams";
    public static final String SUBTITLE_FILES_MAP_KEY = "Subtitles";
    private Map<String, List<MediaItem>> mappedMedias;

    public MediaTypeMapper(MediaFinderInterface mediaFinder) {
        this.mediaFinder = mediaFinder;
        // Both lists must exist before refresh, which clears them through get. The same list
        // objects are kept for the mapper's lifetime, so holders of the map see each refresh.
        mappedMedias = new HashMap<>();
        mappedMedias.put(STREAMS_MAP_KEY, new ArrayList<>(0));
        mappedMedias.put(SUBTITLE_FILES_MAP_KEY, new ArrayList<>(0));
        refresh();
    }

    public void setMediaFinder(MediaFinderInterface mediaFinder) {
        this.mediaFinder = mediaFinder;
        // Replacing the finder refreshes at once, which also refreshes the new finder.
        refresh();
    }

    @Override
    public void refresh() {
        mediaFinder.refresh();
        mappedMedias.get(STREAMS_MAP_KEY).clear();
        mappedMedias.get(SUBTITLE_FILES_MAP_KEY).clear();
        sortMediasByType();
        sortMaps();
    }

    private void sortMediasByType() {
        Collection<MediaItem> medias = mediaFinder.getMedias();
        for (MediaItem item : medias) {
            MediaItem.MediaType type = item.getMediaType();
            switch (type) {
                case HTTP_STREAMING_MEDIA:
                case HTTP_STREAMING_MEDIA_EBD:
                case MEDIA_PLAYLIST:
                    mappedMedias.get(STREAMS_MAP_KEY).add(item);
                    break;

                case SUBTITLE_FILE:
                    mappedMedias.get(SUBTITLE_FILES_MAP_KEY).add(item);
                    break;

                // LOCAL_MEDIA and UNKNOWN items appear in neither list.
                default:
                    // do nothing
            }
        }
    }

    private void sortMaps() {

        Collections.sort(mappedMedias.get(STREAMS_MAP_KEY));
        Collections.sort(mappedMedias.get(SUBTITLE_FILES_MAP_KEY));
    }

    @Override
    public Map<String, List<MediaItem>> getMappedMedias() {
        return mappedMedias;
    }
}
