package com.velvitra.stash.morebg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;
import com.velvitra.stash.StashApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig2;
import unnamed.UpdateHelper;
import unnamed.UpdateJob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check downloads a newer update.cfg, but one not signed with the app's key is refused. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * Local HTTP server, stopped after each test so the port is free for the next one.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    @Test
    public void unsignedUpdateFileIsRefused() throws Exception {
        StashApplication app = StashApplication.getInstance();
        URL updateUrl = new URL(AppConfig2.getDefault(app).getString("UpdateManager", "updateUrl"));
        List<String> requested = new ArrayList<>();
        // Binds loopback on the configured update URL's port; the app's request reaches it only if
        // that URL points at this machine.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", updateUrl.getPort()), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The handler runs on the server's thread, so both sides lock the list.
            synchronized (requested) { requested.add(path); }
            // Paths ending in .timestamp get a fixed timestamp; every other path gets a file list
            // with no signature.
            byte[] body = (path.endsWith(".timestamp") ? "4102444800000" : "{\"files\":[],\"updateVersion\":{}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();

        // An array so the anonymous receiver can write to it; -1 means no broadcast yet.
        int[] result = {-1};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = intent.getIntExtra("result", -1);
            }
        }, new IntentFilter("com.velvitra.updatemanager.UpdateManager.UPDATE_COMPLETE"));

        // App start scheduled the periodic UpdateJob; with none scheduled, an update runs at once.
        for (int i = 0; i < 100 && UpdateJob.getJobId() < 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Cancelled so scheduleUpdates finds no job and starts an update at once.
        UpdateJob.COMPANION.cancelJob();
        UpdateHelper.scheduleUpdates(app);
        // Up to 200 polls, 50 ms apart (about 10 s), for the completion broadcast.
        for (int i = 0; i < 200 && result[0] == -1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        synchronized (requested) {
            assertTrue(requested.toString(), requested.contains(updateUrl.getPath()));
        }
        // 2 is the result the broadcast carries when the unsigned file is refused.
        assertEquals(2, result[0]);
    }
}
