// Stand-in for Firebase (com.google.firebase:firebase-common), which no registry serves: the base
// of Firebase's errors.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
