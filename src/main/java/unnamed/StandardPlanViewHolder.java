/*
 * Plan row shown as one button: bindPlan writes the item's trial duration into the button text and
 * attaches a handler that reports the item as selected when tapped.
 */
package unnamed;

import android.content.Context;
import android.support.design.button.MaterialButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvitra.stash.premium.adapter.subscription.SubscriptionPlansAdapter;

import java.util.Arrays;

public final class StandardPlanViewHolder
  extends RecyclerView.ViewHolder
{
  public StandardPlanViewHolder(Context context, ViewGroup paramViewGroup)
  {
    super(LayoutInflater.from(context).inflate(2131492943, paramViewGroup, false));
  }
  
  public final void bindPlan(Context context, SubscriptionItem item, SubscriptionPlansAdapter.OnItemClickListener clickListener)
  {
    View itemView = this.itemView;
    MaterialButton button = (MaterialButton)itemView.findViewById(ResourceIds.ViewIds.button);
    String format = context.getResources().getString(2131755258);
    // The resource string is used as a java.util.Formatter pattern with the trial duration as its
    // only argument. Arrays.copyOf with length 1 returns an equal one-element array, so a duration
    // of 7 fills the pattern's single placeholder with 7.
    String text = String.format(
        format, Arrays.copyOf(new Object[] {item.getTrialDuration()}, 1));
    button.setText(text);
    View itemView2 = this.itemView;
    ((MaterialButton)itemView2.findViewById(ResourceIds.ViewIds.button)).setOnClickListener(new StandardPlanClickListener(clickListener, item));
  }
}
