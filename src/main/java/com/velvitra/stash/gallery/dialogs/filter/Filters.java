/*
 * Collects the six timestamp comparators into typed static fields and hands them out through
 * static getters. SortBy groups them into two orders. Each order holds matching comparators for
 * StashItemInfo, StashItem and StashSection. Building the SortBy constants reads the Filters
 * getters, so Filters is initialized before the enum constants are created.
 */
package com.velvitra.stash.gallery.dialogs.filter;

import com.velvitra.stash.data.StashItemInfo;

import java.util.Comparator;

import unnamed.StashItem;
import unnamed.StashSection;

public final class Filters {

    public static final Filters INSTANCE = new Filters();

    /**
     * The raw singletons are cast to typed comparators without any runtime check. A wrong element
     * type only fails inside compare, when the argument is cast.
     */
    private static final Comparator<StashItemInfo> stashItemDescending = (Comparator) StashItemDescending.instance;
    private static final Comparator<StashItemInfo> stashItemAscending = (Comparator) StashItemAscending.instance;
    private static final Comparator<StashItem> fileItemDescending = (Comparator) FileItemDescending.instance;
    private static final Comparator<StashItem> fileItemAscending = (Comparator) FileItemAscending.instance;
    private static final Comparator<StashSection> dateItemDescending = (Comparator) DateItemDescending.instance;
    private static final Comparator<StashSection> dateItemAscending = (Comparator) DateItemAscending.instance;

    private Filters() {}

    /**
     * The Filters argument is ignored. SortBy passes INSTANCE to every getter.
     */
    public static final Comparator getStashItemDescending(Filters filters) {
        return stashItemDescending;
    }

    public static final Comparator getFileItemDescending(Filters filters) {
        return fileItemDescending;
    }

    public static final Comparator getDateItemDescending(Filters filters) {
        return dateItemDescending;
    }

    public static final Comparator getStashItemAscending(Filters filters) {
        return stashItemAscending;
    }

    public static final Comparator getFileItemAscending(Filters filters) {
        return fileItemAscending;
    }

    public static final Comparator getDateItemAscending(Filters filters) {
        return dateItemAscending;
    }

    /**
     * RECENT_IMPORTED uses the descending comparators, so the newest timestamps come first.
     * OLDEST_IMPORTED uses the ascending ones.
     */
    public enum SortBy {
        RECENT_IMPORTED(Filters.getStashItemDescending(Filters.INSTANCE), Filters.getFileItemDescending(Filters.INSTANCE), Filters.getDateItemDescending(Filters.INSTANCE)),
        OLDEST_IMPORTED(Filters.getStashItemAscending(Filters.INSTANCE), Filters.getFileItemAscending(Filters.INSTANCE), Filters.getDateItemAscending(Filters.INSTANCE));

        private final Comparator<StashItemInfo> stashItemSort;
        private final Comparator<StashItem> fileItemSort;
        private final Comparator<StashSection> dateItemSort;

        /**
         * One constant gives callers the same direction for all three item types.
         */
        SortBy(Comparator<StashItemInfo> stashItemSort,
               Comparator<StashItem> fileItemSort,
               Comparator<StashSection> dateItemSort) {
            this.stashItemSort = stashItemSort;
            this.fileItemSort = fileItemSort;
            this.dateItemSort = dateItemSort;
        }

        public final Comparator<StashItemInfo> getStashItemSort() {
            return stashItemSort;
        }

        public final Comparator<StashItem> getFileItemSort() {
            return fileItemSort;
        }

        public final Comparator<StashSection> getDateItemSort() {
            return dateItemSort;
        }
    }

}
