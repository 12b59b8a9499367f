package com.velvitra.stash.authentication.forgot

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import com.velvitra.stash.BaseActivity
import com.velvitra.stash.R
import unnamed.ForgotPasswordFragment
import unnamed.PasswordResetContracts
import unnamed.PasswordResetNavigatorImpl

/**
 * Hosts the password reset screen for the email given at start; the screen's navigator closes
 * this activity once the reset link alert is dismissed.
 */
class ForgotPasswordActivity : BaseActivity(), PasswordResetContracts.PasswordResetNavigatorFactory {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_setup)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Only on a fresh start. After recreation the fragment manager restores the screen, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // A missing email extra is passed on as an empty string, never as null.
            replaceFragment(ForgotPasswordFragment.newInstance(intent.getStringExtra(ARG_EMAIL) ?: ""), R.id.content_frame, false)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up only closes this activity and returns to whichever screen started it.
        finish()
        return true
    }

    override fun createNavigator(presenter: PasswordResetContracts.PasswordResetPresenter): PasswordResetContracts.PasswordResetNavigator {
        return PasswordResetNavigatorImpl(this)
    }

    companion object {
        private const val ARG_EMAIL = "arg_email"

        @JvmStatic
        fun start(activity: Activity, email: String) {
            activity.startActivity(Intent(activity, ForgotPasswordActivity::class.java).putExtra(ARG_EMAIL, email))
        }
    }
}
