// Stand-in for Firebase Auth (com.google.firebase:firebase-auth): the providers linked to an email
// ("password", "google.com", "facebook.com").
package com.google.firebase.auth;

import java.util.List;

public final class ProviderQueryResult {
    private final List<String> providers;

    ProviderQueryResult(List<String> providers) {
        this.providers = providers;
    }

    public List<String> getProviders() {
        return providers;
    }
}
