/*
 * Periodic background job, built on the android-job library, that triggers sending of BI reports.
 * scheduleReport registers an hourly job that needs a connected network. onRunJob sends at once
 * from the start hour onwards; before that hour it waits a random delay of up to 50 minutes on the
 * main looper. sendReport runs BiReportService.sendReports off the calling thread through doAsync.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest
import com.velvitra.psafebi.report.BiReportService
import org.jetbrains.anko.doAsync
import java.security.SecureRandom
import java.util.Calendar
import java.util.concurrent.TimeUnit

private const val TAG = "BiReportJob"

class ReportJob : Job() {

    companion object {

        /**
         * Holds the job id returned by schedule(); it stays -1 until scheduleReport has run.
         */
        var scheduledHour: Int = -1
            private set
        /**
         * Compared with HOUR_OF_DAY, which runs from 0 to 23.
         */
        private var startHour = 12 // noon
        private val spreadMillis = TimeUnit.MINUTES.toMillis(50)

        /**
         * Schedule report.
         */
        fun scheduleReport() {
            // setUpdateCurrent(true) makes repeated calls replace the job with this tag instead of
            // adding another one.
            val jobId = JobRequest.Builder("BiReportJob")
                .setPeriodic(TimeUnit.HOURS.toMillis(1))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setUpdateCurrent(true)
                .setRequirementsEnforced(true)
                .build()
                .schedule()

            scheduledHour = jobId
            Log.d(TAG, "Job scheduled. JobId=$jobId")
        }

        /**
         * Send report.
         *
         * @param context Context
         */
        fun sendReport(context: Context) {

            if (BiReportManager.getInstance().debugEnabled) {
                Log.d(TAG, "sendReport for " + context.packageName)
            }

            doAsync {
                BiReportService(context).sendReports()
            }
        }
    }

    private val mainHandler: Handler

    init {
        mainHandler = Handler(Looper.getMainLooper())
    }

    /**
     * Returns SUCCESS straight away, because the send itself runs later, either asynchronously or
     * after a delay.
     */
    override fun onRunJob(params: Job.Params): Job.Result {
        val context = context.applicationContext

        if (BiReportManager.getInstance().debugEnabled) {
            Log.d(TAG, "onRunJob for " + context.packageName)
        }

        // For example, a run at 9:15 is delayed at random, while a run at 14:00 sends at once.
        if (isBeforeStartHour) {
            sendSpreadReport(context)
        } else {
            sendReport(context)
        }

        return Job.Result.SUCCESS
    }

    /**
     * Check current hour of the day.
     *
     * @return true if the current hour is before the start hour, otherwise - false
     */
    protected val isBeforeStartHour: Boolean
        get() {
            val cal = Calendar.getInstance()
            val hour = cal[Calendar.HOUR_OF_DAY]
            return hour < startHour
        }

    /**
     * Send report after a random delay.
     *
     * @param context Context
     */
    protected fun sendSpreadReport(context: Context) {
        val random = SecureRandom()
        // nextDouble lies in [0, 1), so the delay lies in [0, 3,000,000) ms, which is under 50
        // minutes.
        val delay = (random.nextDouble() * spreadMillis).toLong()

        if (BiReportManager.getInstance().debugEnabled) {
            Log.d(TAG, "sendSpreadReport with delay $delay, for ${context.packageName}")
        }

        mainHandler.postDelayed({ sendReport(context) }, delay)
    }
}
