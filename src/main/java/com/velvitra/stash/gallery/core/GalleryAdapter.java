/*
 * Pairs each gallery section with the fragment class that displays it and a string resource for
 * its title.
 */
package com.velvitra.stash.gallery.core;

import android.support.annotation.StringRes;

import com.velvitra.stash.R;

import unnamed.LocalFolderFragment;
import unnamed.GalleryFragment;
import unnamed.SharedFolderFragment;
import unnamed.NewGalleryFragment;
import unnamed.MoreSettingsFragment;

public class GalleryAdapter {

    public enum DATA {
        ALL_FILES(NewGalleryFragment.class, R.string.files),
        FOLDERS(LocalFolderFragment.class, R.string.individual_vault),
        SHARED(SharedFolderFragment.class, R.string.shared),
        MORE_SETTINGS(MoreSettingsFragment.class, R.string.more);

        private final Class<? extends GalleryFragment> mClazz;
        private final int mTitle;

        DATA(Class<? extends GalleryFragment> mClazz, @StringRes int title) {
            this.mClazz = mClazz;
            this.mTitle = title;
        }

        /**
         * Returns a raw Class, so callers lose the GalleryFragment bound and must cast any
         * instance they create from it.
         */
        public Class getDataClass() {
            return mClazz;
        }

        public @StringRes int getTitle() {
            return mTitle;
        }
    }
}
