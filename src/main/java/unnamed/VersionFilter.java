/*
 * Decides whether a JSON filter applies to an app version code. A null filter matches every
 * version. Otherwise the code must appear in versionCodes or fall inside versionCodeRange.
 */
package unnamed;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class VersionFilter {

    private static final String LOG_TAG = "fpr";

    public static boolean matchesVersion(JSONObject json, int versionCode) {
        if (json == null) {
            return true;
        }

        try {
            JSONArray versionCodes = json.optJSONArray("versionCodes");
            if (versionCodes != null) {
                for (int i = 0; i < versionCodes.length(); ++i) {
                    int version = versionCodes.getInt(i);
                    if (version == versionCode) {
                        return true;
                    }
                }
            }

            JSONObject versionCodeRange = json.optJSONObject("versionCodeRange");
            if (versionCodeRange != null) {
                // Missing bounds default to 0 and Integer.MAX_VALUE, and both bounds are
                // inclusive, so {"first":10} matches 10 and above.
                int first = versionCodeRange.optInt("first", 0);
                int last = versionCodeRange.optInt("last", Integer.MAX_VALUE);
                if (versionCode >= first && versionCode <= last) {
                    return true;
                }
            }
        } catch (Exception e) {
            // A malformed value, such as a non-integer in versionCodes, is logged and counts as no
            // match unless an earlier entry already matched.
            Log.e(LOG_TAG, "", e);
        }

        // Reached when neither key is present or neither matches, so a filter with no keys matches
        // nothing.
        return false;
    }
}
