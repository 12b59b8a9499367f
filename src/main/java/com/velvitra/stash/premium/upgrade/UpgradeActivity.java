/*
 * Shows an upgrade screen with a feature carousel and a list of subscription plans, and offers
 * static entry points through a Launcher. onCreate sets up the toolbar and title, creates
 * PremiumManager and the presenter, attaches this view and fills the plan recycler. It asks for
 * plans only when the network is connected; otherwise it shows error 1000. The presenter then
 * calls back showCarousel, showPlans, showPurchase, showError and onPurchaseFinished, and plan
 * taps return to it through onPlanSelected. Fields set in onCreate are checked before use with
 * Kotlin's uninitialized-property exception, so using them before onCreate throws with the field's
 * name.
 */
package com.velvitra.stash.premium.upgrade;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.velvitra.stash.R;
import com.velvitra.stash.launch.LaunchSource;
import com.velvitra.stash.launch.LaunchTrackData;
import com.velvitra.stash.launch.LaunchType;
import com.velvitra.stash.premium.activity.PremiumBaseActivity;
import com.velvitra.stash.premium.adapter.subscription.SubscriptionPlansAdapter;
import com.velvitra.stash.premium.data.PremiumManager;
import com.velvitra.stash.widgets.ControlledLinearLayoutManager;
import com.velvitra.stash.widgets.carouselView.CarouselItem;
import com.velvitra.stash.widgets.carouselView.CarouselView;

import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.LaunchHelper;
import unnamed.PaywallContract;
import unnamed.ResourceIds2;
import unnamed.StashUtils;
import unnamed.SubscriptionItem;
import unnamed.UpgradePaywallPresenter;
import unnamed.UpgradePaywallTracker;
import unnamed.PlansRepository;
import kotlin.jvm.internal.Intrinsics;

