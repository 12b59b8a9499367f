/*
 * Shows today's date, upper-cased, in a Roboto typeface chosen by a style attribute. Each
 * constructor sets the date text before applying the style, so an underline style underlines the
 * date. The text does not refresh unless updateDate is called again. In the layout editor a fixed
 * sample text is shown and no style is applied.
 */
package com.velvitra.stash.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

import com.velvitra.stash.util.FontFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.ResourceIds2;

public class DateViewRoboto extends AppCompatTextView {

    public DateViewRoboto(Context context) {
        super(context);
        updateDate();
        applyStyleAttributes(null);
    }

    public DateViewRoboto(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateDate();
        applyStyleAttributes(attrs);
    }

    public DateViewRoboto(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateDate();
        applyStyleAttributes(attrs);
    }

    public void updateDate() {
        if (isInEditMode()) {
            setText("SEG, 17 DE ABR");
            return;
        }
        final Resources resources = this.getResources();
        Locale locale;
        // From API 24, the configuration's locale list is matched against the locales in the app's
        // assets and the first match is used. Older versions use the single configuration locale.
        if (Build.VERSION.SDK_INT >= 24) {
            locale = resources.getConfiguration().getLocales().getFirstMatch(resources.getAssets().getLocales());
        } else {
            locale = resources.getConfiguration().locale;
        }
        String pattern = "EEE, d 'DE' MMM ";
        // Only the exact string en_US switches to the month-first pattern. Every other locale,
        // other English ones included, gets the default pattern with its quoted literal DE and
        // trailing space.
        if (locale.toString().equals("en_US"))
            pattern = "EEE, MMM d";
        Calendar cal = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
        setText(sdf.format(cal.getTime()).toUpperCase());
    }

    private void applyStyleAttributes(AttributeSet attrs) {
        if (isInEditMode())
            return;

        // Regular is applied first, so a view without attributes or without a style value still
        // uses Roboto regular.
        setStyle("regular");
        if (attrs != null) {
            // Index 0 of the TextViewRoboto styleable is read as the style string, and the array
            // is recycled afterwards.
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
        // This check is case-sensitive, unlike the typeface match. It spans only the text present
        // now, so text set later, for example by another updateDate call, is not underlined.
        if (style.contains("underline")) {
            SpannableString content = new SpannableString(getText());
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            setText(content);
        }
    }

    private Typeface resolveTypeface(String type) {
        // After lower-casing, only an exact name selects a typeface: "Bold" picks bold, but "bold
        // underline" matches nothing and falls back to regular, while setStyle still underlines
        // it.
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
