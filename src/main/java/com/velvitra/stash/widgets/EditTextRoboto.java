/*
 * Provides an edit text whose Roboto typeface comes from a style attribute, handled as in
 * DateViewRoboto but without any date text. Each constructor applies the style after the
 * superclass has set up the view, and skips it in the layout editor.
 */
package com.velvitra.stash.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

import com.velvitra.stash.util.FontFactory;

import java.util.Locale;

import unnamed.ResourceIds2;

public class EditTextRoboto extends AppCompatEditText {

    public EditTextRoboto(Context context) {
        super(context);
        applyStyleAttributes(null);
    }

    public EditTextRoboto(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyleAttributes(attrs);
    }

    public EditTextRoboto(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyleAttributes(attrs);
    }

    private void applyStyleAttributes(AttributeSet attrs) {
        if (isInEditMode())
            return;

        // Regular is set first, so a missing attribute set or a missing style value still gives
        // Roboto regular rather than the system font.
        setStyle("regular");
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, ResourceIds2.Styleables.TextViewRoboto);

            String style = a.getString(0);
            if (style != null) {
                setStyle(style);
            }
            a.recycle();
        }
    }

    public void setStyle(String style) {
        setTypeface(resolveTypeface(style));
        // The underline test is case-sensitive and covers only the text present now. Text the user
        // types or that is set later gets no underline span from here.
        if (style.contains("underline")) {
            SpannableString content = new SpannableString(getText());
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            setText(content);
        }
    }

    private Typeface resolveTypeface(String type) {
        // Names must match exactly after English lower-casing. A value such as "bold underline"
        // matches none of them and gets the regular typeface, though setStyle still underlines the
        // text.
        type = type.toLowerCase(Locale.ENGLISH);
        if (TextUtils.equals(type, "bold")) {
            return FontFactory.getInstance().getTypeface(getContext(), FontFactory.FontType.ROBOTO_BOLD);
        } else if (TextUtils.equals(type, "medium")) {
            return FontFactory.getInstance().getTypeface(getContext(), FontFactory.FontType.ROBOTO_MEDIUM);
        } else if (TextUtils.equals(type, "light")) {
            return FontFactory.getInstance().getTypeface(getContext(), FontFactory.FontType.ROBOTO_LIGHT);
        } else if (TextUtils.equals(type, "italic")) {
            return FontFactory.getInstance().getTypeface(getContext(), FontFactory.FontType.ROBOTO_ITALIC);
        } else if (TextUtils.equals(type, "thin")) {
            return FontFactory.getInstance().getTypeface(getContext(), FontFactory.FontType.ROBOTO_THIN);
        } else {
            return FontFactory.getInstance().getTypeface(getContext(), FontFactory.FontType.ROBOTO_REGULAR);
        }
    }
}
