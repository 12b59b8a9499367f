/*
 * Callback interface that hands a ready Activity to its registrant.
 */
package unnamed;

import android.app.Activity;

public interface ActivityCallback {
    void onActivityReady(Activity activity);
}
