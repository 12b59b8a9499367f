package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import com.velvitra.notificationfactory.NotificationContent;
import com.velvitra.notificationfactory.NotificationMetadata;

/**
 * The views of a notification whose type is not "normal": icon, title, description and, when
 * expanded, the call to action.
 */
public class CustomNotificationLayout {
    private final Context context;
    private final NotificationMetadata metadata;
    private final NotificationContent content;

    public CustomNotificationLayout(Context context, NotificationMetadata metadata, NotificationContent content) {
        this.context = context;
        this.metadata = metadata;
        this.content = content;
    }

    /**
     * Builds a new RemoteViews on every call. The expanded flag picks the larger layout, and only
     * that layout ever gets the call to action text.
     */
    public RemoteViews createRemoteViews(boolean expanded) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                expanded ? R.layout.notification_custom_expanded : R.layout.notification_custom);
        views.setTextViewText(R.id.notification_title, StashUtils.fromHtml(content.getTitle()));
        views.setTextViewText(R.id.notification_description, StashUtils.fromHtml(content.getDescription()));
        // When the base64 vector cannot be turned into a drawable, the result is null and the
        // layout keeps its own icon.
        Drawable icon = VectorDrawableLoader.loadVectorDrawable(context.getResources(), content.getIconBase64());
        if (icon != null) {
            views.setImageViewBitmap(R.id.notification_icon, DrawableUtils.toBitmap(icon));
        }
        if (expanded) {
            // The collapsed views never receive the CTA text.
            views.setTextViewText(R.id.notification_cta, content.getCta());
        }
        return views;
    }
}
