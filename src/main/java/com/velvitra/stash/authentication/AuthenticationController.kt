/*
 * Stores the signed-in user's authentication data in shared preferences and runs the login
 * exchange with the server. The hash, provider uid, server uid and server IV are encrypted through
 * CryptoWrapper and stored as Base64 text. Email, gender code, age, provider id and the
 * hex-encoded key pair are stored as plain strings. Login first saves the provider and each
 * recognized user parameter, then asks DeviceApi for the previously used device. It then either
 * sends the login request or hands a device conflict to the listener. After a successful login,
 * LoginRequestCallback checks premium status and may refresh a trial before it reports success.
 */
package com.velvitra.stash.authentication

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.Base64
import com.velvitra.stash.LogExceptionController
import com.velvitra.stash.StashApplication
import com.velvitra.stash.account.auth.AuthAPI
import com.velvitra.stash.account.auth.Provider
import com.velvitra.stash.premium.data.PremiumManager
import unnamed.AppEnv
import unnamed.CryptoWrapper
import unnamed.DeviceApi
import unnamed.DeviceConflictData
import unnamed.DeviceInfo
import unnamed.LoginApi
import unnamed.Logger
import unnamed.SharedPreferencesHelper
import unnamed.StashUtils
import java.nio.charset.Charset
import java.security.KeyPair
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

class AuthenticationController {

    /**
     * Every encrypted save and get pair uses this one wrapper, and each getter undoes its saver's
     * steps in reverse order.
     */
    private val encryptor = CryptoWrapper()

    @Synchronized
    fun saveHash(context: Context, hash: String) {
        val dataEncrypted = encryptor.encrypt(hash.toByteArray(Charset.forName("UTF8")))
        SharedPreferencesHelper.getInstance(context).putString("authentication_hash", Base64.encodeToString(dataEncrypted, Base64.DEFAULT))
    }

    /**
     * Logs and returns null when nothing or only whitespace is stored. Otherwise it undoes
     * saveHash: Base64-decode, decrypt, then read the bytes as UTF-8.
     */
    @Synchronized
    fun getHash(context: Context): String? {
        val encodedHashString = SharedPreferencesHelper.getInstance(context).getString("authentication_hash")
        if (encodedHashString == null || encodedHashString.isBlank()) {
            LogExceptionController.logNullHash()
            return null
        }
        return String(encryptor.decrypt(Base64.decode(encodedHashString.toByteArray(Charset.forName("UTF8")), Base64.DEFAULT)), Charset.forName("UTF8"))
    }

    @Synchronized
    fun saveUid(context: Context, uid: String) {
        val dataEncrypted = encryptor.encrypt(uid.toByteArray(Charset.forName("UTF8")))
        SharedPreferencesHelper.getInstance(context).putString("authentication_uid", Base64.encodeToString(dataEncrypted, Base64.DEFAULT))
    }

    /**
     * Follows the same null-on-blank rule as getHash, but with its own log call, so a missing uid
     * and a missing hash can be told apart.
     */
    @Synchronized
    fun getUid(context: Context): String? {
        val encodedUidString = SharedPreferencesHelper.getInstance(context).getString("authentication_uid")
        if (encodedUidString == null || encodedUidString.isBlank()) {
            LogExceptionController.logNullProviderUid()
            return null
        }
        return String(encryptor.decrypt(Base64.decode(encodedUidString.toByteArray(Charset.forName("UTF8")), Base64.DEFAULT)), Charset.forName("UTF8"))
    }

    /**
     * Only the exact lowercase enum names match. "male" stores "1", but "Male" or "M" falls
     * through to NONE and nothing is written, so any gender stored earlier stays. Null or blank
     * input also returns early.
     */
    @SuppressLint("DefaultLocale")
    fun saveGender(context: Context, gender: String?) {
        if (gender == null || gender.isBlank()) {
            return
        }
        val genderSelected: Gender
        when (gender) {
            Gender.MALE.name.lowercase() -> genderSelected = Gender.MALE
            Gender.FEMALE.name.lowercase() -> genderSelected = Gender.FEMALE
            Gender.OTHERS.name.lowercase() -> genderSelected = Gender.OTHERS
            else -> genderSelected = Gender.NONE
        }
        if (genderSelected != Gender.NONE) {
            SharedPreferencesHelper.getInstance(context).putString("authentication_gender", genderSelected.code.toString())
        }
    }

