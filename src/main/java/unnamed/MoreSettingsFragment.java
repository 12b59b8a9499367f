/*
 * onViewCreated builds the More tab's presenters from application-context controllers, gives the
 * one MorePresenter to each section view, attaches this fragment as its view and starts the cross
 * promo rotation. The presenter calls back through the MoreContract.View2 methods. These update
 * section views, show toasts or dialogs, or open deep links and URLs through LaunchHelper.
 * onDestroyView undoes the setup: it stops the rotation, tells the presenter it is done and clears
 * each view's presenter, so nothing keeps the old view hierarchy.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.velvitra.stash.authentication.AuthenticationController;
import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.login.LoginController;
import com.velvitra.stash.more.account.AccountInfoView;
import com.velvitra.stash.more.crosspromo.CrossPromoRepository;
import com.velvitra.stash.more.crosspromo.CrossPromoView;
import com.velvitra.stash.more.footer.MoreFooterView;
import com.velvitra.stash.more.header.MoreHeaderView;
import com.velvitra.stash.more.privacymanager.PrivacyManagerView;
import com.velvitra.stash.more.subscription.free.MorePremiumStatusView;
import com.velvitra.stash.premium.data.PremiumManager;
import com.velvitra.stash.secretdoor.SecretDoorController;

/**
 * The gallery's "More" tab: account, premium status, the privacy manager's features, cross
 * promotion and the other info rows, all driven by {@link MorePresenter}. Each item opens its
 * screen through the app's deep links.
 */
public class MoreSettingsFragment extends GalleryFragment implements MoreContract.View2 {
    /**
     * Created anew in each onViewCreated and released in onDestroyView; it is null before the
     * first view exists.
     */
    private MorePresenter presenter;
    private MoreHeaderView headerView;
    private AccountInfoView accountView;
    private MorePremiumStatusView premiumStatusView;
    private PrivacyManagerView privacyManagerView;
    private CrossPromoView crossPromoView;
    private MoreFooterView footerView;
    /**
     * Drives the cross promo rotation; onDestroyView stops it first, while crossPromoView is still
     * bound.
     */
    private CrossPromoHandler2 crossPromoRotation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        headerView = view.findViewById(R.id.moreHeader);
        accountView = view.findViewById(R.id.moreAccountInfo);
        premiumStatusView = view.findViewById(R.id.morePremiumStatus);
        privacyManagerView = view.findViewById(R.id.morePrivacyManager);
        crossPromoView = view.findViewById(R.id.moreCrossPromo);
        footerView = view.findViewById(R.id.moreFooter);

        // The application context keeps these controllers from holding on to the activity.
        android.content.Context context = requireContext().getApplicationContext();
        PremiumManager premiumManager = new PremiumManager(context);
        FakePinController fakePinController = new FakePinController(context);
        // The features presenter is built first because MorePresenter takes it; both share one
        // PremiumManager and one FakePinController.
        MoreFeaturesPresenter features = new MoreFeaturesPresenter(context.getResources(), premiumManager,
                SharedPreferencesHelper.getInstance(context), new LoginController(context),
                new SecretDoorController(context), CloudManager.getInstance(context), fakePinController,
                HideNotificationStore.getInstance(context));
        presenter = new MorePresenter(new MoreAnalyticsTracker(context), premiumManager,
                StashFileController.getInstance(context), new UserProfileManager(context), FirebaseAuth.getInstance(),
                AuthenticationController.getInstance().getProvider(context), fakePinController,
                new CrossPromoRepository(context), features);

