/*
 * Converts the finished Firebase credential sign-in task into an AuthListener call. Success calls
 * onSuccess, and failure picks a FirebaseError from the exception type, testing network first,
 * then invalid credentials.
 */
package com.velvitra.stash.account.auth;

import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class CredentialCallback<TResult> implements OnCompleteListener<AuthResult> {

    /**
     * Set once in the constructor and never changed.
     */
    final AuthAPI.AuthListener listener;

    @Override
    public final void onComplete(@NotNull Task<AuthResult> task) {
        Intrinsics.checkParameterIsNotNull(task, "task");

        if (task.isSuccessful()) {
            this.listener.onSuccess();
        } else {
            // Can be null; instanceof is then false for both tests, so the listener gets UNKNOWN.
            Exception e = task.getException();
            this.listener.onError(
                    e instanceof FirebaseNetworkException ? AuthAPI.FirebaseError.NETWORK_ERROR
                            : e instanceof FirebaseAuthInvalidCredentialsException
                                    ? AuthAPI.FirebaseError.WRONG_CREDENTIAL
                                    : AuthAPI.FirebaseError.UNKNOWN);
        }
    }

    CredentialCallback(AuthAPI.AuthListener listener) {
        this.listener = listener;
    }
}