    fun saveEmail(context: Context, email: String) {
        SharedPreferencesHelper.getInstance(context).putString("authentication_email", email)
    }

    /**
     * Expects US month/day/year text. An unparseable value prints its stack trace and stores
     * nothing, so an age stored earlier stays.
     */
    @SuppressLint("SimpleDateFormat")
    fun saveBirthday(context: Context, birthday: String?) {
        if (birthday == null || birthday.isBlank()) {
            return
        }
        val dateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.US)
        val birthdayDate: GregorianCalendar
        try {
            // SimpleDateFormat is lenient by default, so out-of-range fields such as month 13 roll
            // over into a later date instead of throwing ParseException.
            birthdayDate = GregorianCalendar().apply { time = dateFormat.parse(birthday) }
        } catch (e: ParseException) {
            e.printStackTrace()
            return
        }

        val today = GregorianCalendar()

        // Age is the difference in years, minus one when today's day of year comes before the
        // birthday's. For example, a birth year 30 years back with a birthday on day 200, checked
        // on day 150, gives 30 - 1 = 29.
        var age = today.get(Calendar.YEAR) - birthdayDate.get(Calendar.YEAR)

        if (today.get(Calendar.DAY_OF_YEAR) < birthdayDate.get(Calendar.DAY_OF_YEAR)) {
            age--
        }

