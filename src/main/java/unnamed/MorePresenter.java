/*
 * Drives the More screen by holding an optional View2 and filling it from premium status, file
 * counts, profile data, privacy features, cross-promo data and fake PIN state. attachView stores
 * the view and runs refreshView, which pushes these sections in a fixed order, and onDone drops
 * the view. Every view call is checked for null, so callbacks that arrive after detach do nothing.
 * Feature rows are bound and clicked through the privacy repository, and a click on a premium
 * feature without payment goes to onRetry instead of the feature screen.
 */
package unnamed;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.velvitra.stash.account.auth.Provider;
import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.more.More;
import com.velvitra.stash.more.crosspromo.CrossPromoContract;
import com.velvitra.stash.more.features.MoreFeature;
import com.velvitra.stash.premium.data.PremiumManager;

import org.jetbrains.annotations.NotNull;

import java.util.Locale;

public final class MorePresenter implements StashFileController.RefreshListener, MoreContract.Presenter {

    private final StashFileController fileController;
    private final UserProfileManager profileController;
    private final FirebaseAuth firebaseAuth;
    private final Provider authProvider;
    private final FakePinController fakePinController;
    private final CrossPromoContract.DataSource crossPromoRepository;
    private final PrivacyContract.PrivacyManagerRepository privacyManagerRepository;
    private final MoreAnalyticsTracker tracker;
    private final PremiumManager premiumManager;
    /**
     * Null before attachView and after onDone; each use copies it into a local and checks that
     * local for null.
     */
    private MoreContract.View2 view;

    public MorePresenter(
            @NotNull MoreAnalyticsTracker tracker,
            @NotNull PremiumManager premiumManager,
            @NotNull StashFileController fileController,
            @NotNull UserProfileManager profileController,
            @NotNull FirebaseAuth firebaseAuth,
            @NotNull Provider authProvider,
            @NotNull FakePinController fakePINController,
            @NotNull CrossPromoContract.DataSource crossPromoRepository,
            @NotNull PrivacyContract.PrivacyManagerRepository privacyManagerRepository) {
        super();
        this.tracker = tracker;
        this.premiumManager = premiumManager;
        this.fileController = fileController;
        this.profileController = profileController;
        this.firebaseAuth = firebaseAuth;
        this.authProvider = authProvider;
        this.fakePinController = fakePINController;
        this.crossPromoRepository = crossPromoRepository;
        this.privacyManagerRepository = privacyManagerRepository;
    }

    @Override
    public void attachView(@NotNull MoreContract.View2 view) {
        this.view = view;
        this.refreshView();
    }

    @Override
    public void onDone() {
        this.view = (MoreContract.View2) null;
    }

    @Override
    public void onDismissed() {
        // Dismissing the item counts as an upgrade click and then calls onRetry, the same call
        // that a locked premium feature click makes.
        tracker.trackUpgradeClick();
        MoreContract.View2 v = this.view;
        if (v != null) {
            v.onRetry();
        }

    }

    @Override
    public void bindFeature(@NotNull PrivacyContract.FeatureItemContract.FeatureItemView view, int position) {
        PrivacyContract.FeatureItemContract.FeatureItemModel feature = this.privacyManagerRepository.getFeature(position);
        view.bindTitle(feature.getTitleRes());
        view.bindDescription(feature.getDescriptionRes());
        view.bindStatus(feature.getStatus());
        // For a tagged feature, status 1 or 2 hides the tag when the position is enabled and shows
        // the locked tag otherwise, and any other status shows the premium tag. An untagged
        // feature never shows a tag.
        if (feature.hasTag()) {
            switch (this.premiumManager.getStatus()) {
                case 1:
                case 2:
                    if (this.privacyManagerRepository.isEnabled(position)) {
                        view.hideFeatureTag();
                    } else {
                        view.showFeatureTagLocked();
                    }
                    break;
                default:
                    view.showFeatureTagPremium();
            }
        } else {
            view.hideFeatureTag();
        }

        // The expanded state comes from the model, so every rebind restores it.
        if (feature.isExpanded()) {
            view.expand();
        } else {
            view.collapse();
        }

    }

    @Override
    public int getFeatureCount() {
        return this.privacyManagerRepository.getFeatureCount();
    }

