/*
 * Orders StashSection values by section time, latest first, through one shared instance. The raw
 * compare casts both arguments, so any other type throws ClassCastException.
 */
package com.velvitra.stash.gallery.dialogs.filter;

import java.util.Comparator;

import unnamed.StashSection;

final class DateItemDescending<T> implements Comparator {
    public static final DateItemDescending instance = new DateItemDescending<>();

    @Override
    public int compare(Object o, Object o1) {
        return compare((StashSection) o, (StashSection) o1);
    }

    public final int compare(StashSection item1, StashSection item2) {
        // For times 5 and 9 this returns 1, so 9 sorts first. Equal times return 0.
        if (item1.getSectionTime() == item2.getSectionTime()) return 0;
        if (item1.getSectionTime() > item2.getSectionTime()) return -1;
        return 1;
    }
}
