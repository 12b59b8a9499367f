// Stand-in for the Zendesk Support SDK (com.zendesk:sdk), not served by any registry: a ticket
// field value, by the field's id.
package com.zendesk.sdk.model;

public class CustomField {
    private final Long id;
    private final String value;

    public CustomField(Long id, String value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public String toString() {
        return id + "=" + value;
    }
}
