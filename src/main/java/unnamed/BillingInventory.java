/*
 * Keeps billing data in memory in two maps keyed by the SKU string that each SkuDetails or
 * Purchase object reports, so adding a second entry for the same SKU replaces the first. Lookup,
 * removal, the emptiness check and the SKU list all read the purchase map.
 */
package unnamed;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BillingInventory
{
  Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
  Map<String, Purchase> purchaseMap = new HashMap<>();
  
  public Purchase getPurchase(String paramString)
  {
    return purchaseMap.get(paramString);
  }
  
  public ArrayList<String> getPurchasedSkus()
  {
    // Returns a new list built from the keys, so callers can change it without touching the map;
    // the order follows HashMap iteration and is not fixed.
    return new ArrayList<>(purchaseMap.keySet());
  }
  
  public void addSkuDetails(SkuDetails paramSkuDetails)
  {
    skuDetailsMap.put(paramSkuDetails.getSku(), paramSkuDetails);
  }
  
  public void addPurchase(Purchase paramPurchase)
  {
    purchaseMap.put(paramPurchase.getSku(), paramPurchase);
  }
  
  public boolean hasPurchases()
  {
    return !purchaseMap.isEmpty();
  }
  
  public void removePurchase(String paramString)
  {
    purchaseMap.remove(paramString);
  }
}
