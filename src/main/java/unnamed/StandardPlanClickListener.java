/*
 * Click handler that, like the deal-row handler, gives its stored subscription item to the
 * listener's onPlanSelected on every click, whichever view fired it.
 */
package unnamed;

import android.view.View;

import com.velvitra.stash.premium.adapter.subscription.SubscriptionPlansAdapter;

final class StandardPlanClickListener
  implements View.OnClickListener
{
  final SubscriptionPlansAdapter.OnItemClickListener clickListener;
  final SubscriptionItem item;
  
  @Override
  public final void onClick(View paramView)
  {
    clickListener.onPlanSelected(item);
  }
  
  StandardPlanClickListener(SubscriptionPlansAdapter.OnItemClickListener paramOnItemClickListener, SubscriptionItem paramSubscriptionItem)
  {
    clickListener = paramOnItemClickListener;
    item = paramSubscriptionItem;
  }
}
