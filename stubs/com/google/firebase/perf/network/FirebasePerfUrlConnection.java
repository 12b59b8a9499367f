// Stand-in for Firebase Performance's URL instrumentation (com.google.firebase:firebase-perf), not
// served by any registry: there is no performance backend here, so the connection is used as is.
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
