package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.velvitra.stash.SplashActivity;
import com.velvitra.stash.analytics.ProductAnalyticsConstants;
import com.velvitra.stash.appsettings.ChooseUnlockMethodActivity;
import com.velvitra.stash.appsettings.support.activity.SupportActivity;
import com.velvitra.stash.authentication.AuthenticationController;
import com.velvitra.stash.breakalert.activity.BreakAlertActivity;
import com.velvitra.stash.cloud.StashCloudActivity;
import com.velvitra.stash.gallery.GalleryActivity;
import com.velvitra.stash.gallery.core.GalleryAdapter;
import com.velvitra.stash.hidenotifications.activity.HideNotificationActivity;
import com.velvitra.stash.launch.LaunchSource;
import com.velvitra.stash.launch.LaunchTrackData;
import com.velvitra.stash.launch.LaunchType;
import com.velvitra.stash.login.pin.FakePINActivity;
import com.velvitra.stash.onboarding.OnboardingActivity;
import com.velvitra.stash.premium.upgrade.UpgradeActivity;
import com.velvitra.stash.secretdoor.SecretDoorActivity;
import com.velvitra.stash.util.webview.WebViewActivity;

import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Pattern;

import com.google.common.base.Splitter;

@SuppressWarnings({"WeakerAccess", "unused"})
public class LaunchHelper {
    private static final String TAG = "ffo";

    ///////////////////////////// Launch helper ///////////////////////////////

    public static void launch(Context context,
                              LaunchType launchType,
                              LaunchTrackData launchTrackData,
                              Class<?>... activityClass) {
        // Starts with an empty Bundle and no deep link, so callers that pass neither still get a
        // non-null extras bundle.
        launch(context, launchType, launchTrackData, new Bundle(), null, activityClass);
    }

    public static void launchWithSource(Context context,
                                        LaunchType launchType,
                                        LaunchTrackData launchTrackData,
                                        String deepLink,
                                        Class<?>... activityClass) {
        launch(context, launchType, launchTrackData, new Bundle(), deepLink, activityClass);
    }

    public static void launch(Context context,
                              LaunchType launchType,
                              LaunchTrackData launchTrackData,
                              Bundle extras,
                              Class<?>... activityClass) {
        launch(context, launchType, launchTrackData, extras, null, activityClass);
    }

    public static void launch(Context context,
                              LaunchType launchType,
                              LaunchTrackData launchTrackData,
                              Bundle extras,
                              String deepLink,
                              Class<?>... activityClass) {
        // The intent is built in full before startActivity, so an empty activity list or an
        // invalid single-intent request throws here and nothing is started.
        Intent i = createIntent(context, launchType, launchTrackData, extras, deepLink, activityClass);
        context.startActivity(i);
    }

    public static Intent createIntent(Context context,
                                      LaunchType launchType,
                                      LaunchTrackData launchTrackData,
                                      Class<?>... activityClass) {
        // Unlike launch, this overload passes null extras rather than an empty Bundle, and how
        // LaunchPlan handles null extras decides the result.
        return createIntent(context, launchType, launchTrackData, null, null, activityClass);
    }

    public static Intent createIntent(Context context,
                                      LaunchType launchType,
                                      LaunchTrackData launchTrackData,
                                      Bundle extras,
                                      Class<?>... activityClass) {
        return createIntent(context, launchType, launchTrackData, extras, null, activityClass);
    }

    public static Intent createIntent(Context context,
                                      LaunchType launchType,
                                      LaunchTrackData launchTrackData,
                                      Bundle extras,
                                      String deepLink,
                                      Class<?>... activityClass) {
        // The plan is built before the switch, so an empty activityClass array fails in buildPlan
        // before the single-activity check below runs.
        LaunchPlan plan = buildPlan(launchType, launchTrackData, extras, deepLink, activityClass);

        switch (launchType) {
            case NOTIFICATION_CLICK:
            case DIRECT_FEATURE: {
                // Notification clicks and direct feature launches must name exactly one activity
                // and return the first of the plan's intents. Passing two classes throws, while
                // external launches hand every activity to LaunchPlan.toIntent.
                if (activityClass.length == 1) {
                    return plan.toIntents(context)[0];
                }
                throw new IllegalArgumentException("Cannot create single intent for multiple activities");
            }

            case EXTERNAL:
            default: {
                return plan.toIntent(context);
            }
        }
    }

