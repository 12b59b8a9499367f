/*
 * Compound text input that inflates a layout holding a TextInputLayout and a TextInputEditText and
 * drives both through one view. The constructor turns styled attributes into hint, text color,
 * text appearances, a length limit, numeric mode and password-toggle tint, then attaches its own
 * text watcher and focus listener to the edit text. Those internal listeners clear the error
 * whenever the text changes or focus moves, then forward each event to the optional external
 * watcher and focus listener kept in fields. Children are found through findCachedView, which
 * keeps each looked-up view in a map.
 */
package com.velvitra.stash.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import unnamed.ResourceIds2;

public class TextField extends RelativeLayout {

    /**
     * Optional listeners set by callers; the internal listeners read them on every event, so one
     * set later takes effect at once, and null means nothing is forwarded.
     */
    private TextWatcher externalTextWatcher;
    private View.OnFocusChangeListener externalFocusListener;

    public TextField(Context context) {
        // Passes null attrs, so every attribute default in the next constructor applies.
        this(context, null);
    }

    public TextField(Context context, AttributeSet attrs) {
        super(context, attrs);

        Intrinsics.checkParameterIsNotNull(context, "context");


        // Inflation must come before any setter below, since each one finds its child view in the
        // inflated layout and caches it.
        RelativeLayout.inflate(context, 2131493139, this);

        TypedArray styleAttrs = context.getTheme().obtainStyledAttributes(
                attrs,
                com.velvitra.stash.R.styleable.TextField,
                0,
                0);

        // The numbers are positions in the TextField styleable; the finally block recycles the
        // TypedArray even if a setter throws.
        try {
            String hint = styleAttrs.getString(
                    3);

            setHint(hint != null ? hint : "");
            setInputTextColor(styleAttrs.getColor(6, Color.WHITE));
            setHintAppearance(styleAttrs.getResourceId(2, 2131820749));
            setErrorAppearance(styleAttrs.getResourceId(1, 2131820748));
            // -1 marks an absent attribute, so no length filter is installed unless a value was
            // given; an explicit -1 is treated the same way.
            int maxLength = styleAttrs.getInteger(4, -1);
            if (maxLength != -1) {
                setMaxInputLength(maxLength);
            }
            if (styleAttrs.getBoolean(0, false)) {
                setNumericInput();
            }
            ColorStateList passwordToggleTint = styleAttrs.getColorStateList(5);
            if (passwordToggleTint != null) {
                setPasswordToggleTint(passwordToggleTint);
            }
            // Starts with the error line disabled whatever the layout set.
            clearError();

        } finally {
            styleAttrs.recycle();
        }

        // In the layout editor only the styling above is applied; no listeners are attached.
        if (isInEditMode()) {
            return;
        }

        getInputText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (getExternalTextWatcher(TextField.this) != null) {
                    getExternalTextWatcher(TextField.this).beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The error is cleared before the external watcher runs, so a watcher that sets an
                // error here keeps it visible.
                resetState();
                if (getExternalTextWatcher(TextField.this) != null) {
                    getExternalTextWatcher(TextField.this).onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (getExternalTextWatcher(TextField.this) != null) {
                    getExternalTextWatcher(TextField.this).afterTextChanged(s);
                }
            }
        });

