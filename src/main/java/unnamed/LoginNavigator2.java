/*
 * Carries out provider-login navigation on a host AppCompatActivity: errors as a tagged dialog,
 * sign-up as a fragment swap, and unlock setup as an activity built from the stored login methods.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.support.v7.app.AppCompatActivity;

import com.velvitra.stash.R;
import com.velvitra.stash.account.auth.AuthError;
import com.velvitra.stash.login.LoginController;
import com.velvitra.stash.unlock.setup.SetupUnlockMethodActivity;

public final class LoginNavigator2 implements LoginContract2.Navigator {

    private final AppCompatActivity activity;

    public LoginNavigator2(AppCompatActivity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
    }

    @Override
    public void showAuthError(AuthError error) {
        Intrinsics.checkParameterIsNotNull(error, "error");
        AuthErrorDialog.Companion.newInstance(error)
                .show(activity.getSupportFragmentManager(), "alert_dialog_tag");
    }

    @Override
    public void navigateToSignUp() {
        // Replaces what fills R.id.layout_screen with ResetUnlockEmailLoginFragment and adds the
        // change to the back stack under the class's simple name, so Back reverses the swap.
        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_screen,
                        new ResetUnlockEmailLoginFragment(), null)
                .addToBackStack(ResetUnlockEmailLoginFragment.class.getSimpleName())
                .commit();
    }

    @Override
    public void navigateToUnlockSetup(int requestCode) {
        // Without stored login methods setup cannot start, so a null result throws
        // IllegalStateException at once.
        LoginController.LoginMethods methods = new LoginController(activity).getLoginMethod();
        if (methods == null) {
            throw new IllegalStateException("Unlock Method should not be null");
        }
        SetupUnlockMethodActivity.Companion.start(activity, methods, requestCode);
    }
}
