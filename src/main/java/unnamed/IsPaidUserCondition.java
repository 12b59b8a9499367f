/*
 * Passes when PremiumManager.isPremiumPlan equals the "result" param.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;
import android.os.Bundle;

import com.velvitra.stash.premium.data.PremiumManager;

import org.json.JSONException;

public final class IsPaidUserCondition extends Segment {

    public static final Companion Companion = new Companion(null);

    @Override
    protected boolean validate(Context context, Bundle bundle) throws JSONException {
        // getBoolean, unlike the optBoolean used by the enabled-style conditions, throws
        // JSONException when "result" is missing or not boolean. The throws clause passes that
        // exception on to the caller.
        return new PremiumManager(context).isPremiumPlan() == getParams().getBoolean("result");
    }

    @Override
    public String getName() {
        return "is_paid_user";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
