/*
 * Source of media items whose list is rebuilt on refresh.
 */
package com.telvanex.voplayerdemo.mediamgt;

import java.util.Collection;

public interface MediaFinderInterface {

    Collection<MediaItem> getMedias();

    void refresh();
}
