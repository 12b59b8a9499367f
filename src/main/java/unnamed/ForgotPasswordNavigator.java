/*
 * Carries out forgot-password navigation on a host AppCompatActivity: errors and the
 * unverified-email notice appear as dialog fragments, while the reset flow and unlock setup open
 * as activities.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.support.v7.app.AppCompatActivity;

import com.velvitra.stash.account.auth.AuthError;
import com.velvitra.stash.authentication.forgot.ForgotPasswordActivity;
import com.velvitra.stash.login.LoginController;
import com.velvitra.stash.unlock.setup.SetupUnlockMethodActivity;

public final class ForgotPasswordNavigator implements ForgotPasswordContract.Navigator {

    private final AppCompatActivity activity;

    public ForgotPasswordNavigator(AppCompatActivity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
    }

    @Override
    public void showAuthError(AuthError error) {
        Intrinsics.checkParameterIsNotNull(error, "error");
        // This dialog and the verify-email dialog share the tag "alert_dialog_tag" in the
        // activity's support fragment manager.
        AuthErrorDialog.Companion.newInstance(error)
                .show(activity.getSupportFragmentManager(), "alert_dialog_tag");
    }

    @Override
    public void showVerifyEmailDialog() {
        new EmailNotConfirmedFragment().show(activity.getSupportFragmentManager(), "alert_dialog_tag");
    }


    @Override
    public void openPasswordReset(String email) {
        Intrinsics.checkParameterIsNotNull(email, "email");

        ForgotPasswordActivity.Companion.start(activity, email);
    }

    @Override
    public void navigateToUnlockSetup(int requestCode) {
        // Reads the stored login methods from a new LoginController; unlock setup needs them, so a
        // null result throws IllegalStateException instead of starting the activity.
        LoginController.LoginMethods methods = new LoginController(activity).getLoginMethod();
        if (methods == null) {
            throw new IllegalStateException("Unlock Method should not be null");
        }
        // The request code is handed unchanged to the setup activity's start call.
        SetupUnlockMethodActivity.Companion.start(activity, methods, requestCode);
    }
}
