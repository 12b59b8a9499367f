/*
 * Holds the string values used as analytics properties, plus small helpers for building keys and
 * paths. Each status enum maps a constant to a display string, and parse looks up the constant
 * from that string. hasNonEmptyValue checks whether a Bundle carries any usable text. buildPath
 * and normalizeKey build dotted paths and lowercase underscore keys.
 */
package com.velvitra.stash.analytics;

import android.os.Bundle;
import android.text.TextUtils;

public class ProductAnalyticsConstants {

    /**
     * Public and mutable, starting at SETTINGS; any caller can change the default that all users
     * of this field see.
     */
    public static PERMISSION_USAGE_ACCESS defaultPermissionUsageAccess =
            PERMISSION_USAGE_ACCESS.SETTINGS;

    public enum PERMISSION_USAGE_ACCESS {
        ANTECEDENT("antecedent"),
        NOT_ACTIVATED("Not Activated"),
        NEVER_ACTIVATED("Never Activated"),
        UNKNOWN("Unknown"),
        SETTINGS("Settings"),
        FLOAT_WINDOW("Float Window"),
        SECURITY_ADVISOR("Security Advisor"),
        VAULT("Vault"),
        HIDDEN_GALLERY("Hidden Gallery"),
        SECURITY_SCAN("Quick AV Scan"),
        FLOAT_WINDOW_SETTINGS("Float Window Permission");

        final String mValue;

        PERMISSION_USAGE_ACCESS(String value) {
            this.mValue = value;
        }

        public String getValue() {
            return this.mValue;
        }

        /**
         * Matches the display value exactly and case-sensitively, not the constant name: "Vault"
         * gives VAULT, "VAULT" or null gives null.
         */
        public static PERMISSION_USAGE_ACCESS parse(String name) {
            for (PERMISSION_USAGE_ACCESS notificationStatus : PERMISSION_USAGE_ACCESS.values()) {
                if (notificationStatus.mValue.equals(name)) {
                    return notificationStatus;
                }
            }

            return null;
        }
    }

    public enum NOTIFICATION_STATUS {
        IMPRESSION("impression"),
        CLICK("click"),
        DISMISS("dismiss");

        final String mTrackName;

        NOTIFICATION_STATUS(String trackName) {
            this.mTrackName = trackName;
        }

        public String getTrackName() {
            return this.mTrackName;
        }
    }

    public enum NOTIFICATION_TYPE {
        LOCAL("local");

        final String mTrackName;

        NOTIFICATION_TYPE(String trackName) {
            this.mTrackName = trackName;
        }

        public String getTrackName() {
            return this.mTrackName;
        }
    }

    public enum DFNDR_STATUS {
        NOT_INSTALLED("Not Installed"),
        INSTALLED("Installed"),
        UNINSTALLED("Uninstalled");

        private final String mValue;

        DFNDR_STATUS(String value) {
            this.mValue = value;
        }

        public String getValue() {
            return this.mValue;
        }

        /**
         * Same lookup as the other parse methods; any text other than the three display values
         * returns null.
         */
        public static DFNDR_STATUS parse(String name) {
            for (DFNDR_STATUS dfndrStatus : DFNDR_STATUS.values()) {
                if (dfndrStatus.mValue.equals(name)) {
                    return dfndrStatus;
                }
            }

            return null;
        }
    }

    /**
     * Uses the same three display values as DFNDR_STATUS, so a stored "Installed" parses the same
     * way in both enums.
     */
    public enum DFNDR_PERFORMANCE_STATUS {
        NOT_INSTALLED("Not Installed"),
        INSTALLED("Installed"),
        UNINSTALLED("Uninstalled");

        private final String mValue;

        DFNDR_PERFORMANCE_STATUS(String value) {
            this.mValue = value;
        }

        public String getValue() {
            return this.mValue;
        }

        public static DFNDR_PERFORMANCE_STATUS parse(String name) {
            for (DFNDR_PERFORMANCE_STATUS dfndrStatus : DFNDR_PERFORMANCE_STATUS.values()) {
                if (dfndrStatus.mValue.equals(name)) {
                    return dfndrStatus;
                }
            }

            return null;
        }
    }

    public enum POWERPRO_STATUS {
        NOT_INSTALLED("Not Installed"),
        INSTALLED("Installed"),
        UNINSTALLED("Uninstalled");

        private final String mValue;

        POWERPRO_STATUS(String value) {
            this.mValue = value;
        }

        public String getValue() {
            return this.mValue;
        }

        /**
         * Returns null when nothing matches, so callers must handle a missing status.
         */
        public static POWERPRO_STATUS parse(String name) {
            for (POWERPRO_STATUS ppStatus : POWERPRO_STATUS.values()) {
                if (ppStatus.mValue.equals(name)) {
                    return ppStatus;
                }
            }

            return null;
        }
    }

    /**
     * A null Bundle or one with no keys gives false.
     */
    public static boolean hasNonEmptyValue(Bundle bundle) {
        if (bundle == null) {
            return false;
        }

        for (String key : bundle.keySet()) {
            // Bundle.getString returns null for values that are not strings, so only string values
            // that are not empty make this true.
            if (!TextUtils.isEmpty(bundle.getString(key))) {
                return true;
            }
        }

        return false;
    }

    /**
     * The prefix is "out" when isIntroduce is true, otherwise "in", and each element follows after
     * a dot: true with {"a","b"} gives "out.a.b", and an empty array gives just "out"; a null
     * array throws.
     */
    public static String buildPath(boolean isIntroduce, String[] elements) {
        StringBuilder path = new StringBuilder();

        path.append(isIntroduce ? "out" : "in");

        for (String element : elements) {
            path.append(".");
            path.append(element);
        }

        return path.toString();
    }

    /**
     * Replaces only spaces and lowercases with the default locale, so "Float Window" becomes
     * "float_window"; a null key throws.
     */
    public static String normalizeKey(String key) {
        return key.replace(' ', '_').toLowerCase();
    }
}
