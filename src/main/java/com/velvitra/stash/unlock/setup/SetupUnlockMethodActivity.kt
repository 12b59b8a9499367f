/*
 * Lets the user set up the unlock method passed in by start(), and reports the outcome to the
 * calling activity. onCreate installs that method's fragment on first creation and makes the
 * result cancelled by default. onLoginMethodSelected stores the choice, marks the app unlocked,
 * sets RESULT_OK and finishes.
 */
package com.velvitra.stash.unlock.setup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import com.velvitra.stash.BaseActivity
import com.velvitra.stash.R
import com.velvitra.stash.StashApplication
import com.velvitra.stash.login.LoginController
import com.velvitra.stash.login.LoginController.LoginMethods
import com.velvitra.stash.unlock.UnlockReason
import unnamed.LoginMethodListener
import unnamed.UnlockFragment
import unnamed.ViewIds

class SetupUnlockMethodActivity : BaseActivity(), LoginMethodListener {

    companion object {
        private const val ARG_UNLOCK_METHOD = "arg_unlock_method"

        /**
         * The caller gets the outcome in onActivityResult under requestCode. The method is read
         * back with getSerializableExtra, so it must be Serializable.
         */
        fun start(activity: AppCompatActivity, unlockMethod: LoginMethods, requestCode: Int) {
            val intent = Intent(activity, SetupUnlockMethodActivity::class.java)
            intent.putExtra(ARG_UNLOCK_METHOD, unlockMethod)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_setup_unlock_method)

        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(false)
            setHomeButtonEnabled(true)
        }

        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would create a duplicate.
        if (savedInstanceState == null) {
            launchUnlockFragment()
        }

        // Leaving with Back therefore reports RESULT_CANCELED; only onLoginMethodSelected replaces
        // this with RESULT_OK.
        setResult(Activity.RESULT_CANCELED)
    }

    private fun launchUnlockFragment() {
        val unlockMethod = intent.getSerializableExtra(ARG_UNLOCK_METHOD) as LoginMethods
        @Suppress("NON_EXHAUSTIVE_WHEN")
        when (unlockMethod) {
            // These two values throw IllegalStateException. Every other method must have a
            // fragmentClass that can be instantiated without arguments and is an UnlockFragment,
            // or the cast fails.
            LoginMethods.NOT_CONFIGURED, LoginMethods.FINGERPRINT -> throw IllegalStateException("Unlock method invalid.")
            else -> {
                val fragment = unlockMethod.fragmentClass.newInstance() as UnlockFragment
                fragment.putUnlockReason(UnlockReason.SETUP_UNLOCK_METHOD)
                replaceFragment(fragment, R.id.unlock_fragment_container, false)
            }
        }
    }

    override fun onLoginMethodSelected(method: LoginMethods) {
        // LoginController gets the method before the unlock flag is cleared and the application is
        // notified. setResult must come before finish() for the caller to receive RESULT_OK.
        LoginController(this).setLoginMethod(method)
        StashApplication.getInstance().isUnlockRequired = false
        (application as StashApplication).onUserUnlocked()
        setResult(Activity.RESULT_OK)
        finish()
    }
}
