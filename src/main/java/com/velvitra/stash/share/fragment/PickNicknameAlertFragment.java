/*
 * Shows a dialog where the user types a nickname, prefilled with text saved across recreation or
 * else the stored profile nickname. Every text change runs validateInput, which maps blank or
 * non-blank text to the EMPTY or FILLED state. setState applies the UI only when the state really
 * changes, setting the choose button, the cursor and the field tint. Choosing passes the text to
 * the registered NicknameListener and dismisses, and asking later only dismisses; both paths and a
 * fresh creation send a tracking event. Views come through getCachedView, whose cache
 * onDestroyView clears so a rebuilt view never gets old references.
 */
package com.velvitra.stash.share.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvitra.stash.analytics.trackers.SecureShareTracking;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ResourceIds;
import kotlin.text.StringsKt;
import unnamed.UserProfileManager;

public final class PickNicknameAlertFragment extends DialogFragment {

    public static final Companion Companion = new Companion(null);

    public enum State {
        /**
        Default state before the first validation, so the first state is always applied
         */
        NOT_INITIALIZED,
        /**
         Applied when the EditText field is empty
         */
        EMPTY,
        /**
         Fill colors, so the field can be valid and user can tap CHOOSE
         */
        FILLED
    }

    /**
     * Starts outside both real states, so the first validateInput in onViewCreated always gets
     * past the equality check in setState and applies the UI.
     */
    private State state = State.NOT_INITIALIZED;
    /**
     * Maps view ids to found views; it is built lazily and emptied when the view is destroyed.
     */
    private HashMap viewCache;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh creation sends the shown event, so a recreated dialog is not counted twice.
        if (savedInstanceState == null) {
            SecureShareTracking.Companion.sendNicknameDialogShown();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        super.onCreateView(inflater, container, savedInstanceState);
        // nickname alert layout
        return inflater.inflate(2131492970, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        String nickname;
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Saved typed text wins over the profile nickname, and the assignment inside the condition
        // also covers a bundle that lacks the key.
        if (savedInstanceState == null || (nickname = savedInstanceState.getString("typed_nickname")) == null) {
            nickname = getDefaultNickname();
        }
        setNicknameText(nickname);
        ((AppCompatEditText) getCachedView(ResourceIds.ViewIds.editName)).addTextChangedListener((TextWatcher) new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                PickNicknameAlertFragment.this.validateInput();
            }
        });
        ((AppCompatTextView) getCachedView(ResourceIds.ViewIds.btnAskLater))
                .setOnClickListener(new View.OnClickListener() {

                    public final void onClick(View it) {
                        PickNicknameAlertFragment.this.skipAndDismiss();
                    }
                });
        ((AppCompatTextView) getCachedView(ResourceIds.ViewIds.btnChoose)).setOnClickListener(new View.OnClickListener() {

            public final void onClick(View it) {
                PickNicknameAlertFragment.this.confirmNickname();
            }
        });
        // Runs once explicitly because the prefilled text never passed through the listener, and
        // moves the state out of NOT_INITIALIZED.
        validateInput();

