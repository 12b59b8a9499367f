package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvitra.stash.login.LoginController;
import com.velvitra.stash.secretdoor.SecretDoorController;

/**
 * Keeps the user's settings and usage figures that analytics reports as user attributes: each
 * value is stored and sent to {@link Analytics#logUserAttribute}.
 */
public final class SettingsStore {
    private static final String PREFS = "settings_store";

    private SettingsStore() {
    }

    public static void putValue(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        // Booleans and Integers keep their type. Anything else, Long and null included, is stored
        // via String.valueOf, so null becomes "null" while analytics gets the raw value.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
        Analytics.getInstance(context).logUserAttribute(key, value);
    }

    public static void markGalleryTabClicked(Context context) {
        putValue(context, "gallery_tab_clicked", true);
    }

    public static void onProtectedAppsChanged(Context context) {
        // Stores the number of protected packages, not the packages themselves.
        putValue(context, "hide_notification_apps", HideNotificationStore.getInstance(context).getProtectedPackages().size());
    }

    public static void onThemeChanged(Context context, SecretDoorController.Theme theme) {
        // Stores the lower-cased enum name, so the stored value changes if the constant is
        // renamed.
        putValue(context, "secret_door_theme", theme.name().toLowerCase());
    }

    public static void saveLoginMethod(Context context, LoginController.LoginMethods loginMethod) {
        putValue(context, "login_method", loginMethod.getAlias());
    }

    public static void saveBounds(Context context, int stashedCount, int freeCount, int totalCount, int stashedSize,
                                  int freeSize, int totalSize, int totalRemovedCount) {
        // Seven separate writes and seven attribute logs, one per figure.
        putValue(context, "stashed_count", stashedCount);
        putValue(context, "free_count", freeCount);
        putValue(context, "total_count", totalCount);
        putValue(context, "stashed_size", stashedSize);
        putValue(context, "free_size", freeSize);
        putValue(context, "total_size", totalSize);
        putValue(context, "total_removed_count", totalRemovedCount);
    }
}
