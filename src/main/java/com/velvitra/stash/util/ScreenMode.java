package com.velvitra.stash.util;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

import com.velvitra.stash.R;

/**
 * Look of a screen's toolbar in one of its modes: toolbar and status bar colours and the
 * navigation icon (none in the normal modes, close in selection and editing).
 */
public enum ScreenMode {
    /**
     * Normal modes use the primary colours and no icon; selection modes use their own colours and
     * a close icon.
     */
    GALLERY_NORMAL(R.color.colorPrimary, R.color.colorPrimaryDark, null),
    GALLERY_SELECTION(R.color.selection_toolbar, R.color.selection_status_bar, R.drawable.ic_close_white_24dp),
    FOLDER_NORMAL(R.color.colorPrimary, R.color.colorPrimaryDark, null),
    FOLDER_SELECTION(R.color.selection_toolbar, R.color.selection_status_bar, R.drawable.ic_close_white_24dp),
    /**
     * Editing a name keeps the normal colours but shows the close icon.
     */
    FOLDER_EDIT_NAME(R.color.colorPrimary, R.color.colorPrimaryDark, R.drawable.ic_close_white_24dp),
    SHARED_FOLDER_NORMAL(R.color.colorPrimary, R.color.colorPrimaryDark, null),
    SHARED_FOLDER_SELECTION(R.color.selection_toolbar, R.color.selection_status_bar, R.drawable.ic_close_white_24dp);

    @ColorRes
    private final int toolbarColor;
    @ColorRes
    private final int statusBarColor;
    @DrawableRes
    private final Integer navIcon;

    ScreenMode(@ColorRes int toolbarColor, @ColorRes int statusBarColor, @DrawableRes Integer navIcon) {
        this.toolbarColor = toolbarColor;
        this.statusBarColor = statusBarColor;
        this.navIcon = navIcon;
    }

    @ColorRes
    public int getToolbarColor() {
        return toolbarColor;
    }

    @ColorRes
    public int getStatusBarColor() {
        return statusBarColor;
    }

    /**
     * May be null; callers must check it before unboxing.
     */
    @DrawableRes
    public Integer getNavIcon() {
        return navIcon;
    }
}
