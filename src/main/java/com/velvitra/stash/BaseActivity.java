package com.velvitra.stash;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.app.ProgressDialog;

/**
 * Base of the app's activities: fragment placement, action bar title, the stopped state and the
 * common error dialogs.
 */
public class BaseActivity extends AppCompatActivity {

    private boolean stopped;

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        // Set before super.onStop, so work running during the stop already sees the activity as
        // stopped.
        stopped = true;
        super.onStop();
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setActionBarTitleRes(int titleRes) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleRes);
        }
    }

    public void setActionBarTitle(CharSequence title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void replaceFragment(Fragment fragment, int containerId, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        // Does not throw after onSaveInstanceState, but the change may be lost if the activity is
        // recreated from its saved state.
        transaction.commitAllowingStateLoss();
    }

    public void replaceFragmentByName(String name, int containerId, boolean addToBackStack) {
        replaceFragmentByNameWithArgs(name, containerId, null, addToBackStack);
    }

    public void replaceFragmentByNameWithArgs(String name, int containerId, android.os.Bundle args, boolean addToBackStack) {
        // Fragment.instantiate needs a public no-argument constructor on the named class. args may
        // be null.
        replaceFragment(Fragment.instantiate(this, name, args), containerId, addToBackStack);
    }

    public void showAlertDialog(BaseFragment.ErrorDialog errorDialog) {
        // No dialog once finishing or stopped, since showing one then can fail on a dead window.
        if (isFinishing() || stopped) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(errorDialog.titleRes)
                .setMessage(errorDialog.messageRes)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private ProgressDialog loadingDialog;

    public void showLoading() {
        showLoadingDialog(false);
    }

    public void showLoadingDialog(boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        // One dialog is created and reused; only its cancelable flag changes between calls.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.loading_message));
        }
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** The connection error dialog, with the code of what failed. */
    public void showConnectionError(int errorCode) {
        if (isFinishing() || stopped) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.connection_error_title)
                .setMessage(getString(R.string.connection_error_message, errorCode))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** {@link #showConnectionError(int)} from any thread. */
    public void showConnectionErrorAsync(final int errorCode) {
        // Posts to the UI thread from other threads. On the UI thread it shows at once.
        runOnUiThread(() -> showConnectionError(errorCode));
    }
}
