package com.velvitra.stash.util;

/**
 * A screen with a mode-switching toolbar, and the mode it starts in.
 */
public enum ToolbarScreen {
    /**
     * Every screen starts in its NORMAL mode.
     */
    GALLERY(ScreenMode.GALLERY_NORMAL),
    REGULAR_FOLDER(ScreenMode.FOLDER_NORMAL),
    SHARED_FOLDER(ScreenMode.SHARED_FOLDER_NORMAL);

    private final ScreenMode defaultMode;

    ToolbarScreen(ScreenMode defaultMode) {
        this.defaultMode = defaultMode;
    }

    public ScreenMode getDefaultMode() {
        return defaultMode;
    }
}
