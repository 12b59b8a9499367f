/*
 * Lists four cross-promotion targets, each tied to an Android package name that getPkgName
 * exposes; the nested Source enum names where a promotion is shown, with SIDE_MENU as its only
 * value.
 */
package com.velvitra.stash.crosspromo;

import kotlin.jvm.internal.Intrinsics;

public enum CrossPromo {
    SECURITY("com.velvitra.msuite"),
    PERFORMANCE("com.velvitra.cleaner"),
    VPN("com.velvitra.vpn"),
    BATTERY("com.velvitra.powerpro");

    private final String pkgName;

    CrossPromo(String pkgName) {
        Intrinsics.checkNotNullParameter(pkgName, "pkgName");
        this.pkgName = pkgName;
    }

    public final String getPkgName() {
        return this.pkgName;
    }

    public enum Source {
        SIDE_MENU;

        Source() {
        }
    }
}