    @Override
    public void onFeatureClicked(int position) {
        PrivacyContract.FeatureItemContract.FeatureItemModel feature = this.privacyManagerRepository.getFeature(position);
        MoreFeature moreFeature = feature.getFeature();
        this.tracker.trackFeatureClick(moreFeature);
        // The feature screen opens when the feature is not premium or the user has paid. A premium
        // feature with isPaid false goes to onRetry and returns before toggleFeature runs.
        if (!moreFeature.isPremium() || this.premiumManager.isPaid()) {
            MoreContract.View2 rawView;
            // A MoreFeature value with no case here opens nothing but is still toggled below.
            switch (feature.getFeature()) {
                case ENCRYPTION:
                    rawView = this.view;
                    if (rawView != null) {
                        rawView.showEncryption();
                    }
                    break;
                case CLOUD_BACKUP:
                    rawView = this.view;
                    if (rawView != null) {
                        rawView.showCloudBackup();
                    }
                    break;
                case UNLOCK_METHODS:
                    rawView = this.view;
                    if (rawView != null) {
                        rawView.showUnlockMethods();
                    }
                    break;
                case INTRUDER_ALERT:
                    rawView = this.view;
                    if (rawView != null) {
                        rawView.showIntruderAlert();
                    }
                    break;
                case DECOY_GALLERY:
                    rawView = this.view;
                    if (rawView != null) {
                        rawView.showDecoyGallery();
                    }
                    break;
                case CAMOUFLAGE:
                    rawView = this.view;
                    if (rawView != null) {
                        rawView.showCamouflage();
                    }
                    break;
                case HIDE_NOTIFICATIONS:
                    rawView = this.view;
                    if (rawView != null) {
                        rawView.showHideNotifications();
                    }
            }
        } else {
            MoreContract.View2 rawView = this.view;
            if (rawView != null) {
                rawView.onRetry();
            }
            return;
        }

        // The feature is toggled only on the allowed path and after its screen has been requested;
        // the presenter does not rebind the row itself.
        this.privacyManagerRepository.toggleFeature(position);
    }

    @Override
    public void onEditName() {
        // setLanguageCode makes Firebase send its emails in the device locale's language. A
        // verification email then goes to the current user if there is one, and the user id is
        // shown through showPhone.
        Locale locale = Locale.getDefault();
        firebaseAuth.setLanguageCode(locale.toLanguageTag());
        FirebaseUser user = this.firebaseAuth.getCurrentUser();
        if (user != null) {
            // The returned task is not observed, so the view learns nothing about whether the
            // email was sent.
            user.sendEmailVerification(null);
        }
        MoreContract.View2 v = this.view;
        if (v != null) {
            v.showPhone(this.profileController.getUserId());
        }

    }

    @Override
    public void onEditPhone() {
        // Only asks the view to show email verification and changes no account state.
        MoreContract.View2 v = this.view;
        if (v != null) {
            v.showVerifyEmail();
        }

    }

    @Override
    public void onNicknameSubmitted(@NotNull final String nickname) {
        MoreContract.View2 v = this.view;
        if (v != null) {
            // Loading is shown before the update starts. Each callback reads the view again before
            // showing its result and hiding the loading state, because the presenter may have been
            // detached in the meantime.
            v.showLoading();
        }
        this.profileController.updateNickname(nickname, (UserProfileManager.NicknameListener) (new UserProfileManager.NicknameListener() {
            @Override
            public void onSuccess() {
                MoreContract.View2 v = MorePresenter.getView(MorePresenter.this);
                if (v != null) {
                    // Shows the nickname that was submitted, not a value read back from the
                    // profile.
                    v.showNickname(nickname);
                }

                v = MorePresenter.getView(MorePresenter.this);
                if (v != null) {
                    v.hideLoading();
                }

            }

            @Override
            public void onError() {
                MoreContract.View2 v = MorePresenter.getView(MorePresenter.this);
                if (v != null) {
                    v.showNicknameError();
                }

                v = MorePresenter.getView(MorePresenter.this);
                if (v != null) {
                    v.hideLoading();
                }

            }
        }));
    }

    @NotNull
    @Override
    public CrossPromoContract.Item.Data getItem(int position) {
        // Both cross-promo getters read the data source directly, and the presenter keeps no copy.
        return this.crossPromoRepository.getItem(position);
    }

    @Override
    public int getCount() {
        return this.crossPromoRepository.getCount();
    }

    @Override
    public void onHelp() {
        // Each of these handlers tracks the click with its More.OtherInfo value before opening the
        // screen, so the click is tracked even when no view is attached.
        tracker.trackMoreItemClick(More.OtherInfo.HELP);
        MoreContract.View2 rawView = this.view;
        if (rawView != null) {
            rawView.showHelp();
        }
    }

    @Override
    public void onFaq() {
        tracker.trackMoreItemClick(More.OtherInfo.FAQ);
        MoreContract.View2 rawView = this.view;
        if (rawView != null) {
            rawView.showFaq();
        }
    }

    @Override
    public void onShare() {
        tracker.trackMoreItemClick(More.OtherInfo.SHARE);
        MoreContract.View2 rawView = this.view;
        if (rawView != null) {
            rawView.showShare();
        }
    }

