/*
 * Row view for a subscription plan with an optional deal badge. The constructor inflates the
 * layout once, and bindPlan then fills it from a SubscriptionItem in four steps: plan name, price
 * text, badge visibility and the button's click handler. Views are looked up by id on every bind
 * instead of being cached. Each bind overwrites the earlier texts, visibilities and handler, so a
 * recycled holder shows only the latest item.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.button.MaterialButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.SkuDetails;
import com.velvitra.stash.premium.adapter.subscription.SubscriptionPlansAdapter;
import com.velvitra.stash.premium.billing.SubscriptionManager;

public final class DealPlanViewHolder
  extends RecyclerView.ViewHolder
{
  public DealPlanViewHolder(Context context, ViewGroup paramViewGroup)
  {
    // Passing false for attachToRoot leaves adding the view to the parent to the RecyclerView.
    super(LayoutInflater.from(context).inflate(2131493134, paramViewGroup, false));
  }
  
  public final void bindPlan(Context context, SubscriptionItem item, boolean bestDeal, int discount, SubscriptionPlansAdapter.OnItemClickListener clickListener)
  {
    bindPlanName(context, item);
    bindPrice(context, item);
    bindDealBadge(context, item, bestDeal, discount);
    bindClickListener(item, clickListener);
  }
  
  private final void bindPlanName(Context context, SubscriptionItem item)
  {
    Resources resources = context.getResources();
    View itemView = this.itemView;
    AppCompatTextView planNameView = (AppCompatTextView)itemView.findViewById(ResourceIds.ViewIds.planName);
    SubscriptionManager.SUBSCRIPTION_PLAN plan = item.getPlan();
    // The plan enum supplies its own string resource, so the label follows the plan with no change
    // here.
    CharSequence text = resources.getString(plan.getTextResId());
    planNameView.setText(text);
  }
  
  private final void bindPrice(Context context, SubscriptionItem item)
  {
    Resources resources = context.getResources();
    SkuDetails skuDetails = item.getSkuDetails();
    View itemView = this.itemView;
    AppCompatTextView priceView = (AppCompatTextView)itemView.findViewById(ResourceIds.ViewIds.price);
    SubscriptionManager.SUBSCRIPTION_PLAN plan = item.getPlan();
    // The plan's period resource works as a format string with the store's formatted price as its
    // only argument, so the period wording and the price come from different sources.
    CharSequence text = resources.getString(
      plan.getPeriodTextResId(), new Object[] { skuDetails.getPrice() });
    priceView.setText(text);
  }

  private final void bindDealBadge(Context context, SubscriptionItem plan, boolean bestDeal, int discount)
  {
    Resources resources = context.getResources();
    // Both branches set the visibility of both views because holders are recycled. Without the
    // GONE branch, a row reused after showing a best deal would keep the badge and the old
    // discount text.
    if (bestDeal)
    {
      View itemView2, itemView = this.itemView;
      ((AppCompatTextView)itemView.findViewById(ResourceIds.ViewIds.bestDeal)).setVisibility(View.VISIBLE);
      itemView2 = itemView;
      ((AppCompatTextView)itemView2.findViewById(ResourceIds.ViewIds.discount)).setVisibility(View.VISIBLE);
      itemView2 = itemView;
      // The discount goes in as an Integer format argument and its range is not checked here, so
      // whatever value the caller computed is shown.
      CharSequence text = resources.getString(2131755880, new Object[] { Integer.valueOf(discount) });
      ((AppCompatTextView)itemView2.findViewById(ResourceIds.ViewIds.discount)).setText(text);
    }
    else
    {
      View itemView, itemView2 = this.itemView;
      ((AppCompatTextView)itemView2.findViewById(ResourceIds.ViewIds.bestDeal)).setVisibility(View.GONE);
      itemView = itemView2;
      ((AppCompatTextView)itemView.findViewById(ResourceIds.ViewIds.discount)).setVisibility(View.GONE);
    }
  }
  
  private final void bindClickListener(SubscriptionItem item, SubscriptionPlansAdapter.OnItemClickListener clickListener)
  {
    View itemView = this.itemView;
    ((MaterialButton)itemView.findViewById(ResourceIds.ViewIds.button)).setOnClickListener(new DealPlanClickListener(clickListener, item));
  }
}
