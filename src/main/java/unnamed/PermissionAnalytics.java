/*
 * Sends a BI allow or deny event for a device permission, tagged with the permission name and the
 * id of the feature that asked for it; callers use the shared instance from getInstance.
 */
package unnamed;

import com.velvitra.stash.analytics.bi.BiEvent;
import com.velvitra.stash.launch.Feature;
import com.velvitra.stash.util.PermissionHelper;

import java.util.HashMap;
import java.util.Map;

public class PermissionAnalytics extends AnalyticsTracker2 {
    private static PermissionAnalytics sInstance;

    public static synchronized PermissionAnalytics getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionAnalytics();
        }

        return sInstance;
    }

    /**
     * Both methods build the same two extras and differ only in which BI event they send.
     */
    public void trackPermissionAllowed(PermissionHelper.PERMISSION permission, Feature feature) {
        Map extras = new HashMap<>();
        extras.put("permission", permission.getName());
        extras.put("feature_id", feature.getId());
        BiReporter.track(BiEvent.DEVICE_PERMISSIONS__ALLOW, extras);
    }

    public void trackPermissionDenied(PermissionHelper.PERMISSION permission, Feature feature) {
        Map extras = new HashMap<>();
        extras.put("permission", permission.getName());
        extras.put("feature_id", feature.getId());
        BiReporter.track(BiEvent.DEVICE_PERMISSIONS__DENY, extras);
    }
}
