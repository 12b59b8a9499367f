/*
 * Keeps the app's lock settings in shared preferences through SharedPreferencesHelper: the login
 * method id, password, encrypted PIN, fingerprint switch, attempt count, lockout flag and time,
 * and locked state. Each setter writes one key and each getter reads it back with a default, so
 * the stored preferences are the only state shared between instances. lockApp combines the stored
 * method with a one-shot Dropbox marker to decide whether to set the locked flag. The nested
 * LoginMethods enum maps stored ids to each method's unlock fragment, icons and texts.
 */
package com.velvitra.stash.login;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.Nullable;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.util.Base64;

import com.velvitra.stash.R;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.Locale;

import javax.crypto.KeyGenerator;

import unnamed.CryptoWrapper;
import unnamed.FingerprintUnlockFragment;
import unnamed.PasswordUnlockFragment;
import unnamed.PinUnlockFragment;
import unnamed.PatternUnlockFragment;
import unnamed.SecretDoorAnalytics;
import unnamed.SharedPreferencesHelper;
import unnamed.UnlockFragment;

/**
 * Controls login
 */
public class LoginController {

    /**
     * Saved values live under these exact key strings, so renaming one orphans data already stored
     * under the old key.
     */
    private static final String PREF_LOGIN_MOTHOD = "login_method";
    private static final String SHARED_PREF_FINGERPRINT_ENABLE = "shared_pref_fingerprint_enabled";
    private static final String PREF_LOGIN_PASS = "login_pass";
    private static final String PREF_LOGIN_PIN = "login_pin";
    private static final String PREF_MAX_ATTEMPTS_LOCKED = "max_attempts_locked";
    private static final String PREF_LOGIN_ATTEMPTS = "login_attempts";
    private static final String PREF_LOCKED_TIME = "locked_time";
    private static final String PREF_APP_IS_LOCKED = "app_is_locked";
    private static final String SHARED_PREF_ON_AUTH_DROPBOX_FLOW = "shared_on_auth_dropbox_flow";

    /**
     * Stays null until createFingerprintKey assigns it.
     */
    public KeyStore keyStore;
    private final SharedPreferencesHelper preferences;
    private final Context context;

    /**
     * The context is kept for the FingerprintManagerCompat calls.
     */
    public LoginController(Context context) {
        this.preferences = SharedPreferencesHelper.getInstance(context);
        this.context = context;
    }

    /**
     * Get Login method selected id
     *
     * @return int Login method id
     */
    public int getLoginMethodId() {
        // Reads through getIntOrNegative, unlike getLoginMethod, which falls back to 0, the
        // NOT_CONFIGURED id.
        return preferences.getIntOrNegative(PREF_LOGIN_MOTHOD);
    }

    /**
     * Get selected Login method
     *
     * @return LoginMethods or null if no method matches the stored id
     */
    @Nullable
    public LoginMethods getLoginMethod() {
        // A missing key reads as 0, which fromId maps to NOT_CONFIGURED.
        return LoginMethods.fromId(preferences.getInt(PREF_LOGIN_MOTHOD, 0));
    }

    /**
     * Is biometric enabled?
     * Do not use this if you should check if device has a sensor or if it has fingerprints enrolled,
     * use the library method instead.
     *
     * @return boolean
     */
    public boolean isFingerprintEnabled() {
        return preferences.getBoolean(SHARED_PREF_FINGERPRINT_ENABLE, false);
    }

    /**
     * Enable or disable fingerprint
     *
     * @param isEnabled
     */
    public void setFingerprintEnabled(boolean isEnabled) {
        preferences.putBoolean(SHARED_PREF_FINGERPRINT_ENABLE, isEnabled);
    }

    /**
     * Set Login method
     *
     * @param loginMethod
     */
    public void setLoginMethod(LoginMethods loginMethod) {
        // Only the numeric id is stored, so the ids in LoginMethods must stay fixed for saved
        // settings to keep reading back.
        this.preferences.putInt(PREF_LOGIN_MOTHOD, loginMethod.getId());
    }

    /**
     * Set the password
     *
     * @param pass            String password
     * @param shouldTrackting Boolean if should track the security option
     */
    public void setPassword(String pass, boolean shouldTrackting) {
        preferences.putString(PREF_LOGIN_PASS, pass);
        // Tracking reports whatever method is stored at this moment, so call setLoginMethod first
        // if the new method should be tracked.
        if (shouldTrackting) {
            LoginMethods login = this.getLoginMethod();
            SecretDoorAnalytics.getInstance().trackSecurityOption(login);
        }
    }

    /**
     * Get the password, this is not encrypted
     *
     * @return String
     */
    public String getPassword() {
        return preferences.getString(PREF_LOGIN_PASS);
    }

