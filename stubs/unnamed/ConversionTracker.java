// Stand-in for the attribution SDK's event monitor (com.appsflyer:af-android-sdk 4.9.0, not served
// by any registry): while monitoring, tracked events are held; when monitoring stops they are
// logged and released.
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class ConversionTracker {
    private static final ConversionTracker instance = new ConversionTracker();

    private boolean monitoring;
    private final List<String> pendingEvents = new ArrayList<>();

    public static ConversionTracker getInstance() {
        return instance;
    }

    public synchronized void startMonitoring() {
        monitoring = true;
    }

    public synchronized void stopMonitoring() {
        monitoring = false;
    }

    synchronized boolean hold(String event) {
        if (monitoring) {
            pendingEvents.add(event);
        }
        return monitoring;
    }

    public synchronized void sendPendingEvents() {
        for (String event : pendingEvents) {
            Log.i("AppsFlyer", "Monitored event: " + event);
        }
        pendingEvents.clear();
    }
}
