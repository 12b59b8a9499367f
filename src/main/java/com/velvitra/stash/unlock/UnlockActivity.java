package com.velvitra.stash.unlock;

import android.content.Intent;
import android.os.Bundle;

import com.velvitra.stash.BaseActivity;
import com.velvitra.stash.R;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.authentication.reset.ResetUnlockMethodActivity;
import com.velvitra.stash.login.fingerprint.migration.FingerprintMigrationActivity;
import com.velvitra.stash.login.LoginController;

import unnamed.FingerprintPresenter;
import unnamed.LoginMethodListener;
import unnamed.UnlockFragment;
import unnamed.UnlockView;
import unnamed.UnlockViewFactory;

/**
 * The unlock screen: shows the unlock fragment of the user's method (fingerprint first when it is
 * enabled) and lets the vault in once the method is passed.
 */
public class UnlockActivity extends BaseActivity implements LoginMethodListener, UnlockView, UnlockViewFactory {

    /**
     * Request code of the reset screen; onActivityResult acts only on this code with RESULT_OK.
     */
    private static final int REQUEST_RESET_UNLOCK_METHOD = 7550;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock);
        // A forgotten method: the user signs in again and sets a new one.
        findViewById(R.id.resetUnlockMethodButton).setOnClickListener(v -> startActivityForResult(
                new Intent(this, ResetUnlockMethodActivity.class), REQUEST_RESET_UNLOCK_METHOD));

        // On recreation the fragment manager restores the fragment already shown, so a fresh one
        // is made only on first creation.
        if (savedInstanceState == null) {
            LoginController loginController = new LoginController(this);
            // An enabled fingerprint takes precedence over the stored method.
            LoginController.LoginMethods method = loginController.isFingerprintEnabled()
                    ? LoginController.LoginMethods.FINGERPRINT : loginController.getLoginMethod();
            onUnlockRequired(UnlockReason.VERIFY_ACCESS, method);
        }
    }

    /** Shows the unlock fragment of the method. */
    @Override
    public void onUnlockRequired(UnlockReason reason, LoginController.LoginMethods method) {
        UnlockFragment fragment;
        try {
            // The fragment class needs a public no-argument constructor; a failure here is a
            // programming error, so it is rethrown unchecked.
            fragment = method.getFragmentClass().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        fragment.putUnlockReason(reason);

        // Replace, not add, so the container never holds more than one unlock fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.unlockContainer, fragment, null).commit();
    }

    /** Unlocked by the fingerprint: on to the fingerprint migration. */
    @Override
    public void onUnlockDismissed() {
        // The app is marked unlocked before the next screen starts and this one finishes.
        StashApplication.getInstance().onUserUnlocked();
        startActivity(new Intent(this, FingerprintMigrationActivity.class));
        finish();
    }

    @Override
    public void onLoginMethodSelected(LoginController.LoginMethods method) {
        StashApplication.getInstance().onUserUnlocked();
        finish();
    }

    /** The new method is set: the vault opens as after the right one. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RESET_UNLOCK_METHOD && resultCode == RESULT_OK) {
            // A successful reset counts as an unlock with the newly stored method.
            onLoginMethodSelected(new LoginController(this).getLoginMethod());
        }
    }

    @Override
    public UnlockView createUnlockView(FingerprintPresenter presenter) {
        // This activity is its own unlock view; the presenter is not kept.
        return this;
    }

    /** The vault stays locked: back leaves the app instead of revealing the screen below. */
    @Override
    public void onBackPressed() {
        // The task goes to the back without finishing this activity, so it is still on top when
        // the task returns.
        moveTaskToBack(true);
    }
}
