package com.velvitra.stash.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvitra.stash.fab.FabAction;
import com.velvitra.stash.gallery.widget.FabOverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The add (+) menu of the gallery: it opens only when allowed, and an action tapped by its word is reported. */
@RunWith(RobolectricTestRunner.class)
public class FabMenuTest {

    @Test
    public void menuOpensWhenAllowedAndReportsTheTappedAction() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        FabOverlayView fab = new FabOverlayView(activity);
        activity.setContentView(fab);
        fab.addFirstAction();
        final boolean[] allowed = {false};
        final List<FabAction> chosen = new ArrayList<>();
        fab.setListener(new FabOverlayView.Listener() {
            @Override
            public boolean canCollapse() {
                return allowed[0];
            }

            @Override
            public void onOverlayStatusChanged(FabOverlayView.OverlayStatus status) {
            }

            @Override
            public void onActionSelected(FabAction action) {
                chosen.add(action);
            }
        });

        fab.getMenuButton().performClick();
        assertFalse(fab.getActionsMenu().isExpanded());

        allowed[0] = true;
        fab.getMenuButton().performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(fab.getActionsMenu().isExpanded());

        TextView word = (TextView) ((ViewGroup) activity.findViewById(FabAction.TAKE_PHOTO.getId()).getParent()).getChildAt(0);
        assertEquals("Take photo", word.getText().toString());
        word.performClick();   // the word beside the button taps it
        ShadowLooper.idleMainLooper();
        assertEquals(1, chosen.size());
        assertEquals(FabAction.TAKE_PHOTO, chosen.get(0));
        assertFalse(fab.getActionsMenu().isExpanded());
    }
}
