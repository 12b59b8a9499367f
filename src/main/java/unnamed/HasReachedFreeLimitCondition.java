/*
 * Evaluates the free-plan limit flag from StashFileController against the boolean "result" param.
 * Without that key the condition fails before the controller is queried.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;
import android.os.Bundle;

import com.velvitra.stash.fileprovider.StashFileController;

import org.json.JSONException;

public final class HasReachedFreeLimitCondition extends Segment {

    public static final Companion Companion = new Companion(null);

    @Override
    protected boolean validate(Context context, Bundle bundle) throws JSONException {
        boolean result;

        if (getParams().has("result")) {
            // getBoolean accepts a boolean or the strings "true"/"false". Any other value throws
            // JSONException, which the method declares.
            result = getParams().getBoolean("result");
        } else {
            return false;
        }

        boolean isReachedLimit = StashFileController.getInstance(context).isLimitReached();
        // Passes when the limit state differs from "result". For example, result true with the
        // limit not reached gives false == !true, which is true. Result true with the limit
        // reached gives false.
        return isReachedLimit == !result;
    }

    @Override
    public String getName() {
        return "has_reached_free_limit";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