    /**
     * Set the pin, this is encrypted
     *
     * @param pin             String pin
     * @param shouldTrackting Boolean if should track the security option
     */
    public void setPin(String pin, boolean shouldTrackting) {
        CryptoWrapper cryptoWrapper = new CryptoWrapper();
        // The PIN is turned into UTF-8 bytes, encrypted by CryptoWrapper and stored as Base64 text
        // with DEFAULT flags. getPin reverses these steps in the opposite order.
        String base64 = Base64.encodeToString(cryptoWrapper.encrypt(pin.getBytes(Charset.forName("UTF8"))), Base64.DEFAULT);
        preferences.putString(PREF_LOGIN_PIN, base64);
        if (shouldTrackting) {
            LoginMethods login = this.getLoginMethod();
            SecretDoorAnalytics.getInstance().trackSecurityOption(login);
        }
    }

    /**
     * Get Decrypted Pin
     *
     * @return String
     */
    public String getPin() {
        String pin = preferences.getString(PREF_LOGIN_PIN);
        // With no stored PIN, this returns null before any decoding or decryption.
        if (pin == null) {
            return null;
        }
        // Flag 0 is Base64.DEFAULT, the same flags setPin used to encode.
        byte[] bytes = Base64.decode(pin, 0);
        CryptoWrapper cryptoWrapper = new CryptoWrapper();
        // new String uses the platform default charset, which on Android is UTF-8, matching the
        // encoding in setPin.
        return new String(cryptoWrapper.decrypt(bytes));
    }

    /**
     * Get max attempts locked
     *
     * @return Boolean
     */
    public Boolean getMaxAttemptsLocked() {
        return preferences.getBoolean(PREF_MAX_ATTEMPTS_LOCKED, false);
    }

    /**
     * Set max attempts locked
     *
     * @param isLocked Boolean
     * @return void
     */
    public void setMaxAttemptsLocked(boolean isLocked) {
        preferences.putBoolean(PREF_MAX_ATTEMPTS_LOCKED, isLocked);
    }

    /**
     * Get login attempts
     *
     * @return int
     */
    public int getLoginAttempts() {
        // Reads 0 when never stored. This class only stores the count; it never increments it or
        // compares it with a limit.
        return preferences.getInt(PREF_LOGIN_ATTEMPTS, 0);
    }

    /**
     * Set login attempts
     *
     * @param attm int
     * @return void
     */
    public void setLoginAttempts(int attm) {
        preferences.putInt(PREF_LOGIN_ATTEMPTS, attm);
    }

    /**
     * Get blocked time
     *
     * @return Long
     */
    public Long getLockedTime() {
        // A value of 0 means no lock time has been stored.
        return preferences.getLong(PREF_LOCKED_TIME, 0);
    }

    /**
     * Set locked time
     *
     * @param time long
     * @return void
     */
    public void setLockedTime(long time) {
        preferences.putLong(PREF_LOCKED_TIME, time);
    }

    /**
     * Is there a fingerprint sensor in the device
     *
     * @return boolean
     */
    public boolean isFingerprintHardwareDetected() {
        // Both fingerprint checks query FingerprintManagerCompat on every call instead of reading
        // preferences, unlike isFingerprintEnabled.
        FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat.from(context);
        return fingerprintManagerCompat.isHardwareDetected();
    }

    /**
     * Has the user enrolled at least one fingerprint id to the device
     *
     * @return boolean
     */
    public boolean hasEnrolledFingerprints2() {
        FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat.from(context);
        return fingerprintManagerCompat.hasEnrolledFingerprints();
    }

    /**
     * Create and stores Fingerprint key
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void createFingerprintKey() throws CertificateException, NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException, InvalidAlgorithmParameterException, IOException {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The AndroidKeyStore must be loaded, with a null parameter, before it is used.
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // Generates an AES key under the alias StashFingerprint for CBC with PKCS7 padding.
            // Because user authentication is required, the key works only after the user
            // authenticates. KeyGenParameterSpec needs API 23, hence the TargetApi annotation.
            keyGenerator.init(new KeyGenParameterSpec.Builder("StashFingerprint", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();

        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | KeyStoreException | CertificateException | NoSuchProviderException | IOException exc) {
            throw exc;
        }
    }

    /**
     * Is app locked
     *
     * @return boolean
     */
    public boolean isAppLocked() {
        return preferences.getBoolean(PREF_APP_IS_LOCKED, false);
    }

    /**
     * Set the app as locked
     *
     * @return void
     */
    public void lockApp() {
        LoginMethods loginMethod = getLoginMethod();
        // A null method, from an unknown stored id, counts as configured here because it equals
        // neither constant.
        boolean loginConfigured = loginMethod != LoginController.LoginMethods.NOT_CONFIGURED && loginMethod != LoginController.LoginMethods.NONE;
        // The Dropbox marker works once. While it is set, lockApp leaves the app unlocked and
        // clears it. For example, with PIN stored and the marker set, the first call clears the
        // marker, and a second call then locks the app. The marker is also cleared whenever no
        // login is configured.
        if (loginConfigured && !isDropboxAuthFlow()) {
            preferences.putBoolean(PREF_APP_IS_LOCKED, true);
        } else {
            clearDropboxAuthFlow();
        }
    }

    /**
     * Unlock the app
     *
     * @return void
     */
    public void unlockApp() {
        // Only the locked flag changes; the attempt count, lockout flag and lock time are left as
        // stored.
        preferences.putBoolean(PREF_APP_IS_LOCKED, false);
    }

