/*
 * Screen that asks the user to grant storage access by sending them to this app's system settings
 * page. Grant access opens those settings for a result, then after a short delay starts a listener
 * service with the launching intent's extras and puts a guide screen on top. Not now just closes
 * the screen. Tracking steps one, two and three mark the screen opening, the trip to settings, and
 * a return with write storage granted.
 */
package com.velvitra.stash.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.button.MaterialButton;
import android.view.View;

import com.velvitra.stash.BaseActivity;
import com.velvitra.stash.R;
import com.velvitra.stash.analytics.trackers.StoragePermissionTrackerHelper;
import com.velvitra.stash.gallery.StoragePermissionListenerService;
import com.velvitra.stash.util.PermissionHelper;

import java.util.HashMap;

import unnamed.LaunchHelper;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class StoragePermissionActivity extends BaseActivity {
    public static final Companion Companion = new Companion(null);
    /**
     * Lazily created map from view id to view, filled by findCachedView.
     */
    private HashMap viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_permission);

        // The launch source is read from the launching intent before any step is tracked.
        StoragePermissionTrackerHelper.getInstance().setLaunchSource(LaunchHelper.sourceOf(getIntent()));

        StoragePermissionTrackerHelper.getInstance().trackStep(StoragePermissionTrackerHelper.Step.ONE);

        setupButtons();
    }

    private final void setupButtons() {
        ((MaterialButton) findCachedView(R.id.buttonStoragePermissionGrantAccess)).setOnClickListener(
                (View.OnClickListener) (new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        onGrantAccessClick(StoragePermissionActivity.this);
                    }
                }));
        ((MaterialButton) findCachedView(R.id.buttonStoragePermissionNotNow)).setOnClickListener(
                (View.OnClickListener) (new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        finish();
                    }
                }));
    }

    private final void openAppSettings() {
        StoragePermissionTrackerHelper.getInstance().trackStep(StoragePermissionTrackerHelper.Step.TWO);
        Intent appSettingsIntent = new Intent();
        appSettingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appSettingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        appSettingsIntent.setData(Uri.parse("package:" + this.getPackageName()));
        // onActivityResult checks for request code 101 to recognise the return from settings.
        this.startActivityForResult(appSettingsIntent, 101);
        Handler handler = new Handler();
        // Starts the permission listener and shows the guide over the settings screen
        Runnable showGuide = (Runnable) (new Runnable() {
            @Override
            public final void run() {
                Intent permissionServiceIntent = new Intent((Context) StoragePermissionActivity.this,
                        StoragePermissionListenerService.class);
                Intent currentIntent = StoragePermissionActivity.this.getIntent();
                Intrinsics.checkExpressionValueIsNotNull(currentIntent, "getIntent()");
                Bundle extras = currentIntent.getExtras();
                if (extras == null) {
                    // If the launching intent has no extras, this throws a NullPointerException
                    // inside the delayed task, and neither the service nor the guide starts.
                    Intrinsics.throwNpe();
                }

                permissionServiceIntent.putExtras(extras);
                StoragePermissionActivity.this.startService(permissionServiceIntent);
                Intent guideIntent = new Intent((Context) StoragePermissionActivity.this,
                        StoragePermissionGrantGuideActivity.class);
                StoragePermissionActivity.this.startActivity(guideIntent);
            }
        });
        // The handler was created on the thread that handled the click, so the task runs on that
        // thread's looper after 100 ms.
        handler.postDelayed(showGuide, 100L);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The screen closes only on a return from the settings request with write storage now
        // granted. Otherwise the user stays here and can try again.
        if (requestCode == 101 && PermissionHelper.hasPermission(
                PermissionHelper.PERMISSION.WRITE_STORAGE)) {
            StoragePermissionTrackerHelper.getInstance().trackStep(StoragePermissionTrackerHelper.Step.THREE);
            finish();
        }
    }

    /**
     * Static entry point used by the grant button's listener; it only delegates to
     * openAppSettings.
     */
    public static final void onGrantAccessClick(StoragePermissionActivity activity) {
        activity.openAppSettings();
    }

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // A lookup that finds nothing stores null, which reads back as a miss, so the next call
        // searches the view tree again.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Holder with no members. Its public constructor ignores its argument and delegates to the
     * private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