    @Override
    public void onRate() {
        tracker.trackMoreItemClick(More.OtherInfo.RATE);
        MoreContract.View2 rawView = this.view;
        if (rawView != null) {
            rawView.showRate();
        }
    }

    @Override
    public void onAbout() {
        tracker.trackMoreItemClick(More.OtherInfo.ABOUT);
        MoreContract.View2 rawView = this.view;
        if (rawView != null) {
            rawView.showAbout();
        }
    }

    @Override
    public void onChanged() {
        // Only status 0 is redrawn here, because only showFreeStatus reads file counts; other
        // statuses keep what refreshView drew.
        if (premiumManager.getStatus() == 0) {
            showFreeStatus();
        }
    }

    private void refreshView() {

        // Premium plans show the privacy section and all other plans the language section, which
        // is decided apart from the status switch below.
        if (premiumManager.isPremiumPlan()) {
            MoreContract.View2 v = this.view;
            if (v != null) {
                v.showPrivacy();
            }

        } else {
            MoreContract.View2 v = this.view;
            if (v != null) {
                v.showLanguage();
            }
        }
        // Status 0 shows the item count against the free limit, status 1 shows the trial days left
        // out of 30, and any other value calls onEmpty.
        switch (premiumManager.getStatus()) {
            case 0:
                this.showFreeStatus();
                break;
            case 1:
                this.showPremiumStatus();
                break;
            default:
                MoreContract.View2 v = this.view;
                if (v != null) {
                    v.onEmpty();
                }
        }

        // Profile, privacy and cross-promo follow in that order, and showPrivacyInfo reloads the
        // privacy repository, so rows bound afterwards see the reloaded data.
        this.showProfileInfo();
        this.showPrivacyInfo();
        this.showCrossPromo();
        if (this.fakePinController.isFakePinSession()) {
            MoreContract.View2 rawView = this.view;
            if (rawView != null) {
                rawView.showFakePinOn();
            }
        } else {
            MoreContract.View2 rawView = this.view;
            if (rawView != null) {
                rawView.showFakePinOff();
            }
        }
    }

    private void showFreeStatus() {
        MoreContract.View2 v = this.view;
        if (v != null) {
            // onLoading comes before the counts; for example, 12 stored items with a free limit of
            // 50 become onRangeChanged(12, 50).
            v.onLoading();
        }
        v = this.view;
        if (v != null) {
            v.onRangeChanged(this.fileController.countAllItems(), this.fileController.getFreeLimit());
        }
    }

    private void showPremiumStatus() {
        MoreContract.View2 v = this.view;
        if (v != null) {
            v.onLoading();
        }
        v = this.view;
        if (v != null) {
            // The total passed is fixed at 30, so 9 days left gives onRangeRemoved(9, 30).
            v.onRangeRemoved(premiumManager.getTrialDaysLeft(), 30);
        }
    }

    private void showProfileInfo() {
        MoreContract.View2 v = this.view;
        if (v != null) {
            // showEmail receives the profile's user id, and showName receives the nickname.
            v.showEmail(profileController.getUserId());
        }
        v = this.view;
        if (v != null) {
            // The value passed is isEmailVerified, so a verified account passes
            // true.
            v.setEmailVerified(this.isEmailVerified());
        }
        v = this.view;
        if (v != null) {
            v.showName(profileController.getNickname());
        }
    }

    private void showPrivacyInfo() {
        PrivacyContract.PrivacyManagerRepository repository = this.privacyManagerRepository;
        // load must run before the counts are read; for example, 3 of 7 features selected gives
        // showPrivacyCounts(3, 7).
        repository.load();
        MoreContract.View2 v = this.view;
        if (v != null) {
            v.showPrivacyCounts(repository.getSelectedCount(), repository.getFeatureCount());
        }
    }

    private void showCrossPromo() {
        // This step only clears the cross-promo data source and makes no view call.
        this.crossPromoRepository.clear();
    }

    // Only e-mail accounts need a verified address; other providers count as verified.
    private boolean isEmailVerified() {
        // The current user is reloaded first if present, and the verified flag is then read from a
        // fresh getCurrentUser call.
        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user != null) {
            user.reload();
        }
        if (authProvider == Provider.EMAIL) {
            FirebaseUser v = this.firebaseAuth.getCurrentUser();
            return v != null && v.isEmailVerified();
        }
        return true;
    }

    /**
     * Static accessor the nickname callbacks use to read the current view, which may have become
     * null.
     */
    public static final /* synthetic */ MoreContract.View2 getView(MorePresenter $this) {
        return $this.view;
    }
}