    private static LaunchTrackData readTrackData (Intent intent) {
        // A null intent gives null, and so does an intent without the "launch_track_data" extra.
        // sourceOf treats both as having no tracking data.
        return intent != null ? (LaunchTrackData) intent.getSerializableExtra("launch_track_data") : null;
    }

    public static LaunchSource sourceOf(Intent intent) {
        LaunchTrackData launchTrackData = readTrackData(intent);
        if (launchTrackData == null) {
            if (intent != null && intent.getData() != null) {
                Uri uri = intent.getData();
                if (uri.toString().startsWith("vault://")) {
                    return LaunchSource.GENERIC_DEEP_LINK;
                } else {
                    return LaunchSource.UNKNOWN;
                }
            } else {
                return LaunchSource.UNKNOWN;
            }
        }

        return launchTrackData.getLaunchSource();
    }

    public static void openHome(Activity activity) {
        AuthenticationController authenticationController =
                AuthenticationController.getInstance();

        // First access goes straight to onboarding and skips any saved plan. Later opens replay
        // the plan stored in the current intent, or fall back to the plain gallery when there is
        // none.
        if (authenticationController.isFirstAccess(activity.getApplicationContext())) {
            Intent intent = new Intent(activity, OnboardingActivity.class);
            activity.startActivity(intent);
        } else {
            if (!tryLaunchSavedIntent(activity, false)) {
                activity.startActivity(new Intent(activity, GalleryActivity.class));
            }
        }
    }

    public static void handleLaunch(final Activity activity) {
        LaunchPlan plan = LaunchPlan.fromIntent(activity.getIntent());

        // The session bundle comes from the intent's data URI, or from null when the activity has
        // no intent.
        Bundle sessionBundle = FirebaseSingleton.buildSessionBundle(activity.getIntent() != null ? activity.getIntent().getData() : null);
        LaunchSource launchSource;

        // Campaign parameters take priority over the plan's own track data. Each non-empty
        // creative, campaign and ad-group value is saved separately, so an empty value never
        // overwrites one stored earlier.
        if (ProductAnalyticsConstants.hasNonEmptyValue(sessionBundle)) {
            launchSource = LaunchSource.CAMPAIGN;

            String creativeSource = sessionBundle.getString("session_creative_source", "");
            if (!TextUtils.isEmpty(creativeSource)) {
                SharedPreferencesHelper.getInstance(activity.getApplicationContext())
                        .setCreativeSource(creativeSource);
            }
            String campaignSource = sessionBundle.getString("session_campaign_source", "");
            if (!TextUtils.isEmpty(campaignSource)) {
                SharedPreferencesHelper.getInstance(activity.getApplicationContext())
                        .setCampaignSource(campaignSource);
            }
            String adGroupSource = sessionBundle.getString("session_adgroup_source", "");
            if (!TextUtils.isEmpty(adGroupSource)) {
                SharedPreferencesHelper.getInstance(activity.getApplicationContext())
                        .setAdGroupSource(adGroupSource);
            }

        } else if (plan != null && plan.getTrackData() != null) {
            launchSource = plan.getTrackData().getLaunchSource();
        } else {
            launchSource = LaunchSource.UNKNOWN;
        }

        // An unknown source is reported as DIRECT_LAUNCH, so analytics never gets the unknown
        // title.
        final LaunchSource finalLaunchSource = launchSource.equals(LaunchSource.UNKNOWN)
                ? LaunchSource.DIRECT_LAUNCH
                : launchSource;

        Analytics.setSessionSource(finalLaunchSource.getTitle());

        AuthenticationController authenticationController =
                AuthenticationController.getInstance();

        // Dynamic-link resolution runs only for returning users. It reports back through a
        // listener, so the routing below happens in a callback and not before handleLaunch
        // returns.
        if (authenticationController.isFirstAccess(activity.getApplicationContext())) {
            openSplash(activity);
        } else {
            DynamicLinkLauncher.start(activity,
                    new DynamicLinkLauncher.LinkListener() {
                        @Override
                        public void onLinkResolved(LaunchPlan plan) {
                            // A resolved dynamic link wins over anything in the launching intent,
                            // and its plan is started as one intent.
                            startPlan(activity, plan);
                        }

                        @Override
                        public void onNoLink() {
                            routeLaunch(activity);
                        }
                    });
        }
    }

