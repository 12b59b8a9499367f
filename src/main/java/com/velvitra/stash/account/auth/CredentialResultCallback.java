/*
 * Converts a finished Firebase credential sign-in task into a CompletionListener call. Compared
 * with CredentialCallback, its error mapping also tells apart account collisions and weak
 * passwords. It is used by AuthAPI.signInWithCredentialResult.
 */
package com.velvitra.stash.account.auth;

import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class CredentialResultCallback<TResult> implements OnCompleteListener<AuthResult> {

    /**
     * Set once in the constructor and never changed.
     */
    final AuthAPI.CompletionListener listener;

    @Override
    public final void onComplete(@NotNull Task<AuthResult> task) {
        Intrinsics.checkParameterIsNotNull(task, "task");
        // Success gives no result data: the AuthResult is not read, so the listener only learns
        // that sign-in finished.
        if (task.isSuccessful()) {
            this.listener.onSuccess();
        } else {
            Exception e = task.getException();
            // Order sets priority: network, then collision, then weak password (a kind of invalid
            // credentials), then invalid credentials; a null exception or any other type gives
            // UNKNOWN.
            this.listener.onError(
                    e instanceof FirebaseNetworkException ? AuthAPI.FirebaseError.NETWORK_ERROR
                            : e instanceof FirebaseAuthUserCollisionException
                                    ? AuthAPI.FirebaseError.ACCOUNT_ALREADY_EXIST
                                    : e instanceof FirebaseAuthWeakPasswordException
                                            ? AuthAPI.FirebaseError.SMALL_PIN
                                            : e instanceof FirebaseAuthInvalidCredentialsException
                                                    ? AuthAPI.FirebaseError.WRONG_CREDENTIAL
                                                    : AuthAPI.FirebaseError.UNKNOWN);
        }
    }

    CredentialResultCallback(AuthAPI.CompletionListener listener) {
        this.listener = listener;
    }
}
