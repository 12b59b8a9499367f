package unnamed

import android.content.Context
import android.os.PowerManager

/**
 * Maintenance task that reports the app as closed when the screen interactive state has changed.
 */
class ScreenStateChecker : MaintenanceTask {
    override fun shouldRun(context: Context): Boolean {
        val interactive = context.isScreenInteractive()
        val lastState = DataMap.getBoolean(context, "user_present_state", false)
        // True when the current interactive state differs from the stored one; the stored state is
        // written on both paths.
        if (!lastState == interactive) {
            DataMap.put(context, "user_present_state", interactive)
            return true
        }
        DataMap.put(context, "user_present_state", interactive)
        return false
    }

    override fun execute(context: Context) {
        NotificationTriggers.notifyAppClosed(context)
    }

    private fun Context.isScreenInteractive(): Boolean {
        return (getSystemService(Context.POWER_SERVICE) as PowerManager)
            .isInteractive
    }
}
