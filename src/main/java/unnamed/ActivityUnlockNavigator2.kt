/*
 * Puts the fragment for a requested unlock method into the activity's unlock container, and once
 * unlocking is dismissed tells the application the user is unlocked and opens the fingerprint
 * migration screen.
 */
package unnamed

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import com.velvitra.stash.StashApplication
import com.velvitra.stash.login.LoginController
import com.velvitra.stash.login.fingerprint.migration.FingerprintMigrationActivity
import com.velvitra.stash.unlock.UnlockReason

class ActivityUnlockNavigator(private val activity: AppCompatActivity) : UnlockView {

    override fun onUnlockRequired(reason: UnlockReason, method: LoginController.LoginMethods) {
        // Created by reflection, so the method's fragment class needs a no-argument constructor;
        // the reason is set before the commit so UnlockFragment.onCreate finds it.
        val fragment = method.fragmentClass.newInstance() as UnlockFragment
        fragment.putUnlockReason(reason)

        activity.supportFragmentManager.beginTransaction().replace(R.id.unlockContainer, fragment, null).commit()
    }

    override fun onUnlockDismissed() {
        (activity.application as StashApplication).onUserUnlocked()

        activity.startActivity(Intent(activity, FingerprintMigrationActivity::class.java))
    }

}
