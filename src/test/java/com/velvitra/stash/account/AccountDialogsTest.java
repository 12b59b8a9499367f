package com.velvitra.stash.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.velvitra.stash.account.auth.Provider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ProviderAlertFragment;

@RunWith(RobolectricTestRunner.class)
public class AccountDialogsTest {

    /** The screen that shows the alert and hears which provider the user goes on with. */
    public static class Host extends Fragment implements ProviderAlertFragment.ClickListener {
        String email;
        Provider provider;

        @Override
        public void onClick(String email, Provider provider) {
            this.email = email;
            this.provider = provider;
        }
    }

    private AlertDialog showAlert(AppCompatActivity activity, Host host, Provider provider) {
        ProviderAlertFragment alert = ProviderAlertFragment.Companion.newInstance("taken@example.com", provider);
        // The alert reports clicks to its target fragment; the request code is not checked here.
        alert.setTargetFragment(host, 999);
        alert.show(activity.getSupportFragmentManager(), "alert_dialog_tag");
        // show() commits the fragment later; idling runs the commit so that getDialog() returns
        // the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) alert.getDialog();
    }

    @Test
    public void providerAlertNamesTheOtherProviderAndContinuesWithIt() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        Host host = new Host();
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();

        AlertDialog social = showAlert(activity, host, Provider.GOOGLE);
        TextView message = social.findViewById(android.R.id.message);
        assertEquals("This email is already registered with Google. Continue with Google or use another email.",
                message.getText().toString());
        // The negative button is the one that goes on with the named provider.
        social.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("taken@example.com", host.email);
        assertEquals(Provider.GOOGLE, host.provider);

        // The same host is reused; with EMAIL, the negative button gets its own label.
        AlertDialog email = showAlert(activity, host, Provider.EMAIL);
        assertEquals("Log in with E-mail", email.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }
}
