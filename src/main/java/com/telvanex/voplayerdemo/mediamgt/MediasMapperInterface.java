package com.telvanex.voplayerdemo.mediamgt;

import java.util.List;
import java.util.Map;

/**
 * Contract for a source of media items grouped into categories.
 */
public interface MediasMapperInterface {
    void refresh();

    // mapping: List of MediaItem (the medias) per category
    Map<String, List<MediaItem>> getMappedMedias();
}
