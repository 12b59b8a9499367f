/*
 * Reminder dialog about the unlock method on VaultSimpleDialog: fixed title, body and button
 * texts, plus an authentication icon tinted with the trusted_regular color. Unlike the method
 * dialog, it leaves the description alignment to the base class. The listener comes from
 * setListener and stays null until then.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.velvitra.stash.widgets.VaultSimpleDialog;

import java.util.HashMap;

public final class UnlockReminderDialog extends VaultSimpleDialog {
    private VaultSimpleDialog.ButtonListener listener;
    private HashMap viewCache;

    @Override
    public String getTitle() {
        String title = this.getString(R.string.unlock_method_reminder_dialog_title);
        Intrinsics.checkExpressionValueIsNotNull(title, "getString(R.string.unloc\u2026od_reminder_dialog_title)");
        return title;
    }

    @Override
    public String getDescription() {
        return this.getString(R.string.unlock_reminder_dialog_description);
    }

    @Override
    public String getConfirmText() {
        return this.getString(R.string.unlock_reminder_dialog_confirm);
    }

    @Override
    public String getCancelText() {
        return this.getString(R.string.unlock_reminder_dialog_cancel);
    }

    @Override
    public Drawable getTitleImage() {
        // Throws a NullPointerException if the fragment is detached, so call this only while
        // attached.
        Context context = this.getContext();
        if (context == null) {
            Intrinsics.throwNpe();
        }

        Drawable d = ContextCompat.getDrawable(context, R.drawable.ic_authentication_icon);
        // The tint is applied only when the drawable resolves.
        if (d != null) {
            Context tintContext = this.getContext();
            if (tintContext == null) {
                Intrinsics.throwNpe();
            }

            d.setTint(ContextCompat.getColor(tintContext, R.color.trusted_regular));
        }

        return d;
    }


    @Override
    public VaultSimpleDialog.ButtonListener getListener() {
        return this.listener;
    }

    /**
     * A null listener throws at once, so getListener can return null only before the first call
     * here.
     */
    public final void setListener(VaultSimpleDialog.ButtonListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.listener = listener;
    }

    @Override
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // Lazy cache: created on first use, filled from the root view on misses, and returning
        // null with nothing stored while no root view exists.
        View view = (View)this.viewCache.get(id);
        if (view == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }

            view = rootView.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptied after the view is gone, so a rebuilt layout gets fresh lookups.
        this.clearViewCache();
    }
}
