package com.velvitra.stash.data.model;

import com.velvitra.stash.StashApplication;

import java.util.Comparator;

/**
 * Any installed app, looked up by its package name.
 */
public class GenericApp extends VaultApp {

    /** Most popular first. */
    public static final Comparator<VaultApp> POPULARITY_COMPARATOR = new Comparator<VaultApp>() {
        @Override
        public int compare(VaultApp first, VaultApp second) {
            // Arguments are swapped so higher popularity sorts first. Integer.compare avoids the
            // overflow of subtracting.
            return Integer.compare(second.getPopularity(), first.getPopularity());
        }
    };

    public GenericApp(String pkgName, boolean blocked) {
        // Popularity 0 sorts after any app with a positive popularity.
        this(pkgName, blocked, 0);
    }

    public GenericApp(String pkgName, boolean blocked, int popularity) {
        // The application context, so an app object never holds an activity.
        super(StashApplication.getAppContext(), pkgName, blocked, popularity);
    }
}
