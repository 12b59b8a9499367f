/*
 * Reports notification lifecycle events to analytics through the inherited AnalyticsTracker2
 * methods. Received and clicked events go to both the BI tracker and the named event tracker,
 * while dismissals go only to the named tracker. All three build the same property map from the
 * metadata slug and the content tag.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.velvitra.notificationfactory.NotificationContent;
import com.velvitra.notificationfactory.NotificationMetadata;
import com.velvitra.stash.analytics.bi.BiEvent;

import java.util.HashMap;

public final class NotificationAnalytics extends AnalyticsTracker2 {
    public NotificationAnalytics(Context context) {
        super(context);
        // The null check runs after super, so a null context reaches the superclass constructor
        // before this check can fail.
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    public final void trackReceived(NotificationMetadata metadata, NotificationContent content) {
        Intrinsics.checkParameterIsNotNull(metadata, "metadata");
        Intrinsics.checkParameterIsNotNull(content, "content");
        // Properties are "slug" from the metadata and "track_id" from the content tag; both
        // trackers receive this same map instance.
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("slug", metadata.getSlug());
        properties.put("track_id", content.getTag());
        // The BI event is sent first, then the "notification_impression" event with the same
        // properties.
        this.trackBiEvent(BiEvent.NOTIFICATIONS__NOTIFICATION_RECEIVED, properties);
        this.trackEvent("notification_impression", properties);
    }

    public final void trackClicked(NotificationMetadata metadata, NotificationContent content) {
        Intrinsics.checkParameterIsNotNull(metadata, "metadata");
        Intrinsics.checkParameterIsNotNull(content, "content");
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("slug", metadata.getSlug());
        properties.put("track_id", content.getTag());
        // Click sends CLICK_ON_NOTIFICATION to BI, then the "notification_click" event.
        this.trackBiEvent(BiEvent.NOTIFICATIONS__CLICK_ON_NOTIFICATION, properties);
        this.trackEvent("notification_click", properties);
    }

    public final void trackDismissed(NotificationMetadata metadata, NotificationContent content) {
        Intrinsics.checkParameterIsNotNull(metadata, "metadata");
        Intrinsics.checkParameterIsNotNull(content, "content");
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("slug", metadata.getSlug());
        properties.put("track_id", content.getTag());
        // Dismissal has no BI event; only "notification_dismiss" is tracked.
        this.trackEvent("notification_dismiss", properties);
    }
}
