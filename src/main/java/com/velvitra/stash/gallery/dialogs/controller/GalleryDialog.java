/*
 * Lists the gallery dialogs that can be shown. Each dialog has a category, a priority and a
 * FeatureGate class. isValid and showIn each create a new instance of that class by reflection,
 * then ask it for eligibility or show it with the constant's argument bundle. Arguments are merged
 * into that bundle through addArguments before showIn is called.
 */
package com.velvitra.stash.gallery.dialogs.controller;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import unnamed.CloudRecoveryHandler;
import unnamed.CreditCardTrialHandler;
import unnamed.CrossPromoHandler;
import unnamed.FeatureGate;
import unnamed.InAppMessageFeature;
import unnamed.PayWallFeature;
import unnamed.RatingFeature;
import unnamed.RecoverCloudGalleryHandler;
import unnamed.TrialEndingFeature;
import unnamed.UnlockDialogFeature;
import unnamed.WelcomeTrialFeature;

public enum GalleryDialog {

    /**
     * Priorities repeat across categories: CREDIT_CARD_TRIAL, IN_APP_MESSAGE and RECOVER_CLOUD all
     * have 1. A priority can only tell dialogs apart within the same category.
     */
    CREDIT_CARD_TRIAL(1, Category.PREMIUM, CreditCardTrialHandler.class),
    TRIAL_ENDING(2, Category.PREMIUM, TrialEndingFeature.class),
    WELCOME_TRIAL(3, Category.PREMIUM, WelcomeTrialFeature.class),
    PAY_WALL(5, Category.PREMIUM, PayWallFeature.class),
    IN_APP_MESSAGE(1, Category.NORMAL, InAppMessageFeature.class),
    APP_LOCK(2, Category.NORMAL, CrossPromoHandler.class),
    CLOUD_SIGN_IN(3, Category.NORMAL, CloudRecoveryHandler.class),
    RATING(5, Category.NORMAL, RatingFeature.class),
    SET_UNLOCK_METHOD(6, Category.NORMAL, UnlockDialogFeature.class),
    RECOVER_CLOUD(1, Category.REACTIVE, RecoverCloudGalleryHandler.class);

    private final int priority;
    private final Category category;
    /**
     * Each constant is a single process-wide object, so this one bundle is shared by every caller.
     * Nothing in this enum clears it.
     */
    private final Bundle arguments;
    private final Class<? extends FeatureGate> dialog;

    GalleryDialog(int priority, Category category, Class<? extends FeatureGate> dialog) {
        this.priority = priority;
        this.category = category;
        this.dialog = dialog;
        arguments = new Bundle();
    }

    public final int getPriority() {
        return priority;
    }

    public final Category getCategory() {
        return category;
    }

    /**
     * Merges the keys into the shared bundle. A repeated key replaces the earlier value, and keys
     * from earlier calls stay in place.
     */
    public final void addArguments(Bundle bundle) {
        arguments.putAll(bundle);
    }

    /**
     * The instance is created fresh and then discarded, so nothing carries over to the instance
     * that showIn creates. The gate class needs an accessible no-argument constructor, or the
     * reflection exception is rethrown as it is.
     */
    public final boolean isValid(Context context) {
        try {
            return this.dialog.newInstance().isEligible(context);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final void showIn(AppCompatActivity activity) {
        try {
            // Passes the accumulated arguments bundle itself to the dialog.
            dialog.newInstance().show(activity, arguments);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows checked reflection exceptions without wrapping them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged. The
        // RuntimeException return type only lets callers write "throw rethrow(e)".
        throw (T) thrown;
    }

}
