/*
 * Passes when a new LoginController's method id equals LoginMethods.idFromString of the "method"
 * param, which defaults to an empty string when absent.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.velvitra.stash.login.LoginController;

public class LoginMethodCondition extends Segment {

    @Override
    protected boolean validate(Context context, @Nullable Bundle bundle) {
        String method = getParams().optString("method", "");
        LoginController loginController = new LoginController(context);
        return loginController.getLoginMethodId() == LoginController.LoginMethods.idFromString(method);
    }

    @Override
    public String getName() {
        return "login_method";
    }
}
