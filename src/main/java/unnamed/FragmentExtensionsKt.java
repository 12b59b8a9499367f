/*
 * Fragment helpers that check whether an argument key is present and whether the hosting activity
 * is still usable.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.velvitra.stash.BaseActivity;

import kotlin.jvm.internal.Intrinsics;

public final class FragmentExtensionsKt {
    public static final boolean hasArgument(Fragment receiver, String arg) {
        Intrinsics.checkParameterIsNotNull(receiver, "receiver$0");
        Intrinsics.checkParameterIsNotNull(arg, "arg");
        boolean bool;
        Bundle arguments = receiver.getArguments();
        if (arguments != null) {
            // True only when the arguments bundle exists and contains the key, even if the stored
            // value is null.
            bool = !arguments.containsKey(arg) ? false : true;
        } else {
            bool = false;
        }
        return bool;
    }

    public static final boolean isFragmentActive(Fragment receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "receiver$0");
        boolean bool = false;

        FragmentActivity activity = receiver.getActivity();
        if ((activity instanceof BaseActivity)) {
            bool = ((BaseActivity) activity).isStopped();
        }
        // bool first holds the stopped state. A fragment with no activity passes both null-guarded
        // checks and is reported active.
        if ((activity == null || activity.isFinishing() != true) && (activity == null || activity.isDestroyed() != true) && bool == false) {
            bool = true;
        } else {
            bool = false;
        }
        return bool;
    }

}
