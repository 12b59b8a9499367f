/*
 * Enumerates the apps offered in the cross-promotion carousel, each with a package name, a
 * drawable resource id for its logo and a string resource id for its description. The static
 * Lookup instance maps an ordinal back to an entry and returns null instead of throwing when no
 * entry matches.
 */
package com.velvitra.stash.more.crosspromo;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum CrossPromo {
    SECURITY("com.velvitra.msuite", 2131230892, 2131755288),
    PERFORMANCE("com.velvitra.cleaner", 2131230891, 2131755286),
    VPN("com.velvitra.vpn", 2131230893, 2131755289),
    BATTERY("com.velvitra.powerpro", 2131230890, 2131755284);

    public static final Lookup Companion = new Lookup(null);
    private final int description;

    private final int logo;

    private final String pkgName;

    public enum Source {
        SIDE_MENU
    }

    private CrossPromo(String pkgName, @DrawableRes int logo, @StringRes int description) {
        // Only the package name is checked for null here; the resource annotations on the other
        // two arguments only mark which kind of id each must be.
        Intrinsics.checkParameterIsNotNull(pkgName, "pkgName");
        this.pkgName = pkgName;
        this.logo = logo;
        this.description = description;
    }

    public final int getDescription() {
        return this.description;
    }

    public final int getLogo() {
        return this.logo;
    }

    public final String getPkgName() {
        return this.pkgName;
    }

    public static final CrossPromo fromOrdinal(int ordinal) {
        return Companion.getByOrdinal(ordinal);
    }

    public static final class Lookup {
        private Lookup() {
        }

        public Lookup(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        // Returns null when no entry has the given ordinal.
        public final CrossPromo getByOrdinal(int ordinal) {
            // This is a linear scan over the entries: ordinal 2 yields VPN, while -1 or 4 falls
            // through to null.
            for (CrossPromo promo : CrossPromo.values()) {
                if (promo.ordinal() == ordinal) {
                    return promo;
                }
            }
            return null;
        }
    }
}
