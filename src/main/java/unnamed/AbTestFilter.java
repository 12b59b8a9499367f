/*
 * Decides whether a file entry's optional A/B test filter admits this install, recording the
 * chosen variant when it does, and formats that filter for debug logs.
 */
package unnamed;

import android.util.Log;

import com.velvitra.updatemanager.AbTestData;

import org.json.JSONObject;

public class AbTestFilter {
    private static final String TAG = "fpe";

    /**
     * A null filter always passes. Otherwise the install's distribution number for testId must lie
     * in the inclusive range distributionFirst..distributionLast; for example, range 0..49 admits
     * 49 but not 50. Only a match stores the variant. A missing key or any other exception is
     * logged and counts as no match.
     */
    public static boolean applyIfInDistribution(AbTestData abTestData, JSONObject filter) {
        if (filter == null) {
            return true;
        }
        try {
            String testId = filter.getString("testId");
            String variantName = filter.getString("variantName");
            int distributionFirst = filter.getInt("distributionFirst");
            int distributionLast = filter.getInt("distributionLast");
            int dist = abTestData.getDistributionNumber(testId);
            if (distributionFirst > dist || dist > distributionLast) {
                return false;
            }
            abTestData.setVariantName(testId, variantName);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return false;
        }
    }

    public static void appendDescription(JSONObject filter, StringBuilder s) {
        try {
            s.append("testId=");
            s.append(filter.getString("testId"));
            s.append("; ");
            s.append("variantName=");
            s.append(filter.getString("variantName"));
        } catch (Exception e) {
            s.append("Invalid ab test filter");
        }
    }
}
