// Stand-in for the Zendesk SDK's callback type (com.zendesk:sdk), not served by any registry.
package com.zendesk.service;

public abstract class ZendeskCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);
}
