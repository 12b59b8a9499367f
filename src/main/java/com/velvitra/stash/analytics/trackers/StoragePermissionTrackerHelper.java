/*
 * Logs each step of the storage-permission flow as an analytics event named "storage_permission"
 * followed by the step name, through one lazily created shared instance.
 */
package com.velvitra.stash.analytics.trackers;

import com.velvitra.stash.StashApplication;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsTracker2;

public class StoragePermissionTrackerHelper extends AnalyticsTracker2 {

    private static StoragePermissionTrackerHelper instance;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized StoragePermissionTrackerHelper getInstance() {
        if (instance == null) {
            instance = new StoragePermissionTrackerHelper();
        }

        return instance;
    }

    public enum Step {
        ONE("step_1"),
        TWO("step_2"),
        THREE("step_3");

        private String eventName;

        Step(String eventName) {
            this.eventName = eventName;
        }

        public String getEventName() {
            return eventName;
        }
    }

    public void trackStep(Step step) {
        // TWO gives ["storage_permission", "step_2"]; no common attributes are added before
        // logging.
        final AnalyticsEvent analyticsEvent = new AnalyticsEvent(new String[]{"storage_permission", step.getEventName()});

        Analytics.getInstance(StashApplication.getAppContext()).logEvent(analyticsEvent);
    }
}
