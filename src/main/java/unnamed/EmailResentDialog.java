/*
 * Supplies the texts for a confirmation dialog saying an email was sent again. The title and
 * button label come from string resources, and the body is a format resource filled with the
 * address given to setEmail. Call setEmail before the message is requested, or the body is
 * formatted with the empty default. Only a positive label is supplied; the negative text is null.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import com.velvitra.stash.R;

import org.jetbrains.annotations.NotNull;

import java.util.Arrays;
import java.util.HashMap;

public final class EmailResentDialog extends ConfirmDialogFragment {

    private HashMap cache;

    /**
     * Starts empty so that getMessage can format even when setEmail has not run.
     */
    private String email = "";

    public final void setEmail(@NotNull String email) {
        Intrinsics.checkParameterIsNotNull(email, "<set-?>");
        this.email = email;
    }

    @Override
    public String getTitle() {
        String title = this.getString(R.string.email_resent_dialog_title);
        Intrinsics.checkExpressionValueIsNotNull(title, "getString(R.string.email_resent_dialog_title)");
        return title;
    }

    @NotNull
    @Override
    public String getMessage() {
        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        String format = this.getString(R.string.email_resent_dialog_body);
        Intrinsics.checkExpressionValueIsNotNull(format, "getString(R.string.email_resent_dialog_body)");
        Object[] args = new Object[]{this.email};
        // The email fills the body format's placeholder as its only argument, so a format with a
        // second placeholder would throw a missing-argument exception.
        String message = String.format(format, Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull(message, "java.lang.String.format(format, *args)");
        return message;
    }

    @NotNull
    @Override
    public String getPositiveText() {
        String positiveText = this.getString(R.string.email_resent_dialog_button_confirmation);
        Intrinsics.checkExpressionValueIsNotNull(positiveText, "getString(R.string.email\u2026alog_button_confirmation)");
        return positiveText;
    }

    public void clearCache() {
        if (this.cache != null) {
            this.cache.clear();
        }

    }

    @Override
    public String getNegativeText() {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }

}
