/*
 * Shows a non-cancelable prompt with Not now and Download buttons; either button dismisses the
 * dialog and then tells a DialogListener which button was pressed. The listener lives in a static
 * field, so it is shared by every instance, outlives any one dialog, and the last one set wins.
 * Companion.newInstance builds the dialog with cancel turned off and the listener set.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.HashMap;

public final class DownloadPromptDialog extends ConfigurableDialogFragment {
    /**
     * Static rather than per instance: a listener set through any dialog replaces it for all of
     * them.
     */
    private static DialogListener dialogListener;
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
    private HashMap viewCache;

    /**
     * Throws UninitializedPropertyAccessException when no listener has been set; the click
     * handlers read the field directly and skip a null instead.
     */
    public static final DialogListener getDialogListener() {
        DialogListener listener = dialogListener;
        if(listener == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dialogListener");
        }

        return listener;
    }

    public final void setDialogListener(DialogListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        dialogListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        return inflater.inflate(2131492963, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        ((Button)this.findViewCached(AppResources.ViewIds.buttonNotNow)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Dismiss runs before the listener call, so the listener is notified with the
                // dialog already closing.
                DownloadPromptDialog.this.dismiss();
                if(dialogListener != null) {
                    dialogListener.onNotNowClicked();
                }
            }
        }));
        ((Button)this.findViewCached(AppResources.ViewIds.buttonDownload)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                DownloadPromptDialog.this.dismiss();
                if(dialogListener != null) {
                    dialogListener.onDownloadClicked();
                }
            }
        }));
    }

    /**
     * Lazy per-id view cache: returns null with no root view, and a lookup that finds nothing is
     * stored as null and retried on the next call.
     */
    public View findViewCached(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cached = (View)this.viewCache.get(Integer.valueOf(id));
        Object result = cached;
        if(cached == null) {
            View root = this.getView();
            if(root == null) {
                result = null;
            } else {
                View found = root.findViewById(id);
                this.viewCache.put(Integer.valueOf(id), found);
                result = found;
                return (View)result;
            }
        }

        return (View)result;
    }

    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if(cache != null) {
            cache.clear();
        }

    }

    /**
     * Clearing here keeps views from the destroyed hierarchy from being handed out after the view
     * is recreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    public interface DialogListener {
        void onNotNowClicked();

        void onDownloadClicked();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * With cancel off, back presses and outside taps do not close the dialog, so it closes
         * only through its two buttons.
         */
        public final DownloadPromptDialog newInstance(DialogListener listener) {
            Intrinsics.checkParameterIsNotNull(listener, "listener");
            DownloadPromptDialog dialog = new DownloadPromptDialog();
            dialog.setCancelable(false);
            dialog.setDialogListener(listener);
            return dialog;
        }
    }
}
