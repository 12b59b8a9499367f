/*
 * Holds a fixed set of vault features. Each constant carries an icon resource id, four text
 * resource ids, a tracking name and a premium flag. getPremiumFeatures filters the constants by
 * that flag, and the other methods are plain getters over the constructor values.
 */
package com.velvitra.stash.premium.data;

import java.util.ArrayList;
import java.util.List;

public enum VaultFeatures {

    UNLIMITED_FILES(
            2131231089,
            2131755738,
            2131755737,
            2131755736,
            2131755735,
            "unlimited_files",
            true
    ),
    CLOUD_STORAGE(
            2131230953,
            2131755721,
            2131755720,
            2131755719,
            2131755718,
            "cloud_backup",
            true
    ),
    SHARED_FOLDER(
            2131231068,
            2131755734,
            2131755733,
            2131755733,
            2131755732,
            "shared_folder",
            true
    ),
    INTRUDER_ALERT(
            2131230937,
            2131755713,
            2131755712,
            2131755712,
            2131755711,
            "break_in_alert",
            true
    ),
    FAKE_PIN(
            2131230982,
            2131755727,
            2131755726,
            2131755725,
            2131755724,
            "fake_pin",
            true
    ),
    CAMOUFLAGE(
            2131230942,
            2131755717,
            2131755716,
            2131755715,
            2131755714,
            "camouflage",
            true
    ),
    /**
     * This is the only constant built with false as its premium flag, so getPremiumFeatures leaves
     * it out and returns the other six.
     */
    HIDE_NOTIFICATIONS(
            2131231006,
            2131755731,
            2131755730,
            2131755729,
            2131755728,
            "hide_notifications",
            false
    );

    private int mIconId;
    private int mTitleId;
    private int mHeadlineId;
    private int mHeadlineDialogId;
    private int mExplanationDialogId;
    /**
     * This is a plain string key, unlike the other fields, which all hold integer resource ids.
     */
    private String mTrackingName;
    private boolean mIsPremium;

    /**
     * The arguments come in a fixed order: icon, title, headline, headline dialog, explanation
     * dialog, tracking name, then the premium flag. Each constant above must list its values in
     * that same order.
     */
    VaultFeatures(int iconId, int titleId, int headlineId, int headlineDialogId, int explanationDialogId, String trackingName, boolean isPremium) {
        mIconId = iconId;
        mTitleId = titleId;
        mHeadlineId = headlineId;
        mHeadlineDialogId = headlineDialogId;
        mExplanationDialogId = explanationDialogId;
        mTrackingName = trackingName;
        mIsPremium = isPremium;
    }

    /**
     * Walks values(), so the result keeps declaration order, starting with UNLIMITED_FILES and
     * ending with CAMOUFLAGE. It builds a fresh ArrayList on every call, so a caller can change
     * the returned list without touching the enum.
     */
    public static List<VaultFeatures> getPremiumFeatures() {
        List<VaultFeatures> premiumFeatures = new ArrayList<>();

        for (VaultFeatures feature : VaultFeatures.values()) {
            if (feature.isPremiumFeature()) {
                premiumFeatures.add(feature);
            }
        }

        return premiumFeatures;
    }

    public int getIcon() {
        return mIconId;
    }

    public int getTitle() {
        return mTitleId;
    }

    public int getHeadline() {
        return mHeadlineId;
    }

    public int getHeadlineDialog() {
        return mHeadlineDialogId;
    }

    public int getExplanationDialog() {
        return mExplanationDialogId;
    }

    public String getTrackingName() {
        return mTrackingName;
    }

    public boolean isPremiumFeature() {
        return mIsPremium;
    }
}
