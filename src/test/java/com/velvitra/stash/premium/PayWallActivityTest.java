package com.velvitra.stash.premium;

import static com.velvitra.stash.premium.PremiumTestSupport.await;
import static com.velvitra.stash.premium.PremiumTestSupport.layout;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.velvitra.stash.R;
import com.velvitra.stash.gallery.GalleryActivity;
import com.velvitra.stash.premium.paywall.PayWallActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The paywall lists the premium comparison and the plans from PremiumTestSupport.offerPlans.
 */
@RunWith(RobolectricTestRunner.class)
public class PayWallActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test gets a registered user and the three plans.
        PremiumTestSupport.offerPlans(PremiumTestSupport.start());
    }

    @After
    public void tearDown() {
        PremiumTestSupport.stop();
    }

    @Test
    public void showsTheComparisonAndThePlansAndBackToFreeOpensTheGallery() {
        PayWallActivity activity = Robolectric.buildActivity(PayWallActivity.class).setup().get();
        RecyclerView comparison = activity.findViewById(R.id.recyclerPremiumComparison);
        RecyclerView plans = activity.findViewById(R.id.recyclerPlans);
        // three plans, then the way back to free
        await(() -> plans.getAdapter().getItemCount() == 4);
        // Nine comparison rows, read only after the plans have loaded.
        assertEquals(9, comparison.getAdapter().getItemCount());

        // RecyclerView makes no child views without a layout pass; getChildAt(3) needs all four
        // rows laid out.
        layout(plans);
        // Row index 3, the last, is the way back to free.
        plans.getChildAt(3).findViewById(R.id.button).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
    }
}
