/*
 * Builds the fixed list of seven features with a status for each, computed from the login,
 * premium, cloud, fake PIN, camouflage and notification controllers, and exposes it by index to
 * the view layer. Statuses are snapshots taken by load and only change when load runs again. A
 * per-feature "seen" flag in shared preferences backs isEnabled and toggleFeature and is set
 * automatically for features load finds fully active. Callers must call load before indexing,
 * since the list starts empty.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.content.res.Resources;

import com.velvitra.stash.login.LoginController;
import com.velvitra.stash.more.features.MoreFeature;
import com.velvitra.stash.premium.data.PremiumManager;
import com.velvitra.stash.secretdoor.SecretDoorController;
import com.velvitra.stash.util.PermissionHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import unnamed.PrivacyContract.FeatureItemContract.FeatureItemModel;
import unnamed.PrivacyContract.PrivacyManagerRepository;
import unnamed.PrivacyContract.PrivacyManagerRepository.PrivacyItem;

public final class MoreFeaturesPresenter implements PrivacyManagerRepository {
    /**
     * Rebuilt by load; index positions follow the add order in load.
     */
    private final List<FeatureItem> features;
    private final Resources resources;
    private final PremiumManager premiumManager;
    private final SharedPreferencesHelper sharedPref;
    private final LoginController loginController;
    private final SecretDoorController camouflageController;
    private final CloudManager cloudController;
    private final FakePinController fakePinController;
    private final HideNotificationStore hideNotificationController;

    public MoreFeaturesPresenter(Resources resources, PremiumManager premiumManager, SharedPreferencesHelper sharedPref, LoginController loginController, SecretDoorController camouflageController, CloudManager cloudController, FakePinController fakePinController, HideNotificationStore hideNotificationController) {
        Intrinsics.checkParameterIsNotNull(resources, "resources");
        Intrinsics.checkParameterIsNotNull(premiumManager, "premiumManager");
        Intrinsics.checkParameterIsNotNull(sharedPref, "sharedPref");
        Intrinsics.checkParameterIsNotNull(loginController, "loginController");
        Intrinsics.checkParameterIsNotNull(camouflageController, "camouflageController");
        Intrinsics.checkParameterIsNotNull(cloudController, "cloudController");
        Intrinsics.checkParameterIsNotNull(fakePinController, "fakePINController");
        Intrinsics.checkParameterIsNotNull(hideNotificationController, "hideNotificationController");
        this.resources = resources;
        this.premiumManager = premiumManager;
        this.sharedPref = sharedPref;
        this.loginController = loginController;
        this.camouflageController = camouflageController;
        this.cloudController = cloudController;
        this.fakePinController = fakePinController;
        this.hideNotificationController = hideNotificationController;
        // Stays empty until load is called; getFeature and getFeatureCount reflect only the last
        // load.
        this.features = (List) (new ArrayList());
    }

    @Override
    public void load() {
        // Clearing first keeps repeated loads from appending duplicates; after load the count is
        // always 7.
        this.features.clear();

        // Add order fixes positions: ENCRYPTION 0, CLOUD_BACKUP 1, UNLOCK_METHODS 2,
        // INTRUDER_ALERT 3, DECOY_GALLERY 4, CAMOUFLAGE 5, HIDE_NOTIFICATIONS 6.
        this.features.add(new FeatureItem(MoreFeature.ENCRYPTION, this.encryptionStatus()));
        this.features.add(new FeatureItem(MoreFeature.CLOUD_BACKUP, this.cloudBackupStatus()));
        this.features.add(new FeatureItem(MoreFeature.UNLOCK_METHODS, this.unlockMethodsStatus()));
        this.features.add(new FeatureItem(MoreFeature.INTRUDER_ALERT, this.intruderAlertStatus()));
        this.features.add(new FeatureItem(MoreFeature.DECOY_GALLERY, this.decoyGalleryStatus()));
        this.features.add(new FeatureItem(MoreFeature.CAMOUFLAGE, this.camouflageStatus()));
        this.features.add(new FeatureItem(MoreFeature.HIDE_NOTIFICATIONS, this.hideNotificationsStatus()));

        // Any feature whose status is PrivacyItemAll gets its seen flag set; flags already true
        // are left alone, and the flag is never cleared here when a feature turns off.
        for (FeatureItem feature : features) {
            if (!this.isSeen(feature.getFeature()) && Intrinsics.areEqual(feature.getStatus(), PrivacyItem.PrivacyItemAll.INSTANCE)) {
                this.markSeen(feature.getFeature());
            }
        }
    }

    @Override
    public int getFeatureCount() {
        return features.size();
    }

    @Override
    public FeatureItemModel getFeature(final int index) {
        // Throws if index is outside 0..getFeatureCount()-1.
        return features.get(index);
    }

    @Override
    public int getSelectedCount() {
        // Counts items whose status equals the PrivacyItemAll singleton; PrivacyItemNone and
        // PrivacyItemNamed are not counted.
        final Iterable items = (Iterable) features;
        final Collection enabledItems = new ArrayList();

        Object element;
        for (final Iterator iterator = items.iterator(); iterator.hasNext(); ) {
            element = iterator.next();
            final FeatureItem item = (FeatureItem) element;
            if (Intrinsics.areEqual(item.getStatus(), PrivacyItem.PrivacyItemAll.INSTANCE))
                enabledItems.add(element);
        }

        // Encryption is always PrivacyItemAll, so after load this is at least 1; with only
        // encryption and cloud backup active it is 2.
        return ((List) enabledItems).size();
    }

    @Override
    public boolean isEnabled(final int position) {
        // Returns the stored seen flag, not the current status, so a feature marked seen stays
        // enabled here even after its status drops to PrivacyItemNone.
        return this.isSeen(features.get(position).getFeature());
    }

    @Override
    public void toggleFeature(final int position) {
        // Only ever writes true; calling it twice does not turn the flag back off.
        this.markSeen(features.get(position).getFeature());
    }

    private final PrivacyItem encryptionStatus() {
        // Encryption has no controller check and is always reported as PrivacyItemAll.
        return (PrivacyItem) PrivacyItem.PrivacyItemAll.INSTANCE;
    }

    private final PrivacyItem cloudBackupStatus() {
        // A backup counts only when at least one provider exists and backup is enabled; either
        // false gives PrivacyItemNone.
        final boolean enabled = cloudController.hasAnyProvider() && cloudController.isBackupEnabled();
        return enabled ? (PrivacyItem) PrivacyItem.PrivacyItemAll.INSTANCE : (PrivacyItem) PrivacyItem.PrivacyItemNone.INSTANCE;
    }

    private final PrivacyItem unlockMethodsStatus() {
        final boolean enabled = this.loginController.isLoginConfigured();
        return enabled ? (PrivacyItem) PrivacyItem.PrivacyItemAll.INSTANCE : (PrivacyItem) PrivacyItem.PrivacyItemNone.INSTANCE;
    }

    private final PrivacyItem intruderAlertStatus() {
        PrivacyItem status;
        // Without a configured login the status names the unlock-methods feature title, which the
        // row shows as a warning instead of an on/off state.
        if (!this.loginController.isLoginConfigured()) {
            String title = this.resources.getString(MoreFeature.UNLOCK_METHODS.getTitle());
            Intrinsics.checkExpressionValueIsNotNull(title, "resources.getString(More\u2026ure.UNLOCK_METHODS.title)");
            status = (PrivacyItem) (new PrivacyItem.PrivacyItemNamed(title));
        } else {
            boolean enabled = false;

            // All three must hold: paid premium, camera permission and the break-alert preference;
            // any one missing gives PrivacyItemNone.
            if (this.premiumManager.isPaid() && PermissionHelper.hasPermission(PermissionHelper.PERMISSION.CAMERA) && this.sharedPref.isBreakAlertSecurityEnabled()) {
                enabled = true;
            }

            status = enabled ? (PrivacyItem) PrivacyItem.PrivacyItemAll.INSTANCE : (PrivacyItem) PrivacyItem.PrivacyItemNone.INSTANCE;
        }

        return status;
    }

    private final PrivacyItem decoyGalleryStatus() {
        PrivacyItem status;
        // Same login prerequisite as intruder alert, producing a PrivacyItemNamed with the
        // unlock-methods title.
        if (!this.loginController.isLoginConfigured()) {
            String title = this.resources.getString(MoreFeature.UNLOCK_METHODS.getTitle());
            Intrinsics.checkExpressionValueIsNotNull(title, "resources.getString(More\u2026ure.UNLOCK_METHODS.title)");
            status = (PrivacyItem) (new PrivacyItem.PrivacyItemNamed(title));
        } else {
            // Requires paid premium and a stored fake PIN; a PIN on an unpaid account still
            // reports PrivacyItemNone.
            final boolean enabled = this.premiumManager.isPaid() && this.fakePinController.hasPin();
            status = enabled ? (PrivacyItem) PrivacyItem.PrivacyItemAll.INSTANCE : (PrivacyItem) PrivacyItem.PrivacyItemNone.INSTANCE;
        }

        return status;
    }

    private final PrivacyItem camouflageStatus() {
        // Requires paid premium and the secret door being enabled; there is no login prerequisite,
        // unlike intruder alert and decoy gallery.
        final boolean enabled = this.premiumManager.isPaid() && this.camouflageController.isSecretDoorEnabled();
        return enabled ? (PrivacyItem) PrivacyItem.PrivacyItemAll.INSTANCE : (PrivacyItem) PrivacyItem.PrivacyItemNone.INSTANCE;
    }

    private final PrivacyItem hideNotificationsStatus() {
        // Requires paid premium and active protection in the notification store; either false
        // gives PrivacyItemNone.
        final boolean enabled = this.premiumManager.isPaid() && this.hideNotificationController.isProtectionActive();
        return enabled ? (PrivacyItem) PrivacyItem.PrivacyItemAll.INSTANCE : (PrivacyItem) PrivacyItem.PrivacyItemNone.INSTANCE;
    }

    private final boolean isSeen(MoreFeature feature) {
        // Each feature supplies its own preference key; an absent key reads as false, so new
        // features start unseen.
        return this.sharedPref.getBoolean(feature.getSharedPrefFeatureSeenFlag(), false);
    }

    private final void markSeen(MoreFeature feature) {
        this.sharedPref.putBoolean(feature.getSharedPrefFeatureSeenFlag(), true);
    }

    /**
     * Pairs a feature with the status computed at load time; the status does not update
     * afterwards.
     */
    public final static class FeatureItem implements FeatureItemModel {
        /**
         * Whichever field is compared, the feature and status are set once in the constructor and
         * never change.
         */
        private final MoreFeature feature;
        private final PrivacyItem status;

        public FeatureItem(MoreFeature feature, PrivacyItem status) {
            Intrinsics.checkParameterIsNotNull(feature, "moreFeature");
            Intrinsics.checkParameterIsNotNull(status, "status");
            this.feature = feature;
            this.status = status;
        }

        /**
         * getFeature and getMoreFeature return the same field, as do getStatus and
         * getPrivacyStatus.
         */
        public final MoreFeature getFeature() {
            return this.feature;
        }

        public final PrivacyItem getStatus() {
            return this.status;
        }

        public MoreFeature getMoreFeature() {
            return feature;
        }

        @Override
        public int getTitleRes() {
            // Returns the feature's title resource id, which the view resolves through bindTitle.
            return feature.getTitle();
        }

        @Override
        public int getDescriptionRes() {
            return feature.getDescription();
        }

        public PrivacyItem getPrivacyStatus() {
            return status;
        }

        @Override
        public boolean hasTag() {
            // The tag is shown for premium features, as decided by the MoreFeature value itself.
            return feature.isPremium();
        }

        @Override
        public boolean isExpanded() {
            // Expanded state comes from the feature's getShowInfo, not from any state stored in
            // this item.
            return feature.getShowInfo();
        }


        @Override
        public boolean equals(Object o) {
            // Two items are equal when both feature and status are equal, so the same feature with
            // a different status compares unequal.
            if (FeatureItem.this != o) {
                if (o instanceof MoreFeaturesPresenter.FeatureItem) {
                    MoreFeaturesPresenter.FeatureItem other = (MoreFeaturesPresenter.FeatureItem) o;
                    if (Intrinsics.areEqual(this.feature, other.feature) && Intrinsics.areEqual(this.status, other.status)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            MoreFeature moreFeature = this.feature;
            // Combines the two fields as feature hash times 31 plus status hash, with 0 for a null
            // field, matching equals.
            int result = (moreFeature != null ? moreFeature.hashCode() : 0) * 31;
            PrivacyItem privacyItem = this.status;
            return result + (privacyItem != null ? privacyItem.hashCode() : 0);
        }

        @Override
        public String toString() {
            // The label reads "Data", not the class name, e.g. "Data(moreFeature=CAMOUFLAGE,
            // status=...)".
            return "Data(moreFeature=" + this.feature + ", status=" + this.status + ")";
        }
    }
}
