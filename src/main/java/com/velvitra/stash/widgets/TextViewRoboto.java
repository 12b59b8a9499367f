/*
 * Text view whose typeface is chosen by a font name string, with an optional underline. Each
 * constructor calls applyAttributes, which sets the regular face and then reads a font name and an
 * underline flag from the TextViewRoboto styleable. setStyle maps the name to a Roboto face from
 * the shared FontFactory, and setUnderscore wraps the current text in one span covering all of it.
 * Nothing is applied in the layout editor.
 */
package com.velvitra.stash.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

import com.velvitra.stash.util.FontFactory;

import java.util.Locale;

import unnamed.ResourceIds2;

public class TextViewRoboto extends AppCompatTextView {
    public TextViewRoboto(Context context) {
        super(context);

        applyAttributes(null);
    }

    public TextViewRoboto(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyAttributes(attrs);
    }

    public TextViewRoboto(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyAttributes(attrs);
    }

    /**
     * Regular is set first so the view has a face even when attrs is null or the font attribute is
     * absent.
     */
    private void applyAttributes(AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }

        setStyle("regular");

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, ResourceIds2.Styleables.TextViewRoboto);
            String fontName = a.getString(0);
            // Index 1 is the underline flag, false when absent.
            boolean underscore = a.getBoolean(1, false);

            // The underline is added before the font name is applied, and setStyle only changes
            // the typeface, so the span survives; a name containing "underline" adds a second span
            // over the same range.
            if (underscore) {
                setUnderscore();
            }

            if (fontName != null) {
                setStyle(fontName);
            }

            a.recycle();
        }
    }

    /**
     * fontName must not be null. The face match is exact, so "bold_underline" gives the regular
     * face plus an underline.
     */
    public void setStyle(String fontName) {
        Typeface tf = resolveTypeface(fontName);

        setTypeface(tf);

        if (fontName.contains("underline")) {
            setUnderscore();
        }
    }

    /**
     * The span runs from 0 to the length of the text present now; empty text gets an empty span,
     * and a later setText with a plain string carries no underline.
     */
    public void setUnderscore() {
        SpannableString content = new SpannableString(getText());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        setText(content);
    }

    /**
     * Lowercasing with an English locale keeps the match independent of the device locale; unknown
     * names get the regular face.
     */
    private Typeface resolveTypeface(String fontName) {
        fontName = fontName.toLowerCase(Locale.ENGLISH);

        if (TextUtils.equals(fontName, "bold")) {
            return FontFactory.getInstance().getTypeface(getContext(), FontFactory.FontType.ROBOTO_BOLD);
        } else if (TextUtils.equals(fontName, "medium")) {
            return FontFactory.getInstance().getTypeface(getContext(), FontFactory.FontType.ROBOTO_MEDIUM);
        } else if (TextUtils.equals(fontName, "light")) {
            return FontFactory.getInstance().getTypeface(getContext(), FontFactory.FontType.ROBOTO_LIGHT);
        } else if (TextUtils.equals(fontName, "italic")) {
            return FontFactory.getInstance().getTypeface(getContext(), FontFactory.FontType.ROBOTO_ITALIC);
        } else if (TextUtils.equals(fontName, "thin")) {
            return FontFactory.getInstance().getTypeface(getContext(), FontFactory.FontType.ROBOTO_THIN);
        }

        return FontFactory.getInstance().getTypeface(getContext(), FontFactory.FontType.ROBOTO_REGULAR);
    }
}
