/*
 * Base dialog fragment that fills a fixed layout with a title, optional images, a description and
 * up to two buttons, all taken from methods subclasses override. onCreate passes the fullscreen,
 * cancelable and gravity choices to the parent class; onCreateView inflates the layout, and
 * onViewCreated aligns the buttons to the end and calls bindContent. bindContent shows or hides
 * each part depending on what its getter returns, and wires both buttons and the parent's dismiss
 * callback to the optional ButtonListener. Views are found through a per-fragment cache emptied in
 * onDestroyView, and refresh reruns the binding.
 */
package com.velvitra.stash.widgets;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.button.MaterialButton;
import android.support.v4.view.GravityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import unnamed.ConfigurableDialogFragment;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ResourceIds2;
import kotlin.text.StringsKt;

public abstract class VaultSimpleDialog extends ConfigurableDialogFragment {

    public enum ButtonsPosition {
        LEFT,
        RIGHT
    }

    /**
     * Callbacks for the confirm and cancel buttons and for the dismiss event reported by the
     * parent class.
     */
    public interface ButtonListener {
        void onConfirm();

        void onCancel();

        void onToggle(boolean isShowing);
    }

    /**
     * Returns null by default, so clicks only dismiss the dialog; it is read again on each event,
     * so an override may return a different listener over time.
     */
    public ButtonListener getListener() {
        return null;
    }

    public abstract String getTitle();

    public Drawable getTitleImage() {
        return null;
    }

    /**
     * Returning null hides the description text view.
     */
    public abstract String getDescription();

    public Drawable getDescriptionImage() {
        return null;
    }

    /**
     * A non-null value becomes the description text color; null leaves the layout's color.
     */
    public Integer getDescriptionColor() {
        return null;
    }

    /**
     * Returning null or blank text hides the confirm button.
     */
    public abstract String getConfirmText();

    /**
     * Null by default, so the cancel button stays hidden unless an override returns non-blank
     * text.
     */
    public String getCancelText() {
        return null;
    }

    /**
     * Bottom of the screen by default; read only once, in onCreate.
     */
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    public boolean shouldCancel() {
        return true;
    }