        getInputText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(final View v, boolean hasFocus) {
                // Gaining focus clears the error; losing it also deselects the text and clears it.
                // The external listener runs last, so an error it sets on focus loss stays shown.
                if (hasFocus) {
                    resetState();
                } else {
                    onFocusLost();
                }

                if (getExternalFocusListener(TextField.this) != null) {
                    getExternalFocusListener(TextField.this).onFocusChange(v, hasFocus);
                }
            }
        });
    }


    public final void setHint(@StringRes int text) {
        setHint(getResources().getText(text).toString());
    }

    /**
     * The hint is given to the layout, and the edit text's own hint is emptied so only the
     * layout's hint shows.
     */
    public final void setHint(String str) {
        Intrinsics.checkParameterIsNotNull(str, "text");
        this.getInputLayout().setHint((CharSequence) str);
        this.getInputText().setHint((CharSequence) "");
    }

    public final void setError(@StringRes int text) {
        setError(getResources().getText(text).toString());
    }

    /**
     * An error set here stays until the next text change or focus change, both of which call
     * clearError.
     */
    public final void setError(final String str) {
        Intrinsics.checkParameterIsNotNull(str, "text");
        this.getInputLayout().setError((CharSequence) str);
    }

    public final void setText(final String str) {
        Intrinsics.checkParameterIsNotNull(str, "text");
        this.getInputText().setText((CharSequence) str, TextView.BufferType.EDITABLE);
    }

    /**
     * String.valueOf turns a null Editable into the text "null" instead of throwing.
     */
    public final String getText() {
        return String.valueOf(this.getInputText().getText());
    }

    /**
     * Clears the existing Editable in place, which reports the change to the text watcher and so
     * also clears the error.
     */
    public final void clearText() {
        final Editable text = this.getInputText().getText();
        if (text != null) {
            text.clear();
        }
    }

    public final void setImeOption(final int imeOptions) {
        this.getInputText().setImeOptions(imeOptions);
    }

    public final void setEditorListener(final TextView.OnEditorActionListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.getInputText().setOnEditorActionListener(listener);
    }

    /**
     * Turns the field into a click target: the edit text is disabled so it takes no typing, and
     * the hit-area view is made visible and given the listener. No method here reverses it.
     */
    public final void setExternalClickListener(final View.OnClickListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.getInputText().setEnabled(false);
        this.findCachedView(ResourceIds2.ViewIds.hitArea).setVisibility(View.VISIBLE);
        this.findCachedView(ResourceIds2.ViewIds.hitArea).setOnClickListener(listener);
    }

    public final void setExternalFocusListener(final View.OnFocusChangeListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.externalFocusListener = listener;
    }

    public final void setExternalTextListener(final TextWatcher listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.externalTextWatcher = listener;
    }

    public final void resetState() {
        // Only clears the error, through clearError; the internal listeners call it on typing and
        // focus gain.
        this.clearError();
    }

    public final void focusInput() {
        this.getInputText().requestFocus();
    }

    public final void onFocusLost() {
        this.getInputText().setSelected(false);
        this.clearError();
    }

    public final void setInputType(final int inputType) {
        this.getInputText().setInputType(inputType);
    }

    private final TextInputLayout getInputLayout() {
        final TextInputLayout inputLayout = (TextInputLayout) this.findCachedView(ResourceIds2.ViewIds.inputLayout);
        Intrinsics.checkExpressionValueIsNotNull(inputLayout, "inputLayout");
        return inputLayout;
    }

    private final TextInputEditText getInputText() {
        final TextInputEditText inputText = (TextInputEditText) this.findCachedView(ResourceIds2.ViewIds.inputText);
        Intrinsics.checkExpressionValueIsNotNull(inputText, "inputText");
        return inputText;
    }

    /**
     * Replaces every filter already on the edit text with a single length filter.
     */
    public final void setMaxInputLength(final int maxInputLength) {
        this.getInputText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxInputLength) });
    }

    private final void clearError() {
        // Disables the error line instead of setting an empty message, which hides both the
        // message and its line.
        this.getInputLayout().setErrorEnabled(false);
    }

    private final void setInputTextColor(@ColorInt int color) {
        getInputText().setTextColor(color);
    }

    private final void setHintAppearance(@StyleRes int hintAppearance) {
        getInputLayout().setHintTextAppearance(hintAppearance);
    }

    private final void setErrorAppearance(@StyleRes int errorAppearance) {
        getInputLayout().setErrorTextAppearance(errorAppearance);
    }

    private final void setPasswordToggleTint(final ColorStateList colorStateList) {
        getInputLayout().setPasswordVisibilityToggleTintList(colorStateList);
    }

    /**
     * The input type switches to a number keyboard, and DigitsKeyListener with both flags false
     * accepts only the digits 0 to 9, with no sign or decimal point.
     */
    private final void setNumericInput() {
        getInputText().setInputType(InputType.TYPE_CLASS_NUMBER);
        getInputText().setKeyListener(DigitsKeyListener.getInstance(false, false));
    }

    /**
     * Static accessors the anonymous listeners use to read the given field's listeners at event
     * time.
     */
    public static final TextWatcher getExternalTextWatcher(TextField field) {
        return field.externalTextWatcher;
    }

    public static final View.OnFocusChangeListener getExternalFocusListener(TextField field) {
        return field.externalFocusListener;
    }

    // Caches child views by id so repeated lookups skip findViewById.
    private HashMap viewCache;

    /**
     * Creates the map on first use and falls back to findViewById on a miss. A null result is
     * stored as well, and since a stored null also counts as a miss, that lookup is simply
     * repeated next time.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View cachedView = (View) viewCache.get(id);
        if (cachedView == null) {
            cachedView = findViewById(id);
            viewCache.put(id, cachedView);
        }
        return cachedView;
    }
}
