// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which no registry serves. It
// keeps the accounts on this device (see AccountStore): creating an account, signing in with a
// password or a provider's credential, the providers of an email, password reset requests and the
// signed-in user. Results come back as Tasks, as from the real service.
package com.google.firebase.auth;

import android.content.Context;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final Context context;
    private final AccountStore store;
    private String languageCode;

    private FirebaseAuth(Context context) {
        this.context = context;
        this.store = new AccountStore(context);
    }

    /** One instance per running application, as Firebase keeps one per FirebaseApp. */
    public static synchronized FirebaseAuth getInstance() {
        Context application = applicationContext();
        if (instance == null || instance.context != application) {
            instance = new FirebaseAuth(application);
        }
        return instance;
    }

    AccountStore store() {
        return store;
    }

    public FirebaseUser getCurrentUser() {
        String uid = store.currentUid();
        return uid == null ? null : new FirebaseUser(this, uid);
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        return store.createWithPassword(this, email, password);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return store.signInWithPassword(this, email, password);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return store.signInWithCredential(this, credential);
    }

    public Task<ProviderQueryResult> fetchProvidersForEmail(String email) {
        return store.providersFor(email);
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        return store.sendPasswordReset(email, languageCode);
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void signOut() {
        store.setCurrentUid(null);
    }

    AuthResult resultFor(final String uid) {
        final FirebaseUser user = new FirebaseUser(this, uid);
        return new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        };
    }

    /** The running application, as Firebase finds it at start without being handed a context. */
    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("FirebaseAuth needs a running application", e);
        }
    }
}
