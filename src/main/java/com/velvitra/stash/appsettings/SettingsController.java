/*
 * Lists the settings sections, each paired with a string resource used as its header title.
 */
package com.velvitra.stash.appsettings;

import android.support.annotation.StringRes;

public final class SettingsController {

    public enum SettingsOptions {
        SECURITY(2131755088),
        ABOUT(2131755049);

        private final int headerTitle;

        SettingsOptions(@StringRes int i) {
            this.headerTitle = i;
        }

        public final int getHeaderTitle() {
            return headerTitle;
        }

        /**
         * Gives a one-based position: SECURITY gives 1 and ABOUT gives 2.
         */
        public final int getValue() {
            return ordinal() + 1;
        }
    }
}