    private static void routeLaunch (Activity activity) {
        if (tryLaunchSavedIntent(activity, true)) return;
        if (tryDeepLink(activity)) return;

        openSplash(activity);
    }

    private static void openSplash (Activity activity) {
        Intent intent = new Intent(activity, SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK makes the splash screen the root of a fresh task,
        // ending the current activity stack. NO_HISTORY keeps the splash screen off the back stack
        // once it is left.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    private static LaunchPlan buildPlan(LaunchType launchType,
                                        LaunchTrackData launchTrackData,
                                        Bundle extras,
                                        String deepLink,
                                        Class<?>... activityClass) {
        // An empty list is rejected because the code below reads activities.get(0).
        if (activityClass.length == 0) {
            throw new IllegalArgumentException("Activities cannot be empty");
        }

        // In debug builds a missing track data only logs a stack trace, through a new Exception,
        // to show the caller. The plan is still built with null tracking.
        if (AppEnv.debug && launchTrackData == null) {
            Log.e(TAG, "Invalid launchTrackData", new Exception());
        }

        ArrayList<Class<? extends Activity>> activities = new ArrayList<>();
        for (Class<?> a : activityClass) {
            //noinspection unchecked
            activities.add((Class<? extends Activity>) a);
        }

        // Launch types that go through home get the gallery put first unless it is already first.
        // For example, [BreakAlertActivity] becomes [GalleryActivity, BreakAlertActivity], while
        // [GalleryActivity] stays unchanged.
        if (launchType.goThruAppHome && activities.get(0) != GalleryActivity.class) {
            activities.add(0, GalleryActivity.class);
        }

        return new LaunchPlan(activities, deepLink, extras, launchTrackData);
    }

    private static boolean tryLaunchSavedIntent(Activity activity, boolean force) {
        // A plan that offers a fragment is handed the ready activity instead of starting new
        // activities. Otherwise every intent in the plan is started together with startActivities.
        LaunchPlan plan = LaunchPlan.fromIntent(activity.getIntent());

        if (plan != null) {
            if (plan.createFragment() != null) {
                plan.createFragment().onActivityReady(activity);
            } else {
                activity.startActivities(plan.toIntents(activity));
            }

            return true;
        }

        return false;
    }

    private static boolean tryDeepLink(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null || intent.getData() == null) return false;

        Bundle extras = null;

        String link = intent.getData().toString();
        if (link.startsWith("vault://")) {
            extras = new Bundle();

            // The intent's extras are copied before query parameters are added, so a query
            // parameter with the same key replaces the intent extra.
            if (intent.getExtras() != null) {
                extras.putAll(intent.getExtras());
            }

            if (link.contains("?")) {
                String[] parts = link.split(Pattern.quote("?"));
                link = parts[0];

                if (parts.length > 1) {
                    Iterable<String> params = Splitter.on('&')
                            .trimResults()
                            .omitEmptyStrings()
                            .split(parts[1]);

                    for (String param : params) {
                        int eq = param.indexOf('=');
                        // Parameters with no '=' or with an empty key, such as "flag" or "=x", are
                        // dropped. A value may contain further '=' signs, because only the first
                        // one splits key from value.
                        if (eq > 0) {
                            extras.putString(param.substring(0, eq), param.substring(eq + 1));
                        }
                    }
                }
            }

            String deepLink = link.substring(8);
            openDeepLink(activity, deepLink, extras);
            return true;
        }

        return false;
    }

