// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher.GooglePlayDriver): keeps the
// scheduled jobs in this process and starts a job's service once its network constraint holds
// (checked when scheduled and on each connectivity change).
package com.firebase.jobdispatcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GooglePlayDriver implements Driver {
    /**
     * Jobs live only in this process here; the library hands them to Google Play services.
     */
    private static final Map<String, Job> pending = new LinkedHashMap<>();
    private static final Map<String, Job> running = new LinkedHashMap<>();
    private static Context appContext;
    private static boolean receiverRegistered;

    public GooglePlayDriver(Context context) {
        synchronized (pending) {
            appContext = context.getApplicationContext();
            if (!receiverRegistered) {
                receiverRegistered = true;
                appContext.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        runReady();
                    }
                }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
    }

    @Override
    public int schedule(Job job) {
        synchronized (pending) {
            if (pending.containsKey(job.getTag()) && !job.shouldReplaceCurrent()) return 0;
            pending.put(job.getTag(), job);
        }
        runReady();
        return 0;
    }

    @Override
    public int cancel(String tag) {
        synchronized (pending) {
            pending.remove(tag);
        }
        return 0;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    static void reschedule(Job job) {
        synchronized (pending) {
            pending.put(job.getTag(), job);
        }
    }

    static Job takeRunning(String tag) {
        synchronized (pending) {
            return running.remove(tag);
        }
    }

    private static void runReady() {
        synchronized (pending) {
            Iterator<Job> it = pending.values().iterator();
            while (it.hasNext()) {
                Job job = it.next();
                if (constraintsMet(job)) {
                    it.remove();
                    running.put(job.getTag(), job);
                    appContext.startService(new Intent(appContext, job.getServiceClass())
                            .putExtra(JobService.EXTRA_TAG, job.getTag()));
                }
            }
        }
    }

    private static boolean constraintsMet(Job job) {
        int flags = 0;
        for (int c : job.getConstraints()) flags |= c;
        // Charging and idle constraints are ignored here, unlike the library; only network ones
        // delay a job.
        if ((flags & (Constraint.ON_ANY_NETWORK | Constraint.ON_UNMETERED_NETWORK)) == 0) return true;
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return false;
        return (flags & Constraint.ON_UNMETERED_NETWORK) == 0 || !cm.isActiveNetworkMetered();
    }
}
