/*
 * Passes when the login method id of a new LoginController equals the id that
 * LoginController.LoginMethods.idFromString gives for the "method" param. The evaluation matches
 * LoginMethodCondition.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;
import android.os.Bundle;

import com.velvitra.stash.login.LoginController;

public final class HasSpecificUnlockMethodCondition extends Segment {

    public static final Companion Companion = new Companion(null);

    @Override
    protected boolean validate(Context context, Bundle bundle) {
        // There is no early exit for a missing "method"; it goes to idFromString as an empty
        // string.
        String method = getParams().optString("method", "");
        int methodId = LoginController.LoginMethods.idFromString(method);
        LoginController loginController = new LoginController(context);
        return loginController.getLoginMethodId() == methodId;
    }

    @Override
    public String getName() {
        return "has_specific_unlock_method";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
