/*
 * Enumerates the five cloud backup states. Each state carries a numeric id, a raw animation
 * resource and repeat settings for its status icon, and fromId maps a stored id back to a
 * constant.
 */
package com.velvitra.stash.cloud.widgets;

import android.support.annotation.RawRes;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum CloudBackupStatus {
    /**
     * Arguments are id, icon animation resource, repeat count and repeat mode; only SYNCING uses a
     * repeat count of -1, which isAnimationInfinite reads as endless repetition.
     */
    DISABLED(0, 2131689473, 0, 1),
    SYNCING(1, 2131689475, -1, 1),
    SYNCED(2, 2131689472, 0, 1),
    LIMIT(3, 2131689474, 0, 1),
    NO_CONNECTION(4, 2131689476, 0, 1);

    public static final Companion Companion = new Companion(null);

    private final int id;

    private final int iconAnimRepeatCount;

    private final int iconAnimRepeatMode;

    @RawRes
    private final int iconAnimResId;

    private CloudBackupStatus(int id, @RawRes int iconAnimResId, int iconAnimRepeatCount, int iconAnimRepeatMode) {
        this.id = id;
        this.iconAnimResId = iconAnimResId;
        this.iconAnimRepeatCount = iconAnimRepeatCount;
        this.iconAnimRepeatMode = iconAnimRepeatMode;
    }

    public final int getIconAnimRepeatCount() {
        return this.iconAnimRepeatCount;
    }

    public final int getIconAnimRepeatMode() {
        return this.iconAnimRepeatMode;
    }

    public final int getIconAnimResId() {
        return this.iconAnimResId;
    }

    public final boolean isAnimationInfinite() {
        return this.iconAnimRepeatCount == -1;
    }

    public static final CloudBackupStatus fromId(int id) {
        return Companion.findById(id);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public final CloudBackupStatus findById(int id) {
            // Scans in declaration order. The ids 0 to 4 are distinct, so at most one constant
            // matches; any other id, such as 7, yields null, which callers must handle.
            for (CloudBackupStatus value : CloudBackupStatus.values()) {
                if (value.id == id) {
                    return value;
                }
            }
            return null;
        }
    }
}
