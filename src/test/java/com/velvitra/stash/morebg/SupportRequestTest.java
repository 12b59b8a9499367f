package com.velvitra.stash.morebg;

import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.view.View;

import com.velvitra.stash.R;
import com.velvitra.stash.appsettings.support.activity.SupportActivity;
import com.velvitra.stash.widgets.TextField;

import org.junit.Test;
import unnamed.SupportSentFragment;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The support form files a ticket; it refuses a bad email and a short description with the code's own errors. */
@RunWith(RobolectricTestRunner.class)
public class SupportRequestTest {

    /**
     * The name is valid, so only the email and message fields may carry errors; "too short" has to
     * fall under the message minimum.
     */
    @Test
    public void badEmailAndShortMessageShowTheFormErrors() {
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        Fragment form = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        View view = form.getView();
        field(view, R.id.supportNameField).setText("Ana");
        field(view, R.id.supportEmailField).setText("ana-at-example");
        field(view, R.id.supportSubjectField).setText("Backup");
        field(view, R.id.supportMessageField).setText("too short");

        // Sending goes through the menu item, as the toolbar action does.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_send_support));

        // Null means the field's layout shows no error.
        assertNull(error(view, R.id.supportNameField));
        assertEquals(activity.getString(R.string.support_error_invalid_email), error(view, R.id.supportEmailField));
        assertEquals(activity.getString(R.string.support_error_short_message), error(view, R.id.supportMessageField));
    }

    @Test
    public void validFormFilesTheTicketAndShowsTheSentScreen() {
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        Fragment form = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        View view = form.getView();
        field(view, R.id.supportNameField).setText("Ana");
        field(view, R.id.supportEmailField).setText("ana@example.com");
        field(view, R.id.supportSubjectField).setText("Backup");
        field(view, R.id.supportMessageField).setText("My backup stopped after the last update.");

        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_send_support));
        // Runs what the send posted to the main looper before the container is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SupportSentFragment);
        // the ticket's app-version field holds the manifest's version
        assertTrue(ShadowLog.getLogsForTag("Zendesk").get(0).msg.contains("114102271294=3.9.1"));
    }

    /**
     * Each form row is a TextField; another widget at that id fails with ClassCastException.
     */
    private static TextField field(View root, int id) {
        return (TextField) root.findViewById(id);
    }

    /**
     * The error text sits on the row's inner TextInputLayout. Returns null when none is shown, so
     * assertNull reads as "no error".
     */
    private static String error(View root, int id) {
        CharSequence error = ((TextInputLayout) root.findViewById(id).findViewById(R.id.inputLayout)).getError();
        return error == null ? null : error.toString();
    }
}