    public boolean isFullscreen() {
        return false;
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These getters are read only here, before any view exists, so values they return later
        // are not passed on.
        this.setFullScreen(this.isFullscreen());
        this.setDialogCancelable(this.shouldCancel());
        this.setGravity(this.getGravity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        super.onCreateView(inflater, container, savedInstanceState);
        // The root is inflated without attaching it to container; the value returned by the parent
        // call is not used.
        return inflater.inflate(2131492975, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);

        // Buttons start aligned to the end; setButtonsPosition can move them afterwards.
        this.setButtonsPosition(ButtonsPosition.RIGHT);
        this.bindContent();
    }

    /**
     * Each block reads a getter and either shows its view with the content or hides it with GONE,
     * so running this again after the getters change updates the views in place. Getters are
     * called more than once per block, so each should return the same value throughout one pass.
     */
    private final void bindContent() {
        {
            final TextView textDialogTitle = (TextView) this.findCachedView(ResourceIds2.ViewIds.textDialogTitle);
            Intrinsics.checkExpressionValueIsNotNull(textDialogTitle, "textDialogTitle");
            textDialogTitle.setText((CharSequence) this.getTitle());
            // The second getTitleImage call is checked again with throwNpe, so a getter that
            // returns null on that call throws a NullPointerException.
            if (this.getTitleImage() != null) {
                final SafeImageView imageDialogTitle = (SafeImageView) this.findCachedView(ResourceIds2.ViewIds.imageDialogTitle);
                Intrinsics.checkExpressionValueIsNotNull(imageDialogTitle, "imageDialogTitle");
                imageDialogTitle.setVisibility(View.VISIBLE);
                final SafeImageView imageDialogTitle2 = (SafeImageView) this.findCachedView(ResourceIds2.ViewIds.imageDialogTitle);
                final Drawable titleImage = this.getTitleImage();
                if (titleImage == null) {
                    Intrinsics.throwNpe();
                }
                imageDialogTitle2.setImageDrawable(titleImage);
            }
            else {
                final SafeImageView imageDialogTitle3 = (SafeImageView) this.findCachedView(ResourceIds2.ViewIds.imageDialogTitle);
                Intrinsics.checkExpressionValueIsNotNull(imageDialogTitle3, "imageDialogTitle");
                imageDialogTitle3.setVisibility(View.GONE);
            }
        }
        {
            if (this.getDescriptionImage() != null) {
                final SafeImageView imageDialogDescription = (SafeImageView) this.findCachedView(ResourceIds2.ViewIds.imageDialogDescription);
                Intrinsics.checkExpressionValueIsNotNull(imageDialogDescription, "imageDialogDescription");
                imageDialogDescription.setVisibility(View.VISIBLE);
                final SafeImageView imageDialogDescription2 = (SafeImageView) this.findCachedView(ResourceIds2.ViewIds.imageDialogDescription);
                final Drawable descriptionImage = this.getDescriptionImage();
                if (descriptionImage == null) {
                    Intrinsics.throwNpe();
                }
                imageDialogDescription2.setImageDrawable(descriptionImage);
            }
            else {
                final SafeImageView imageDialogDescription3 = (SafeImageView) this.findCachedView(ResourceIds2.ViewIds.imageDialogDescription);
                Intrinsics.checkExpressionValueIsNotNull(imageDialogDescription3, "imageDialogDescription");
                imageDialogDescription3.setVisibility(View.GONE);
            }
        }
        {
            // Unlike the buttons, an empty or blank description still shows the view.
            if (this.getDescription() != null) {
                final TextView textDialogDescription = (TextView) this.findCachedView(ResourceIds2.ViewIds.textDialogDescription);
                Intrinsics.checkExpressionValueIsNotNull(textDialogDescription, "textDialogDescription");
                textDialogDescription.setVisibility(View.VISIBLE);
                final TextView textDialogDescription2 = (TextView) this.findCachedView(ResourceIds2.ViewIds.textDialogDescription);
                Intrinsics.checkExpressionValueIsNotNull(textDialogDescription2, "textDialogDescription");
                textDialogDescription2.setText((CharSequence) this.getDescription());
            }
            else {
                final TextView textDialogDescription3 = (TextView) this.findCachedView(ResourceIds2.ViewIds.textDialogDescription);
                Intrinsics.checkExpressionValueIsNotNull(textDialogDescription3, "textDialogDescription");
                textDialogDescription3.setVisibility(View.GONE);
            }
        }
        {
            // StringsKt.isBlank counts whitespace-only text as blank, so a confirm text of "  "
            // hides the button.
            if (this.getConfirmText() != null && !StringsKt.isBlank(this.getConfirmText())) {
                final MaterialButton buttonConfirm = (MaterialButton) this.findCachedView(ResourceIds2.ViewIds.buttonConfirm);
                Intrinsics.checkExpressionValueIsNotNull(buttonConfirm, "buttonConfirm");
                buttonConfirm.setVisibility(View.VISIBLE);
                final MaterialButton buttonConfirm2 = (MaterialButton) this.findCachedView(ResourceIds2.ViewIds.buttonConfirm);
                Intrinsics.checkExpressionValueIsNotNull(buttonConfirm2, "buttonConfirm");
                buttonConfirm2.setText((CharSequence) this.getConfirmText());
            }
            else {
                final MaterialButton buttonConfirm3 = (MaterialButton) this.findCachedView(ResourceIds2.ViewIds.buttonConfirm);
                Intrinsics.checkExpressionValueIsNotNull(buttonConfirm3, "buttonConfirm");
                buttonConfirm3.setVisibility(View.GONE);
            }
        }
        {
            if (this.getCancelText() != null && !StringsKt.isBlank(this.getCancelText())) {
                final MaterialButton buttonCancel = (MaterialButton) this.findCachedView(ResourceIds2.ViewIds.buttonCancel);
                Intrinsics.checkExpressionValueIsNotNull(buttonCancel, "buttonCancel");
                buttonCancel.setVisibility(View.VISIBLE);
                final MaterialButton buttonCancel2 = (MaterialButton) this.findCachedView(ResourceIds2.ViewIds.buttonCancel);
                Intrinsics.checkExpressionValueIsNotNull(buttonCancel2, "buttonCancel");
                buttonCancel2.setText((CharSequence) this.getCancelText());
            }
            else {
                final MaterialButton buttonCancel3 = (MaterialButton) this.findCachedView(ResourceIds2.ViewIds.buttonCancel);
                Intrinsics.checkExpressionValueIsNotNull(buttonCancel3, "buttonCancel");
                buttonCancel3.setVisibility(View.GONE);
            }
        }
        // The color is applied only when non-null; if a later refresh returns null, the color set
        // earlier stays.
        if (this.getDescriptionColor() != null) {
            final TextView textDialogDescription4 = (TextView) this.findCachedView(ResourceIds2.ViewIds.textDialogDescription);
            final Integer descriptionColor = this.getDescriptionColor();
            if (descriptionColor == null) {
                Intrinsics.throwNpe();
            }
            textDialogDescription4.setTextColor((int)descriptionColor);
        }
        // Listeners are set again on each bindContent call, replacing the previous ones.
        final MaterialButton buttonConfirm4 = (MaterialButton) this.findCachedView(ResourceIds2.ViewIds.buttonConfirm);
        buttonConfirm4.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(final View it) {
                // dismiss is called before the listener, so onConfirm runs with the dialog already
                // dismissing; the cancel button follows the same order.
                VaultSimpleDialog.this.dismiss();
                final ButtonListener listener = VaultSimpleDialog.this.getListener();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        final MaterialButton buttonCancel4 = (MaterialButton) this.findCachedView(ResourceIds2.ViewIds.buttonCancel);
        buttonCancel4.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(final View it) {
                VaultSimpleDialog.this.dismiss();
                final ButtonListener listener = VaultSimpleDialog.this.getListener();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        // Forwards the flag reported by the parent class to onToggle when a listener exists.
        super.setDismissListener((ConfigurableDialogFragment.OnDismissListener)new ConfigurableDialogFragment.OnDismissListener() {
            @Override
            public final void onDismissed(final boolean isShowing) {
                final ButtonListener listener = VaultSimpleDialog.this.getListener();
                if (listener != null) {
                    listener.onToggle(isShowing);
                }
            }
        });
    }

    public final void refresh() {
        this.bindContent();
    }

    /**
     * LEFT maps to START and RIGHT to END, so the sides swap in a right-to-left layout. Called
     * before the view exists, findCachedView returns null and the not-null check throws.
     */
    public final void setButtonsPosition(final ButtonsPosition position) {
        Intrinsics.checkParameterIsNotNull(position, "position");
        final RelativeLayout layoutDialogButtons = (RelativeLayout) this.findCachedView(ResourceIds2.ViewIds.layoutDialogButtons);
        Intrinsics.checkExpressionValueIsNotNull(layoutDialogButtons, "layoutDialogButtons");
        final int gravity = (position == ButtonsPosition.LEFT) ? GravityCompat.START : GravityCompat.END;
        layoutDialogButtons.setGravity(gravity);
    }

    // Caches views of the fragment's root by id; cleared when the view is destroyed.
    private HashMap viewCache;

    /**
     * On a miss the id is looked up under the fragment's current root view; with no view yet it
     * returns null without caching, and a null lookup result is stored but still counts as a miss
     * next time.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View cachedView = (View) viewCache.get(id);
        if (cachedView == null) {
            View view = getView();
            if (view == null) {
                return null;
            }
            cachedView = view.findViewById(id);
            viewCache.put(id, cachedView);
        }
        return cachedView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is destroyed drops the old views, so a recreated view is looked
        // up fresh.
        this.clearViewCache();
    }
}
