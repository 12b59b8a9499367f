/*
 * Produces a device identifier by hashing the advertising ID from AppInfoUtil, and returns an
 * empty string when that ID is empty.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.content.Context;
import android.support.annotation.WorkerThread;

public final class DeviceIdProvider {

  private final Context context;

  public DeviceIdProvider(Context context) {
    Intrinsics.checkParameterIsNotNull(context, "context");
    this.context = context.getApplicationContext();
  }

  @WorkerThread
  public final String getDeviceId() {
    String adId = AppInfoUtil.getAdvertisingId(this.context);
    CharSequence cs = (CharSequence) adId;
    if (cs != null) {
      // the trimmed result is not used
      StringsKt.trim(cs);
    }

    // A non-empty ID is replaced by Md5Util.hashString's result; an empty one is only logged and
    // returned unchanged.
    if (!Intrinsics.areEqual((Object) adId, (Object) "")) {
      adId = Md5Util.hashString(adId);
    } else {
      Logger.logInfo("VelviTraIdUtil", "error getting ACME ID");
    }

    Intrinsics.checkExpressionValueIsNotNull(adId, "acmeId");
    return adId;
  }
}
