/*
 * Drives e-mail and password authentication on top of the shared AuthFlow base and reports every
 * outcome to the optional listener returned by getListener. createAccountWithPassword and
 * signInWithPassword each call the AuthAPI asynchronously. They fire onCancelled before the
 * request and onDismissed when it returns, then map the backend FirebaseError to an AuthError. A
 * successful account creation, or a sign-in made for Reason.CREATE_ACCOUNT, continues into
 * sendPasswordHash, which signs in to the app backend with a hash of the e-mail and password and
 * then asks for a verification e-mail. The generic onStart entry point is rejected, so callers
 * must use one of the two password methods.
 */
package unnamed;

import android.content.Context;

import com.velvitra.stash.BaseFragment;
import com.velvitra.stash.account.auth.AuthAPI;
import com.velvitra.stash.account.auth.AuthError;
import com.velvitra.stash.account.auth.Provider;
import com.velvitra.stash.account.auth.Reason;

public final class EmailAuth extends AuthFlow {
    /**
     * Holds checkEmailProviders, which works without any EmailAuth instance.
     */
    public static final Companion Companion = new Companion();
    /**
     * Fixed at construction and used both for the AuthAPI calls and as hash input in
     * sendPasswordHash, so a different address needs a new EmailAuth.
     */
    private final String email;

    public EmailAuth(String email, BaseFragment fragment, Reason authReason) {
        super(fragment, Provider.EMAIL, authReason);
        this.email = email;
    }

    public final String getEmail() {
        return this.email;
    }

    /**
     * Checks only the length: "abc12" (5 characters) fails and "abc123" (6) passes; no character
     * classes are checked.
     */
    public final boolean isValidPassword(String password) {
        return password.length() >= 6;
    }

    /**
     * Registers the address with the AuthAPI and, on success, passes the same password on to
     * sendPasswordHash. On failure only NETWORK_ERROR is told apart (CONNECTION_ERROR); every
     * other FirebaseError becomes UNKNOWN.
     */
    public final void createAccountWithPassword(final String password) {
        // onCancelled before the call and onDismissed first in each callback frame the async
        // request for the listener; sendPasswordHash opens a new frame with its own onCancelled.
        AuthListener listener2 = getListener();
        if (listener2 != null) {
            listener2.onCancelled();
        }
        getAuthApi().createAccount(this.email, password, new AuthAPI.CompletionListener() {
            @Override
            public void onSuccess() {
                AuthListener listener = EmailAuth.this.getListener();
                if (listener != null) {
                    listener.onDismissed();
                }
                EmailAuth.this.sendPasswordHash(password);
            }

            @Override
            public void onError(AuthAPI.FirebaseError error) {
                AuthListener listener = EmailAuth.this.getListener();
                if (listener != null) {
                    listener.onDismissed();
                }
                AuthError authError;
                switch (error) {
                    default:
                        authError = AuthError.UNKNOWN;
                        break;
                    case NETWORK_ERROR:
                        authError = AuthError.CONNECTION_ERROR;
                        break;
                }
                AuthListener listener2 = EmailAuth.this.getListener();
                if (listener2 != null) {
                    listener2.onAuthError(authError);
                }
            }
        });
    }

