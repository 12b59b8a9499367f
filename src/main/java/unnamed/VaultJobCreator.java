/*
 * Maps job tags to new Job instances for the job library, and schedules the maintenance and
 * storage jobs.
 */
package unnamed;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class VaultJobCreator
        implements JobCreator {
    @Override
    public Job create(String tag) {
        switch (tag) {
            case "BiReportJob": {
                return new ReportJob();
            } case "MaintenanceJob": {
                return new MaintenanceJob();
            } case "PurchaseStorageJob":{
                return new PurchaseStorageJob();
            } case "UpdateJob": {
                return new UpdateJob();
            }
        }
        // An unrecognised tag yields null.
        return null;
    }

    /**
     * One try block covers both calls, so if scheduling MaintenanceJob throws, PurchaseStorageJob
     * is never scheduled; the exception is only printed.
     */
    public static void scheduleJobs() {
        try {
            MaintenanceJob.schedule();
            PurchaseStorageJob.scheduleJob();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
