/*
 * Reports cloud backup events to two sinks: a BI event through BiReporter and an AnalyticsEvent
 * path logged through Analytics. Callers reach the trackers through the lazily created shared
 * instance from getInstance.
 */
package unnamed;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.analytics.bi.BiEvent;
import com.velvitra.stash.cloud.utils.ProviderType;

import java.util.HashMap;
import java.util.Map;

/**
 * Cloud backup analytics wrapper
 */
public class CloudBackupAnalytics extends AnalyticsTracker2 {

    private static CloudBackupAnalytics sInstance;

    /**
     * Synchronized, so concurrent first calls still create one instance.
     */
    public static synchronized CloudBackupAnalytics getInstance() {
        if (sInstance == null) {
            sInstance = new CloudBackupAnalytics();
        }

        return sInstance;
    }

    public void trackSetupStep(int step) {
        trackSetupStep(step, null);
    }

    /**
     * Maps the step to a BI event and a path label: 0 impression, 1 click, 2 setup. For steps 1
     * and 2 a non-null provider adds an "option" extra holding its lowercased alias. Any other
     * step sends no BI event but still logs the path with "default". For example, step 2 with a
     * provider sends the success BI event and logs cloud_backup/setup/setup.
     */
    public void trackSetupStep(int step, ProviderType providerType) {
        String what;
        switch (step) {
            case 0:
                what = "impression";

                BiReporter.track(BiEvent.CLOUD_BACKUP__CLOUD_BACKUP_SETUP_IMPRESSION);
                break;
            case 1: {
                what = "click";

                Map extras = new HashMap<>();
                if (providerType != null) {
                    extras.put("option", providerType.getAlias().toLowerCase());
                }
                BiReporter.track(BiEvent.CLOUD_BACKUP__CLOUD_BACKUP_SETUP_CLICK, extras);
            }
            break;
            case 2: {
                what = "setup";

                Map extras = new HashMap<>();
                if (providerType != null) {
                    extras.put("option", providerType.getAlias().toLowerCase());
                }
                BiReporter.track(BiEvent.CLOUD_BACKUP__CLOUD_BACKUP_SETUP_SUCCESS, extras);
            }
            break;
            default:
                what = "default";
                break;
        }

        AnalyticsEvent event = new AnalyticsEvent(new String[]{"cloud_backup", "setup", what});
        Analytics.getInstance(StashApplication.getAppContext()).logEvent(event);
    }

    /**
     * Steps 0 to 3 each send a different modal BI event, and all log the label "click" under the
     * same cloud_backup/setup path that the setup steps use; other steps log "default" only. The
     * extras map stays empty, and step 0 sends its event without it.
     */
    public void trackModalClick(int step) {
        String what;

        Map extras = new HashMap<>();
        
        switch (step) {
            case 0:
                what = "click";
                BiReporter.track(BiEvent.VELVITRA_CLOUD_BACKUP__MODAL_WITH_VIDEO_OF_VELVITRA_CLOUD_BACKUP_FOR_EXISTING_USERS_CLICK_ON_CONTINUE);
                break;
            case 1:
                what = "click";
                BiReporter.track(BiEvent.VELVITRA_CLOUD_BACKUP__MODAL_WITH_VIDEO_OF_VELVITRA_CLOUD_BACKUP_FOR_EXISTING_USERS_ON_CLICK_TO_EXIT, extras);
                break;
            case 2:
                what = "click";
                BiReporter.track(BiEvent.VELVITRA_CLOUD_BACKUP__MODAL_WITH_VIDEO_OF_VELVITRA_CLOUD_BACKUP_FOR_EXISTING_USERS_ON_VIDEO_STARTED, extras);
                break;
            case 3:
                what = "click";
                BiReporter.track(BiEvent.VELVITRA_CLOUD_BACKUP__MODAL_WITH_VIDEO_OF_VELVITRA_CLOUD_BACKUP_FOR_EXISTING_USERS_ON_SHOW, extras);
                break;
            default:
                what = "default";
                break;
        }

        AnalyticsEvent event = new AnalyticsEvent(new String[]{"cloud_backup", "setup", what});
        Analytics.getInstance(StashApplication.getAppContext()).logEvent(event);
    }

    /**
     * The only tracker in this class that adds the common attributes before logging.
     */
    public void trackCloudIconClick() {
        AnalyticsEvent event = new AnalyticsEvent(new String[]{"cloud_backup", "cloud_icon", "click"});
        addCommonAttributes(event);

        Analytics.getInstance(StashApplication.getAppContext()).logEvent(event);
    }
}