    /**
     * Signs in an existing e-mail account. WRONG_CREDENTIAL maps to PASSWORD_DOES_NOT_MATCH,
     * NETWORK_ERROR to CONNECTION_ERROR, and anything else to UNKNOWN.
     */
    public final void signInWithPassword(final String password) {
        AuthListener listener = getListener();
        if (listener != null) {
            listener.onCancelled();
        }
        getAuthApi().signInWithEmail(this.email, password, new AuthAPI.AuthListener() {
            @Override
            public void onSuccess() {
                AuthListener listener = EmailAuth.this.getListener();
                if (listener != null) {
                    listener.onDismissed();
                }
                // For account creation the backend still needs the password hash, so the flow
                // continues there. For every other reason the listener receives onAuthStarted
                // right away with this flow.
                if (EmailAuth.this.getReason() == Reason.CREATE_ACCOUNT) {
                    EmailAuth.this.sendPasswordHash(password);
                    return;
                }
                AuthListener listener2 = EmailAuth.this.getListener();
                if (listener2 != null) {
                    listener2.onAuthStarted(EmailAuth.this);
                }
            }

            @Override
            public void onError(AuthAPI.FirebaseError error) {
                AuthListener listener = EmailAuth.this.getListener();
                if (listener != null) {
                    listener.onDismissed();
                }
                AuthError authError;
                switch (error) {
                    case WRONG_CREDENTIAL:
                        authError = AuthError.PASSWORD_DOES_NOT_MATCH;
                        break;
                    case NETWORK_ERROR:
                        authError = AuthError.CONNECTION_ERROR;
                        break;
                    default:
                        authError = AuthError.UNKNOWN;
                        break;
                }
                AuthListener listener2 = EmailAuth.this.getListener();
                if (listener2 != null) {
                    listener2.onAuthError(authError);
                }
            }
        });
    }

    /**
     * Password flows need the password as an argument, so this no-argument entry point always
     * throws.
     */
    @Override
    public void onStart() {
        throw new IllegalStateException("EmailAuth should not use this method.");
    }

    /**
     * Backend sign-in needs a Context. If the fragment has none, the listener gets onDismissed and
     * then UNKNOWN, and no request is made.
     */
    private final void sendPasswordHash(String password) {
        final Context context = getFragment().getContext();
        AuthListener listener = getListener();
        if (listener != null) {
            listener.onCancelled();
        }
        if (context != null) {
            // The account secret is a salted hash of the e-mail and the typed password.
            signIn(context, StashUtils.md5(this.email + "SALT_PLACEHOLDER" + password), null, new AuthAPI.AuthFlowListener() {
                @Override
                public void onSuccess() {
                    // The verification e-mail is requested only after the backend accepts the
                    // hash; onAuthStarted follows it.
                    EmailAuth.this.getAuthApi().sendVerificationEmail();
                    AuthListener listener = EmailAuth.this.getListener();
                    if (listener != null) {
                        listener.onDismissed();
                    }
                    AuthListener listener2 = EmailAuth.this.getListener();
                    if (listener2 != null) {
                        listener2.onAuthStarted(EmailAuth.this);
                    }
                }

                @Override
                public void onActionRequired(DeviceConflictData data) {
                    AuthListener listener = EmailAuth.this.getListener();
                    if (listener != null) {
                        listener.onDismissed();
                    }
                    AuthListener listener2 = EmailAuth.this.getListener();
                    if (listener2 != null) {
                        listener2.onAuthSuccess(data);
                    }
                }

                @Override
                public void onDismiss() {
                    AuthListener listener = EmailAuth.this.getListener();
                    if (listener != null) {
                        listener.onDismissed();
                    }
                    AuthListener listener2 = EmailAuth.this.getListener();
                    if (listener2 != null) {
                        listener2.onAuthError(AuthError.UNKNOWN);
                    }
                }
            });
            return;
        }
        AuthListener listener2 = getListener();
        if (listener2 != null) {
            listener2.onDismissed();
        }
        listener2 = getListener();
        if (listener2 != null) {
            listener2.onAuthError(AuthError.UNKNOWN);
        }
    }

    @Override
    public void onAuthResult(AuthActivityResult result) {
    }

    /**
     * Receives the outcome of checkEmailProviders by way of ProviderLookupListener.
     */
    public interface EmailAuthCallback {
        void onAccountAvailable();

        void onError(AuthError error);

        void onOtherProviderFound(String email, Provider provider);

        void onEmailProviderFound();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Uses a fresh AuthAPI, so the lookup can run before any flow exists;
         * ProviderLookupListener gets both the callback and the address to route the result.
         */
        public final void checkEmailProviders(String email, EmailAuthCallback listener) {
            new AuthAPI().fetchSignInProviders(email, new ProviderLookupListener(listener, email));
        }
    }
}
