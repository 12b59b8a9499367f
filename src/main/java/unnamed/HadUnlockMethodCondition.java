/*
 * Passes when the "result" boolean parameter matches whether LoginController reports any login
 * method other than NOT_CONFIGURED. A missing "result" fails; a non-boolean value makes getBoolean
 * throw JSONException.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;
import android.os.Bundle;

import com.velvitra.stash.login.LoginController;

import org.json.JSONException;

public final class HadUnlockMethodCondition extends Segment {
    public static final Companion Companion = new Companion(null);

    @Override
    protected boolean validate(Context context, Bundle dataBundle) throws JSONException {
        if (!this.getParams().has("result")) {
            return false;
        } else {
            final boolean hadMethod = this.getParams().getBoolean("result");
            final LoginController loginController = new LoginController(context);
            // NONE counts as configured here, unlike HasUnlockMethodCondition, which excludes it.
            final boolean isConfigured = loginController.getLoginMethod() != LoginController.LoginMethods.NOT_CONFIGURED;
            // With "result" false the condition passes only while the login method is
            // NOT_CONFIGURED.
            return isConfigured == hadMethod;
        }

    }

    @Override
    public String getName() {
        return "had_unlock_method_before";
    }

    public final static class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
