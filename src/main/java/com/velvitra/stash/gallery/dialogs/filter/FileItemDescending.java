/*
 * Orders StashItem values by timestamp, newest first, through one shared instance. The raw compare
 * casts both arguments, so any other type throws ClassCastException.
 */
package com.velvitra.stash.gallery.dialogs.filter;

import java.util.Comparator;

import unnamed.StashItem;

final class FileItemDescending<T> implements Comparator {
    public static final FileItemDescending instance = new FileItemDescending<>();

    @Override
    public int compare(Object o, Object o1) {
        return compare((StashItem) o, (StashItem) o1);
    }

    public final int compare(StashItem item1, StashItem item2) {
        // For timestamps 5 and 9 this returns 1, so 9 sorts first. Equal timestamps return 0.
        if (item1.getTimestamp() == item2.getTimestamp()) return 0;
        if (item1.getTimestamp() > item2.getTimestamp()) return -1;
        return 1;
    }
}
