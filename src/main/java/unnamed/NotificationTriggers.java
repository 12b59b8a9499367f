/*
 * Fires fixed notification triggers through NotificationFactoryImpl. APP_CLOSED can be sent from
 * the static shortcut or the Companion; USER_PRESENT only through the Companion. Both Companion
 * methods reject a null context before showing anything.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.velvitra.stash.notification.NotificationConstants;
import com.velvitra.stash.notification.NotificationFactoryImpl;

public final class NotificationTriggers {

    public static final Companion Companion = new Companion(null);

    /**
     * Static bridge, so callers can write NotificationTriggers.notifyAppClosed(context) without
     * naming Companion.
     */
    public static final void notifyAppClosed(Context context) {
        Companion.notifyAppClosed(context);
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * The marker argument only selects this constructor; the outer class passes null.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void notifyUserPresent(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // Shows the USER_PRESENT trigger with the default arguments.
            NotificationFactoryImpl.show(context, NotificationConstants.TRIGGER.USER_PRESENT);
        }

        public final void notifyAppClosed(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            NotificationFactoryImpl.show(context, NotificationConstants.TRIGGER.APP_CLOSED);
        }
    }
}
