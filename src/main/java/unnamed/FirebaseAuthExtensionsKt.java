/*
 * Static helpers, called with a FirebaseAuth receiver, that start password reset, email
 * verification, provider lookup, sign-in and account creation. Each first rejects null arguments
 * through Intrinsics, which throws, and then issues the call on FirebaseAuth.getInstance(), so the
 * receiver is only null-checked. The lookup, sign-in and create calls pass their Task's outcome to
 * the caller's listener, while the reset and verification sends are not observed.
 */
package unnamed;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.ProviderQueryResult;
import com.google.android.gms.tasks.OnCompleteListener;
import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

public final class FirebaseAuthExtensionsKt {

    /**
     * Sets the device language on the auth instance before sending the request for the given email.
     *
     * @receiver FirebaseAuth instance
     */
    public static final void sendLocalizedPasswordReset(FirebaseAuth receiver, String email) {
        // Intrinsics throws on a null receiver or email before any request is made.
        Intrinsics.checkParameterIsNotNull(receiver, "receiver$0");
        Intrinsics.checkParameterIsNotNull(email, "email");
        // Setting the language code from the default locale's BCP 47 tag, such as en-US, before
        // the send makes the reset email use the device language.
        FirebaseAuth.getInstance().setLanguageCode(Locale.getDefault().toLanguageTag());

        // The returned Task is dropped, so success or failure of the send is never reported.
        FirebaseAuth.getInstance().sendPasswordResetEmail(email);

    }

    /**
     * Sends a verification email to the current user if the email is not verified yet.
     *
     * @receiver FirebaseAuth instance
     */
    public static final void sendVerificationEmail(FirebaseAuth receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "receiver$0");

        FirebaseAuth auth = FirebaseAuth.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(auth, "auth");
        FirebaseUser user = auth.getCurrentUser();
        // Nothing is sent when no user is signed in or when the address is already verified.
        if (user != null && user.isEmailVerified() != true) {
            auth.setLanguageCode(Locale.getDefault().toLanguageTag());

            // The current user is read again just before sending and null-checked a second time.
            FirebaseUser userToVerify = auth.getCurrentUser();
            if (userToVerify != null) {
                // No completion listener is added, so the result of the send is not observed.
                userToVerify.sendEmailVerification();
            }
        }
    }

    /**
     * Looks up the sign-in providers of an email and reports the result to the listener.
     */
    public static final void fetchProvidersForEmail(FirebaseAuth receiver, String email, OnCompleteListener<ProviderQueryResult> listener) {
        Intrinsics.checkParameterIsNotNull(receiver, "receiver$0");
        Intrinsics.checkParameterIsNotNull(email, "email");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // Completion, whether success or failure, goes only to the listener.
        FirebaseAuth.getInstance().fetchProvidersForEmail(email).addOnCompleteListener(listener);
    }

    /**
     * The listener receives the AuthResult task whether sign-in succeeds or fails.
     */
    public static final void signInWithEmail(FirebaseAuth receiver, String email, String password, OnCompleteListener<AuthResult> listener) {
        Intrinsics.checkParameterIsNotNull(receiver, "receiver$0");
        Intrinsics.checkParameterIsNotNull(email, "email");
        Intrinsics.checkParameterIsNotNull(password, "password");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnCompleteListener(listener);
    }

    /**
     * Same pattern as signInWithEmail, but with a prepared credential instead of email and
     * password.
     */
    public static final void signInWithCredential(FirebaseAuth receiver, AuthCredential credential, OnCompleteListener<AuthResult> listener) {
        Intrinsics.checkParameterIsNotNull(receiver, "receiver$0");
        Intrinsics.checkParameterIsNotNull(credential, "credential");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(listener);
    }

    /**
     * Creates the account from email and password, and the outcome arrives only through the
     * listener.
     */
    public static final void createAccount(FirebaseAuth receiver, String email, String password, OnCompleteListener<AuthResult> listener) {
        Intrinsics.checkParameterIsNotNull(receiver, "receiver$0");
        Intrinsics.checkParameterIsNotNull(email, "email");
        Intrinsics.checkParameterIsNotNull(password, "password");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password).addOnCompleteListener(listener);
    }
}
