/*
 * Reports whether an activity is still usable. It must not be finishing or destroyed, and a
 * BaseActivity must also not be stopped; other activities skip the stopped check.
 */
package unnamed;

import android.app.Activity;

import kotlin.jvm.internal.Intrinsics;

import com.velvitra.stash.BaseActivity;

public final class ActivityExtensionsKt {
    public static final boolean isActivityActive(Activity receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "receiver$0");
        boolean isStopped = false;

        if ((receiver instanceof BaseActivity) && ((BaseActivity) receiver).isStopped()) {
            isStopped = true;
        }
        return (((receiver.isFinishing() != true) && (receiver.isDestroyed() != true)) && (isStopped == false));
    }
}
