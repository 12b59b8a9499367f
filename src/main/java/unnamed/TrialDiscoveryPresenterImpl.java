/*
 * Presenter for the trial screen that connects the view, the navigator, a paywall tracker and a
 * plan source, and also serves as the purchase callback it hands to the view. attachView stores
 * the view, logs the paywall and pushes comparison rows. loadPlans asks the source for plans and
 * forwards the result, and selectPlan starts the purchase flow with itself as the callback. onDone
 * clears the view, and each later use of the view checks for null, so results that arrive after
 * detach are dropped while tracking and navigation still run.
 */
package unnamed;

import com.velvitra.stash.premium.data.PremiumManager;

import java.util.List;

public final class TrialDiscoveryPresenterImpl
  implements PremiumManager.PurchaseCallback, TrialDiscoveryContract.TrialDiscoveryPresenter
{
  /**
   * Null until attachView runs and again after onDone.
   */
  private TrialDiscoveryContract.TrialDiscoveryView view;
  private SubscriptionItem selectedItem;
  private final TrialDiscoveryContract.TrialDiscoveryNavigator navigator;
  private final TrialPaywallTracker tracker;
  private final TrialComparisonPresenter repository;
  
  public TrialDiscoveryPresenterImpl(TrialDiscoveryContract.TrialDiscoveryNavigator paramTrialDiscoveryNavigator, TrialPaywallTracker paramTrialPaywallTracker, TrialComparisonPresenter paramTrialComparisonPresenter)
  {
    navigator = paramTrialDiscoveryNavigator;
    tracker = paramTrialPaywallTracker;
    repository = paramTrialComparisonPresenter;
  }
  
  @Override
  public void attachView(Object view)
  {
    attachView((TrialDiscoveryContract.TrialDiscoveryView)view);
  }
  
  public void attachView(TrialDiscoveryContract.TrialDiscoveryView view)
  {
    this.view = view;
    tracker.trackPaywallShown();
    // Comparison rows go to the view at attach time, before plans load, through the view that was
    // just passed in.
    view.showComparison(repository.buildComparisonRows());
  }
  
  @Override
  public void onDone()
  {
    view = ((TrialDiscoveryContract.TrialDiscoveryView )null);
  }
  
  public void loadPlans()
  {
    if (view != null)
      view.showPlansLoading();
    
    repository.loadPlans(new TrialComparisonPresenter.TrialPlansListener()
    {
      @Override
      public void onPlansLoaded(List<? extends SubscriptionItem> subscriptionItems, SubscriptionItem subscriptionItem)
      {
        // Null is checked before each call because the view can detach while plans load; showPlans
        // runs before hideLoading.
        if (view != null) {
          view.showPlans(subscriptionItems, subscriptionItem);
        }
        if (view != null) {
          view.hideLoading();
        }
      }
      
      @Override
      public void onPlansError(int errorCode)
      {
        // The error is tracked even when no view is attached.
        tracker.trackPlansError(errorCode);
        if (view != null) {
          view.hideLoading();
        }
        if (view != null) {
          view.showPlansError();
        }
      }
    });
  }
  
  public void selectPlan(SubscriptionItem subscriptionItem)
  {
    selectedItem = subscriptionItem;
    // The click is tracked before the purchase flow starts, so it is logged even when no view is
    // attached.
    tracker.trackUpgradeClick(subscriptionItem);
    if (view != null) {
      view.showPurchaseFlow(subscriptionItem, (PremiumManager.PurchaseCallback)this);
    }
  }
  
  public void onDestroy()
  {
    // Releases billing, then tracks the dismissal, then moves to the gallery.
    repository.releaseBilling();
    tracker.trackDismiss();
    navigator.openGallery();
  }
  
  @Override
  public void onSuccess()
  {
    // On a successful purchase the start time is recorded before billing is released, and the
    // screen then closes after a delay instead of moving to the gallery.
    repository.recordStartTime();
    repository.releaseBilling();
    navigator.closeActivityDelayed();
  }
  
  @Override
  public void onFailure()
  {
    if (view != null) {
      view.hideLoading();
    }
  }
  
  @Override
  public void onError(int errorCode)
  {
    if (view != null) {
      view.hideLoading();
    }
    // Error code 1 only hides loading; any other code is also shown through the view.
    if (errorCode != 1) {
      if (view != null) {
        view.showErrorCode(errorCode);
      }
    }
  }
  
  @Override
  public void onCancelled()
  {
    if (view != null) {
      view.hideLoading();
    }
  }
}
