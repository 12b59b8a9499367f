package com.velvitra.stash.unlock;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velvitra.stash.R;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.appsettings.ChooseUnlockMethodActivity;
import com.velvitra.stash.login.LoginController;
import com.velvitra.stash.unlock.setup.SetupUnlockMethodActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetupUnlockMethodTest {

    @Test
    public void choosingPinAndTypingItTwiceSavesIt() {
        // With no method set and no unlock required, the settings screen opens directly instead of
        // sending the user to UnlockActivity first.
        new LoginController(StashApplication.getInstance()).setLoginMethod(LoginController.LoginMethods.NOT_CONFIGURED);
        StashApplication.getInstance().setUnlockRequired(false);
        ChooseUnlockMethodActivity settings = Robolectric.setupActivity(ChooseUnlockMethodActivity.class);
        ShadowLooper.idleMainLooper();

        RecyclerView options = settings.findViewById(R.id.recyclerSecurityOptions);
        // The list makes no rows until it is measured and laid out. Only rows that fit in the 1200
        // px height become children.
        options.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 720, 1200);
        View pinRow = null;
        // Finds the PIN option by its label. If no row matches, pinRow stays null and the click
        // below throws NullPointerException.
        for (int i = 0; i < options.getChildCount(); i++) {
            View row = options.getChildAt(i);
            if (settings.getString(R.string.enter_pin_to_unlock).contentEquals(((TextView) row.findViewById(R.id.textItem)).getText())) {
                pinRow = row;
            }
        }
        pinRow.performClick();

        // The row starts the setup screen for a result, so its intent is read from the for-result
        // queue.
        Intent setup = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(SetupUnlockMethodActivity.class.getName(), setup.getComponent().getClassName());
        SetupUnlockMethodActivity activity = Robolectric.buildActivity(SetupUnlockMethodActivity.class, setup).setup().get();
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        UnlockTestSupport.typePin(root, "1357");
        // After the first entry the screen asks for the PIN again. The second, matching entry
        // saves it.
        assertEquals(activity.getString(R.string.pls_reenter_pin),
                ((TextView) activity.findViewById(R.id.status_text)).getText().toString());
        UnlockTestSupport.typePin(root, "1357");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A new controller reads the stored values, so these checks cover what was saved, not only
        // what the activity held.
        LoginController loginController = new LoginController(activity);
        assertEquals(LoginController.LoginMethods.PIN, loginController.getLoginMethod());
        assertEquals("1357", loginController.getPin());
    }
}
