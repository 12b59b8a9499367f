/*
 * Supplies the title, message and positive button text for a confirmation dialog from string
 * resources, gives an empty negative label, and clears its view cache when the view is destroyed.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class EmailNotConfirmedFragment extends ConfirmDialogFragment {
    private HashMap viewCache;

    @Override
    public String getNegativeText() {
        return "";
    }

    @Override
    public String getTitle() {
        String title = this.getString(2131755329);
        Intrinsics.checkExpressionValueIsNotNull(title, "getString(R.string.email\u2026ot_confirmed_alert_title)");
        return title;
    }

    @Override
    public String getMessage() {
        String message = this.getString(2131755328);
        Intrinsics.checkExpressionValueIsNotNull(message, "getString(R.string.email_not_confirmed_alert_msg)");
        return message;
    }

    @Override
    public String getPositiveText() {
        String positiveText = this.getString(2131755327);
        Intrinsics.checkExpressionValueIsNotNull(positiveText, "getString(R.string.email_not_confirmed_alert_btn)");
        return positiveText;
    }

    public void clearViewCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Clears the cache after the parent's teardown, so no entries outlive the destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }
}
