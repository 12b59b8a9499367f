package com.velvitra.stash.data.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.Comparator;

import unnamed.AppInfoHelper;

/**
 * An installed app as the hide-notifications list shows it: package, label, icon, whether its
 * notifications are hidden, and how popular the app is (from the app-lock config).
 */
public abstract class VaultApp {

    public static final Comparator<VaultApp> ALPHABETIC_COMPARATOR = new Comparator<VaultApp>() {
        @Override
        public int compare(VaultApp first, VaultApp second) {
            // Case is ignored, so "Notes" and "notes" compare equal. Each compare may look up a
            // label that is not yet cached.
            return first.getDisplayName().compareToIgnoreCase(second.getDisplayName());
        }
    };

    private final Context context;
    private final String pkgName;
    private String displayName;
    private Drawable icon;
    private boolean blocked;
    private final int popularity;

    protected VaultApp(Context context, String pkgName, boolean blocked, int popularity) {
        this.context = context;
        this.pkgName = pkgName;
        this.blocked = blocked;
        this.popularity = popularity;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getDisplayName() {
        // The label is looked up once and then cached.
        if (displayName == null) {
            displayName = AppInfoHelper.getAppLabel(context, pkgName);
        }
        return displayName;
    }

    public Drawable getIcon() {
        // Null until loadIcon has run.
        return icon;
    }

    /** Loads the icon from the package manager (slow: callers run it off the main thread). */
    public void loadIcon() {
        icon = AppInfoHelper.getAppIcon(context, pkgName);
        // Caches the label in the same background call, so later sorts need no lookup.
        getDisplayName();
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public int getPopularity() {
        return popularity;
    }
}
