package com.velvitra.stash.cloud;

import android.content.Context;
import android.support.annotation.StringRes;

import com.velvitra.stash.R;

import unnamed.SharedPreferencesHelper;

/**
 * The cloud backup options the user can switch: backup on or off, and uploading over Wi-Fi only.
 * Each is kept in the shared preferences under its own key.
 */
public class CloudSettings {

    /**
     * Keys must stay stable. Renaming one loses the stored choice, and the option falls back to
     * its default: backup on, Wi-Fi only off.
     */
    public enum Options {
        BACKUP("cloud_option_backup", true, R.string.cloud_option_backup_title, R.string.cloud_option_backup_subtitle),
        WIFI_ONLY("cloud_option_wifi_only", false, R.string.cloud_option_wifi_only_title, R.string.cloud_option_wifi_only_subtitle);

        private final String key;
        private final boolean defaultValue;
        @StringRes
        private final int title;
        @StringRes
        private final int subTitle;

        Options(String key, boolean defaultValue, @StringRes int title, @StringRes int subTitle) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.title = title;
            this.subTitle = subTitle;
        }

        @StringRes
        public int getTitle() {
            return title;
        }

        @StringRes
        public int getSubTitle() {
            return subTitle;
        }
    }

    private final SharedPreferencesHelper preferences;

    public CloudSettings(Context context) {
        preferences = SharedPreferencesHelper.getInstance(context);
    }

    /**
     * Declaration order, so any list built from this shows BACKUP before WIFI_ONLY.
     */
    public Options[] getOptions() {
        return Options.values();
    }

    /**
     * Until the user sets the option, its default value is returned.
     */
    public boolean isEnabled(Options option) {
        return preferences.getBoolean(option.key, option.defaultValue);
    }

    public void setEnabled(Options option, boolean enabled) {
        preferences.putBoolean(option.key, enabled);
    }
}
