/*
 * Sends analytics events for the hide-notifications feature, each named under the "hide_notif"
 * prefix with a last part taken from the Event enum. Configuration and app events carry the
 * package name as "app_name", setup events carry nothing extra, and only trackClick adds the
 * common attributes from AnalyticsTracker2. setLaunchIntent records where the flow was started
 * from, and startSession passes that source's title to Analytics, so it should be called after the
 * intent is set.
 */
package com.velvitra.stash.analytics.trackers;

import android.content.Intent;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.launch.LaunchSource;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsTracker2;
import unnamed.LaunchPlan;

public class HideNotificationTrackerHelper extends AnalyticsTracker2 {

    private static HideNotificationTrackerHelper instance;

    private LaunchSource launchSource = LaunchSource.DIRECT_LAUNCH;

    /**
     * The method is already synchronized, so the inner check runs under the same class lock and
     * every caller gets the one shared instance.
     */
    public static synchronized HideNotificationTrackerHelper getInstance() {
        if (instance == null) {
            synchronized (HideNotificationTrackerHelper.class) {
                if (instance == null) {
                    instance = new HideNotificationTrackerHelper();
                }
            }
        }

        return instance;
    }

    /**
     * eventName becomes the last part of the event name, so STEP1 gives "step_1".
     */
    public enum Event {
        ADD("add_app"),
        REMOVE("remove_app"),
        CLICK("click"),
        STEP1("step_1"),
        STEP2("step_2"),
        STEP3("step_3"),
        DISMISS("dismiss"),
        VIEW("view");

        private String eventName;

        Event(String eventName) {
            this.eventName = eventName;
        }

        public String getEventName() {
            return eventName;
        }
    }

    public void trackConfiguration(Event event, String packageName) {
        // ADD gives the name ["hide_notif", "configuration", "add_app"].
        final AnalyticsEvent analyticsEvent = new AnalyticsEvent(new String[]{"hide_notif", "configuration", event.getEventName()});

        analyticsEvent.putString("app_name", packageName);

        Analytics.getInstance(StashApplication.getAppContext()).logEvent(analyticsEvent);
    }

    public void trackAppEvent(Event event, String packageName) {
        final AnalyticsEvent analyticsEvent = new AnalyticsEvent(new String[]{"hide_notif", event.getEventName()});

        analyticsEvent.putString("app_name", packageName);

        Analytics.getInstance(StashApplication.getAppContext()).logEvent(analyticsEvent);
    }

    public void trackSetup(Event event) {
        final AnalyticsEvent analyticsEvent = new AnalyticsEvent(new String[]{"hide_notif", "setup", event.getEventName()});

        Analytics.getInstance(StashApplication.getAppContext()).logEvent(analyticsEvent);
    }

    /** Takes the launch source from the launch plan the intent carries, if any. */
    public void setLaunchIntent(Intent intent) {
        LaunchPlan plan = LaunchPlan.fromIntent(intent);
        // Falls back to DIRECT_LAUNCH when the intent has no launch plan or the plan has no track
        // data; the result is kept in this field for startSession and also handed to the base
        // class.
        launchSource = plan != null && plan.getTrackData() != null
                ? plan.getTrackData().getLaunchSource() : LaunchSource.DIRECT_LAUNCH;
        setLaunchSource(launchSource);
    }

    /** Starts the analytics session of the setup flow under the current launch source. */
    public void startSession() {
        // Uses DIRECT_LAUNCH, the field's initial value, when setLaunchIntent was never called.
        Analytics.setSessionSource(launchSource.getTitle());
    }

    public void trackClick() {
        final AnalyticsEvent analyticsEvent = new AnalyticsEvent(new String[]{"hide_notif", "click"});

        addCommonAttributes(analyticsEvent);
        Analytics.getInstance(StashApplication.getAppContext()).logEvent(analyticsEvent);
    }
}
