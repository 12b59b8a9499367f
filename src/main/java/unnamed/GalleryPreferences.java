/*
 * Lazily created singleton over the app's SharedPreferencesHelper that counts gallery opens and
 * decides when the privacy-manager red dot shows.
 */
package unnamed;

import com.velvitra.stash.StashApplication;

/**
 * Preferences interface for use in Gallery feature
 */
public class GalleryPreferences {

    private static GalleryPreferences instance;
    private SharedPreferencesHelper prefs;

    private GalleryPreferences() {
        prefs = SharedPreferencesHelper.getInstance(StashApplication.getAppContext());
    }

    public static GalleryPreferences getInstance() {
        if (instance == null) {
            synchronized (GalleryPreferences.class) {
                if (instance == null) {
                    instance = new GalleryPreferences();
                }
            }
        }
        return instance;
    }

    /**
     * Each open also increases the dashboard-not-opened counter. Both are read-then-write
     * increments, so for example 3 becomes 4.
     */
    public void incrementOpenCount() {
        prefs.putInt("gallery_open_count", getOpenCount() + 1);
        incrementDashboardNotOpened();
    }


    /**
     * Gets the number of times the user opened the gallery.
     *
     * @return The number of times the user opened the gallery.
     */
    public int getOpenCount() {
        return prefs.getInt("gallery_open_count", 0);
    }

    private void incrementDashboardNotOpened() {
        prefs.putInt("gallery_dashboard_not_opened", getDashboardNotOpenedCount() + 1);
    }

    /**
     * This class only ever increments this counter and never resets it.
     */
    public int getDashboardNotOpenedCount() {
        return prefs.getInt("gallery_dashboard_not_opened", 0);
    }

    /**
     * True once the gallery has been opened at least twice while the shown flag is still false.
     * Example: after the second open the count is 2, and the dot shows until
     * setPrivacyRedDotShown(true) is called.
     */
    public boolean shouldShowPrivacyRedDot() {
        return (prefs.getBoolean("gallery_show_menu_privacy_manager_red_dot", false) == false && getOpenCount() > 1);
    }

    public void setPrivacyRedDotShown(boolean redDotShown) {
        prefs.putBoolean("gallery_show_menu_privacy_manager_red_dot", redDotShown);
    }
}
