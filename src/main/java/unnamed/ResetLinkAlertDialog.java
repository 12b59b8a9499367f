/*
 * Confirm dialog announcing a sent reset link: the title, message and positive text come from
 * string resources, and getNegativeText returns null.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class ResetLinkAlertDialog extends ConfirmDialogFragment {

    private HashMap cachedViews;

    @Override
    public String getTitle() {
        String text = this.getString(2131755807/*R.string.reset_link_alert_title*/);
        // checkExpressionValueIsNotNull throws if getString yields null; the same guard follows
        // each resource lookup below.
        Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.reset_link_alert_title)");
        return text;
    }

    @Override
    public String getMessage() {
        String text = this.getString(2131755806/*R.string.reset_link_alert_msg*/);
        Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.reset_link_alert_msg)");
        return text;
    }

    @Override
    public String getPositiveText() {
        String text = this.getString(2131755805/*R.string.reset_link_alert_btn*/);
        Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.reset_link_alert_btn)");
        return text;
    }

    @Override
    public String getNegativeText() {
        return null;
    }

    /**
     * Does nothing while cachedViews is null; otherwise empties the map.
     */
    public void clearCachedViews() {
        if (cachedViews != null) {
            this.cachedViews.clear();
        }

    }

    @Override
    public void onDestroyView() {
        // Base teardown runs first, then the cache is emptied so its entries don't outlive the
        // destroyed view.
        super.onDestroyView();
        this.clearCachedViews();
    }
}
