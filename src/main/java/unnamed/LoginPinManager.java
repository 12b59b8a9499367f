/*
 * Wraps LoginController to check, test for and store the login PIN.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.velvitra.stash.login.LoginController;

public class LoginPinManager {

    private LoginController loginController;

    public LoginPinManager(Context context) {
        loginController = new LoginController(context);
    }

    public boolean checkPin(String inputPin) {
        boolean ret = false;
        try {
            // A null inputPin throws NullPointerException, which is caught here, so null input or
            // any failure from getPin counts as no match.
            ret = inputPin.equals(loginController.getPin());
        } catch (Exception e) {
        }

        return ret;
    }

    public boolean hasPin() {
        // Both null and "" from getPin count as no PIN set.
        return !TextUtils.isEmpty(loginController.getPin());
    }

    public void setPin(String pin) {
        loginController.setPin(pin, true);
    }
}
