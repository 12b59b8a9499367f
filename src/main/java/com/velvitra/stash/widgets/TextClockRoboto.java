/*
 * Clock text view that sets its typeface from a font name string: regular by default, then any
 * name given in the layout attribute. applyAttributes runs from each constructor once the platform
 * clock is built, reads the first attribute of the TextViewRoboto styleable and passes it to
 * setStyle. setStyle maps the name to a Roboto face from the shared FontFactory and adds an
 * underline when the name asks for one. In the layout editor nothing is applied.
 */
package com.velvitra.stash.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextClock;

import com.velvitra.stash.util.FontFactory;

import java.util.Locale;

import unnamed.ResourceIds2;

public class TextClockRoboto extends TextClock {
    public TextClockRoboto(Context context) {
        super(context);

        applyAttributes(null);
    }

    public TextClockRoboto(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyAttributes(attrs);
    }

    public TextClockRoboto(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyAttributes(attrs);
    }

    /**
     * Regular is set first so the view has a face even when attrs is null or the attribute is
     * absent; a name from the layout then replaces it.
     */
    private void applyAttributes(AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }

        setStyle("regular");

        if (attrs != null) {
            // Index 0 is the first attribute of that styleable; the TypedArray is recycled once
            // the name has been read.
            TypedArray a = getContext().obtainStyledAttributes(attrs, ResourceIds2.Styleables.TextViewRoboto);
            String fontName = a.getString(0);

            if (fontName != null) {
                setStyle(fontName);
            }

            a.recycle();
        }
    }

    /**
     * fontName must not be null, since it is lowercased and searched. A name such as
     * "bold_underline" contains "underline" but does not equal "bold", so it gets the regular face
     * plus an underline. The span covers only the text present now, so text the clock sets later
     * carries no underline.
     */
    public void setStyle(String fontName) {
        Typeface tf = resolveTypeface(fontName);

        setTypeface(tf);

        if (fontName.contains("underline")) {
            SpannableString content = new SpannableString(getText());
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            setText(content);
        }
    }

    /**
     * Lowercasing with an English locale keeps the match independent of the device locale; any
     * name other than the five listed, including "regular", falls through to the regular face.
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
