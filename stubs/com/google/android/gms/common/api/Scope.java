// Stand-in for Google Play services base (com.google.android.gms:play-services-base), which no registry serves: an OAuth scope.

package com.google.android.gms.common.api;

public final class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    public String getScopeUri() {
        return scopeUri;
    }
}
