// Stand-in for Firebase Auth (com.google.firebase:firebase-auth): a credential of a sign-in
// provider (Google ID token, Facebook access token, email and password).
package com.google.firebase.auth;

public abstract class AuthCredential {

    public abstract String getProvider();

    /** The provider's token (or the password for email credentials). */
    abstract String secret();

    /** The email the credential names, or null. */
    abstract String email();

    /** The provider's stable id of the person, or null when the token can't be read. */
    abstract String subject();
}
