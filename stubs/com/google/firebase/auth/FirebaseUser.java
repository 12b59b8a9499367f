// Stand-in for Firebase Auth (com.google.firebase:firebase-auth): the signed-in account.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {

    private final FirebaseAuth auth;
    private final String uid;

    FirebaseUser(FirebaseAuth auth, String uid) {
        this.auth = auth;
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return auth.store().email(uid);
    }

    public boolean isEmailVerified() {
        return auth.store().isVerified(uid);
    }

    public Task<Void> sendEmailVerification() {
        return auth.store().sendEmailVerification(uid);
    }

    /** The settings only shape the link in the mail; the account store sends the same verification. */
    public Task<Void> sendEmailVerification(ActionCodeSettings settings) {
        return sendEmailVerification();
    }

    /** The account store is local, so this user's state is always current. */
    public Task<Void> reload() {
        return com.google.android.gms.tasks.Tasks.forResult(null);
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return auth.store().link(auth, uid, credential);
    }
}
