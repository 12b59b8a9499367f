// Stand-in for Google Play services base (com.google.android.gms:play-services-base): the status
// of a Play services call (0 success, 8 internal error, 12501 sign-in cancelled...).
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }
}
