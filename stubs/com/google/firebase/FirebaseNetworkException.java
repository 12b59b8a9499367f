// Stand-in for Firebase (com.google.firebase:firebase-common): the error of a request that could
// not reach the service.
package com.google.firebase;

public class FirebaseNetworkException extends FirebaseException {
    public FirebaseNetworkException(String message) {
        super(message);
    }
}
