/*
 * Presents the security options screen: it lists login options from the repository, reacts to an
 * option being picked or the fingerprint toggle changing, and pushes state back to the attached
 * view. Picking NONE goes through an alert dialog; any other method goes through the navigator's
 * setup flow and counts only once that reports unlocked. attachView sets the view and onDone drops
 * it; every view call checks for null, so callbacks arriving after onDone leave the screen alone.
 * The loading flag around loadOptions makes onToggleChanged ignore toggle events fired while the
 * view is filled.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import com.velvitra.stash.appsettings.security.SecurityOptionsRepository;
import com.velvitra.stash.login.LoginController;
import com.velvitra.stash.widgets.VaultSimpleDialog;

import java.util.List;

public final class SecurityOptionsPresenter implements UnlockContracts.UnlockBaseView {
    /**
     * Null before attachView and after onDone.
     */
    private UnlockContracts.UnlockView view;
    /**
     * True only while loadOptions runs; see onToggleChanged.
     */
    private boolean loading;
    private final SecurityOptionsRepository repository;
    private final LoginController loginController;
    private final UnlockContracts.UnlockActions navigator;
    private final UnlockMethodTracker tracker;

    /**
     * Forwards the untyped contract method to the typed overload; an argument that is not an
     * UnlockView throws ClassCastException.
     */
    @Override
    public void attachView(Object view) {
        this.attachView((UnlockContracts.UnlockView)view);
    }

    public void attachView(UnlockContracts.UnlockView view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        this.view = view;
        this.ensureConfigured();
    }

    /**
     * Reloads the repository before reading the options so the list matches the stored method,
     * then syncs the toggle state.
     */
    public void loadOptions() {
        this.loading = true;
        this.repository.reload();
        UnlockContracts.UnlockView currentView = this.view;
        if(currentView != null) {
            currentView.showLoginOptions((List)this.repository.getOptions());
        }

        this.refreshToggles();
        this.loading = false;
    }

    /**
     * True only for a login method other than NONE, NOT_CONFIGURED and FINGERPRINT.
     */
    private final boolean hasActiveMethod() {
        return this.loginController.getLoginMethod() != LoginController.LoginMethods.NONE && this.loginController.getLoginMethod() != LoginController.LoginMethods.NOT_CONFIGURED && this.loginController.getLoginMethod() != LoginController.LoginMethods.FINGERPRINT;
    }

    /**
     * Stores NONE in place of NOT_CONFIGURED when a view attaches; any other method is left
     * unchanged.
     */
    private final void ensureConfigured() {
        if(this.loginController.getLoginMethod() == LoginController.LoginMethods.NOT_CONFIGURED) {
            this.loginController.setLoginMethod(LoginController.LoginMethods.NONE);
        }

    }

    @Override
    public void onDone() {
        this.view = (UnlockContracts.UnlockView)null;
    }

    /**
     * Picking the current method does nothing. NONE shows an alert whose onCancel callback stores
     * the change, reloads options, dismisses the view and sets both view flags to false; its
     * onConfirm and onDismissed do nothing. Any other method starts the navigator's setup flow,
     * and only its onUnlocked callback tracks the choice and refreshes the toggles.
     */
    public void onOptionClicked(final SecurityOptionsRepository.SecurityOptions optionClicked) {
        Intrinsics.checkParameterIsNotNull(optionClicked, "optionClicked");
        final LoginController.LoginMethods selected = this.repository.toLoginMethod(optionClicked);
        if(selected == this.loginController.getLoginMethod()) {
            return;
        }

        if(selected == LoginController.LoginMethods.NONE) {
            UnlockContracts.UnlockView listener = this.view;
            if(listener != null) {
                listener.showAlertDialog((ConfirmDialogFragment.DialogCallback)(new ConfirmDialogFragment.DialogCallback() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                        SecurityOptionsPresenter.this.loginController.setLoginMethod(selected);
                        SecurityOptionsPresenter.this.repository.reload();
                        UnlockContracts.UnlockView currentView = SecurityOptionsPresenter.this.view;
                        if(currentView != null) {
                            currentView.dismissView();
                        }

                        SecurityOptionsPresenter.this.disableToggles();
                    }

                    @Override
                    public void onDismissed() {
                    }
                }));
            }
        } else {
            this.navigator.onLoginMethodSelected(selected, (UnlockMethodNavigator.UnlockResultListener)(new UnlockMethodNavigator.UnlockResultListener() {
                @Override
                public void onCancelled() {
                }

                @Override
                public void onUnlocked() {
                    SecurityOptionsPresenter.this.tracker.trackUnlockMethodChosen(selected);
                    SecurityOptionsPresenter.this.refreshToggles();
                }
            }));
        }

    }

    /**
     * Ignored while loading. Turning on needs fingerprint hardware and a method other than NONE; a
     * dialog then decides, its confirm enabling the shortcut and tracking, its cancel disabling
     * it. Without those conditions the request is answered by disabling. Turning off tracks the
     * state read before disabling, whereas confirm tracks the state read after enabling.
     */
    public void onToggleChanged(boolean enabled) {
        if(!this.loading) {
            if(enabled) {
                if(this.loginController.isFingerprintHardwareDetected() && this.loginController.getLoginMethod() != LoginController.LoginMethods.NONE) {
                    UnlockContracts.UnlockView currentView = this.view;
                    if(currentView != null) {
                        currentView.showFingerprintConfirmDialog((VaultSimpleDialog.ButtonListener)(new VaultSimpleDialog.ButtonListener() {
                            @Override
                            public void onToggle(boolean isActive) {
                            }

                            @Override
                            public void onConfirm() {
                                SecurityOptionsPresenter.this.applyToggle(true);
                                SecurityOptionsPresenter.this.tracker.trackShortcutChosen(SecurityOptionsPresenter.this.loginController.isFingerprintEnabled());
                            }

                            @Override
                            public void onCancel() {
                                SecurityOptionsPresenter.this.applyToggle(false);
                            }
                        }));
                    }
                } else {
                    this.applyToggle(false);
                }
            } else {
                this.tracker.trackShortcutChosen(this.loginController.isFingerprintEnabled());
                this.applyToggle(false);
            }
        }

    }

    /**
     * Finishes with an OK result unless the method is NOT_CONFIGURED or FINGERPRINT, so NONE
     * counts as OK.
     */
    public void onNavigateRequested() {
        this.navigator.onFingerprintToggled(this.loginController.getLoginMethod() != LoginController.LoginMethods.NOT_CONFIGURED && this.loginController.getLoginMethod() != LoginController.LoginMethods.FINGERPRINT);
    }

    /**
     * Stores the fingerprint setting, then passes hasActiveMethod to showError and the setting,
     * read back from the controller, to setCancelable.
     */
    private final void applyToggle(boolean enable) {
        this.loginController.setFingerprintEnabled(enable);
        UnlockContracts.UnlockView currentView = this.view;
        if(currentView != null) {
            currentView.showError(this.hasActiveMethod());
        }

        currentView = this.view;
        if(currentView != null) {
            currentView.setCancelable(this.loginController.isFingerprintEnabled());
        }

    }

    /**
     * Sets both view flags to false; used after the method has been set to NONE.
     */
    private final void disableToggles() {
        UnlockContracts.UnlockView currentView = this.view;
        if(currentView != null) {
            currentView.showError(false);
        }

        currentView = this.view;
        if(currentView != null) {
            currentView.setCancelable(false);
        }

    }

    /**
     * Fingerprint counts as available only with both hardware and enrolled fingerprints; the view
     * receives that through showProgress. The other two flags are updated only when it is
     * available, otherwise they keep their previous values.
     */
    private final void refreshToggles() {
        boolean fingerprintAvailable;
        if(this.loginController.isFingerprintHardwareDetected() && this.loginController.hasEnrolledFingerprints2()) {
            fingerprintAvailable = true;
        } else {
            fingerprintAvailable = false;
        }

        UnlockContracts.UnlockView currentView = this.view;
        if(currentView != null) {
            currentView.showProgress(fingerprintAvailable);
        }

        if(fingerprintAvailable) {
            currentView = this.view;
            if(currentView != null) {
                currentView.showError(this.hasActiveMethod());
            }

            currentView = this.view;
            if(currentView != null) {
                currentView.setCancelable(this.loginController.isFingerprintEnabled());
            }
        }

    }

    public SecurityOptionsPresenter(SecurityOptionsRepository repository, LoginController loginController, UnlockContracts.UnlockActions navigator, UnlockMethodTracker tracker) {
        super();
        Intrinsics.checkParameterIsNotNull(repository, "repository");
        Intrinsics.checkParameterIsNotNull(loginController, "loginController");
        Intrinsics.checkParameterIsNotNull(navigator, "navigator");
        Intrinsics.checkParameterIsNotNull(tracker, "tracker");
        this.repository = repository;
        this.loginController = loginController;
        this.navigator = navigator;
        this.tracker = tracker;
    }
}
