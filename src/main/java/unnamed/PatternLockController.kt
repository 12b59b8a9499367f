/*
 * Checks and stores a pattern lock through LoginController. A new pattern must be entered twice
 * through confirmPattern before it is encrypted and saved. checkPassword decrypts the stored value
 * and compares it, counting failures until a lockout time is recorded. Vibration feedback for
 * ticks and errors is here too.
 */
package unnamed

import android.content.Context
import android.os.Vibrator
import android.util.Base64
import com.velvitra.stash.login.LoginController
import java.nio.charset.Charset

class PatternLockController(context: Context) {

    companion object {
        /**
         * Android vibration timing arrays, alternating off and on durations in milliseconds; the
         * -1 repeat index in the callers plays them once.
         */
        val errorPattern = longArrayOf(50, 30, 100, 30)
        val tickPattern = longArrayOf(50, 30)
    }

    private var lastPattern: String? = null

    private val encryptor = CryptoWrapper()
    private val vibrator: Vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    private val loginController = LoginController(context)

    private val failedAttempts: Int
        get() = loginController.loginAttempts

    private val storedPattern: String
        get() = loginController.password

    fun vibrateError() {
        vibrator.vibrate(errorPattern, -1)
    }

    fun vibrateTick() {
        vibrator.vibrate(tickPattern, -1)
    }

    private fun storePattern(pattern: String) {
        // Stored form is the UTF-8 bytes, encrypted by CryptoWrapper and Base64-encoded;
        // checkPassword reverses these steps in the opposite order.
        val passwordArray = pattern.toByteArray(Charset.forName("UTF8"))
        val newPassword = Base64.encodeToString(encryptor.encrypt(passwordArray), Base64.DEFAULT)
        loginController.setPassword(newPassword, true)
    }

    fun checkPassword(pattern: String): PatternResult {
        return try {
            val storedPattern = storedPattern
            val decryptedPassword = encryptor.decrypt(Base64.decode(storedPattern, Base64.DEFAULT))
            // A match clears the failure counter and any lock through resetAttempts.
            if (pattern == String(decryptedPassword)) {
                resetAttempts()
                PatternResult.Success

            } else if (recordFailure()) {
                // too many failures, now locked out
                PatternResult.Error(1005)

            } else PatternResult.Error(1004)
        } catch (e: Exception) {
            // Any exception, such as a stored value that fails to Base64-decode or decrypt, is
            // reported with the same code as a lockout.
            PatternResult.Error(1005)
        }

    }

    fun resetAttempts() {
        loginController.setMaxAttemptsLocked(false)
        loginController.setLockedTime(0)
        loginController.setLoginAttempts(0)
    }

    /**
     * Confirms a new pattern given by the user
     *
     * @param pattern The new pattern given by user
     * @return The result of the confirmation
     */
    fun confirmPattern(pattern: String): PatternResult {
        var result: PatternResult
        if (isValidPattern(pattern)) {
            // The first valid entry is only remembered; the second must match it. lastPattern is
            // not cleared after a success or mismatch, so later entries are still compared with it
            // until clearPendingPattern is called.
            if (lastPattern == null) {
                lastPattern = pattern
                result = PatternResult.FirstAttempt
            } else {
                if (lastPattern.equals(pattern)) {
                    storePattern(pattern)
                    result = PatternResult.Success
                } else {
                    result = PatternResult.Error(1002)
                }
            }
        } else {
            result = PatternResult.Error(1003)
        }

        return result
    }

    private fun recordFailure(): Boolean {
        // The counter goes 0→1→2→3 on the first three failures; the fourth failure finds 3, locks
        // out and returns true. The counter itself is not reset here.
        if (failedAttempts == 3) {
            lockOut()
            return true
        } else {
            incrementFailedAttempts()
            return false
        }
    }

    private fun lockOut() {
        loginController.setLockedTime(System.currentTimeMillis())
        loginController.setMaxAttemptsLocked(true)
    }

    private fun incrementFailedAttempts() {
        loginController.setLoginAttempts(failedAttempts + 1)
    }

    val isMaxAttemptsLocked: Boolean
        get() = loginController.maxAttemptsLocked

    fun clearPendingPattern() {
        lastPattern = null
    }

    private fun isValidPattern(pattern: String): Boolean {
        // Points are separated by "&": "1&2&3&4" splits into 4 parts and passes, while "1&2&3"
        // gives 3 and is rejected with code 1003.
        val split = pattern.split("&")
        return split.size >= 4
    }

    sealed class PatternResult {

        /**
         * First pattern entry has been recorded and awaits confirmation
         */
        object FirstAttempt : PatternResult()

        /**
         * Attempt has failed with the given code
         */
        class Error(val code: Int) : PatternResult()

        /**
         * Password attempt has succeeded
         */
        object Success : PatternResult()
    }
}