        SharedPreferencesHelper.getInstance(context).putString("authentication_age", age.toString())
    }

    /**
     * Writes both keys as hex of their encoded forms under separate entries, without passing them
     * through the wrapper.
     */
    fun saveKeyPair(context: Context, keypair: KeyPair) {
        SharedPreferencesHelper.getInstance(context).putString(
            "authentication_private_key",
            StashUtils.toHex(keypair.`private`.encoded)
        )
        SharedPreferencesHelper.getInstance(context).putString(
            "authentication_public_key",
            StashUtils.toHex(keypair.`public`.encoded)
        )
    }

    /**
     * Checks only the public key entry. A missing entry reads as "", so it counts as no key pair.
     */
    fun hasKeyPair(context: Context): Boolean {
        val pubKey = getPublicKey(context)
        return !pubKey.isBlank()
    }

    fun getPrivateKey(context: Context): String {
        return SharedPreferencesHelper.getInstance(context).getStringOrDefault("authentication_private_key", "")
    }

    fun getPublicKey(context: Context): String {
        return SharedPreferencesHelper.getInstance(context).getStringOrDefault("authentication_public_key", "")
    }

    /**
     * Uses the same encrypt-then-Base64 scheme as saveHash, but unlike the hash and uid methods it
     * is not synchronized.
     */
    fun saveServerUid(context: Context, id: String) {
        val dataEncrypted = encryptor.encrypt(id.toByteArray(Charset.forName("UTF8")))
        SharedPreferencesHelper.getInstance(context).putString("server_uid", Base64.encodeToString(dataEncrypted, Base64.DEFAULT))
    }

    /**
     * Logs and returns null when blank; otherwise it decodes the same way getHash does.
     */
    fun getServerUid(context: Context): String? {
        val serverIdString = SharedPreferencesHelper.getInstance(context).getString("server_uid")
        if (serverIdString == null || serverIdString.isBlank()) {
            LogExceptionController.logNullServerUserId()
            return null
        }
        return String(encryptor.decrypt(Base64.decode(serverIdString.toByteArray(Charset.forName("UTF8")), Base64.DEFAULT)), Charset.forName("UTF8"))
    }

    fun saveServerIv(context: Context, iv: String) {
        val dataEncrypted = encryptor.encrypt(iv.toByteArray(Charset.forName("UTF8")))
        SharedPreferencesHelper.getInstance(context).putString("server_iv", Base64.encodeToString(dataEncrypted, Base64.DEFAULT))
    }

    fun getServerIv(context: Context): String? {
        val serverIdString = SharedPreferencesHelper.getInstance(context).getString("server_iv")
        if (serverIdString == null || serverIdString.isBlank()) {
            LogExceptionController.logNullServerIv()
            return null
        }
        return String(encryptor.decrypt(Base64.decode(serverIdString.toByteArray(Charset.forName("UTF8")), Base64.DEFAULT)), Charset.forName("UTF8"))
    }

    fun saveAmazonId(context: Context, amazonid: String) {
        SharedPreferencesHelper.getInstance(context).putString("authentication_amazon_id", amazonid)
    }

    fun saveServerPublicId(context: Context, publicId: String) {
        SharedPreferencesHelper.getInstance(context).putString("server_public_id", publicId)
    }

    /**
     * Returns the stored plain value, or the empty default when none was saved. getGender,
     * getEmail and getAge behave the same way.
     */
    fun getServerPublicId(context: Context): String {
        return SharedPreferencesHelper.getInstance(context).getStringOrDefault("server_public_id", "")
    }

    fun getGender(context: Context): String {
        return SharedPreferencesHelper.getInstance(context).getStringOrDefault("authentication_gender", "")
    }

    fun getEmail(context: Context): String {
        return SharedPreferencesHelper.getInstance(context).getStringOrDefault("authentication_email", "")
    }

    fun getAge(context: Context): String {
        return SharedPreferencesHelper.getInstance(context).getStringOrDefault("authentication_age", "")
    }

    fun getProviderName(context: Context): String {
        return SharedPreferencesHelper.getInstance(context).getStringOrDefault("authentication_method", "")
    }

    fun saveProvider(context: Context, provider: Provider) {
        SharedPreferencesHelper.getInstance(context).putString("authentication_method", provider.id)
    }

    /**
     * Looks up the stored id with Provider.getById; when nothing is stored, the lookup uses "".
     */
    fun getProvider(context: Context): Provider? {
        return Provider.getById(getProviderName(context))
    }

    /**
     * Defaults to true, so a fresh install reports first access until clearFirstAccess writes
     * false.
     */
    fun isFirstAccess(context: Context): Boolean {
        return SharedPreferencesHelper.getInstance(context).getBoolean("login_first_access", true)
    }

    fun clearFirstAccess(context: Context) {
        SharedPreferencesHelper.getInstance(context).putBoolean("login_first_access", false)
        // Also clears the new-version first-run flag, so both first-run checks turn off together.
        SharedPreferencesHelper.getInstance(context).putBoolean("key_shared_pref_new_version_first_run", false)
    }

    /**
     * Saves all login data before any network call, so the values stay stored even if the device
     * check or login fails later. Parameters with unknown keys are skipped. A missing hash or
     * email leaves "" to be sent on.
     */
    fun login(context: Context, userParams: List<Pair<String, String>>, provider: Provider, listener: AuthAPI.AuthFlowListener) {
        var userEmail = ""
        var userHash = ""

        saveProvider(context, provider)

        // Can be null when no token was ever stored; it is passed through as nullable.
        val pushToken = SharedPreferencesHelper.getInstance(context).getString("key_firebase_cloud_message_token")

        // If a key appears twice, the later value overwrites both the stored entry and the local
        // variable.
        for (param in userParams) {
            when (param.first) {
                "USER_KEY_UID" -> saveUid(context, param.second)
                "USER_KEY_HASH" -> {
                    userHash = param.second
                    saveHash(context, userHash)
                }
                "USER_KEY_EMAIL" -> {
                    userEmail = param.second
                    saveEmail(context, userEmail)
                }
                "USER_KEY_BIRTHDAY" -> saveBirthday(context, param.second)
                "USER_KEY_GENDER" -> saveGender(context, param.second)
            }
        }

        checkPreviousDevice(
            context,
            userEmail,
            provider,
            userHash,
            AppEnv.getOrCreateUuid(),
            pushToken,
            listener
        )
    }

    /**
     * Only records the pause time and clears the application's unlock-required flag. Nothing this
     * class stored in preferences is removed here.
     */
    fun logout() {
        StashApplication.getInstance().recordPauseTime()
        StashApplication.getInstance().setUnlockRequired(false)
    }

    private fun checkPreviousDevice(
        context: Context,
        email: String,
        provider: Provider,
        hash: String,
        uuid: String,
        pushToken: String?,
        listener: AuthAPI.AuthFlowListener) {

        DeviceApi.getPreviousDevice(hash, object : DeviceApi.DeviceCallback {
            override fun onSuccess(lastDevice: DeviceInfo?) {
                // If there is no previous device, or its name matches StashUtils.getDeviceName,
                // the login goes ahead directly. The match is by name only, through
                // TextUtils.equals, which treats two nulls as equal.
                if (lastDevice == null || TextUtils.equals(StashUtils.getDeviceName(), lastDevice.deviceName)) {
                    sendLoginRequest(context, email, provider, hash, uuid, pushToken, listener)
                } else {
                    // A different name stops the flow. The conflict data carries the same email,
                    // hash, uuid, token and provider id that sendLoginRequest would have used,
                    // with "Unknown" when no device name came back.
                    listener.onActionRequired(
                        DeviceConflictData(
                            lastDevice.deviceName ?: "Unknown",
                            email,
                            hash,
                            uuid,
                            pushToken,
                            provider.id
                        )
                    )
                }
            }

            // When the device lookup fails, the controller logs it and dismisses the flow; no
            // login request is sent.
            override fun onFailure() {
                Logger.logError(this@AuthenticationController.javaClass.name, "Authentication controller getPreviousDevice error")
                listener.onDismiss()
            }

        })
    }

    private fun sendLoginRequest(
        context: Context,
        email: String,
        provider: Provider,
        hash: String,
        uuid: String,
        pushToken: String?,
        listener: AuthAPI.AuthFlowListener
    ) {
        // The response goes to a new LoginRequestCallback that holds this context and listener.
        LoginApi.loginRegister(email, hash, uuid, pushToken, provider.id, LoginRequestCallback(context, listener))
    }

    /**
     * code is the value saveGender writes. NONE (0) marks input that matched no name and is never
     * stored.
     */
    enum class Gender constructor(val code: Int) {
        NONE(0),
        MALE(1),
        FEMALE(2),
        OTHERS(3)
    }

    /**
     * Implements both the login and trial callbacks, so this same object receives the refreshTrial
     * outcome.
     */
    class LoginRequestCallback(
        private val context: Context,
        private val listener: AuthAPI.AuthFlowListener
    ) : LoginApi.LoginCallback, PremiumManager.TrialCallback {

        /**
         * The login result string is not read; a successful login only starts the premium status
         * check.
         */
        override fun onSuccess(result: String) {
            PremiumManager(context).checkStatus(object : PremiumManager.StatusCallback {
                override fun onSuccess() {
                    // A user whose trial has not started gets it now, if the server grants one.
                    PremiumManager(context).refreshTrial(this@LoginRequestCallback)
                }

                // A failed status check still reports login success, so a premium error does not
                // block sign-in.
                override fun onFailure() {
                    listener.onSuccess()
                }

            })
        }

        /**
         * Both trial outcomes end in listener.onSuccess, and the trial end time is not used here.
         */
        override fun onTrialStarted(until: Long) {
            listener.onSuccess()
        }

        override fun onNoTrial() {
            listener.onSuccess()
        }

        /**
         * Any error that reaches this callback prints its trace, when there is one, and dismisses
         * the flow instead of reporting success.
         */
        override fun onError(e: Throwable?) {
            e?.printStackTrace()
            listener.onDismiss()
        }

    }

    companion object {
        /**
         * Created eagerly with the companion object. getInstance always returns this one object,
         * which is also the lock the synchronized methods use for callers that go through it.
         */
        private val instance = AuthenticationController()

        @JvmStatic
        fun getInstance(): AuthenticationController {
            return instance
        }
    }
}
