/*
 * Converts a finished Firebase account creation task into a CompletionListener call. It tests
 * network, then collision, then weak password, and there is no invalid-credentials branch.
 */
package com.velvitra.stash.account.auth;

import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class EmailPasswordResultCallback<TResult> implements OnCompleteListener<AuthResult> {

    /**
     * Set once in the constructor and never changed.
     */
    final AuthAPI.CompletionListener listener;

    @Override
    public final void onComplete(@NotNull Task<AuthResult> task) {
        Intrinsics.checkParameterIsNotNull(task, "task");
        if (task.isSuccessful()) {
            this.listener.onSuccess();
        } else {
            // Without an invalid-credentials test, a FirebaseAuthInvalidCredentialsException other
            // than the weak-password one, such as a malformed email, is reported as UNKNOWN.
            Exception e = task.getException();
            this.listener.onError(
                    e instanceof FirebaseNetworkException ? AuthAPI.FirebaseError.NETWORK_ERROR
                            : e instanceof FirebaseAuthUserCollisionException
                                    ? AuthAPI.FirebaseError.ACCOUNT_ALREADY_EXIST
                                    : e instanceof FirebaseAuthWeakPasswordException
                                            ? AuthAPI.FirebaseError.SMALL_PIN
                                            : AuthAPI.FirebaseError.UNKNOWN);
        }
    }

    EmailPasswordResultCallback(AuthAPI.CompletionListener listener) {
        this.listener = listener;
    }
}
