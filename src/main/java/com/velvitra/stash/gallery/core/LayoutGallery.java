/*
 * Lists gallery layouts with how many items each row holds: three for GRID and one for LIST.
 * Companion.fromOrdinal turns a stored ordinal back into a layout.
 */
package com.velvitra.stash.gallery.core;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum LayoutGallery {
    GRID(3), LIST(1);

    private final int maxItemsInEachRow;

    LayoutGallery(int maxItemsInEachRow) {
        this.maxItemsInEachRow = maxItemsInEachRow;
    }

    public final int getMaxItemsInEachRow() {
        return maxItemsInEachRow;
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * The marker argument is ignored. It only gives the static Companion field below a public
         * way to call the private constructor, passing null.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Out-of-range input falls back to GRID. For example, 1 gives LIST, while 2 or -1 give
         * GRID.
         */
        public final LayoutGallery fromOrdinal(int index) {
            if (index >= 0 && index < LayoutGallery.values().length) {
                return LayoutGallery.values()[index];
            }

            return LayoutGallery.GRID;
        }
    }

    public static final Companion Companion = new Companion(null);
}
