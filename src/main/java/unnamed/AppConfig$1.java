/*
 * Receives the outcome of an attribution request. On success, the returned entries are merged into
 * the captured parameter map, serialized to JSON and passed on. On error, the parameters are still
 * serialized before the global attribution listener is told of the failure.
 */
package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class AppConfig$1 implements AttributionListener.Callback
{
  private AppConfig appConfig;
  private Map val$params;
  private WeakReference val$contextRef;

  AppConfig$1(AppConfig paramAppConfig, Map paramMap, WeakReference paramWeakReference)
  {
    this.appConfig = paramAppConfig;
    this.val$params = paramMap;
    this.val$contextRef = paramWeakReference;
  }

  @Override
  public final void onSuccess(Map<String, String> paramMap) {
    // Entries from the response overwrite parameters that have the same key.
    Iterator localIterator = paramMap.keySet().iterator();
    while (localIterator.hasNext()) {
      String str = (String)localIterator.next();
      this.val$params.put(str, paramMap.get(str));
    }
    saveAttribution(this.val$params);
    AppConfig.access$3300(this.val$params);
  }

  @Override
  public final void onError(String paramString)
  {
    // When no listener is registered, nothing is written or reported.
    if (AppConfig.attributionListener != null) {
      saveAttribution(this.val$params);
      AppConfig.attributionListener.onDeepLinkFailed(paramString);
    }
  }

  private void saveAttribution(Map<String, String> paramMap) {
    // The context is held weakly, so once it has been collected the JSON is not produced or handed
    // on.
    if (this.val$contextRef.get() != null) {
      String str1 = new JSONObject(paramMap).toString();
      AppConfig.access$1800((Context)this.val$contextRef.get(), "deeplinkAttribution", str1);
    }
  }
}
