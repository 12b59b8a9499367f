/*
 * Row with a single button: the constructor inflates the layout, and bindClickListener attaches a
 * handler that sends clicks to the listener's onBackToFree. Each call replaces the button's
 * previous handler, so it can run again on every bind of a recycled holder.
 */
package unnamed;

import android.content.Context;
import android.support.design.button.MaterialButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvitra.stash.premium.adapter.subscription.SubscriptionPlansAdapter;

public final class PlanButtonViewHolder
  extends RecyclerView.ViewHolder
{
  public PlanButtonViewHolder(Context context, ViewGroup paramViewGroup)
  {
    super(LayoutInflater.from(context).inflate(2131492928, paramViewGroup, false));
  }
  
  public final void bindClickListener(SubscriptionPlansAdapter.OnItemClickListener clickListener)
  {
    View view = this.itemView;
    ((MaterialButton)view.findViewById(ResourceIds.ViewIds.button)).setOnClickListener(new ButtonClickListener(clickListener));
  }
}
