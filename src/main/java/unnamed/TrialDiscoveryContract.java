/*
 * Groups the three roles of the trial discovery screen. The view shows comparison rows, plans,
 * loading, errors and the purchase flow. The presenter adds nothing beyond the Callback interface
 * it extends. The navigator opens the gallery or closes the screen after a delay.
 */
package unnamed;

import com.velvitra.stash.premium.data.PremiumManager;

import java.util.List;

public abstract interface TrialDiscoveryContract
{
  public static abstract interface TrialDiscoveryView
  {
    public abstract void showErrorCode(int paramInt);
    
    public abstract void showPurchaseFlow(SubscriptionItem paramSubscriptionItem, PremiumManager.PurchaseCallback paramPurchaseCallback);
    
    public abstract void showComparison(List<ComparisonFreePremium> paramList);
    
    /**
     * Receives the plan list together with one extra item, passed on exactly as the plan source
     * delivers it.
     */
    public abstract void showPlans(List<? extends SubscriptionItem> paramList, SubscriptionItem paramSubscriptionItem);
    
    public abstract void showPlansLoading();
    
    public abstract void hideLoading();
    
    public abstract void showPlansError();
  }
  
  public static abstract interface TrialDiscoveryPresenter
    extends Callback
  {}
  
  public static abstract interface TrialDiscoveryNavigator
  {
    public abstract void openGallery();
    
    public abstract void closeActivityDelayed();
  }
}
