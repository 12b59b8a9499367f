/*
 * Shows a dialog that asks for a folder name and passes a non-blank name to an OnFinishListener
 * before it closes. An AlertType chooses the title, hint and button texts. The factory sets the
 * type and listener on a new instance, and onViewCreated then fills in the texts and wires the
 * watcher and click listeners through findCachedView. Pressing OK with blank text sets nameMissing
 * and shows an error tint and message, and the next edit clears both. Views are looked up once per
 * view lifetime and cached by id; onDestroyView empties the cache so a later view never gets
 * entries left from an earlier one.
 */
package com.velvitra.stash.gallery.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ResourceIds2;
import kotlin.text.StringsKt;

public final class NameFolderAlertFragment extends DialogFragment {

    /**
     * A single shared Factory; the static newInstance at the bottom of the class delegates to it.
     */
    public static final Factory Companion = new Factory(null);


    /**
     * Defaults to REGULAR_FOLDER, so a fragment made with the plain constructor instead of
     * newInstance shows the regular-folder texts.
     */
    private AlertType alertType = AlertType.REGULAR_FOLDER;
    private OnFinishListener listener;
    /**
     * True from a blank submit until the next edit, so the watcher hides the error and resets the
     * tint once rather than on every keystroke.
     */
    private boolean nameMissing;
    /**
     * Raw map from view id to the view found under it, created lazily by findCachedView.
     */
    private HashMap viewCache;

    public interface OnFinishListener {
        void onFinish(String name);
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * The marker is ignored and only delegates to the private constructor; Companion passes
         * null for it.
         */
        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The type and listener are plain fields, not arguments, so they are lost if the system
         * recreates the fragment; onCreate then closes the recreated dialog.
         */
        public final NameFolderAlertFragment newInstance(AlertType type, OnFinishListener listener) {
            NameFolderAlertFragment fragment = new NameFolderAlertFragment();
            fragment.alertType = type;
            fragment.listener = listener;
            return fragment;
        }

    }

    /**
     * Each constant holds four string resource ids. The two regular types share one hint id, the
     * two shared types share another, and all four share the cancel id.
     */
    public enum AlertType {
        REGULAR_FOLDER(2131755067, 2131755066, 2131755149, 2131755065),
        RENAME_REGULAR_FOLDER(2131755798, 2131755066, 2131755149, 2131755797),
        SHARED_FOLDER(2131755070, 2131755069, 2131755149, 2131755068),
        RENAME_SHARED_FOLDER(2131755800, 2131755069, 2131755149, 2131755799);

        private final int cancelBtnResId;
        private final int hintResId;
        private final int okBtnResId;
        private final int titleResId;

        /**
         * Parameter order is title, hint, cancel, ok, so each constant must list its ids in that
         * order or the texts land on the wrong views.
         */
        private AlertType(@StringRes int titleResId, @StringRes int hintResId, @StringRes int cancelBtnResId, @StringRes int okBtnResId) {
            this.titleResId = titleResId;
            this.hintResId = hintResId;
            this.cancelBtnResId = cancelBtnResId;
            this.okBtnResId = okBtnResId;
        }

        public final int getCancelBtnResId() {
            return this.cancelBtnResId;
        }

        public final int getHintResId() {
            return this.hintResId;
        }

        public final int getOkBtnResId() {
            return this.okBtnResId;
        }

        public final int getTitleResId() {
            return this.titleResId;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the dialog has lost its type and listener: it closes rather
        // than show the default texts and drop the name entered.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the DialogFragment adds the returned view itself; the
        // super result is ignored.
        return inflater.inflate(2131492969, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        // Runs after the view is set, so getView inside findCachedView returns this view; each id
        // is searched only on its first use and served from the cache afterwards.
        super.onViewCreated(view, savedInstanceState);
        ((AppCompatTextView) findCachedView(ResourceIds2.ViewIds.title)).setText(this.alertType.getTitleResId());
        ((AppCompatTextView) findCachedView(ResourceIds2.ViewIds.cancel)).setText(this.alertType.getCancelBtnResId());
        ((AppCompatTextView) findCachedView(ResourceIds2.ViewIds.ok)).setText(this.alertType.getOkBtnResId());
        ((AppCompatTextView) findCachedView(ResourceIds2.ViewIds.cancel)).setText(this.alertType.getCancelBtnResId());
        ((AppCompatEditText) findCachedView(ResourceIds2.ViewIds.editName)).setHint(this.alertType.getHintResId());
        ((AppCompatEditText) findCachedView(ResourceIds2.ViewIds.editName)).addTextChangedListener(new EditNameWatcher());
        ((AppCompatTextView) findCachedView(ResourceIds2.ViewIds.ok)).setOnClickListener(new OkClickListener());
        ((AppCompatTextView) findCachedView(ResourceIds2.ViewIds.cancel)).setOnClickListener(new CancelClickListener());
    }

    /* Clears the error state as soon as the user edits the name again */
    private final class EditNameWatcher implements TextWatcher {
        /**
         * Clearing here rather than in afterTextChanged makes the error vanish as the first change
         * begins; when no error is shown it does nothing.
         */
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            if (nameMissing) {
                nameMissing = false;
                NameFolderAlertFragment.this.hideError();
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    private final class OkClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View it) {
            NameFolderAlertFragment.this.submitName();
        }
    }

    private final class CancelClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View it) {
            NameFolderAlertFragment.this.dismissDialog();
        }
    }

