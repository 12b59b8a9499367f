package com.velvitra.stash.unlock;

import android.os.Bundle;

import com.velvitra.stash.BaseActivity;
import com.velvitra.stash.R;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.login.LoginController;

import unnamed.ActivityUnlockNavigator;
import unnamed.FingerprintPresenter;
import unnamed.LoginMethodListener;
import unnamed.UnlockView;
import unnamed.UnlockViewFactory;

/**
 * The unlock screen: shows the unlock fragment of the user's method (fingerprint first when it is
 * enabled) and lets the vault in once the method is passed.
 */
public class UnlockActivity extends BaseActivity implements LoginMethodListener, UnlockView, UnlockViewFactory {

    private ActivityUnlockNavigator navigator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock);
        navigator = new ActivityUnlockNavigator(this);

        if (savedInstanceState == null) {
            LoginController loginController = new LoginController(this);
            LoginController.LoginMethods method = loginController.isFingerprintEnabled()
                    ? LoginController.LoginMethods.FINGERPRINT : loginController.getLoginMethod();
            onUnlockRequired(UnlockReason.VERIFY_ACCESS, method);
        }
    }

    @Override
    public void onUnlockRequired(UnlockReason reason, LoginController.LoginMethods method) {
        navigator.onUnlockRequired(reason, method);
    }

    @Override
    public void onUnlockDismissed() {
        navigator.onUnlockDismissed();
        finish();
    }

    @Override
    public void onLoginMethodSelected(LoginController.LoginMethods method) {
        StashApplication.getInstance().onUserUnlocked();
        finish();
    }

    @Override
    public UnlockView createUnlockView(FingerprintPresenter presenter) {
        return this;
    }

    /** The vault stays locked: back leaves the app instead of revealing the screen below. */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
