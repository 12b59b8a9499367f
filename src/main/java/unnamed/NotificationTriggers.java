package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.velvitra.stash.notification.NotificationConstants;
import com.velvitra.stash.notification.NotificationFactoryImpl;

public final class NotificationTriggers {

    public static final Companion Companion = new Companion(null);

    /**
     * A static entry point for Java callers that forwards to the companion.
     */
    public static final void notifyAppClosed(Context context) {
        Companion.notifyAppClosed(context);
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void notifyUserPresent(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // Shows the USER_PRESENT trigger with the default arguments. The value 28 is the mask
            // that selects which defaults to apply.
            NotificationFactoryImpl.Companion.show$default(NotificationFactoryImpl.companion, context, NotificationConstants.TRIGGER.USER_PRESENT, null, null, 0, 28, null);
        }

        public final void notifyAppClosed(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // Same as notifyUserPresent, but for the APP_CLOSED trigger.
            NotificationFactoryImpl.Companion.show$default(NotificationFactoryImpl.companion, context, NotificationConstants.TRIGGER.APP_CLOSED, null, null, 0, 28, null);
        }
    }
}
