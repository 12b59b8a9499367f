/*
 * Passes when the "result" boolean parameter matches whether LoginController reports a login
 * method that is neither NOT_CONFIGURED nor NONE. A missing "result" fails, and a non-boolean
 * value makes getBoolean throw JSONException.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;
import android.os.Bundle;

import com.velvitra.stash.login.LoginController;

import org.json.JSONException;

public final class HasUnlockMethodCondition extends Segment {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    @Override
    protected boolean validate(Context context, Bundle dataBundle) throws JSONException {
        if (!this.getParams().has("result")) {
            return false;
        } else {
            final boolean hasMethod = this.getParams().getBoolean("result");
            final LoginController loginController = new LoginController(context);
            boolean isConfigured = false;
            // getLoginMethod is called twice; both calls must exclude their value for the method
            // to count as configured.
            if (loginController.getLoginMethod() != LoginController.LoginMethods.NOT_CONFIGURED && loginController.getLoginMethod() != LoginController.LoginMethods.NONE) {
                isConfigured = true;
            }

            // With "result" true this passes for a real method; with false it passes for
            // NOT_CONFIGURED or NONE.
            return isConfigured == hasMethod;
        }

    }


    @Override
    public String getName() {
        return "has_any_unlock_method";
    }

    public final static class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
