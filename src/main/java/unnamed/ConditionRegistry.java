/*
 * Binds each condition key used in segment definitions to the Segment subclass that evaluates it,
 * by filling the registry of the base SegmentValidator. The context goes to the base constructor.
 * When registerSegments runs and how a key is looked up are decided in SegmentValidator. Keys are
 * plain strings, so a key missing here has no class in this table.
 */
package unnamed;

import android.content.Context;

public class ConditionRegistry extends SegmentValidator {

    public ConditionRegistry(Context context) {
        super(context);
    }

    @Override
    protected void registerSegments() {
        registerSegment("app_open", AppOpenCondition.class);
        registerSegment("days_since_file_limit_reached", FileLimitDaysCondition.class);
        registerSegment("days_since_install", InstallDaysCondition.class);
        registerSegment("days_without_open_stash", WithoutOpenStashCondition.class);
        registerSegment("days_since_trial_expired", TrialExpiredDaysCondition.class);
        registerSegment("did_not_open_dashboard_in_last_app_open", DashboardNotOpenedCondition.class);
        registerSegment("had_unlock_method_before", HadUnlockMethodCondition.class);
        registerSegment("has_any_unlock_method", HasUnlockMethodCondition.class);
        registerSegment("has_connection", HasConnectionCondition.class);
        registerSegment("has_documents", HasDocumentsCondition.class);
        registerSegment("has_files_on_cloud", HasCloudFilesCondition.class);
        registerSegment("has_files", HasFilesCondition.class);
        registerSegment("has_permission", HasPermissionCondition.class);
        registerSegment("has_photos", HasPhotosCondition.class);
        registerSegment("has_private_folders", HasPrivateFoldersCondition.class);
        registerSegment("has_reached_free_limit", HasReachedFreeLimitCondition.class);
        registerSegment("has_shared_folders", HasSharedFoldersCondition.class);
        registerSegment("has_specific_unlock_method", HasSpecificUnlockMethodCondition.class);
        registerSegment("has_documents_on_vault", HasDocumentsOnVaultCondition.class);
        registerSegment("has_files_on_vault", HasFilesOnVaultCondition.class);
        registerSegment("has_photos_on_vault", HasPhotosOnVaultCondition.class);
        registerSegment("has_videos_on_vault", HasVideosOnVaultCondition.class);
        registerSegment("has_videos", HasVideosCondition.class);
        registerSegment("is_at_home", IsAtHomeCondition.class);
        registerSegment("is_break_in_alert_enabled", IsBreakInAlertEnabledCondition.class);
        registerSegment("is_camouflage_enabled", IsCamouflageEnabledCondition.class);
        registerSegment("is_cloud_backup_enabled", IsCloudBackupEnabledCondition.class);
        registerSegment("is_fake_pin_enabled", IsFakePinEnabledCondition.class);
        registerSegment("is_hide_notification_enabled", IsHideNotificationEnabledCondition.class);
        registerSegment("is_paid_user", IsPaidUserCondition.class);
        // NAME is read when this line runs. Because it is a public non-final static, the key is
        // whatever value it holds at that moment. The same holds for the other two NAME lookups
        // below.
        registerSegment(IsUserFreeAfterTrialCondition.NAME, IsUserFreeAfterTrialCondition.class);
        registerSegment("login_method", LoginMethodCondition.class);
        registerSegment(OfferHoursRemainingCondition.NAME, OfferHoursRemainingCondition.class);
        registerSegment("photos_taken_today", PhotosTakenTodayCondition.class);
        registerSegment("premium_offer", PremiumOfferCondition.class);
        registerSegment("premium_status", PremiumStatusCondition.class);
        registerSegment(TrialDaysRemainingCondition.NAME, TrialDaysRemainingCondition.class);
        registerSegment("videos_taken_today", VideosTakenTodayCondition.class);
    }
}