    /**
     * Sets the one-shot marker that makes the next lockApp skip locking.
     */
    public void markDropboxAuthFlow() {
        preferences.putBoolean(SHARED_PREF_ON_AUTH_DROPBOX_FLOW, true);
    }

    public boolean isLoginConfigured(){
        // Applies the same test as lockApp, including treating a null method as configured. It
        // reads the preference twice.
        return getLoginMethod() != LoginMethods.NOT_CONFIGURED && getLoginMethod() != LoginMethods.NONE;
    }

    private boolean isDropboxAuthFlow() {
        return preferences.getBoolean(SHARED_PREF_ON_AUTH_DROPBOX_FLOW, false);
    }

    private void clearDropboxAuthFlow() {
        preferences.putBoolean(SHARED_PREF_ON_AUTH_DROPBOX_FLOW, false);
    }

    /**
     * Ids, not declaration order, are what get stored, which is why PIN appears before PASSWORD
     * even though its id is 4.
     */
    public enum LoginMethods {
        NOT_CONFIGURED(0, null, R.drawable.ic_logo_128dp, null, R.string.configure_password, R.string.unlock_instructions, "Not configured", false),
        FINGERPRINT(1, FingerprintUnlockFragment.class, R.drawable.ic_login_fingerprint_96dp, R.drawable.ic_fingerprint_white_24dp, R.string.unlocking_instructions, null, "Fingerprint", false),
        PIN(4, PinUnlockFragment.class, R.drawable.ic_login_pin_96dp, R.drawable.ic_login_pin_96dp, R.string.enter_pin_to_unlock, R.string.pin_unlock_instructions, "PIN", true),
        PASSWORD(2, PasswordUnlockFragment.class, R.drawable.ic_login_type_white_24dp, R.drawable.ic_type_white_24dp, R.string.enter_password_to_unlock, R.string.type_password, "Password", true),
        PATTERN(3, PatternUnlockFragment.class, R.drawable.ic_login_pattern_unlock, R.drawable.ic_login_pattern_unlock, R.string.draw_pattern_to_unlock, R.string.draw_pattern, "Pattern", true),
        NONE(5, null, R.drawable.ic_lock_open_white_24dp, R.drawable.ic_lock_open_white_24dp, R.string.no_password, R.string.draw_pattern, "None", true);


        private final int mId;
        private final int mToolbarIcon;
        private final int mToolbarText;
        private final @Nullable Integer mToolbarTextDescription;
        private final Integer mOptionIcon;
        private final String mAlias;
        private final boolean mEnabled;
        private final Class<? extends UnlockFragment> mFragmentObject;

        /**
         * Arguments run: id, fragment class, toolbar icon, option icon, toolbar text, description
         * text, alias, enabled. NOT_CONFIGURED and NONE have no fragment class. NOT_CONFIGURED
         * passes null for the option icon, and FINGERPRINT passes null for the description.
         */
        LoginMethods(int id, Class<? extends UnlockFragment> object, int toolbarIcon, Integer optionIcon, int toolbarText, @Nullable Integer toolbarTextDescription, String alias, Boolean enabled) {
            this.mId = id;
            this.mFragmentObject = object;
            this.mToolbarIcon = toolbarIcon;
            this.mToolbarText = toolbarText;
            this.mOptionIcon = optionIcon;
            this.mToolbarTextDescription = toolbarTextDescription;
            this.mAlias = alias;
            this.mEnabled = enabled;
        }

        public int getId() {
            return this.mId;
        }

        public int getToolbarIcon() {
            return this.mToolbarIcon;
        }

        public int getOptionIcon() {
            return this.mOptionIcon;
        }

        public int getToolbarText() {
            return this.mToolbarText;
        }

        public String getAlias() {
            return this.mAlias;
        }

        public Integer getToolbarDescription() {
            return this.mToolbarTextDescription;
        }

        public boolean isEnabled() {
            return this.mEnabled;
        }

        public Class<? extends UnlockFragment> getFragmentClass() {
            return this.mFragmentObject;
        }

        public static LoginMethods fromId(int id) {
            // This is a linear search by id. Ids that no constant has, such as -1 or 6, return
            // null.
            for (LoginMethods loginMethod : LoginMethods.values()) {
                if (loginMethod.getId() == id) {
                    return loginMethod;
                }
            }

            return null;
        }

        /**
         * Search for and enum of LoginMethods according to its name
         *
         * @param method
         * @return int
         */
        public static int idFromString(String method) {
            for (LoginMethods loginMethod : LoginMethods.values()) {
                // The constant name is compared case-insensitively with Locale.US, so "pin" or
                // "Pin" gives 4. An alias such as "Not configured" does not match NOT_CONFIGURED
                // and gives -1. A null argument throws NullPointerException.
                if (loginMethod.name().toLowerCase(Locale.US).equals(method.toLowerCase(Locale.US))) {
                    return loginMethod.getId();
                }
            }
            return -1;
        }
    }
}
