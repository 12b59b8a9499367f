/*
 * Orders StashItemInfo values by timestamp, oldest first, through one shared instance. The raw
 * compare casts both arguments, so any other type throws ClassCastException.
 */
package com.velvitra.stash.gallery.dialogs.filter;

import com.velvitra.stash.data.StashItemInfo;

import java.util.Comparator;

final class StashItemAscending<T> implements Comparator {
    public static final StashItemAscending instance = new StashItemAscending<>();

    @Override
    public int compare(Object o, Object o1) {
        return compare((StashItemInfo) o, (StashItemInfo) o1);
    }

    public final int compare(StashItemInfo item1, StashItemInfo item2) {
        // For timestamps 5 and 9 this returns -1, so 5 sorts first. Equal timestamps return 0.
        if (item1.getTimestamp() == item2.getTimestamp()) return 0;
        if (item1.getTimestamp() > item2.getTimestamp()) return 1;
        return -1;
    }
}
