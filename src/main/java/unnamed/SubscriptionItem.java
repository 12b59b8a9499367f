/*
 * Subscription entry built on PurchasableItem with the type fixed to subscription. It adds a plan,
 * group, position, trial duration and offer type, all final. The nested Companion builds one from
 * JSON, and toString writes fields out as JSON under its own keys (sku, plan and group names)
 * rather than the skuId and numeric ids that fromJson reads.
 */
package unnamed;

import com.velvitra.stash.premium.billing.PurchasableItem;
import com.velvitra.stash.premium.billing.SubscriptionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionItem
  extends PurchasableItem
{
  private final SubscriptionManager.SUBSCRIPTION_PLAN plan;
  private final SubscriptionManager.SUBSCRIPTION_GROUP group;
  private final int position;
  private final int trialDuration;
  private final int offerType;
  
  /**
   * Protected, so code outside the package and subclasses makes items through Companion.fromJson.
   */
  protected SubscriptionItem(String sku, SubscriptionManager.SUBSCRIPTION_PLAN plan, SubscriptionManager.SUBSCRIPTION_GROUP group, int position, int trialDuration, int offerType, PurchasableItem.STATUS status)
  {
    super(sku, PurchasableItem.TYPE.SUBSCRIPTION, status);
    this.plan = plan;
    this.group = group;
    this.position = position;
    this.trialDuration = trialDuration;
    this.offerType = offerType;
  }
  
  public SubscriptionManager.SUBSCRIPTION_PLAN getPlan()
  {
    return plan;
  }
  
  public SubscriptionManager.SUBSCRIPTION_GROUP getGroup()
  {
    return group;
  }
  
  public int getPosition()
  {
    return position;
  }
  
  public int getTrialDuration()
  {
    return trialDuration;
  }
  
  /**
   * 0 for a plan at full price, 1 for its discounted offer.
   */
  public int getOfferType()
  {
    return offerType;
  }
  
  public float getPricePerMonth()
  {
    // Price per month in currency units: the price in micros divided by the plan's months times
    // one million. For example, 59,990,000 micros on a 12-month plan gives 59.99 / 12, about 5.0.
    // SKU details must already be set, and a plan with zero months gives Infinity or NaN from the
    // float division, not an exception.
    return (float)getSkuDetails().getPriceAmountMicros() / (plan.getMonths() * 1000000.0F);
  }
  
  @Override
  public String toString()
  {
    // Writes six fields, and offerType is not among them. If a put throws JSONException, the trace
    // is printed and the partly filled object is still returned.
    JSONObject jsonObj = new JSONObject();
    try
    {
      jsonObj.put("sku", getSku());
      jsonObj.put("status", getStatus().name());
      jsonObj.put("plan", plan.name());
      jsonObj.put("group", group.name());
      jsonObj.put("trialDuration", trialDuration);
      jsonObj.put("position", position);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return jsonObj.toString();
  }
  
  public static class Companion
  {
    public static SubscriptionItem fromJson(JSONObject json)
    {
      try
      {
        String sku = json.getString("skuId");
        SubscriptionManager.SUBSCRIPTION_PLAN plan = SubscriptionManager.SUBSCRIPTION_PLAN.fromId(json.getInt("planId"));
        SubscriptionManager.SUBSCRIPTION_GROUP group = SubscriptionManager.SUBSCRIPTION_GROUP.fromId(json.getInt("groupId"));
        int position = json.getInt("position");
        int trialDuration = json.getInt("trialDuration");
        // offerType is optional and falls back to 0 when absent. Every other key is required, and
        // a missing one throws.
        int offerType = json.optInt("offerType", 0);
        PurchasableItem.STATUS status = PurchasableItem.STATUS.fromId(json.getInt("status"));
        return new SubscriptionItem(sku, plan, group, position, trialDuration, offerType, status);
      }
      catch (Exception e)
      {
        // Any exception, whether a missing key, a wrong type or one thrown by the fromId lookups,
        // is printed and becomes a null return, so callers must handle null.
        e.printStackTrace();
      }
      return null;
    }
  }
}
