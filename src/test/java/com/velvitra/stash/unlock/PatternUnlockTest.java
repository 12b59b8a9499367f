package com.velvitra.stash.unlock;

import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.velvitra.stash.R;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.login.LoginController;
import com.velvitra.stash.unlock.pattern.PatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.CryptoWrapper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Robolectric test: the unlock screen opens the vault only for a drawn pattern that matches the
 * stored one.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternUnlockTest {

    @Test
    public void drawingTheStoredPatternOpensTheVaultAndAnotherDoesNot() throws Exception {
        StashApplication app = StashApplication.getInstance();
        LoginController loginController = new LoginController(app);
        loginController.setLoginMethod(LoginController.LoginMethods.PATTERN);
        // Starts the attempt count at zero, so the wrong draw below is the first attempt counted.
        loginController.setLoginAttempts(0);
        // top row, then down the right column: dots (row, column) 0-0, 0-1, 0-2, 1-2
        String pattern = "000-000&000-001&000-002&001-002";
        // The stored value is the pattern's UTF-8 bytes, encrypted by CryptoWrapper and then
        // Base64-encoded. Both draws below are checked against it.
        loginController.setPassword(Base64.encodeToString(new CryptoWrapper().encrypt(pattern.getBytes("UTF8")), Base64.DEFAULT), false);
        app.setUnlockRequired(true);

        UnlockActivity activity = Robolectric.setupActivity(UnlockActivity.class);
        ShadowLooper.idleMainLooper();
        PatternView patternView = activity.findViewById(R.id.patternView);
        // Robolectric lays nothing out by itself. A 720 px square gives each dot a 240 px cell, so
        // the dot centres fall at 120, 360 and 600.
        patternView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        patternView.layout(0, 0, 720, 720);

        // In {column, row} these are dots 0-0, 0-1, 1-1, 1-2. Only the third dot differs from the
        // stored pattern.
        draw(patternView, new int[][]{{0, 0}, {1, 0}, {1, 1}, {2, 1}});
        assertFalse(activity.isFinishing());
        // Runs whatever the failed draw posted before the next drag begins.
        ShadowLooper.idleMainLooper();

        // These are dots 0-0, 0-1, 0-2, 1-2, exactly the stored pattern.
        draw(patternView, new int[][]{{0, 0}, {1, 0}, {2, 0}, {2, 1}});
        assertTrue(activity.isFinishing());
        assertFalse(app.isUnlockRequired());
    }

    /** Drags over the dots at the given {column, row} cells of a 720 px square grid. */
    private static void draw(View view, int[][] cells) {
        // Every event carries the same down time and event time. cells needs at least one entry;
        // an empty array fails at the ACTION_UP step.
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Cell centre: {2, 1} gives x = 120 + 480 = 600 and y = 120 + 240 = 360.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 120 + 240 * cells[i][0], 120 + 240 * cells[i][1], 0));
        }
        int[] last = cells[cells.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 120 + 240 * last[0], 120 + 240 * last[1], 0));
    }
}
