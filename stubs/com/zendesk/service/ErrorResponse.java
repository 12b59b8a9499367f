// Stand-in for the Zendesk SDK's error type (com.zendesk:sdk), not served by any registry.
package com.zendesk.service;

public class ErrorResponse {
    private final String reason;

    public ErrorResponse(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return reason;
    }
}
