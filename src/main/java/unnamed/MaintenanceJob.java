/*
 * Periodic background job that runs each registered MaintenanceTask whose shouldRun accepts the
 * job's context. The only task is the ScreenStateChecker added in the constructor. The static
 * scheduler registers the job under the MaintenanceJob tag, which VaultJobCreator maps back to
 * this class.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MaintenanceJob
        extends Job {
    private final List<MaintenanceTask> tasks = new ArrayList<>();
    public static final MaintenanceScheduler scheduler = new MaintenanceScheduler((DefaultConstructorMarker)null);

    public MaintenanceJob() {
        tasks.add(new ScreenStateChecker());
    }

    @Override
    public Job.Result onRunJob(Job.Params params) {
        for (MaintenanceTask m : tasks) {
            Context context = getContext();
            if (m.shouldRun(context)) {
                Context context2 = getContext();
                m.execute(context2);
            }
        }
        // Reports success whatever the tasks did.
        return Job.Result.SUCCESS;
    }

    public static final int schedule() {
        return scheduler.scheduleMaintenance();
    }

    public static final class MaintenanceScheduler {
        private MaintenanceScheduler() {
        }

        /**
         * Runs every 2 hours (7,200,000 ms), but only while the device is charging.
         * setUpdateCurrent replaces a pending request with the same tag, so repeated calls keep a
         * single schedule. Returns the job id.
         */
        public int scheduleMaintenance() {
            int id = new JobRequest.Builder("MaintenanceJob")
                    .setPeriodic(TimeUnit.HOURS.toMillis(2))
                    .setRequiresCharging(true)
                    .setUpdateCurrent(true).build()
                    .schedule();
            return id;
        }

        public MaintenanceScheduler(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
