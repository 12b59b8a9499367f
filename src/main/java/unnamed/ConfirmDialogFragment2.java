/*
 * Base for confirmation dialogs whose subclasses supply the title, message and button strings as
 * resource ids. onViewCreated fills a fixed layout with those strings and wires both buttons to an
 * optional Listener. All view access goes through findCachedView, which memoizes lookups against
 * the current view hierarchy until onDestroyView clears the cache.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public abstract class ConfirmDialogFragment2 extends DialogFragment {

    public interface Listener {
        void onPositiveClick();
        void onNegativeClick();
    }

    /**
     * Null until setListener is called; taps before then do nothing.
     */
    private Listener listener;

    protected final Listener getListener() {
        return this.listener;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // The base call's return value is discarded. The layout is inflated with attachToRoot
        // false because the fragment framework adds the returned view itself.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(2131493129, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatTextView title = (AppCompatTextView)this.findCachedView(ViewIds.id.title);
        Intrinsics.checkExpressionValueIsNotNull(title, "title");
        title.setText(this.getResources().getString(this.getTitleRes()));
        AppCompatTextView msg = (AppCompatTextView)this.findCachedView(ViewIds.id.msg);
        Intrinsics.checkExpressionValueIsNotNull(msg, "msg");
        msg.setText(this.getResources().getString(this.getMessageRes()));
        AppCompatTextView btnPositive = (AppCompatTextView)this.findCachedView(ViewIds.id.btnPositive);
        Intrinsics.checkExpressionValueIsNotNull(btnPositive, "btnPositive");
        btnPositive.setText(this.getResources().getString(this.getPositiveTextRes()));
        // A negative text resource of -1 leaves the negative button's layout text unchanged, but
        // its click listener is still installed below.
        if(this.getNegativeTextRes() != -1) {
            AppCompatTextView btnNegative = (AppCompatTextView)this.findCachedView(ViewIds.id.btnNegative);
            Intrinsics.checkExpressionValueIsNotNull(btnNegative, "btnNegative");
            btnNegative.setText(this.getResources().getString(this.getNegativeTextRes()));
        }

        ((AppCompatTextView)this.findCachedView(ViewIds.id.btnPositive)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View v) {
                // Read on each tap rather than captured, so a listener set after the view was
                // built is still reached.
                Listener listener = ConfirmDialogFragment2.this.getListener();
                if(listener != null) {
                    listener.onPositiveClick();
                }

            }
        }));
        ((AppCompatTextView)this.findCachedView(ViewIds.id.btnNegative)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View v) {
                Listener listener = ConfirmDialogFragment2.this.getListener();
                if(listener != null) {
                    listener.onNegativeClick();
                }

            }
        }));
    }

    public static final ConfirmDialogFragment2.Companion companion = new ConfirmDialogFragment2.Companion((DefaultConstructorMarker)null);

    @StringRes
    public abstract int getTitleRes();

    @StringRes
    public abstract int getMessageRes();

    @StringRes
    public abstract int getPositiveTextRes();

    /**
     * Return -1 to keep the negative button's text from the layout.
     */
    @StringRes
    public abstract int getNegativeTextRes();
    
    /**
     * Maps view ids to views found under getView(); it is created on first lookup and emptied when
     * the view is destroyed.
     */
    private HashMap viewCache;
    
    public View findCachedView(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A cached null (id not found) reads the same as a miss, so such ids are searched again on
        // each call.
        View view = (View)this.viewCache.get(id);
        if(view == null) {
            View root = this.getView();
            // Before the fragment has a view, or after it is destroyed, there is no root, so null
            // is returned and nothing is cached.
            if(root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public void clearViewCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the view is torn down, so a recreated view never gets views from the old
        // hierarchy.
        this.clearViewCache();
    }

    public final void setListener(Listener listener) {
        // Throws on null; nothing here removes a listener once it is set.
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.listener = listener;
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
