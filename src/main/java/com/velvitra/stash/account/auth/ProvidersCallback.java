/*
 * Converts a finished Firebase provider query into a ProvidersListener call. On success it keeps,
 * in enum order, each Provider whose Firebase id appears in the result. On failure it separates
 * network errors from everything else.
 */
package com.velvitra.stash.account.auth;

import com.google.firebase.FirebaseNetworkException;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import com.google.firebase.auth.ProviderQueryResult;
import kotlin.jvm.internal.Intrinsics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class ProvidersCallback<TResult> implements OnCompleteListener<ProviderQueryResult> {

    final AuthAPI.ProvidersListener listener;

    @Override
    public final void onComplete(@NotNull Task<ProviderQueryResult> task) {
        Intrinsics.checkParameterIsNotNull(task, "task");
        if (task.isSuccessful()) {
            // Starts empty, so success always yields a list, possibly empty, and never null.
            List providers = new ArrayList();
            ProviderQueryResult result = task.getResult();
            // A null result or null provider list still counts as success and gives an empty list.
            if (result != null) {
                Intrinsics.checkExpressionValueIsNotNull((Object) result, "result");
                List<String> providersId = result.getProviders();
                if (providersId != null) {
                    // The loop walks the enum, not Firebase's list, so order follows the
                    // declarations and repeated ids add a constant only once. For example,
                    // ["google.com", "password", "x"] gives [EMAIL, GOOGLE].
                    for (Provider provider : Provider.values()) {
                        if (providersId.contains(provider.getFirebaseProvider())) {
                            providers.add(provider);
                        }
                    }
                }
            }
            // Passes a copy of the working list to the listener.
            this.listener.onProvidersFetched(CollectionsKt.toList((Iterable) providers));
        } else {
            Exception it = task.getException();
            // Only FirebaseNetworkException is singled out; every other failure, including a null
            // exception, becomes UNKNOWN.
            this.listener.onError(it instanceof FirebaseNetworkException ?
                    AuthAPI.FirebaseError.NETWORK_ERROR : AuthAPI.FirebaseError.UNKNOWN);
        }
    }

    ProvidersCallback(AuthAPI.ProvidersListener listener) {
        this.listener = listener;
    }
}
