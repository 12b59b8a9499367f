package com.velvitra.stash.notification;

/**
 * Names shared by the app and notification.cfg: the triggers that can fire notifications and the
 * notification types.
 */
public final class NotificationConstants {

    private NotificationConstants() {
    }

    /**
     * getName() gives the string used in notification.cfg ("app_closed"), not the enum constant's
     * name(); both must stay in step with the file.
     */
    public enum TRIGGER {
        APP_CLOSED("app_closed"),
        USER_PRESENT("user_present");

        private final String name;

        TRIGGER(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Like TRIGGER, the config uses getName(), not name().
     */
    public enum TYPE {
        NORMAL("normal"),
        CUSTOM("custom");

        private final String name;

        TYPE(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
