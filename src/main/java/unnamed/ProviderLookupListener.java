/*
 * Turns a provider lookup for one email address into a single callback outcome: no providers means
 * the account is available, an EMAIL entry means email sign-in exists, otherwise the first
 * provider is passed on with the email.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import com.velvitra.stash.account.auth.AuthAPI;
import com.velvitra.stash.account.auth.AuthError;
import com.velvitra.stash.account.auth.Provider;

import java.util.List;

public final class ProviderLookupListener implements AuthAPI.ProvidersListener {
    final EmailAuth.EmailAuthCallback callback;
    final String email;

    ProviderLookupListener(EmailAuth.EmailAuthCallback callback, String email) {
        this.callback = callback;
        this.email = email;
    }

    @Override
    public void onProvidersFetched(List<? extends Provider> providerList) {
        if (providerList.isEmpty()) {
            this.callback.onAccountAvailable();
        } else if (providerList.contains(Provider.EMAIL)) {
            this.callback.onEmailProviderFound();
        } else {
            // The list is non-empty here, so first() has an element to return.
            this.callback.onOtherProviderFound(this.email, CollectionsKt.first(providerList));
        }
    }

    @Override
    public void onError(AuthAPI.FirebaseError error) {
        AuthError authError;
        // Only NETWORK_ERROR gets its own mapping, to CONNECTION_ERROR; every other error becomes
        // UNKNOWN.
        switch (error) {
            default:
                authError = AuthError.UNKNOWN;
                break;
            case NETWORK_ERROR:
                authError = AuthError.CONNECTION_ERROR;
                break;
        }
        this.callback.onError(authError);
    }
}