        headerView.setPresenter(presenter);
        accountView.setPresenter(presenter);
        premiumStatusView.setPresenter(presenter);
        privacyManagerView.setPresenter(presenter);
        footerView.setPresenter(presenter);
        // The section views receive the presenter before attachView, so any callback made while
        // attaching finds them already set up.
        presenter.attachView(this);
        crossPromoView.bind(presenter, getChildFragmentManager());
        crossPromoRotation = new CrossPromoHandler2(crossPromoView);
        crossPromoRotation.scheduleRotation();
    }

    @Override
    public void onDestroyView() {
        crossPromoRotation.stopRotation();
        presenter.onDone();
        headerView.clearPresenter();
        accountView.clearPresenter();
        premiumStatusView.clearPresenter();
        privacyManagerView.clearPresenter();
        footerView.clearPresenter();
        crossPromoView.unbind();
        // super runs last, after everything that refers to the views has been released.
        super.onDestroyView();
    }

    private void openDeepLink(String deepLink) {
        // A deep link is passed by its name with no extra argument; openWebPage instead passes
        // open_url with the resolved address.
        LaunchHelper.openUrl(requireContext(), deepLink, null);
    }

    private void openWebPage(int urlRes) {
        LaunchHelper.openUrl(requireContext(), "open_url", getString(urlRes));
    }

    // Account
    @Override
    public void setEmailVerified(boolean verified) {
        // The warning is shown exactly when the email is not verified.
        accountView.setEmailWarningShown(!verified);
    }

    /**
     * This screen accepts the loading callbacks and ignores them.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showVerifyEmail() {
        Toast.makeText(requireContext(), R.string.more_verify_email, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showEmail(String email) {
        accountView.setEmailInfo(email);
    }

    @Override
    public void showName(String name) {
        accountView.setNameInfo(name);
    }

    @Override
    public void showPhone(String userId) {
        // userId is formatted into the verification-sent message.
        Toast.makeText(requireContext(), getString(R.string.more_verification_sent, userId), Toast.LENGTH_LONG).show();
    }

    @Override
    public void showNickname(String nickname) {
        // Name and nickname share the one name field, so the later call wins.
        accountView.setNameInfo(nickname);
    }

    @Override
    public void showNicknameError() {
        Toast.makeText(requireContext(), R.string.more_nickname_error, Toast.LENGTH_LONG).show();
    }

    // Other info
    @Override
    public void showHelp() {
        openDeepLink("support");
    }

    @Override
    public void showFaq() {
        openWebPage(R.string.more_faq_url);
    }

    @Override
    public void showShare() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.more_share_text));
        // Plain-text share through the system chooser, titled with the share row's label.
        startActivity(Intent.createChooser(share, getString(R.string.more_other_info_share)));
    }

    @Override
    public void showRate() {
        // Shown on the child fragment manager, so the dialog belongs to this fragment.
        RatingDialogFragment.factory.newInstance(false).show(getChildFragmentManager(), "rating_dialog");
    }

    @Override
    public void showAbout() {
        startActivity(new Intent(requireContext(), com.velvitra.stash.appsettings.about.AboutActivity.class));
    }

    // Profile: the header's premium tag
    @Override
    public void showPrivacy() {
        headerView.showPremiumTag();
    }

    @Override
    public void showLanguage() {
        headerView.hidePremiumTag();
    }

    // Privacy manager
    @Override
    public void showPrivacyCounts(int selectedFeatures, int featureCount) {
        // Passed on unchanged: 3 and 6 show three selected features out of six.
        privacyManagerView.updateFeatureCount(selectedFeatures, featureCount);
    }

    @Override
    public void showEncryption() {
        FragmentActivity activity = requireActivity();
        // Shown on the activity's fragment manager, not the child one used by the rating dialog.
        new EncryptionInfoDialog().show(activity.getSupportFragmentManager(), "encryption_info");
    }

    @Override
    public void showCloudBackup() {
        openDeepLink("cloud_backup");
    }

    @Override
    public void showUnlockMethods() {
        openDeepLink("unlock_methods");
    }

    @Override
    public void showIntruderAlert() {
        openDeepLink("break_in");
    }

    @Override
    public void showDecoyGallery() {
        openDeepLink("fake_pin");
    }

    @Override
    public void showCamouflage() {
        openDeepLink("camouflage");
    }

    @Override
    public void showHideNotifications() {
        openDeepLink("hide_notifications");
    }

    // Premium status
    @Override
    public void onRetry() {
        // The retry action opens the premium deep link.
        openDeepLink("stash_premium");
    }

    @Override
    public void onEmpty() {
        // onEmpty hides the premium status card, and onLoading shows it again.
        premiumStatusView.setVisibility(View.GONE);
    }

    @Override
    public void onLoading() {
        premiumStatusView.setVisibility(View.VISIBLE);
    }

    /** Free plan: files protected out of the free limit. */
    @Override
    public void onRangeChanged(int positionStart, int itemCount) {
        premiumStatusView.setTitle(getString(R.string.more_free_plan_title));
        premiumStatusView.setDescription(getString(R.string.more_free_plan_description));
        // For example, positionStart 7 and itemCount 10 fill the progress to 7 of 10 and put both
        // numbers into the count text.
        premiumStatusView.setCountProgress(positionStart, itemCount);
        premiumStatusView.setCountText(getString(R.string.more_free_plan_count, positionStart, itemCount));
        premiumStatusView.setButtonText(getString(R.string.more_upgrade));
    }

    /** Trial: days left out of the trial's length. */
    @Override
    public void onRangeRemoved(int positionStart, int itemCount) {
        premiumStatusView.setTitle(getString(R.string.more_trial_title));
        premiumStatusView.setDescription(getString(R.string.more_trial_description));
        premiumStatusView.setCountProgress(positionStart, itemCount);
        // Only positionStart goes into the text; itemCount only feeds the progress.
        premiumStatusView.setCountText(getString(R.string.more_trial_count, positionStart));
        premiumStatusView.setButtonText(getString(R.string.more_upgrade));
    }

    @Override
    public void showFakePinOn() {
        // The account section is hidden while fake PIN mode is on and shown again when it turns
        // off.
        accountView.setVisibility(View.GONE);
    }

    @Override
    public void showFakePinOff() {
        accountView.setVisibility(View.VISIBLE);
    }
}
