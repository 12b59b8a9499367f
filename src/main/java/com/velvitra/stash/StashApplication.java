package com.velvitra.stash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.evernote.android.job.JobManager;
import com.velvitra.stash.analytics.InstallTracker;

import java.io.File;

import com.velvitra.notificationfactory.NotificationFactory;
import com.velvitra.stash.analytics.bi.EndPoint;
import com.velvitra.stash.analytics.bi.VelviTraUserProfile;
import com.velvitra.stash.notification.NotificationFactoryImpl;

import unnamed.BiReporter;
import unnamed.FirebaseSingleton;
import unnamed.SessionConfig;
import unnamed.UpdateHelper;
import unnamed.VaultJobCreator;

/**
 * The application: holds the app context, the vault's storage paths and the unlock state that
 * {@link RequireLoginActivity} reads.
 */
public class StashApplication extends Application {

    /** How long the app may stay in the background before the vault asks to be unlocked again. */
    static final long UNLOCK_TIMEOUT_MS = 10_000;

    private static StashApplication instance;

    private boolean unlockRequired = true;
    private long pauseTime;
    private int startedActivities;

    public static StashApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /** The encrypted store, on the app's external storage (filesDir/stash holds the break-in photos). */
    public static String getExternalDataPath() {
        return dir(new File(instance.getExternalFilesDir(null) != null
                ? instance.getExternalFilesDir(null) : instance.getFilesDir(), "stash")).getAbsolutePath();
    }

    public static String getInternalFilesPath() {
        return instance.getFilesDir().getAbsolutePath();
    }

    /** Where restored files are written in the clear. */
    public static File getPublicDir() {
        return dir(new File(instance.getExternalFilesDir(null) != null
                ? instance.getExternalFilesDir(null) : instance.getFilesDir(), "Restored"));
    }

    public static File getTempDir() {
        return dir(new File(instance.getCacheDir(), "tmp"));
    }

    private static File dir(File dir) {
        dir.mkdirs();
        return dir;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) {
                if (startedActivities++ == 0 && pauseTime > 0) setUnlockRequired(isUnlockRequired());
            }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) {
                if (--startedActivities == 0) recordPauseTime();
            }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        // Background work: the scheduled jobs' manager and the config-file updates.
        JobManager.create(this).addJobCreator(new VaultJobCreator());
        VaultJobCreator.scheduleJobs();
        BiReporter.init(this, EndPoint.values(), new VelviTraUserProfile(this), SessionConfig.COMPANION.createDefault());
        BiReporter.flush();
        NotificationFactory.registerServiceClass(NotificationFactoryImpl.class);
        UpdateHelper.configure(this);
        FirebaseSingleton.getInstance(this);
    }

    public void initInstallTracking() {
        InstallTracker.getInstance(this).init(this);
    }

    public boolean isInBackground() {
        return startedActivities == 0;
    }

    public void recordPauseTime() {
        pauseTime = SystemClock.elapsedRealtime();
    }

    /** True when the vault must be unlocked: never unlocked yet, or back after the timeout. */
    public boolean isUnlockRequired() {
        return unlockRequired || (pauseTime > 0 && SystemClock.elapsedRealtime() - pauseTime > UNLOCK_TIMEOUT_MS);
    }

    public void setUnlockRequired(boolean unlockRequired) {
        this.unlockRequired = unlockRequired;
        pauseTime = 0;
    }

    public void onUserUnlocked() {
        setUnlockRequired(false);
    }
}
