/*
 * Shows a drawable inline in place of a "%span" marker in a Roboto text view. The text can come
 * from the view's current text, a string resource, or a given string.
 */
package com.velvitra.stash.widgets;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class SpannableStringRoboto extends TextViewRoboto {

    public SpannableStringRoboto(Context context) {
        super(context);
    }

    public SpannableStringRoboto(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpannableStringRoboto(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSpanableString(@DrawableRes int source) {
        setSpanableString(this.getText().toString(), source);
    }

    public void setSpanableString(@StringRes int content, @DrawableRes int source) {
        setSpanableString(this.getContext().getString(content), source);
    }

    /**
     * Only the first marker is used, and the image span covers its five characters: in "Tap %span
     * to add" the image covers indices 4 to 9. Without a marker the view's text is left unchanged,
     * even when the content came from a resource.
     */
    public void setSpanableString(String content, @DrawableRes int source) {

        int i = content.indexOf("%span");
        if (i != -1) {
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            builder.setSpan(
                    new ImageSpan(getContext(), source),
                    i, i + 5,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            setText(builder, TextView.BufferType.SPANNABLE);
        }
    }

}
