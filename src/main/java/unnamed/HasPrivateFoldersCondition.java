/*
 * Compares the number of folders returned by StashFileController.getVisibleFolders with "count"
 * under "operator", which defaults to "=". A missing or -1 count fails first. The Companion holds
 * no state and is created once with the class.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Bundle;

import com.velvitra.stash.fileprovider.StashFileController;

public final class HasPrivateFoldersCondition extends Segment {

    public static final Companion Companion = new Companion(null);

    @Override
    protected boolean validate(Context context, Bundle bundle) {
        int count = getParams().optInt("count", -1);
        String operator = getParams().optString("operator", "=");

        if (count == -1) {
            return false;
        }

        StashFileController stashFileController = StashFileController.getInstance(context);
        // Throws straight away, with the expression text in the message, if getInstance returned
        // null. Without it, the failure would be an anonymous NPE on the next line.
        Intrinsics.checkExpressionValueIsNotNull(stashFileController, "StashFileController.getInstance(context)");
        return StashUtils.compare(stashFileController.getVisibleFolders().size(), count, operator);
    }

    @Override
    public String getName() {
        return "has_private_folders";
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument only tells this constructor apart from the private one; the class
         * passes null.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
