/*
 * Shows a dialog that asks for a fingerprint to confirm an action. onCreate builds a
 * FingerprintAuthenticator and listens to it, scanning starts in onResume and is cancelled in
 * onPause. Each callback moves state to one of the three FingerprintState values, and the icon,
 * tint, description and colour getters read that state. A successful scan dismisses the dialog and
 * then calls the listener from setDismissListener, if one is set. Views inside the dialog are
 * looked up once and cached until onDestroyView.
 */
package com.velvitra.stash.appsettings.security.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.velvitra.stash.widgets.VaultSimpleDialog;

import java.util.HashMap;

import unnamed.FingerprintAuthenticator;
import kotlin.jvm.internal.Intrinsics;
import unnamed.MessageView;

public final class FingerprintConfirmDialog extends VaultSimpleDialog {
    private FingerprintAuthenticator fingerprintController;
    /**
     * Starts as READY_TO_SCAN and is set back to it on success; errors move it to SCAN_ERROR or
     * SCAN_LOCKOUT.
     */
    private FingerprintState state = FingerprintState.READY_TO_SCAN;
    /**
     * Null until setDismissListener is called; onSuccess then skips the confirm callback.
     */
    private ButtonListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getContext is null when the dialog is not attached, so a missing context throws instead
        // of building the authenticator without one.
        final Context context = FingerprintConfirmDialog.this.getContext();
        if (context == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
        this.fingerprintController = new FingerprintAuthenticator(context);
        FingerprintAuthenticator fingerprintController = this.fingerprintController;
        if (fingerprintController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("fingerprintController");
        }
        fingerprintController.setListener(new MessageView() {
            @Override
            public void onError(int errorCode, CharSequence errString) {
                // A lockout error picks SCAN_LOCKOUT, and every other error code picks SCAN_ERROR.
                state = errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                        ? FingerprintState.SCAN_LOCKOUT : FingerprintState.SCAN_ERROR;
                // Cancellation, which the platform reports when a scan is cancelled, still sets
                // SCAN_ERROR but does not call refresh.
                if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    refresh();
                }
            }

            @Override
            public void onSuccess() {
                state = FingerprintState.READY_TO_SCAN;
                // The dialog is dismissed before the confirm callback runs.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        setButtonsPosition(ButtonsPosition.LEFT);
    }

    @Override
    public void onResume() {
        super.onResume();
        FingerprintAuthenticator fingerprintController = this.fingerprintController;
        if (fingerprintController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("fingerprintController");
        }
        // Scanning runs only while the dialog is resumed; onPause stops it.
        fingerprintController.startAuthentication();
    }

    @Override
    public void onPause() {
        super.onPause();
        FingerprintAuthenticator fingerprintController = this.fingerprintController;
        if (fingerprintController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("fingerprintController");
        }
        fingerprintController.cancelAuthentication();
    }

    @Override
    public String getTitle() {
        String string = getString(2131755387);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.finge…int_confirm_dialog_title)");
        return string;
    }

    @Override
    public Drawable getDescriptionImage() {
        Context context = getContext();
        if (context == null) {
            Intrinsics.throwNpe();
        }
        Drawable drawable = ContextCompat.getDrawable(context, this.state.getIconRes());
        // Only a state with an icon tint and a loaded drawable is tinted; mutate gives this
        // drawable its own state, so the tint does not reach other users of the same resource.
        if (this.state.getIconTint() != null && drawable != null) {
            Context context2 = getContext();
            if (context2 == null) {
                Intrinsics.throwNpe();
            }
            Integer iconTint = this.state.getIconTint();
            if (iconTint == null) {
                Intrinsics.throwNpe();
            }
            drawable.mutate().setTint(ContextCompat.getColor(context2, iconTint.intValue()));
        }
        return drawable;
    }

    @Override
    public String getDescription() {
        // Read again on each call, so a change of state yields the new text.
        return getString(this.state.getDescriptionRes());
    }

    @Override
    public Integer getDescriptionColor() {
        // Returns null when the state has no description tint; otherwise the colour resource is
        // resolved to a colour int.
        if (this.state.getDescriptionTint() != null) {
            Context context = getContext();
            if (context == null) {
                Intrinsics.throwNpe();
            }
            Integer descriptionTint = this.state.getDescriptionTint();
            if (descriptionTint == null) {
                Intrinsics.throwNpe();
            }
            return Integer.valueOf(ContextCompat.getColor(context, descriptionTint.intValue()));
        }
        return null;
    }

    @Override
    public String getConfirmText() {
        // The confirm text is empty; confirmation comes from a successful scan instead.
        return "";
    }

    @Override
    public String getCancelText() {
        return getString(2131755149);
    }

    @Override
    public ButtonListener getListener() {
        return this.listener;
    }

    /**
     * A null listener throws at the check, and a later call replaces the earlier listener.
     */
    public final void setDismissListener(ButtonListener buttonListener) {
        Intrinsics.checkParameterIsNotNull(buttonListener, "listener");
        this.listener = buttonListener;
    }

    /**
     * Each state holds an icon drawable, a description string and colour resources for the icon
     * tint and the description text.
     */
    enum FingerprintState {

        /**
         * The user is now required to put the finger on the sensor
         */
        READY_TO_SCAN(2131230992, 2131755385,
                2131099786, 2131099780),

        /**
         * Scanning the finger failed
         */
        SCAN_ERROR(2131230992, 2131755386,
                2131099792, 2131099792),

        /**
         * There were too many failed attempts and the sensor is locked out
         */
        SCAN_LOCKOUT(2131230975, 2131755388,
                2131099792, 2131099792);

        private final
        @DrawableRes
        int icon;
        private final
        @StringRes
        int description;
        private final
        @ColorRes
        Integer iconTint;
        private final
        @ColorRes
        Integer descriptionTint;

        @SuppressWarnings("SameParameterValue")
        FingerprintState(@DrawableRes int icon, @StringRes int description,
                         @ColorRes Integer iconTint, @ColorRes Integer descriptionTint) {
            this.icon = icon;
            this.description = description;
            this.iconTint = iconTint;
            this.descriptionTint = descriptionTint;
        }

        public final int getIconRes() {
            return icon;
        }

        public final int getDescriptionRes() {
            return description;
        }

        public final Integer getIconTint() {
            return iconTint;
        }

        public final Integer getDescriptionTint() {
            return descriptionTint;
        }
    }

    private HashMap viewCache;

    /**
     * Caches the dialog's views by id; before the view exists, or after it is gone, getView is
     * null and this returns null without caching anything.
     */
    @Override
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        // Clearing keeps the map, so later lookups fill it again from the current view.
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is emptied when the view is destroyed, so views from an old layout are not
        // returned for a recreated one.
        clearViewCache();
    }
}
