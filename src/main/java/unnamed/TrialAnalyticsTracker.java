/*
 * Sends two trial-screen analytics events through the base tracker: the start-trial click, with
 * the SKU and the trial days left as parameters, and the welcome-screen event, with no parameters.
 */
package unnamed;

import android.content.Context;

import com.velvitra.stash.analytics.bi.BiEvent;

import java.util.HashMap;

public final class TrialAnalyticsTracker
  extends AnalyticsTracker2
{
  public TrialAnalyticsTracker(Context paramContext)
  {
    super(paramContext);
  }
  
  public final void trackStartTrialClick(String sku, int trialDay)
  {
    HashMap<String, Object> params = new HashMap<>();
    params.put("sku", sku);
    params.put("trial_days_left", Integer.valueOf(trialDay));
    trackBiEvent(BiEvent.TRIAL__START_TRIAL_CLICK, params);
  }
  
  public final void trackWelcomeTrialScreen()
  {
    // The $default helper with mask 2 leaves the params argument at its default instead of using
    // the null passed here.
    AnalyticsTracker2.trackBiEvent$default(this, BiEvent.TRIAL__WELCOME_TRIAL_SCREEN, null, 2, null);
  }
}
