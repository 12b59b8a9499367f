/*
 * Wraps the FirebaseAuth singleton with listener-based methods for email and credential sign-in,
 * account creation, provider lookup and verification mail. Each method null-checks its arguments,
 * fetches FirebaseAuth.getInstance(), and passes the work to an extension function together with a
 * callback object. That callback turns the finished Task into a listener call, mapping any
 * exception to a FirebaseError. AuthAPI keeps no state of its own, and each method returns before
 * the outcome is known. AuthListener receives sign-in results, CompletionListener receives account
 * creation and credential results, and ProvidersListener receives provider lookups.
 */
package com.velvitra.stash.account.auth;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;

import org.jetbrains.annotations.NotNull;

import java.util.List;

import unnamed.DeviceConflictData;
import unnamed.FirebaseAuthExtensionsKt;
import kotlin.jvm.internal.Intrinsics;
import com.google.android.gms.tasks.OnCompleteListener;

/**
 * Class responsible for authenticating users through firebase.
 */
public final class AuthAPI {

    /**
     * Fed by EmailPasswordCallback and CredentialCallback, so onError only ever gets
     * NETWORK_ERROR, WRONG_CREDENTIAL or UNKNOWN.
     */
    public interface AuthListener {
        /**
         * Successful login.
         */
        void onSuccess();

        /**
         * There was an authentication error.
         */
        void onError(@NotNull FirebaseError error);
    }

    /**
     * Fed by EmailPasswordResultCallback and CredentialResultCallback, which can also report
     * ACCOUNT_ALREADY_EXIST and SMALL_PIN.
     */
    public interface CompletionListener {

        /**
         * Success on firebase operation
         */
        void onSuccess();

        /**
         * Something went wrong
         *
         * @param error see FirebaseError
         */
        void onError(@NotNull FirebaseError error);
    }

    /**
     * ProvidersCallback only reports NETWORK_ERROR or UNKNOWN through onError, and on success
     * passes a list that may be empty.
     */
    public interface ProvidersListener {

        /**
         * Successful retrieval of providers list.
         *
         * @param providers the providers
         */
        void onProvidersFetched(@NotNull List<? extends Provider> providers);


        /**
         * Called if something wrong happen
         *
         * @param error {@link FirebaseError}
         */
        void onError(@NotNull FirebaseError error);
    }

    /**
     * The callback classes choose a constant by testing the exception type in a fixed order, and a
     * null exception or any unmatched type becomes UNKNOWN.
     */
    public enum FirebaseError {
        //Network is not available
        NETWORK_ERROR,
        //Account already exist with another credential
        ACCOUNT_ALREADY_EXIST,
        //Wrong login informations.
        WRONG_CREDENTIAL,
        //PIN/password is too weak
        SMALL_PIN,
        //Unknown error
        UNKNOWN
    }

    public interface AuthFlowListener {

        /**
         * Successful login.
         */
        void onSuccess();

        /**
         * There was an authentication error to resolve it is need fill some info.
         */
        void onActionRequired(@NotNull DeviceConflictData response);

        /**
         * User dismiss the LoginFlow.
         */
        void onDismiss();
    }

    /**
     * Returns at once, and the outcome arrives later through EmailPasswordCallback.
     */
    public final void signInWithEmail(@NotNull String email, @NotNull String password,
            @NotNull AuthListener listener) {
        Intrinsics.checkParameterIsNotNull(email, "email");
        Intrinsics.checkParameterIsNotNull(password, "password");
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Fails right here with an exception if getInstance returned null, instead of later inside
        // the extension call.
        Intrinsics.checkExpressionValueIsNotNull((Object) auth, "FirebaseAuth.getInstance()");
        FirebaseAuthExtensionsKt.signInWithEmail(auth, email, password,
                (OnCompleteListener) new EmailPasswordCallback(listener));
    }

    /**
     * Makes the same Firebase call as signInWithCredentialResult but reports through AuthListener,
     * so account collisions and weak passwords are not told apart and arrive as UNKNOWN.
     */
    public final void signInWithCredential(@NotNull AuthCredential credential,
            @NotNull AuthListener listener) {
        Intrinsics.checkParameterIsNotNull(credential, "credential");
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        FirebaseAuth auth = FirebaseAuth.getInstance();
        Intrinsics.checkExpressionValueIsNotNull((Object) auth, "FirebaseAuth.getInstance()");
        FirebaseAuthExtensionsKt.signInWithCredential(auth, credential,
                (OnCompleteListener) new CredentialCallback(listener));
    }

    /**
     * Reports through EmailPasswordResultCallback, which separates a taken email
     * (ACCOUNT_ALREADY_EXIST) from a weak password (SMALL_PIN).
     */
    public final void createAccount(@NotNull String email, @NotNull String password,
            @NotNull CompletionListener listener) {
        Intrinsics.checkParameterIsNotNull(email, "email");
        Intrinsics.checkParameterIsNotNull(password, "password");
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        FirebaseAuth auth = FirebaseAuth.getInstance();
        Intrinsics.checkExpressionValueIsNotNull((Object) auth, "FirebaseAuth.getInstance()");
        FirebaseAuthExtensionsKt.createAccount(auth, email, password,
                (OnCompleteListener) new EmailPasswordResultCallback(listener));
    }

    /**
     * Use this variant when the caller has to react to an account collision;
     * CredentialResultCallback maps it to ACCOUNT_ALREADY_EXIST.
     */
    public final void signInWithCredentialResult(@NotNull AuthCredential credential,
            @NotNull CompletionListener listener) {
        Intrinsics.checkParameterIsNotNull(credential, "credential");
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        FirebaseAuth auth = FirebaseAuth.getInstance();
        Intrinsics.checkExpressionValueIsNotNull((Object) auth, "FirebaseAuth.getInstance()");
        FirebaseAuthExtensionsKt.signInWithCredential(auth, credential,
                (OnCompleteListener) new CredentialResultCallback(listener));
    }

    /**
     * ProvidersCallback turns the Firebase provider ids into Provider constants, and ids without a
     * matching constant are dropped.
     */
    public final void fetchSignInProviders(@NotNull String email,
            @NotNull ProvidersListener listener) {
        Intrinsics.checkParameterIsNotNull(email, "email");
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        FirebaseAuth auth = FirebaseAuth.getInstance();
        Intrinsics.checkExpressionValueIsNotNull((Object) auth, "FirebaseAuth.getInstance()");
        FirebaseAuthExtensionsKt.fetchProvidersForEmail(auth, email,
                (OnCompleteListener) new ProvidersCallback(listener));
    }

    /**
     * Sends the current user a verification email if the address is not verified yet.
     */
    public final void sendVerificationEmail() {
        // No listener is taken, so this method gives the caller no way to learn whether the mail
        // was sent.
        FirebaseAuth auth = FirebaseAuth.getInstance();
        Intrinsics.checkExpressionValueIsNotNull((Object) auth, "FirebaseAuth.getInstance()");
        FirebaseAuthExtensionsKt.sendVerificationEmail(auth);
    }
}
