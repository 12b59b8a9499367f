// Stand-in for the Zendesk Support SDK (com.zendesk:sdk), not served by any registry: holds the
// identity that tickets are filed under.
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.Identity;

public enum ZendeskConfig {
    INSTANCE;

    private Identity identity;

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    Identity getIdentity() {
        return identity;
    }
}
