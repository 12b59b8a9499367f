// Stand-in for Firebase Auth (com.google.firebase:firebase-auth): the email is already used by
// another account or another sign-in provider.
package com.google.firebase.auth;

public final class FirebaseAuthUserCollisionException extends FirebaseAuthException {
    public FirebaseAuthUserCollisionException(String errorCode, String message) {
        super(errorCode, message);
    }
}
