package com.velvitra.stash.morebg;

import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.analytics.bi.BiEvent;
import com.velvitra.stash.analytics.bi.EndPoint;
import com.velvitra.stubserver.BiCollector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

import unnamed.BiReportManager;
import unnamed.BiReporter;
import unnamed.VelvitraBiContract;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BiReportTest {

    @Before
    public void setUp() throws Exception {
        // The collector binds a fixed port. tearDown stops it after every test so the next start
        // can bind it again.
        BiCollector.start(BiCollector.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        BiCollector.stop();
    }

    @Test
    public void trackedEventIsStoredThenSentToTheCollectorAndRemoved() throws Exception {
        // the app's own reporter (StashApplication) and profile, on a device's Wi-Fi
        StashApplication app = StashApplication.getInstance();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Set by reflection, because newInstance takes only the type number, not its name.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);

        BiReporter.track(BiEvent.DIALOGS__RATING_IMPRESSION);
        // track stores the event in the background, so the row is counted only once the manager is
        // idle.
        BiReportManager.Companion.getInstance().waitUntilIdle();
        assertEquals(1, countEvents(app));

        BiReportManager.Companion.getInstance().sendReports(EndPoint.ACTION);
        List<String> reports = Collections.emptyList();
        // Polls at most 100 × 50 ms = 5 s for the collector to receive the report.
        for (int i = 0; i < 100 && reports.isEmpty(); i++) {
            Thread.sleep(50);
            reports = BiCollector.received("/bi/action");
        }
        assertEquals(1, reports.size());
        // session_id, date, event_code, params, extra_params
        assertEquals("7021", reports.get(0).split(",")[2]);
        // Sent rows are removed in the background; the same 5 s bound applies.
        for (int i = 0; i < 100 && countEvents(app) > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, countEvents(app));
    }

    private static int countEvents(StashApplication app) {
        Cursor cursor = app.getContentResolver().query(VelvitraBiContract.EventTable.getContentUri(app),
                null, null, null, null);
        // The cursor is closed in finally even if getCount throws.
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
