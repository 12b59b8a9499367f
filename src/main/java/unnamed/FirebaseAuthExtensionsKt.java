package unnamed;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Locale;

public final class FirebaseAuthExtensionsKt {

    /**
     * Sets the device language on the auth instance before sending the request for the given email.
     *
     * @receiver FirebaseAuth instance
     */
    public static final void sendLocalizedPasswordReset(FirebaseAuth receiver, String email) {
        goy.b(receiver, "receiver$0");
        goy.b(email, "email");
        // The language tag is set before the request is sent, so the email uses the device locale.
        FirebaseAuth.getInstance().c(Locale.getDefault().toLanguageTag());

        FirebaseAuth.getInstance().b(email);

    }

    /**
     * Sends a verification email to the current user if the email is not verified yet.
     *
     * @receiver FirebaseAuth instance
     */
    public static final void sendVerificationEmail(FirebaseAuth receiver) {
        goy.b(receiver, "receiver$0");

        FirebaseAuth auth = FirebaseAuth.getInstance();
        goy.a(auth, "auth");
        FirebaseUser user = auth.a();
        if (user != null && user.isEmailVerified() != true) {
            auth.c(Locale.getDefault().toLanguageTag());

            // The current user is fetched again after the language is set and is null-checked a
            // second time.
            FirebaseUser userToVerify = auth.a();
            if (userToVerify != null) {
                // No completion callback is passed, so the result of the send is not observed.
                userToVerify.sendEmailVerification(null);
            }
        }
    }

    /**
     * Unlike sendLocalizedPasswordReset, this sets no language and reports the result to the
     * listener.
     */
    public static final void sendPasswordResetEmail(FirebaseAuth receiver, String email, cwo<dib> listener) {
        goy.b(receiver, "receiver$0");
        goy.b(email, "email");
        goy.b(listener, "listener");
        FirebaseAuth.getInstance().a(email).a(listener);
    }

    /**
     * The receiver is unused beyond the null check; every call below goes through
     * FirebaseAuth.getInstance().
     */
    public static final void createAccount(FirebaseAuth receiver, String email, String password, cwo<AuthResult> listener) {
        goy.b(receiver, "receiver$0");
        goy.b(email, "email");
        goy.b(password, "password");
        goy.b(listener, "listener");
        FirebaseAuth.getInstance().a(email, password).a(listener);
    }

    public static final void signInWithCredential(FirebaseAuth receiver, AuthCredential credential, cwo<AuthResult> listener) {
        goy.b(receiver, "receiver$0");
        goy.b(credential, "credential");
        goy.b(listener, "listener");
        FirebaseAuth.getInstance().a(credential).a(listener);
    }

    public static final void signInWithEmail(FirebaseAuth receiver, String email, String password, cwo<AuthResult> listener) {
        goy.b(receiver, "receiver$0");
        goy.b(email, "email");
        goy.b(password, "password");
        goy.b(listener, "listener");
        FirebaseAuth.getInstance().b(email, password).a(listener);
    }
}
