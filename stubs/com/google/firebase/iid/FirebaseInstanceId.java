// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), not served by any
// registry. A token is issued only by Firebase Cloud Messaging, which is not reachable here, so
// like the real class before its first token arrives, getToken() answers null.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return null;
    }
}
