/*
 * Lists the features shown on the More screen. Each feature carries title and description string
 * resource ids, a showInfo flag, a premium flag and a shared-preference key string for its seen
 * flag. Lookup maps an ordinal back to a feature, or to null when none matches.
 */
package com.velvitra.stash.more.features;

import android.support.annotation.StringRes;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum MoreFeature {
    /**
     * ENCRYPTION is the only entry with showInfo set to true; the last four entries are marked
     * premium.
     */
    ENCRYPTION(2131755613, 2131755612, true, false, "more_encryption_seen"),
    CLOUD_BACKUP(2131755609, 2131755608, false, false, "more_cloud_backup_seen"),
    UNLOCK_METHODS(2131755619, 2131755618, false, false, "more_unlock_methods_seen"),
    INTRUDER_ALERT(2131755617, 2131755616, false, true, "more_intruder_alert_seen"),
    DECOY_GALLERY(2131755611, 2131755610, false, true, "more_decoy_gallery_seen"),
    CAMOUFLAGE(2131755607, 2131755606, false, true, "more_camouflage_seen"),
    HIDE_NOTIFICATIONS(2131755615, 2131755614, false, true, "more_hide_notifications_seen");

    public static final Lookup Companion = new Lookup(null);
    private final int description;

    /**
     * Every entry has a different key, so each feature's seen state is stored separately.
     */
    private final String sharedPrefFeatureSeenFlag;
    private final boolean showInfo;
    private final boolean isPremium;
    private final int title;

    /**
     * Argument order matters: the ints are title then description, and the booleans are showInfo
     * then isPremium. Swapping either pair still compiles, so a mistake here would go unnoticed by
     * the compiler.
     */
    private MoreFeature(@StringRes int title, @StringRes int description, boolean showInfo, boolean isPremium, String sharedPrefFeatureSeenFlag) {
        Intrinsics.checkParameterIsNotNull(sharedPrefFeatureSeenFlag, "sharedPrefFeatureSeenFlag");
        this.title = title;
        this.description = description;
        this.showInfo = showInfo;
        this.isPremium = isPremium;
        this.sharedPrefFeatureSeenFlag = sharedPrefFeatureSeenFlag;
    }

    public final int getDescription() {
        return this.description;
    }

    public final String getSharedPrefFeatureSeenFlag() {
        return this.sharedPrefFeatureSeenFlag;
    }

    public final boolean getShowInfo() {
        return this.showInfo;
    }

    public final int getTitle() {
        return this.title;
    }

    public final boolean isPremium() {
        return this.isPremium;
    }

    public static final MoreFeature fromOrdinal(int ordinal) {
        return Companion.getByOrdinal(ordinal);
    }

    public static final class Lookup {
        private Lookup() {
        }

        public Lookup(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        // Returns null when no entry has the given ordinal.
        public final MoreFeature getByOrdinal(int ordinal) {
            // Ordinal 3 yields INTRUDER_ALERT. Anything outside 0 to 6 returns null, so callers
            // must handle a missing feature.
            for (MoreFeature feature : MoreFeature.values()) {
                if (feature.ordinal() == ordinal) {
                    return feature;
                }
            }
            return null;
        }
    }
}
