/*
 * Drives the password-reset screen for one email address. A reset click sends a localized reset
 * email through FirebaseAuth, records it with the tracker, and then asks the navigator to show the
 * sent alert. The view is held from attachView until onDone clears it. The navigator must be set
 * with setNavigator before clicks show anything.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

import com.google.firebase.auth.FirebaseAuth;

public final class PasswordResetPresenterImpl implements PasswordResetContracts.PasswordResetPresenter {

    private final String email;

    private PasswordResetContracts.PasswordResetNavigator navigator;

    private final PasswordResetTracker tracker;

    private PasswordResetContracts.PasswordResetView view;

    public static final PasswordResetPresenterImpl.Companion Companion
            = new PasswordResetPresenterImpl.Companion((DefaultConstructorMarker)null);



    @Override
    public void attachView(PasswordResetContracts.PasswordResetView view) {

        Intrinsics.checkParameterIsNotNull(view, "view");

        this.view = view;
    }

    @Override
    public void onDone() {
        // After this the view is null until the next attachView.
        this.view = (PasswordResetContracts.PasswordResetView)null;
    }

    @Override
    public String getMaskedEmail() {
        // Returns the address passed through StringMasker.mask with 3, not the raw email.
        return StringMasker.mask(this.email, 3);
    }

    @Override
    public void onResetClicked() {
        this.sendResetEmail();
        // The email is sent even when no navigator is set; only the alert is skipped.
        PasswordResetContracts.PasswordResetNavigator currentNavigator = this.navigator;
        if (currentNavigator != null) {
            currentNavigator.showResetSentAlert();
        }

    }

    public void setNavigator(
                                   PasswordResetContracts.PasswordResetNavigator navigator) {
        Intrinsics.checkParameterIsNotNull(navigator, "navigator");
        this.navigator = navigator;
    }

    private final void sendResetEmail() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Throws if FirebaseAuth.getInstance() returns null, before any email is sent.
        Intrinsics.checkExpressionValueIsNotNull(auth, "FirebaseAuth.getInstance()");
        FirebaseAuthExtensionsKt.sendLocalizedPasswordReset(auth, this.email);
        this.tracker.trackResetEmailSent();
    }

    public PasswordResetPresenterImpl(String email, PasswordResetTracker tracker) {
        Intrinsics.checkParameterIsNotNull(email, "email");
        Intrinsics.checkParameterIsNotNull(tracker, "tracker");



        this.email = email;
        this.tracker = tracker;
    }

    public static final class Companion {
        private Companion() {
        }


        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
