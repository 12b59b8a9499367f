package com.velvitra.stash.account;

import static com.velvitra.stash.account.AccountScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velvitra.stash.R;
import com.velvitra.stash.account.activity.SetupAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CreateAccountReasonDialog;

@RunWith(RobolectricTestRunner.class)
public class WhyAnAccountTest {

    @Test
    public void whyAnAccountExplainsItself() throws Exception {
        // The server is started before the activity is built, because setup() runs the screen's
        // whole create and resume.
        AccountScreens.startServer();
        Context context = RuntimeEnvironment.getApplication();
        SetupAccountActivity activity = Robolectric.buildActivity(SetupAccountActivity.class,
                SetupAccountActivity.Companion.createIntent(context, 0)).setup().get();
        tap(activity, R.id.whyCreateAccount);
        // The dialog is looked up by the tag it is shown under. A different tag gives null, and
        // getView() below then throws.
        CreateAccountReasonDialog dialog = (CreateAccountReasonDialog)
                activity.getSupportFragmentManager().findFragmentByTag("why_create_account_tag");
        TextView title = dialog.getView().findViewById(R.id.textDialogTitle);
        assertEquals(activity.getString(R.string.why_account_title), title.getText().toString());
        // The dialog only explains, so the cancel button is hidden and confirm is the one way out.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.buttonCancel).getVisibility());
        dialog.getView().findViewById(R.id.buttonConfirm).performClick();
        // Dismissal is committed on the main looper, so isAdded() stays true until the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }
}