    private static void openDeepLink(Context context, String data, Bundle extras) {
        // The tracking data keeps the deep-link path before "launch/" is stripped, so analytics
        // sees the full path.
        LaunchTrackData launchTrackData = new LaunchTrackData(LaunchSource.GENERIC_DEEP_LINK,
                data);

        LaunchPlan plan;

        // Every "launch/" in the string is removed, so "launch/home_folders" and "home_folders"
        // pick the same case.
        data = data.replace("launch/", "");

        if (extras == null) {
            extras = new Bundle();
        }

        switch (data) {
            case "home_all_files":
                // The gallery cases choose their starting tab through the "gallery_fragment"
                // extra. secure_share_folder opens the gallery without setting this extra.
                extras.putSerializable("gallery_fragment", GalleryAdapter.DATA.ALL_FILES);
                plan = buildPlan(LaunchType.EXTERNAL, launchTrackData, extras, null, GalleryActivity.class);
                break;
            case "home_folders":
                extras.putSerializable("gallery_fragment", GalleryAdapter.DATA.FOLDERS);
                plan = buildPlan(LaunchType.EXTERNAL, launchTrackData, extras, null, GalleryActivity.class);
                break;
            case "home_shared_folders":
                extras.putSerializable("gallery_fragment", GalleryAdapter.DATA.SHARED);
                plan = buildPlan(LaunchType.EXTERNAL, launchTrackData, extras, null, GalleryActivity.class);
                break;
            case "break_in":
                plan = buildPlan(LaunchType.EXTERNAL, launchTrackData, extras, null, BreakAlertActivity.class);
                break;
            case "camouflage":
                plan = buildPlan(LaunchType.EXTERNAL, launchTrackData, extras, null, SecretDoorActivity.class);
                break;
            case "hide_notifications":
                plan = buildPlan(LaunchType.EXTERNAL, launchTrackData, extras, null, HideNotificationActivity.class);
                break;
            case "fake_pin":
                plan = buildPlan(LaunchType.EXTERNAL, launchTrackData, extras, null, FakePINActivity.class);
                break;
            case "secure_share":
                extras.putSerializable("gallery_fragment", GalleryAdapter.DATA.SHARED);
                plan = buildPlan(LaunchType.EXTERNAL, launchTrackData, extras, null, GalleryActivity.class);
                break;
            case "secure_share_folder":
                plan = buildPlan(LaunchType.EXTERNAL, launchTrackData, extras, null, GalleryActivity.class);
                break;
            case "unlock_methods":
                plan = buildPlan(LaunchType.EXTERNAL, launchTrackData, extras, null, ChooseUnlockMethodActivity.class);
                break;
            case "stash_premium":
                plan = buildPlan(LaunchType.EXTERNAL, launchTrackData, extras, null, UpgradeActivity.class);
                break;
            case "support":
                plan = buildPlan(LaunchType.EXTERNAL, launchTrackData, extras, null, SupportActivity.class);
                break;
            case "cloud_backup":
                plan = buildPlan(LaunchType.EXTERNAL, launchTrackData, extras, null, StashCloudActivity.class);
                break;
            case "privacy_manager":
            case "dashboard":
                extras.putSerializable("gallery_fragment", GalleryAdapter.DATA.MORE_SETTINGS);
                plan = buildPlan(LaunchType.EXTERNAL, launchTrackData, extras, null, GalleryActivity.class);
                break;
            case "open_url":
                // A missing "launch_open_url" extra gives an empty URL. The value is then stored
                // under the key "WebViewActivity.URL_KEY".
                String webViewUrl = extras.containsKey("launch_open_url") ? extras.getString("launch_open_url") : "";
                extras.putString("WebViewActivity.URL_KEY", webViewUrl);
                plan = buildPlan(LaunchType.EXTERNAL, launchTrackData, extras, null, WebViewActivity.class);
                break;
            case "home":
            default:
                plan = buildPlan(LaunchType.EXTERNAL, launchTrackData, extras, null, GalleryActivity.class);
                break;
        }

        // Every case builds an EXTERNAL plan, so all of its activities go to LaunchPlan.toIntent
        // as a single intent.
        context.startActivity(plan.toIntent(context));
    }

    public static void openUrl(Context context, String url, String defaultUrl) {
        Bundle extras = new Bundle();
        // The url argument itself becomes the deep-link path for openDeepLink's switch. Only
        // defaultUrl is stored as the "launch_open_url" extra, and only when url is non-empty.
        if (!(url == null || url.isEmpty())) {
            extras.putString("launch_open_url", defaultUrl);
        }

        openDeepLink(context, url, extras);
    }

    private static void startPlan(Context context, LaunchPlan plan) {
        // Plans from dynamic links are started as one intent, like the external deep links in
        // openDeepLink.
        context.startActivity(plan.toIntent(context));
    }

    /**
     * @return deep link for the secure share folder
     */
    public static String getSecureShareFolderUri() {
        // tryDeepLink strips the scheme from this URI, and openDeepLink then reaches the
        // secure_share_folder case.
        return "vault://secure_share_folder";
    }
}
