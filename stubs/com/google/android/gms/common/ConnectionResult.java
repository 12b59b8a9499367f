// Stand-in for Google Play services base (com.google.android.gms:play-services-base), which no
// registry serves: why a connection to Play services failed.
package com.google.android.gms.common;

public final class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** No resolution activity exists for these errors here. */
    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(android.app.Activity activity, int requestCode) throws android.content.IntentSender.SendIntentException {
        throw new android.content.IntentSender.SendIntentException("No resolution");
    }
}
