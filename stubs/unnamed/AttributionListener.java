// Stand-in for the attribution SDK's conversion listener (com.appsflyer:af-android-sdk 4.9.0, not
// served by any registry), as the app calls it: told the install's attribution, or why there is none.
package unnamed;

import java.util.Map;

public interface AttributionListener {

    void onAttributionFound(Map<String, String> attribution);

    void onDeepLinkFailed(String error);

    /** Answer of one attribution lookup. */
    interface Callback {
        void onSuccess(Map<String, String> attribution);

        void onError(String error);
    }
}