        AppCompatEditText editName= ((AppCompatEditText) getCachedView(ResourceIds.ViewIds.editName));
        AppCompatEditText editName2 = (AppCompatEditText) getCachedView(ResourceIds.ViewIds.editName);
        Intrinsics.checkExpressionValueIsNotNull(editName2, "editName");
        Editable text = editName2.getText();
        if (text == null) {
            Intrinsics.throwNpe();
        }
        // Puts the cursor after the prefilled text, for example at 5 for a five-character
        // nickname.
        editName.setSelection(text.length());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Intrinsics.checkParameterIsNotNull(outState, "outState");
        AppCompatEditText editName = (AppCompatEditText) getCachedView(ResourceIds.ViewIds.editName);
        Intrinsics.checkExpressionValueIsNotNull(editName, "editName");
        CharSequence typed = (CharSequence) String.valueOf(editName.getText());
        // Only non-blank text is saved; blank text leaves the key absent, so onViewCreated falls
        // back to the profile nickname.
        if (!(typed != null ? StringsKt.isBlank(typed) : true)) {
            AppCompatEditText editName2 = (AppCompatEditText) getCachedView(ResourceIds.ViewIds.editName);
            Intrinsics.checkExpressionValueIsNotNull(editName2, "editName");
            outState.putString("typed_nickname", String.valueOf(editName2.getText()));
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * The listener is a plain field, so a recreated instance has none until this is called again.
     */
    public final void setNicknameListener(NicknameListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.listener = listener;
    }

    private final  String getDefaultNickname() {
        Context requireContext = requireContext();
        Intrinsics.checkExpressionValueIsNotNull(requireContext, "requireContext()");
        // Reads the nickname stored by UserProfileManager, and requireContext needs the fragment
        // to be attached.
        return new UserProfileManager(requireContext).getNickname();
    }

    private final void setNicknameText(String nickname) {
        ((AppCompatEditText) getCachedView(ResourceIds.ViewIds.editName)).setText((CharSequence) nickname, TextView.BufferType.EDITABLE);
    }

    private final void skipAndDismiss() {
        SecureShareTracking.Companion.sendNicknameAskLater();
        dismiss();
    }

    private final void confirmNickname() {
        SecureShareTracking.Companion.sendNicknameSet();
        PickNicknameAlertFragment.NicknameListener nicknameListener = this.listener;
        if (nicknameListener != null) {
            AppCompatEditText editName = (AppCompatEditText) getCachedView(ResourceIds.ViewIds.editName);
            Intrinsics.checkExpressionValueIsNotNull(editName, "editName");
            // Sends the raw text without trimming; choose is enabled only while that text is
            // non-blank.
            nicknameListener.onNicknameSelected(String.valueOf(editName.getText()));
        }
        // Dismisses even when no listener is set, and the typed text is then dropped.
        dismiss();
    }

    private final void validateInput() {
        AppCompatEditText editName = (AppCompatEditText) getCachedView(ResourceIds.ViewIds.editName);
        Intrinsics.checkExpressionValueIsNotNull(editName, "editName");
        CharSequence typed = (CharSequence) String.valueOf(editName.getText());
        // Whitespace-only text counts as blank, so "  " gives EMPTY.
        if ((typed != null ? StringsKt.isBlank(typed) : true)) {
            setState(State.EMPTY);
        } else {
            setState(State.FILLED);
        }
    }

    private final void setState(State newState) {
        // Skipping an unchanged state avoids reapplying the tint and button state on every
        // keystroke.
        if (this.state == newState) {
            return;
        }
        this.state = newState;
        applyStateUi(this.state);
    }

    private final void applyStateUi(State state) {
        switch (state) {
            // A blank field hides the cursor and disables choose so an empty nickname cannot be
            // confirmed.
            case EMPTY:
                AppCompatEditText editName = (AppCompatEditText) getCachedView(ResourceIds.ViewIds.editName);
                Intrinsics.checkExpressionValueIsNotNull(editName, "editName");
                editName. setCursorVisible(false);
                AppCompatTextView btnChoose = (AppCompatTextView) getCachedView(ResourceIds.ViewIds.btnChoose);
                Intrinsics.checkExpressionValueIsNotNull(btnChoose, "btnChoose");
                btnChoose.setEnabled(false);
                // tint color for the empty field
                setTintColor(2131099781);
                break;
            case FILLED:
                AppCompatEditText editName2 = (AppCompatEditText) getCachedView(ResourceIds.ViewIds.editName);
                Intrinsics.checkExpressionValueIsNotNull(editName2,  "editName");
                editName2.setCursorVisible(true);
                AppCompatTextView btnChoose2 = (AppCompatTextView) getCachedView(ResourceIds.ViewIds.btnChoose);
                Intrinsics.checkExpressionValueIsNotNull(btnChoose2, "btnChoose");
                btnChoose2.setEnabled(true);
                // tint color for the filled field
                setTintColor(2131099786);
                break;
            default:
                Log.e("Nothing","Do Nothing");
                break;
        }
    }

    /**
     * Resolves the colour resource against the current context and sets it as one tint for every
     * state of the field's background.
     */
    private final void setTintColor(@ColorRes int colorId) {
        AppCompatEditText editName = (AppCompatEditText) getCachedView(ResourceIds.ViewIds.editName);
        Context context = getContext();
        if (context == null) {
            Intrinsics.throwNpe();
        }
        ViewCompat.setBackgroundTintList(editName, ColorStateList.valueOf(ContextCompat.getColor(context, colorId)));
    }

    public interface NicknameListener {
        void onNicknameSelected(String selectedNickname);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A null entry means the id was not looked up yet, and a stored null result is looked up
        // again next time.
        View cached = (View)this.viewCache.get(id);
        if (cached == null) {
            View root = this.getView();
            // Returns null without caching when the fragment has no view, before creation or after
            // destruction.
            if (root == null) {
                return null;
            }

            cached = root.findViewById(id);
            this.viewCache.put(id, cached);
        }

        return cached;
    }

    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache after the view is gone keeps later lookups from returning views of
        // the destroyed layout.
        this.clearViewCache();
    }


    private NicknameListener listener;
}
