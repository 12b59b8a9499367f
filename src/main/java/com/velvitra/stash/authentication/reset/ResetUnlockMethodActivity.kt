package com.velvitra.stash.authentication.reset

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import com.velvitra.stash.BaseActivity
import com.velvitra.stash.R
import unnamed.ForgotPasswordContract
import unnamed.ForgotPasswordNavigator
import unnamed.LoginContract2
import unnamed.LoginNavigator2
import unnamed.ResetUnlockMethodFragment

/**
 * Hosts the reset of a forgotten unlock method: the user signs in again with the account's
 * provider (ResetUnlockMethodFragment, or ResetUnlockEmailLoginFragment for email) and then sets a
 * new method; the screens finish this activity with RESULT_OK once it is set.
 */
class ResetUnlockMethodActivity : BaseActivity(), LoginContract2.PresenterFactory, ForgotPasswordContract.PresenterFactory {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_unlock_method)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        setActionBarTitleRes(R.string.reset_reset)
        // Only on a fresh start. After recreation the restored fragment is already in
        // layout_screen.
        if (savedInstanceState == null) {
            replaceFragment(ResetUnlockMethodFragment.newInstance(false), R.id.layout_screen, false)
        }
    }

    // The navigators start the sign-in and the unlock setup from this activity: their results go
    // on to the screen shown.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the screen now in layout_screen gets the result. With no screen there, the result
        // is dropped.
        supportFragmentManager.findFragmentById(R.id.layout_screen)?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Both factories are named createPresenter but return navigators. Kotlin tells them apart by
     * parameter type, and each navigator gets this activity to start screens from and finish.
     */
    override fun createPresenter(presenter: LoginContract2.Presenter): LoginContract2.Navigator {
        return LoginNavigator2(this)
    }

    override fun createPresenter(presenter: ForgotPasswordContract.Presenter): ForgotPasswordContract.Navigator {
        return ForgotPasswordNavigator(this)
    }
}
