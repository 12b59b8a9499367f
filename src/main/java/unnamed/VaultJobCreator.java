package unnamed;

import com.evernote.android.job.Job;

public class VaultJobCreator
        implements nl {
    @Override
    public Job a(String tag) {
        switch (tag) {
            case "BiReportJob": {
                return new ReportJob();
            } case "MaintenanceJob": {
                return new MaintenanceJob();
            } case "PurchaseStorageJob":{
                return new PurchaseStorageJob();
            }
        }
        return null;
    }

    public static void scheduleJobs() {
        try {
            MaintenanceJob.schedule();
            PurchaseStorageJob.scheduleJob();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
