/*
 * Shows the reset-link alert on the held activity and finishes that activity once the alert
 * reports it was dismissed.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.support.v7.app.AppCompatActivity;

public final class PasswordResetNavigatorImpl implements PasswordResetContracts.PasswordResetNavigator {

    private final AppCompatActivity activity;

    @Override
    public void showResetSentAlert() {
        ResetLinkAlertDialog resetAlert = new ResetLinkAlertDialog();
        // Confirm and cancel do nothing here; only onDismissed acts, by ending the activity.
        resetAlert.setCallback((ConfirmDialogFragment.DialogCallback)(new ConfirmDialogFragment.DialogCallback() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismissed() {
                PasswordResetNavigatorImpl.getActivity(PasswordResetNavigatorImpl.this).finish();
            }
        }));
        // Shown through the activity's support fragment manager under the tag alert_dialog_tag.
        resetAlert.show(this.activity.getSupportFragmentManager(), "alert_dialog_tag");
    }

    /**
     * Static accessor that lets the anonymous callback reach the private activity field.
     */
    public static final AppCompatActivity getActivity(PasswordResetNavigatorImpl
                                                             argument) {
        return argument.activity;
    }

    public PasswordResetNavigatorImpl(AppCompatActivity activity) {
        // Throws before anything is stored if activity is null.
        Intrinsics.checkParameterIsNotNull(activity, "activity");


        this.activity = activity;
    }
}
