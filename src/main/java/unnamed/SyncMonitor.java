package unnamed;

import com.velvitra.stash.fileprovider.StashFileController;

/**
 * Records when the vault first reached the free-user file limit, checked each time the file
 * controller's content changes.
 */
public class SyncMonitor implements StashFileController.RefreshListener {

    private static final String KEY_LIMIT_REACHED_TIMESTAMP = "key_file_limit_reached_timestamp";

    private final StashFileController controller;
    private final SharedPreferencesHelper preferences;

    public SyncMonitor(StashFileController controller, SharedPreferencesHelper preferences) {
        this.controller = controller;
        this.preferences = preferences;
        controller.addRefreshListener(this);
    }

    /** When the file limit was first reached, 0 if it never was. */
    public long getSyncTimestamp() {
        return preferences.getLong(KEY_LIMIT_REACHED_TIMESTAMP, 0L);
    }

    @Override
    public void onChanged() {
        // isLimitReached answers whether importing is still allowed.
        if (!controller.isLimitReached() && getSyncTimestamp() == 0L) {
            preferences.putLong(KEY_LIMIT_REACHED_TIMESTAMP, System.currentTimeMillis());
        }
    }
}
