/*
 * Click handler that sends every click to the listener's onBackToFree, whichever view was clicked.
 */
package unnamed;

import android.view.View;

import com.velvitra.stash.premium.adapter.subscription.SubscriptionPlansAdapter;

final class ButtonClickListener
  implements View.OnClickListener
{
  final SubscriptionPlansAdapter.OnItemClickListener clickListener;
  
  @Override
  public final void onClick(View paramView)
  {
    clickListener.onBackToFree();
  }
  
  /**
   * The listener is stored once and used on every click.
   */
  ButtonClickListener(SubscriptionPlansAdapter.OnItemClickListener paramOnItemClickListener)
  {
    clickListener = paramOnItemClickListener;
  }
}
