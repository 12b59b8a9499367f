// Stand-in for Firebase Auth (com.google.firebase:firebase-auth): a malformed email, a wrong
// password or a credential that can't be read.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(errorCode, message);
    }
}