    /**
     * Tints the edit field's background with one color resource and makes errorFeedback visible;
     * hideError undoes this with another color and INVISIBLE.
     */
    private final void showError() {
        AppCompatEditText it = (AppCompatEditText) findCachedView(ResourceIds2.ViewIds.editName);
        Context context = getContext();
        // Intrinsics.throwNpe() is called when there is no context, before the color lookup would need
        // it.
        if (context == null) {
            Intrinsics.throwNpe();
        }
        ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(ContextCompat.getColor(context, 2131099800)));
        AppCompatTextView appCompatTextView = (AppCompatTextView) findCachedView(ResourceIds2.ViewIds.errorFeedback);
        // Throws if findCachedView returned null, which happens when the view does not exist yet
        // or has been destroyed.
        Intrinsics.checkExpressionValueIsNotNull(appCompatTextView, "errorFeedback");
        appCompatTextView.setVisibility(View.VISIBLE);
    }

    private final void hideError() {
        AppCompatEditText it = (AppCompatEditText) findCachedView(ResourceIds2.ViewIds.editName);
        Context context = getContext();
        if (context == null) {
            Intrinsics.throwNpe();
        }
        ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(ContextCompat.getColor(context, 2131099833)));
        AppCompatTextView appCompatTextView = (AppCompatTextView) findCachedView(ResourceIds2.ViewIds.errorFeedback);
        Intrinsics.checkExpressionValueIsNotNull(appCompatTextView, "errorFeedback");
        // INVISIBLE keeps the feedback's space so the layout does not jump.
        appCompatTextView.setVisibility(View.INVISIBLE);
    }

    private final void submitName() {
        AppCompatEditText appCompatEditText = (AppCompatEditText) findCachedView(ResourceIds2.ViewIds.editName);
        Intrinsics.checkExpressionValueIsNotNull(appCompatEditText, "editName");
        CharSequence text = appCompatEditText.getText();
        // A null text and any text StringsKt.isBlank accepts both count as missing; the dialog stays
        // open.
        if (text == null || StringsKt.isBlank(text)) {
            this.nameMissing = true;
            showError();
            return;
        }
        // With no listener the name is dropped, but the dialog still closes below.
        if (this.listener != null) {
            OnFinishListener onFinishListener = this.listener;
            AppCompatEditText appCompatEditText2 = (AppCompatEditText) findCachedView(ResourceIds2.ViewIds.editName);
            Intrinsics.checkExpressionValueIsNotNull(appCompatEditText2, "editName");
            // The text is read again and passed untrimmed, so "  Trips " reaches the listener with
            // its spaces.
            onFinishListener.onFinish(String.valueOf(appCompatEditText2.getText()));
        }
        dismiss();
    }

    private final void dismissDialog() {
        dismiss();
    }

    /**
     * Static shortcut to Companion.newInstance for callers that do not go through the companion.
     */
    public static final NameFolderAlertFragment newInstance(AlertType type, OnFinishListener listener) {
        return Companion.newInstance(type, listener);
    }

    /**
     * Returns null without caching when the fragment has no view. When findViewById finds nothing,
     * the null is stored, but the next call treats that as a miss and searches again.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View view2 = getView();
        if (view2 == null) {
            return null;
        }
        view = view2.findViewById(i);
        this.viewCache.put(Integer.valueOf(i), view);
        return view;
    }

    /**
     * Empties the map but keeps it, so the next view's lookups refill the same instance.
     */
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared after the view is destroyed, so views from a destroyed layout are
        // never returned for a recreated one.
        clearViewCache();
    }
}
