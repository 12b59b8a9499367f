/*
 * Compound row view that inflates its own layout into itself, binds the child views, and fills in
 * the icon, its content description, the title and the description from XML attributes. Public
 * setters change those parts later: the title and description hide themselves when empty, and the
 * status call toggles the button and one of two labels.
 */
package com.velvitra.stash.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvitra.stash.R;


public class HomeFeatureItem extends RelativeLayout {

    @BindView(R.id.icon)
    ImageView mIcon;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.text_on)
    TextView mTextOn;
    @BindView(R.id.text_off)
    TextView mTextOff;
    @BindView(R.id.notificationBadge)
    TextView mNotificationBadge;
    @BindView(R.id.description)
    TextView mDescription;
    @BindView(R.id.btn)
    Button mButton;

    public HomeFeatureItem(Context context) {
        this(context, null);
    }

    public HomeFeatureItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Styled attributes are read by index below (1 icon, 2 content description, 3 title, 0
        // description), so the order of the HomeFeatureItem styleable decides what each index
        // means.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HomeFeatureItem);

        // Binding must come before the setters because they dereference the bound views. A field
        // stays null if the layout lacks its id, since every lookup is optional.
        ButterKnife.bind(this, inflate(context, R.layout.layout_home_feature_item_2, this));

        setIcon(context, array.getResourceId(1, 0));
        setIconContentDescription(array.getText(2));
        setTitle(array.getText(3));
        setDescription(array.getText(0));
    }

    public void setIcon(Context context, int resourceId) {
        // A resource id of 0, which is the default when the attribute is absent, hides the icon
        // entirely.
        if (resourceId != 0) {
            mIcon.setImageDrawable(ContextCompat.getDrawable(context, resourceId));
            mIcon.setVisibility(VISIBLE);
        } else {
            mIcon.setVisibility(GONE);
        }
    }

    public void setTitle(CharSequence title) {
        if (TextUtils.isEmpty(title)) {
            mTitle.setVisibility(GONE);
        } else {
            mTitle.setVisibility(VISIBLE);
        }
        mTitle.setText(title);
    }

    public void setIconContentDescription(CharSequence contentDescription) {
        if (TextUtils.isEmpty(contentDescription)) {
            // An empty or null description is stored as an empty string rather than passed
            // through.
            mIcon.setContentDescription("");
        } else {
            mIcon.setContentDescription(contentDescription);
        }
    }

    public void setDescription(CharSequence description) {
        if (TextUtils.isEmpty(description)) {
            mDescription.setVisibility(GONE);
        } else {
            mDescription.setVisibility(VISIBLE);
        }
        mDescription.setText(description);
    }

    /**
     * true enables the button and shows the on label; false disables it and shows the off label,
     * so exactly one of the two labels is visible.
     */
    public void setStatusFeauture(boolean status) {
        mButton.setEnabled(status);
        if (status) {
            mTextOn.setVisibility(VISIBLE);
            mTextOff.setVisibility(GONE);
        } else {
            mTextOn.setVisibility(GONE);
            mTextOff.setVisibility(VISIBLE);
        }
    }
}
