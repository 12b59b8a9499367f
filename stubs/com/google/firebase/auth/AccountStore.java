// Part of the Firebase Auth stand-in (com.google.firebase:firebase-auth): the accounts, kept in a
// private preferences file of the app. Each account has a uid, an email, a salted SHA-256 of its
// password, the providers linked to it with the provider's id of the person, and whether its
// email was verified. Errors follow Firebase's codes.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

final class AccountStore {

    private static final String PREFS = "firebase_auth_accounts";
    private static final String KEY_ACCOUNTS = "accounts";
    private static final String KEY_CURRENT = "current_uid";
    private static final String KEY_RESETS = "password_resets";
    private static final String KEY_VERIFICATIONS = "verification_emails";
    private static final String PASSWORD = "password";

    private final SharedPreferences prefs;

    AccountStore(Context context) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    synchronized String currentUid() {
        return prefs.getString(KEY_CURRENT, null);
    }

    synchronized void setCurrentUid(String uid) {
        prefs.edit().putString(KEY_CURRENT, uid).apply();
    }

    synchronized String email(String uid) {
        JSONObject account = accounts().optJSONObject(uid);
        return account == null ? null : account.optString("email", null);
    }

    synchronized boolean isVerified(String uid) {
        JSONObject account = accounts().optJSONObject(uid);
        return account != null && account.optBoolean("verified", false);
    }

    synchronized Task<AuthResult> createWithPassword(FirebaseAuth auth, String email, String password) {
        if (!isEmail(email)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
        }
        if (password == null || password.length() < 6) {
            return Tasks.forException(new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD", "The given password is invalid.", "Password should be at least 6 characters"));
        }
        JSONObject accounts = accounts();
        if (findByEmail(accounts, email) != null) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account."));
        }
        try {
            String uid = newUid();
            JSONObject account = new JSONObject();
            account.put("email", normalize(email));
            String salt = newSalt();
            account.put("salt", salt);
            account.put("passwordHash", hash(salt, password));
            account.put("providers", new JSONObject().put(PASSWORD, normalize(email)));
            accounts.put(uid, account);
            save(accounts);
            setCurrentUid(uid);
            return Tasks.forResult(auth.resultFor(uid));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    synchronized Task<AuthResult> signInWithPassword(FirebaseAuth auth, String email, String password) {
        if (!isEmail(email)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
        }
        JSONObject accounts = accounts();
        String uid = findByEmail(accounts, email);
        if (uid == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier."));
        }
        JSONObject account = accounts.optJSONObject(uid);
        if (!account.has("passwordHash") || !hash(account.optString("salt"), password == null ? "" : password).equals(account.optString("passwordHash"))) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password."));
        }
        setCurrentUid(uid);
        return Tasks.forResult(auth.resultFor(uid));
    }

    synchronized Task<AuthResult> signInWithCredential(FirebaseAuth auth, AuthCredential credential) {
        String subject = credential.subject();
        if (subject == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed or has expired."));
        }
        String provider = credential.getProvider();
        JSONObject accounts = accounts();
        String uid = findBySubject(accounts, provider, subject);
        try {
            if (uid == null) {
                String email = credential.email();
                if (email != null && findByEmail(accounts, email) != null) {
                    return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL", "An account already exists with the same email address but different sign-in credentials."));
                }
                uid = newUid();
                JSONObject account = new JSONObject();
                if (email != null) {
                    account.put("email", normalize(email));
                    // The provider vouches for the email it gives.
                    account.put("verified", true);
                }
                account.put("providers", new JSONObject().put(provider, subject));
                accounts.put(uid, account);
                save(accounts);
            }
            setCurrentUid(uid);
            return Tasks.forResult(auth.resultFor(uid));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    synchronized Task<AuthResult> link(FirebaseAuth auth, String uid, AuthCredential credential) {
        String subject = credential.subject();
        if (subject == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed or has expired."));
        }
        JSONObject accounts = accounts();
        String owner = findBySubject(accounts, credential.getProvider(), subject);
        if (owner != null && !owner.equals(uid)) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE", "This credential is already associated with a different user account."));
        }
        try {
            JSONObject account = accounts.getJSONObject(uid);
            // A provider already linked to this account gets its subject replaced here, while
            // Firebase refuses such a link with ERROR_PROVIDER_ALREADY_LINKED.
            account.getJSONObject("providers").put(credential.getProvider(), subject);
            save(accounts);
            return Tasks.forResult(auth.resultFor(uid));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    synchronized Task<ProviderQueryResult> providersFor(String email) {
        if (!isEmail(email)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
        }
        List<String> providers = new ArrayList<>();
        JSONObject accounts = accounts();
        String uid = findByEmail(accounts, email);
        if (uid != null) {
            Iterator<String> keys = accounts.optJSONObject(uid).optJSONObject("providers").keys();
            while (keys.hasNext()) {
                providers.add(keys.next());
            }
        }
        return Tasks.forResult(new ProviderQueryResult(providers));
    }

    /** The mail itself is out of reach here: the request is recorded with its language. */
    synchronized Task<Void> sendPasswordReset(String email, String languageCode) {
        if (!isEmail(email)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
        }
        if (findByEmail(accounts(), email) == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier."));
        }
        record(KEY_RESETS, normalize(email) + (languageCode == null ? "" : " " + languageCode));
        return Tasks.forResult(null);
    }

    synchronized Task<Void> sendEmailVerification(String uid) {
        String email = email(uid);
        if (email == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier."));
        }
        // No mail goes out, so a password account never becomes verified here, unlike Firebase,
        // where following the link in the mail marks the email verified.
        record(KEY_VERIFICATIONS, email);
        return Tasks.forResult(null);
    }

    private void record(String key, String entry) {
        try {
            JSONArray list = new JSONArray(prefs.getString(key, "[]"));
            list.put(entry);
            prefs.edit().putString(key, list.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject accounts() {
        try {
            return new JSONObject(prefs.getString(KEY_ACCOUNTS, "{}"));
        } catch (JSONException e) {
            throw new IllegalStateException("Unreadable account store", e);
        }
    }

    private void save(JSONObject accounts) {
        prefs.edit().putString(KEY_ACCOUNTS, accounts.toString()).apply();
    }

    private static String findByEmail(JSONObject accounts, String email) {
        String wanted = normalize(email);
        Iterator<String> uids = accounts.keys();
        while (uids.hasNext()) {
            String uid = uids.next();
            if (wanted.equals(accounts.optJSONObject(uid).optString("email", null))) {
                return uid;
            }
        }
        return null;
    }

    private static String findBySubject(JSONObject accounts, String provider, String subject) {
        Iterator<String> uids = accounts.keys();
        while (uids.hasNext()) {
            String uid = uids.next();
            JSONObject providers = accounts.optJSONObject(uid).optJSONObject("providers");
            if (providers != null && subject.equals(providers.optString(provider, null))) {
                return uid;
            }
        }
        return null;
    }

    private static boolean isEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    private static String normalize(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }

    private static String newSalt() {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return Base64.encodeToString(salt, Base64.NO_WRAP);
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest.digest(password.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
