/*
 * Keeps the signed-in user's nickname and looks up other users' profiles by public id. The
 * nickname is cached in shared preferences, and a separate boolean flag records that a server
 * fetch has succeeded, after which fetchNickname answers from the cache without the network.
 * Network work runs in anko doAsync blocks on a background thread, and results reach callers
 * through uiThread. Friend profiles are read from the user database DAO and fetched again from
 * ProfileApi when missing or older than a day, then written back.
 */
package unnamed

import android.content.Context
import com.velvitra.stash.authentication.AuthenticationController
import com.velvitra.stash.profile.database.UserDatabase
import com.velvitra.stash.profile.database.UserProfile
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.Date

class UserProfileManager(private val context: Context) {
    companion object {
        /**
         * Preference keys shared by the nickname cache and the loaded flag.
         */
        private const val KEY_NICKNAME = "shared_pref_user_nickname"
        private const val SP_KEY_HAS_LOADED = "sp_key_has_loaded"
    }

    interface NicknameListener {
        fun onSuccess()
        fun onError()
    }

    interface FindFriendListener {
        fun onFound(profile: UserProfile)
        fun onNotFound()
    }

    private val authController = AuthenticationController.getInstance()
    private val profileDao = UserDatabase.getDatabase(context).userDao()
    private val sharedPreferences = SharedPreferencesHelper.getInstance(context)

    /**
     * The user id is the email held by AuthenticationController.
     */
    fun getUserId(): String {
        return authController.getEmail(context)
    }

    fun getDefaultNickname(): String {
        var value = getUserId()
        // Keeps the part before the first "@": "abc@def" becomes "abc@" and then "abc"; an id
        // without "@" is left whole.
        value = value.replaceAfter("@", "").replace("@", "")
        // A blank result, such as an empty id, falls back to the localized guest name.
        return if (value.isBlank()) context.getString(R.string.profile_user_guest) else value
    }

    fun getNickname(): String {
        // Returns the stored nickname, or the email-derived default when none has been saved.
        return sharedPreferences.getStringOrDefault(KEY_NICKNAME, getDefaultNickname())
    }

    fun getAccountName(): String {
        return authController.getServerPublicId(context)
    }

    /**
     * True only after a nickname has been saved, either by a successful fetch with a non-empty
     * value or by updateNickname.
     */
    fun hasNickname(): Boolean {
        return sharedPreferences.contains(KEY_NICKNAME)
    }

    fun refreshNickname() {
        // Passing no listener still saves the fetched nickname and sets the loaded flag.
        fetchNickname(null)
    }

    fun fetchNickname(listener: ProfileApi.NicknameCallback?) {
        // Once the flag is set, the listener is called straight away on the caller's thread with
        // the cached or default nickname.
        if (!hasLoaded()) {

            doAsync {
                val publicId = getAccountName()

                ProfileApi.getNickname(publicId, object : ProfileApi.NicknameCallback {
                    override fun onFailure() {
                        // Like onSuccess, this error callback is posted to the UI thread.
                        uiThread { listener?.onFailure() }
                    }

                    override fun onSuccess(nickname: String?) {
                        uiThread {
                            // The flag is set on any success, even with a null or empty nickname,
                            // so later calls never refetch; an empty nickname is not saved, so the
                            // default stays in use.
                            setHasLoaded(true)
                            if (nickname?.isNotEmpty() == true) {
                                sharedPreferences.putString(KEY_NICKNAME, nickname)
                            }
                            listener?.onSuccess(nickname)
                        }
                    }
                })
            }

        } else {
            listener?.onSuccess(getNickname())
        }
    }

    private fun setHasLoaded(loaded: Boolean) {
        sharedPreferences.putBoolean(SP_KEY_HAS_LOADED, loaded)
    }

    private fun hasLoaded(): Boolean {
        return sharedPreferences.getBoolean(SP_KEY_HAS_LOADED, false)
    }

    /**
     * The new nickname is saved locally only after the server reports success, on the UI thread
     * before the listener runs.
     */
    fun updateNickname(newNickname: String, listener: NicknameListener) {
        doAsync {
            ProfileApi.changeNickname(newNickname, object : PermissionListener {

                override fun onSuccess() {
                    uiThread {
                        sharedPreferences.putString(KEY_NICKNAME, newNickname)
                        listener.onSuccess()
                    }
                }

                override fun onFailure() {
                    uiThread {
                        listener.onError()
                    }
                }

            })
        }
    }

    fun findFriend(publicId: String, findFriendListener: FindFriendListener) {
        // The guest string is read before moving to the background and becomes the default name of
        // a newly fetched profile.
        val profileDefaultName = context.getString(R.string.profile_user_guest)

        doAsync {
            // A stored row counts as fresh for 86,400,000 ms, which is 24 hours, after its
            // lastUpdateTimestamp; a missing or older row triggers a fetch.
            var profile = profileDao.findUserByPublicId(publicId)

            // one day
            if (profile == null || ((Date().time - profile.lastUpdateTimestamp) >= 24 * 60 * 60 * 1000)) {

                ProfileApi.getNickname(publicId, object : ProfileApi.NicknameCallback {
                    // On a failed fetch the caller gets onNotFound, even when an older cached row
                    // exists.
                    override fun onFailure() {
                        uiThread { findFriendListener.onNotFound() }
                    }

                    override fun onSuccess(nickname: String?) {
                        // The fetched profile starts with the guest name and takes the server
                        // nickname only when it is non-empty.
                        profile = UserProfile(publicId, profileDefaultName)

                        if (nickname?.isNotEmpty() == true) {
                            profile!!.nickname = nickname
                        }

                        // The refreshed profile is stored before the result is posted, so the next
                        // lookup within a day is served from the database.
                        profileDao.insertUser(profile!!)

                        uiThread { profile?.let { findFriendListener.onFound(it) } }
                    }
                })

            } else {
                // A cache hit calls back through uiThread, as the network path does.
                uiThread { profile?.let { findFriendListener.onFound(it) } }
            }
        }
    }

}