public final class UpgradeActivity extends PremiumBaseActivity implements SubscriptionPlansAdapter.OnItemClickListener, PaywallContract.PaywallView {
    private HashMap viewCache;
    private PremiumManager premiumManager;
    private PaywallContract.PaywallPresenter presenter;
    private SubscriptionPlansAdapter plansAdapter;
    /**
     * A single shared instance; the static launch and launchWithBundle methods forward to it.
     */
    public static final UpgradeActivity.Launcher launcher = new UpgradeActivity.Launcher((DefaultConstructorMarker)null);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_upgradest);
        // The toolbar must be installed as the support action bar first; otherwise
        // getSupportActionBar returns null and the two settings below are skipped.
        this.setSupportActionBar((Toolbar)this.findViewCached(ResourceIds2.ViewIds.toolbar));
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
        }

        // This is the initial title, which showPlans later replaces with the discount title.
        this.setActionBarTitleRes(R.string.ActionBar_Upgrade_Title);
        this.premiumManager = new PremiumManager(this.getBaseContext());
        this.presenter = this.createPresenter();
        PaywallContract.PaywallPresenter currentPresenter = this.presenter;
        // When presenter is unset, this throws kotlin.UninitializedPropertyAccessException naming
        // "presenter" instead of failing later on a null.
        if (currentPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
        }

        currentPresenter.attachView((PaywallContract.PaywallView)this);
        // The boolean here is false, while PayWallActivity passes true for the same parameter.
        this.plansAdapter = new SubscriptionPlansAdapter((Context)this, false, (SubscriptionPlansAdapter.OnItemClickListener)this);
        this.setupPlansRecycler();
        // When offline, no plan request is made and error 1000 is shown through the async path.
        // The presenter stays attached, and nothing in this class retries the load.
        if (StashUtils.isNetworkConnected(this.getApplicationContext())) {
            currentPresenter = this.presenter;
            if (currentPresenter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("presenter");
            }

            currentPresenter.loadPlans();
        } else {
            this.showConnectionErrorAsync(1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PaywallContract.PaywallPresenter currentPresenter = this.presenter;
        if (currentPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
        }

        // The presenter's onDone runs after the base class teardown.
        currentPresenter.onDone();
    }

    @Override
    public void showLoading2() {
        this.showLoading();
    }

    @Override
    public void hideLoading() {
        this.dismissLoading();
    }

    @Override
    public void showPlansError() {
        this.showConnectionErrorAsync(1001);
    }

    @Override
    public void showCarousel(List<CarouselItem> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        CarouselView carouselView = (CarouselView)this.findViewCached(ResourceIds2.ViewIds.carouselView);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "supportFragmentManager");
        carouselView.setupAdapter(fragmentManager, items);
    }

    @Override
    public void showPlans(List<? extends SubscriptionItem> list, SubscriptionItem selectedItem, SubscriptionItem recommendedItem) {
        Intrinsics.checkNotNullParameter(list, "list");
        SubscriptionPlansAdapter adapter = this.plansAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("plansAdapter");
        }

        // The adapter is updated first, because the title below reads getMaxDiscount from the same
        // adapter and should reflect the list just passed in.
        adapter.updatePlans(list, selectedItem, recommendedItem);
        Object[] formatArgs = new Object[1];
        adapter = this.plansAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("plansAdapter");
        }

        formatArgs[0] = adapter.getMaxDiscount();
        // The discount title takes a single format argument, the adapter's maximum discount.
        String title = this.getString(R.string.ActionBar_Upgrade_Title_Discount, formatArgs);
        this.setActionBarTitle(title);
    }

    @Override
    public void showPurchase(SubscriptionItem item, PremiumManager.PurchaseCallback listener) {
        Intrinsics.checkNotNullParameter(item, "item");
        Intrinsics.checkNotNullParameter(listener, "listener");
        PremiumManager manager = this.premiumManager;
        if (manager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("premiumManager");
        }

        manager.startPurchase((Activity)this, item, listener);
    }

    @Override
    public void showError(int errorCode, boolean needsRetry) {
        // needsRetry picks between the async and the direct connection-error call, with the same
        // code passed to both.
        if (needsRetry) {
            this.showConnectionErrorAsync(errorCode);
        } else {
            this.showConnectionError(errorCode);
        }

    }

    @Override
    public void onPurchaseFinished() {
        // A finished purchase moves straight on to the feature screen provided by the base
        // activity.
        this.openFeatureScreen();
    }

    @Override
    public void onPlanSelected(SubscriptionItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        PaywallContract.PaywallPresenter currentPresenter = this.presenter;
        if (currentPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
        }

        currentPresenter.selectPlan(item);
    }

    private PaywallContract.PaywallPresenter createPresenter() {
        // Builds a plans repository bound to this activity and a tracker, then passes both to
        // UpgradePaywallPresenter, which is used only through the PaywallPresenter interface.
        PlansRepository plansRepository = new PlansRepository((AppCompatActivity)this);
        UpgradePaywallTracker tracker = new UpgradePaywallTracker((Context)this);
        PaywallContract.PaywallPresenter presenter = (PaywallContract.PaywallPresenter)(new UpgradePaywallPresenter(plansRepository, tracker));
        return presenter;
    }

    private void setupPlansRecycler() {
        ControlledLinearLayoutManager layoutManager = new ControlledLinearLayoutManager((Context)this, 1, false);
        layoutManager.setScrollEnabled(false);
        RecyclerView recyclerView = (RecyclerView)this.findViewCached(ResourceIds2.ViewIds.recyclerView);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "recyclerView");
        recyclerView.setLayoutManager((RecyclerView.LayoutManager)layoutManager);
        // This second lookup of the same id comes from viewCache.
        recyclerView = (RecyclerView)this.findViewCached(ResourceIds2.ViewIds.recyclerView);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "recyclerView");
        SubscriptionPlansAdapter adapter = this.plansAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("plansAdapter");
        }

        recyclerView.setAdapter((RecyclerView.Adapter)adapter);
    }

    /**
     * Static entry point that forwards to the shared launcher instance.
     */
    public static final void launchWithBundle(Context context, Bundle bundle, LaunchSource source) {
        launcher.launchWithBundle(context, bundle, source);
    }

    public static final void launch(Context context, LaunchSource source) {
        launcher.launch(context, source);
    }

    /**
     * Left empty on this screen, while PayWallActivity forwards this call to its presenter.
     */
    @Override
    public void onBackToFree() {
    }

    // Looks up views by id, caching each result
    public View findViewCached(int viewId) {
        // A null result is stored as well, but get then returns null, so a missing view is looked
        // up again on each call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = (View)this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    /**
     * Holds no state. The public constructor takes a marker, ignores it and calls the private one,
     * and the static field above passes null as that marker.
     */
    public static final class Launcher {

        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        public final void launch(Context context, LaunchSource source) {
            // A null context or source throws here, before any bundle is built.
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(source, "source");
            UpgradeActivity.Launcher self = this;
            // With no caller-supplied extras, an empty bundle is passed, so both entry points
            // reach LaunchHelper the same way.
            Bundle bundle = new Bundle();
            self.launchWithBundle(context, bundle, source);
        }

        public final void launchWithBundle(Context context, Bundle bundle, LaunchSource source) {
            // Starts UpgradeActivity through LaunchHelper with the DIRECT_FEATURE launch type,
            // tracking data wrapping the source, and the given bundle.
            LaunchHelper.launch(context, LaunchType.DIRECT_FEATURE, new LaunchTrackData(source), bundle, UpgradeActivity.class);
        }

    }
}
