/*
 * Logs gallery analytics events whose first name part is the selected data view, "all_files" or
 * "folders". trackDataSelection stores that view in dataSource, and trackView and the
 * configuration events read it later through getDataName, so a selection has to be made first. The
 * three start timer methods all reset the same startTime, from which configuration events compute
 * elapsed seconds, and setMediaSource adds a source tag to "add_media" events. The shared instance
 * from getInstance keeps this state between calls from different screens.
 */
package com.velvitra.stash.analytics.trackers;

import android.content.Context;
import android.text.TextUtils;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.analytics.bi.BiEvent;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.gallery.GalleryActivity;
import com.velvitra.stash.gallery.core.GalleryAdapter;
import com.velvitra.stash.launch.LaunchSource;

import java.util.List;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsTracker2;
import unnamed.BiReporter;
import unnamed.ImportAnalytics;
import unnamed.SettingsStore;

public class GalleryTrackerHelper extends AnalyticsTracker2 {

    private static GalleryTrackerHelper instance;

    private long startTime;
    private GalleryAdapter.DATA dataSource;
    private MEDIA_SOURCE mediaSource;

    /**
     * Created lazily under the class lock, so concurrent first calls all receive the same
     * instance.
     */
    public static synchronized GalleryTrackerHelper getInstance() {
        if (instance == null)
            instance = new GalleryTrackerHelper();

        return instance;
    }

    /**
     * Coming from folders sets the launch source to TABS first; dataSource is stored even when
     * trackClick is false, so later events use this view without a click being logged.
     */
    public void trackDataSelection(GalleryAdapter.DATA data, boolean comingFromFolders, boolean trackClick) {
        if (comingFromFolders)
            setLaunchSource(LaunchSource.TABS);

        dataSource = data;

        if (!trackClick)
            return;

        // Name parts follow the stored view: ALL_FILES gives ["all_files", "click"].
        final AnalyticsEvent analyticsEvent = new AnalyticsEvent(new String[]{getDataName(), "click"});

        addCommonAttributes(analyticsEvent);
        Analytics.getInstance(StashApplication.getAppContext()).logEvent(analyticsEvent);

        // Reached only after a click event is logged, so a selection with trackClick false never
        // marks the tab as clicked.
        SettingsStore.markGalleryTabClicked(StashApplication.getAppContext());
    }

    /**
     * ALL_FILES and FOLDERS map to their event prefix and any other value yields null; a switch on
     * a null dataSource throws NullPointerException, so trackDataSelection must run before any
     * event that calls this.
     */
    private String getDataName() {
        switch (dataSource) {
            case ALL_FILES:
                return "all_files";
            case FOLDERS:
                return "folders";
            default:
                return null;
        }
    }

    public void importItems(Context context, List<StashItemInfo> items, GalleryActivity.ImportType importType, GalleryActivity.ImportActionOrigin importActionOrigin) {
        new ImportAnalytics(context).trackImport(items, importType, importActionOrigin);
    }

    public enum MEDIA_SOURCE {
        NEW,
        GALLERY
    }

    public void startTimer() {
        startTime = System.currentTimeMillis();
    }

    public void setMediaSource(MEDIA_SOURCE mediaSource) {
        this.mediaSource = mediaSource;
    }

    private void trackConfiguration(String action, int numberOfMedia) {
        final AnalyticsEvent analyticsEvent = new AnalyticsEvent(new String[]{getDataName(), "configuration", action});

        addCommonAttributes(analyticsEvent);
        // Elapsed seconds since the last start timer call: with startTime 10000 and now 12500 this
        // stores 2.5.
        analyticsEvent.putFloat("time", (System.currentTimeMillis() - startTime) / 1000.0F);
        analyticsEvent.putInt("number_of_media", numberOfMedia);

        // media_source is added only for the "add_media" action and only once setMediaSource has
        // been called; NEW is sent as "new", GALLERY as "gallery".
        if (mediaSource != null && TextUtils.equals("add_media", action)) {
            analyticsEvent.putString("media_source", mediaSource.name().toLowerCase());
        }

        Analytics.getInstance(StashApplication.getAppContext()).logEvent(analyticsEvent);
    }

    public void trackProtectFilesClick() {
        BiReporter.track(BiEvent.VAULT_GALLERY__PROTECT_FILES_BTN_CLICK);
    }

    public void startMediaTimer() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Only a count of exactly zero is skipped; any other value is logged as "unstash_media".
     */
    public void trackUnstashIfAny(int mediaSize) {
        if (mediaSize == 0)
            return;

        trackConfiguration("unstash_media", mediaSize);
    }

    public void trackDeleteIfAny(int mediaSize) {
        if (mediaSize == 0)
            return;

        trackConfiguration("delete_media", mediaSize);
    }

    public void startImportTimer() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Unlike trackUnstashIfAny, this logs the event even when the count is zero.
     */
    public void trackUnstashMedia(int numberOfMedia) {
        trackConfiguration("unstash_media", numberOfMedia);
    }

    public void trackView() {
        final AnalyticsEvent analyticsEvent = new AnalyticsEvent(new String[]{getDataName(), "view"});

        addCommonAttributes(analyticsEvent);
        Analytics.getInstance(StashApplication.getAppContext()).logEvent(analyticsEvent);
    }
}
