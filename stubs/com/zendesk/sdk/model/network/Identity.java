// Stand-in for the Zendesk Support SDK (com.zendesk:sdk), not served by any registry: who files
// the tickets.
package com.zendesk.sdk.model.network;

public interface Identity {
}
