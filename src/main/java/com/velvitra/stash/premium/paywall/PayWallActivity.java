/*
 * Shows a subscription screen behind login, with a list of plans and a free-versus-premium
 * comparison, and passes purchases on to PremiumManager. onCreate builds the presenter and
 * attaches this activity as its view. It then sets up the plan list before asking for plans, so
 * the adapter is in place when the presenter calls back. The presenter drives the screen through
 * the view callbacks for loading, errors, comparison, plans and purchase, and plan taps flow back
 * to it through onPlanSelected. Views are found through findViewCached, which keeps a map from
 * view id to view for the life of the activity.
 */
package com.velvitra.stash.premium.paywall;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velvitra.stash.R;
import com.velvitra.stash.RequireLoginActivity;
import com.velvitra.stash.premium.adapter.subscription.SubscriptionPlansAdapter;
import com.velvitra.stash.premium.data.PremiumManager;
import com.velvitra.stash.widgets.ControlledLinearLayoutManager;

import java.util.HashMap;
import java.util.List;

import unnamed.ComparisonFreePremium;
import unnamed.ComparisonAdapter;
import unnamed.ResourceIds2;
import unnamed.SubscriptionItem;
import unnamed.TrialComparisonPresenter;
import unnamed.TrialDiscoveryContract;
import unnamed.TrialDiscoveryPresenterImpl;
import unnamed.TrialDiscoveryRouter;
import unnamed.TrialPaywallTracker;
import kotlin.jvm.internal.Intrinsics;

