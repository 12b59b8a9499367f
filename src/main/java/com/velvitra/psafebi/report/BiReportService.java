package com.velvitra.psafebi.report;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.velvitra.psafebi.EndPointInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BiReportManager;
import unnamed.EventRecord;
import unnamed.EventSender;
import unnamed.PrefsStore;
import unnamed.ProfileProvider;
import unnamed.ReportFormatter;
import unnamed.ReportThrottler;
import unnamed.StateRecord;
import unnamed.VelvitraBiContract;

/**
 * Sends what the BI store holds, endpoint by endpoint, when {@link ReportThrottler} allows it:
 * the user profile, the stored events (removed once sent) and the changed states (all of them on a
 * full report), formatted by {@link ReportFormatter} and posted by {@link EventSender}.
 */
public class BiReportService {
    private static final String LAST_REPORT_SENT_TIME_PREFIX = "last_report_sent_time_";

    private final Context context;
    private final BiReportManager manager = BiReportManager.Companion.getInstance();
    private final ReportThrottler throttler;
    private final ReportFormatter formatter = new ReportFormatter();
    private final EventSender sender = new EventSender();

    public BiReportService(Context context) {
        this.context = context.getApplicationContext();
        this.throttler = new ReportThrottler(this.context, manager.getConfig());
    }

    /** Makes the endpoint's next report due at once. */
    public static void resetLastSentTime(Context context, EndPointInfo endPoint) {
        new PrefsStore(context).putLong2(LAST_REPORT_SENT_TIME_PREFIX + endPoint.getId(), 0);
    }

    public void sendReports() {
        EndPointInfo[] endPoints = manager.getEndPoints();
        if (endPoints == null) {
            return;
        }
        for (EndPointInfo endPoint : endPoints) {
            if (throttler.shouldSendReport(endPoint)) {
                sendReport(endPoint);
            }
        }
    }

    private void sendReport(EndPointInfo endPoint) {
        ProfileProvider profile = manager.getUserProfile();
        Map<String, String> headers = new HashMap<>();
        if (profile != null) {
            profile.refresh();
            for (String key : profile.getRequiredKeys()) {
                headers.put(key, profile.getProfileValue(key));
            }
        }
        boolean fullReport = throttler.isFullReportDue(endPoint);
        switch (endPoint.getType()) {
            case PROFILE:
                if (profile != null && sender.send(context, endPoint, formatter.formatParams(profile), headers)) {
                    throttler.recordReportSent(endPoint, false);
                }
                break;
            case EVENT:
                sendEvents(endPoint, headers);
                break;
            case STATE:
                sendStates(endPoint, headers, fullReport);
                break;
        }
    }

    private void sendEvents(EndPointInfo endPoint, Map<String, String> headers) {
        ContentResolver resolver = context.getContentResolver();
        List<EventRecord> events = new ArrayList<>();
        synchronized (manager.getEventLock()) {
            Cursor cursor = resolver.query(VelvitraBiContract.EventTable.getContentUri(context),
                    VelvitraBiContract.EventTable.COLUMN_NAMES, "endpoint=?",
                    new String[]{String.valueOf(endPoint.getId())}, "_id");
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        events.add(new EventRecord(cursor));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        if (events.isEmpty()) {
            throttler.recordReportSent(endPoint, false);
            return;
        }
        if (sender.send(context, endPoint, formatter.formatReports(endPoint, events), headers)) {
            synchronized (manager.getEventLock()) {
                for (EventRecord event : events) {
                    resolver.delete(VelvitraBiContract.EventTable.getContentUri(context), "_id=?",
                            new String[]{String.valueOf(event.getId())});
                }
            }
            throttler.recordReportSent(endPoint, false);
        }
    }

    private void sendStates(EndPointInfo endPoint, Map<String, String> headers, boolean fullReport) {
        ContentResolver resolver = context.getContentResolver();
        List<StateRecord> states = new ArrayList<>();
        synchronized (manager.getStateLock()) {
            Cursor cursor = resolver.query(VelvitraBiContract.StateTable.getContentUri(context),
                    VelvitraBiContract.StateTable.COLUMN_NAMES,
                    fullReport ? "endpoint=?" : "endpoint=? AND dirty=1",
                    new String[]{String.valueOf(endPoint.getId())}, "_id");
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        states.add(new StateRecord(cursor));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        if (states.isEmpty()) {
            throttler.recordReportSent(endPoint, fullReport);
            return;
        }
        if (sender.send(context, endPoint, formatter.formatEvents(endPoint, states), headers)) {
            synchronized (manager.getStateLock()) {
                for (StateRecord state : states) {
                    if (!isUnchanged(resolver, state)) {
                        continue;
                    }
                    state.setDirty(false);
                    resolver.update(VelvitraBiContract.StateTable.getContentUri(context), state.toContentValues(),
                            "_id=?", new String[]{String.valueOf(state.getId())});
                }
            }
            throttler.recordReportSent(endPoint, fullReport);
        }
    }

    private boolean isUnchanged(ContentResolver resolver, StateRecord state) {
        Cursor cursor = resolver.query(VelvitraBiContract.StateTable.getContentUri(context),
                VelvitraBiContract.StateTable.COLUMN_NAMES, "_id=?",
                new String[]{String.valueOf(state.getId())}, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToNext() && new StateRecord(cursor).toContentValues().equals(state.toContentValues());
        } finally {
            cursor.close();
        }
    }
}
