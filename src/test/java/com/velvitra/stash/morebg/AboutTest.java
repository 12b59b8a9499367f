package com.velvitra.stash.morebg;

import android.content.Intent;
import android.widget.TextView;

import com.velvitra.stash.R;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.appsettings.about.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsTheVersionAndOpensThePrivacyPolicy() {
        // Set before the activity is built, so AboutActivity itself is the screen under test.
        StashApplication.getInstance().setUnlockRequired(false);
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("Version 3.9.1 (24176)", ((TextView) about.findViewById(R.id.textVersion)).getText().toString());

        about.findViewById(R.id.layoutPrivacyPolicy).performClick();
        Intent view = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Compared against the string resource, so changing the URL there keeps the test valid.
        assertEquals(about.getString(R.string.about_privacy_url), view.getDataString());
    }
}