public final class PayWallActivity
		extends RequireLoginActivity implements SubscriptionPlansAdapter.OnItemClickListener, TrialDiscoveryContract.TrialDiscoveryView {
    /**
     * Created lazily on the first findViewCached call and keyed by boxed view id.
     */
    private HashMap viewCache;
    private SubscriptionPlansAdapter plansAdapter;
    private ComparisonAdapter comparisonAdapter;
    private PremiumManager premiumManager;
    /**
     * Set only in onCreate, so every method that uses it assumes onCreate has already run.
     */
    private TrialDiscoveryPresenterImpl presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_paywall);

        presenter = createPresenter();
        // The view must be attached before loadPlans is called below, because the plan and error
        // results come back through this activity's callbacks.
        presenter.attachView(this);

        premiumManager = new PremiumManager(getBaseContext());
        // This activity is passed both as the context and as the click listener, so a tap on a
        // plan arrives at onPlanSelected.
        plansAdapter = new SubscriptionPlansAdapter(this, true, this);

        // The adapter is set on the recycler before loadPlans is called, so a showPlans callback
        // updates an adapter that is already on screen.
        setupPlansRecycler();
        presenter.loadPlans();
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter's onDone is called after the base class teardown, once per destroy.
        presenter.onDone();
    }

    @Override
    public void showPlansLoading() {
        showLoading();
    }

    @Override
    public void hideLoading() {
        dismissLoading();
    }

    @Override
    public void showPlansError() {
        // Plan-loading failures always use the fixed code 1001, the same code UpgradeActivity uses
        // for this case.
        showConnectionErrorAsync(1001);
    }

    @Override
    public void showComparison(List<ComparisonFreePremium> lista) {
        Intrinsics.checkNotNullParameter(lista, "list");

        // The first call builds the adapter and configures the recycler once. Later calls only
        // replace the items, so the layout manager and divider decoration are not set again and
        // dividers do not stack up.
        if (comparisonAdapter == null) {
            ComparisonAdapter adapter = new ComparisonAdapter((Context)this, lista);
            comparisonAdapter = adapter;
            // The value 1 is the vertical orientation, and scrolling is turned off on the layout
            // manager.
            ControlledLinearLayoutManager layoutManager = new ControlledLinearLayoutManager((Context)this, 1, false);
            layoutManager.setScrollEnabled(false);
            DividerItemDecoration decoration = new DividerItemDecoration((Context)this, 1);
            Drawable divider = getDrawable(R.drawable.divider_comparison);
            // getDrawable can return null; in that case the decoration keeps its default divider
            // and no tint is applied.
            if (divider != null) {
                divider.setTint(ContextCompat.getColor((Context)this, R.color.grey_F5));
                decoration.setDrawable(divider);
            }

            DividerItemDecoration itemDecoration = decoration;
            RecyclerView recyclerView = (RecyclerView)this.findViewCached(ResourceIds2.ViewIds.recyclerPremiumComparison);
            Intrinsics.checkNotNullExpressionValue(recyclerView, "recyclerPremiumComparison");
            recyclerView.setLayoutManager((RecyclerView.LayoutManager)layoutManager);
            RecyclerView comparisonRecycler = (RecyclerView)this.findViewCached(ResourceIds2.ViewIds.recyclerPremiumComparison);
            Intrinsics.checkNotNullExpressionValue(comparisonRecycler, "recyclerPremiumComparison");
            comparisonRecycler.setAdapter((RecyclerView.Adapter)comparisonAdapter);

            ((RecyclerView)this.findViewCached(ResourceIds2.ViewIds.recyclerPremiumComparison)).addItemDecoration((RecyclerView.ItemDecoration)itemDecoration);
        } else {
            ComparisonAdapter existingAdapter = comparisonAdapter;
            if (existingAdapter != null) {
                existingAdapter.setItems(lista);
            }
        }

    }

    @Override
    public void showPlans(List<? extends SubscriptionItem> list, SubscriptionItem selectedItem) {
        Intrinsics.checkNotNullParameter(list, "list");
        // The third argument is null because this screen shows no recommended plan, unlike
        // UpgradeActivity, which passes one.
        plansAdapter.updatePlans(list, (SubscriptionItem)selectedItem, (SubscriptionItem)null);
    }

    @Override
    public void showPurchaseFlow(SubscriptionItem item, PremiumManager.PurchaseCallback listener) {
        Intrinsics.checkNotNullParameter(item, "item");
        Intrinsics.checkNotNullParameter(listener, "listener");
        // The activity is passed in so the purchase can be started from it, and the outcome goes
        // to the listener the presenter supplies.
        premiumManager.startPurchase((Activity)this, item, listener);
    }

    @Override
    public void showErrorCode(int errorCode) {
        showConnectionErrorAsync(errorCode);
    }

    @Override
    public void onPlanSelected(SubscriptionItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        presenter.selectPlan(item);
    }

    @Override
    public void onBackToFree() {
        presenter.onDestroy();
    }

    /**
     * Wires a router bound to this activity, a tracker built on the application context, and a
     * TrialComparisonPresenter passed as the presenter's third argument.
     */
    private TrialDiscoveryPresenterImpl createPresenter() {
        TrialDiscoveryRouter navigator = new TrialDiscoveryRouter((AppCompatActivity)this);
        Context applicationContext = this.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
        TrialPaywallTracker tracker = new TrialPaywallTracker(applicationContext);
        TrialComparisonPresenter plansRepository = new TrialComparisonPresenter((AppCompatActivity)this);
        return new TrialDiscoveryPresenterImpl((TrialDiscoveryContract.TrialDiscoveryNavigator)navigator, tracker, plansRepository);
    }

    private void setupPlansRecycler() {
        // The plan list uses the same vertical, non-scrolling layout as the comparison list.
        ControlledLinearLayoutManager layoutManager = new ControlledLinearLayoutManager((Context)this, 1, false);
        layoutManager.setScrollEnabled(false);
        RecyclerView recyclerView = (RecyclerView)this.findViewCached(ResourceIds2.ViewIds.recyclerPlans);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "recyclerPlans");
        recyclerView.setLayoutManager((RecyclerView.LayoutManager)layoutManager);
        // This second lookup of the same id is served from viewCache.
        RecyclerView recyclerPlans = (RecyclerView)this.findViewCached(ResourceIds2.ViewIds.recyclerPlans);
        Intrinsics.checkNotNullExpressionValue(recyclerPlans, "recyclerPlans");
        recyclerPlans.setAdapter((RecyclerView.Adapter)plansAdapter);
    }

    // Looks up views by id, caching each result
    public View findViewCached(int viewId) {
        // A null result is stored as well, but get then returns null again, so a missing view is
        // looked up again on every call.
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

}
