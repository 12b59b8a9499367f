/*
 * Lists feature entries in a RecyclerView with alternating layouts. getItemViewType splits rows by
 * whether the position is even or odd, createTrialViewHolder turns the type into a left or right
 * orientation, and binding hands each item to its holder. setItems swaps the whole list and
 * redraws every row.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvitra.stash.premium.activity.fragments.trial.adapter.TrialPremiumFeaturesViewHolder;

import java.util.List;

public final class TrialPremiumFeaturesAdapter
  extends RecyclerView.Adapter
{
  private Context context;
  private List<TrialDiscoveryPremiumFeatures> items;
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    // The cast holds because onCreateViewHolder only returns TrialPremiumFeaturesViewHolder.
    bindTrialViewHolder((TrialPremiumFeaturesViewHolder)holder, position);
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createTrialViewHolder(parent, viewType);
  }
  
  public TrialPremiumFeaturesAdapter(Context paramContext, List<TrialDiscoveryPremiumFeatures> paramList)
  {
    context = paramContext;
    items = paramList;
  }
  
  public TrialPremiumFeaturesViewHolder createTrialViewHolder(ViewGroup paramViewGroup, int paramInt)
  {
    // Every row uses the same layout, and only the orientation set below differs. Inflation uses
    // the stored context rather than the parent's.
    View itemView = LayoutInflater.from(context).inflate(2131493044, paramViewGroup, false);
    TrialPremiumFeaturesViewHolder holder = new TrialPremiumFeaturesViewHolder(itemView);
    TrialPremiumFeaturesViewHolder.ViewOrientation localViewOrientation;
    // Type 0, given to even positions, maps to LEFT, and any other type maps to RIGHT. For
    // example, position 3 gives 3 % 2 = 1, so the expression yields 0 ^ 1 = 1 and the row is
    // RIGHT.
    if (paramInt == 0)
    {
      localViewOrientation = TrialPremiumFeaturesViewHolder.ViewOrientation.LEFT;
    }
    else
    {
      localViewOrientation = TrialPremiumFeaturesViewHolder.ViewOrientation.RIGHT;
    }
    holder.setViewOrientation(localViewOrientation);
    return holder;
  }
  
  @Override
  public int getItemCount()
  {
    // The list is not null-checked, so the list given to the constructor or to setItems must not
    // be null; an empty list shows no rows.
    return items.size();
  }
  
  @Override
  public int getItemViewType(int paramInt)
  {
    // even positions use view type 0, odd ones view type 1
    return (paramInt % 2 == 0 ? 1 : 0) ^ 1;
  }
  
  public void bindTrialViewHolder(TrialPremiumFeaturesViewHolder paramTrialPremiumFeaturesViewHolder, int paramInt)
  {
    TrialDiscoveryPremiumFeatures item = items.get(paramInt);
    paramTrialPremiumFeaturesViewHolder.bind(item);
  }
  
  public final void setItems(List<TrialDiscoveryPremiumFeatures> paramList)
  {
    items = paramList;
    // No diff is computed, so the whole list is invalidated and every visible row is bound again.
    notifyDataSetChanged();
  }
}
