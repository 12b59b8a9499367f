/*
 * Defines the fixed catalogue of analytics action events. Each constant binds an endpoint from
 * EndPoint, a numeric code, a flags value and two optional arrays of session-reference keys. The
 * constructor turns those arrays into collections once, when the class loads, and the getters then
 * serve the values through the BiEvent2 interface. Keys are handled two ways:
 * getSessionRefTriggers returns a constant's trigger keys, while isSessionRefSender answers per
 * key by checking a class-wide set and then the constant's own set. No shown method changes a
 * field after construction, so the getters can be called in any order.
 */
package com.velvitra.stash.analytics.bi;

import com.velvitra.psafebi.EndPointInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import unnamed.BiEvent2;

/**
 * Every constant here uses EndPoint.ACTION and flags 1, except
 * NOTIFICATIONS__NOTIFICATION_RECEIVED, which passes 0. Each constant has its own code. The fourth
 * argument is the trigger keys and the fifth the sender keys, and either may be null.
 */
public enum BiEvent implements BiEvent2 {
    GENERIC_ACTIONS__APP_OPEN(EndPoint.ACTION, 1000, 1, new String[]{"ref_previous_action"},
            new String[]{"ref_previous_action"}),
    /**
     * A null trigger array with a sender array means this event has no trigger keys but still
     * counts ref_previous_action as a sender.
     */
    DEVICE_PERMISSIONS__DENY(EndPoint.ACTION, 2001, 1, null, new String[]{"ref_previous_action"}),
    DEVICE_PERMISSIONS__ALLOW(EndPoint.ACTION, 2000, 1, null, new String[]{"ref_previous_action"}),
    /**
     * The trigger keys include ref_action and the sender array is null. isSessionRefSender
     * therefore still returns true for ref_action, through the global set, but false for
     * ref_previous_action.
     */
    NOTIFICATIONS__CLICK_ON_NOTIFICATION(EndPoint.ACTION, 3001, 1, new String[]{"ref_action", "ref_previous_action"}, null),
    /**
     * This is the only constant with flags 0. Both arrays are null, so its triggers are the empty
     * list and only ref_action passes isSessionRefSender.
     */
    NOTIFICATIONS__NOTIFICATION_RECEIVED(EndPoint.ACTION, 3000, 0, null, null),
    ONBOARDING__PRE_ACCOUNT_SCREEN(EndPoint.ACTION, 4011, 1, null, new String[]{"ref_previous_action"}),
    ONBOARDING__PASSWORD_RESET_EMAIL_SENT(EndPoint.ACTION, 4009, 1, null, null),
    ONBOARDING__FORGOT_PASSWORD_CLICK(EndPoint.ACTION, 4008, 1, null, null),
    ONBOARDING__SIGN_UP_SCREEN(EndPoint.ACTION, 4007, 1, new String[]{"ref_previous_action"}, new String[]{"ref_previous_action"}),
    /**
     * ref_previous_action is a trigger here but not a sender, because the sender array is null.
     * isSessionRefSender("ref_previous_action") returns false for this constant.
     */
    ONBOARDING__ACCOUNT_SELECTION_SCREEN(EndPoint.ACTION, 4005, 1, new String[]{"ref_previous_action"}, null),
    ONBOARDING__ONBOARDING_SUCCESSFULL(EndPoint.ACTION, 4004, 1, new String[]{"ref_previous_action"}, new String[]{"ref_previous_action"}),
    ONBOARDING__LOGIN_SCREEN(EndPoint.ACTION, 4003, 1, new String[]{"ref_previous_action"}, new String[]{"ref_previous_action"}),
    ONBOARDING__GRANT_ACCESS_LANDING_SCREEN(EndPoint.ACTION, 4002, 1, new String[]{"ref_previous_action"}, new String[]{"ref_previous_action"}),
    ONBOARDING__ACCEPTED_TERMS_CLICK(EndPoint.ACTION, 4001, 1, new String[]{"ref_action"}, null),
    ONBOARDING__ONBOARDING_WELCOME_SCREEN_IMPRESSION(EndPoint.ACTION, 4000, 1, null, null),
    VAULT_GALLERY__PROTECT_FILES_SUCCESS(EndPoint.ACTION, 5002, 1, new String[]{"ref_previous_action"}, new String[]{"ref_previous_action"}),
    VAULT_GALLERY__CLOUD_ICON_CLICK(EndPoint.ACTION, 5001, 1, null, null),
    VAULT_GALLERY__PROTECT_FILES_BTN_CLICK(EndPoint.ACTION, 5000, 1, new String[]{"ref_previous_action"}, new String[]{"ref_previous_action"}),
    CLOUD_BACKUP__CLOUD_BACKUP_SETUP_SUCCESS(EndPoint.ACTION, 5027, 1, null, new String[]{"ref_previous_action"}),
    CLOUD_BACKUP__CLOUD_BACKUP_SETUP_CLICK(EndPoint.ACTION, 5026, 1, null, new String[]{"ref_previous_action"}),
    CLOUD_BACKUP__CLOUD_BACKUP_SETUP_IMPRESSION(EndPoint.ACTION, 5025, 1, null, new String[]{"ref_previous_action"}),
    TRIAL__ON_TRIAL_STARTED(EndPoint.ACTION, 6005, 1, new String[]{"ref_previous_action"}, new String[]{"ref_previous_action"}),
    TRIAL__PAYWALL_DISMISS(EndPoint.ACTION, 6004, 1, null, new String[]{"ref_previous_action"}),
    TRIAL__PAYWALL_UPGRADE_CLICK(EndPoint.ACTION, 6003, 1, new String[]{"ref_previous_action"}, new String[]{"ref_previous_action"}),
    TRIAL__PAYWALL_SCREEN(EndPoint.ACTION, 6002, 1, new String[]{"ref_previous_action"}, new String[]{"ref_previous_action"}),
    TRIAL__START_TRIAL_CLICK(EndPoint.ACTION, 6001, 1, new String[]{"ref_previous_action"}, new String[]{"ref_previous_action"}),
    TRIAL__WELCOME_TRIAL_SCREEN(EndPoint.ACTION, 6000, 1, null, new String[]{"ref_previous_action"}),
    UPGRADE_TO_PREMIUM__ERROR_GET_PLANS(EndPoint.ACTION, 7005, 1, null, new String[]{"ref_previous_action"}),
    UPGRADE_TO_PREMIUM__CONFIRM_DOWNGRADE(EndPoint.ACTION, 7004, 1, null, new String[]{"ref_previous_action"}),
    UPGRADE_TO_PREMIUM__DOWNGRADE(EndPoint.ACTION, 7003, 1, null, new String[]{"ref_previous_action"}),
    UPGRADE_TO_PREMIUM__PAYMENT(EndPoint.ACTION, 7002, 1, null, new String[]{"ref_previous_action"}),
    UPGRADE_TO_PREMIUM__UPGRADE_TO_PREMIUM_CLICK(EndPoint.ACTION, 7001, 1, null, new String[]{"ref_previous_action"}),
    UPGRADE_TO_PREMIUM__PREMIUM_SCREEN_IMPRESSION(EndPoint.ACTION, 7000, 1, null, new String[]{"ref_previous_action"}),
    DIALOGS__DIALOG_DISMISS(EndPoint.ACTION, 7030, 1, null, new String[]{"ref_previous_action"}),
    DIALOGS__DIALOG_CTA_CLICK(EndPoint.ACTION, 7029, 1, new String[]{"ref_previous_action"}, new String[]{"ref_previous_action"}),
    DIALOGS__DIALOG_IMPRESSION(EndPoint.ACTION, 7028, 1, null, new String[]{"ref_previous_action"}),
    DIALOGS__IN_APP_MESSAGE_CLICK_ACTION(EndPoint.ACTION, 7027, 1, new String[]{"ref_previous_action"}, new String[]{"ref_previous_action"}),
    DIALOGS__IN_APP_MESSAGE_IMPRESSION(EndPoint.ACTION, 7026, 1, null, new String[]{"ref_previous_action"}),
    DIALOGS__RATING_CLICK(EndPoint.ACTION, 7023, 1, new String[]{"ref_previous_action"}, new String[]{"ref_previous_action"}),
    DIALOGS__PREMIUM_MORE_INFO_IMPRESSION(EndPoint.ACTION, 7022, 1, null, new String[]{"ref_previous_action"}),
    DIALOGS__RATING_IMPRESSION(EndPoint.ACTION, 7021, 1, null, new String[]{"ref_previous_action"}),
    MENU__UPGRADE_FILE_PROGRESS_BAR_CLICK(EndPoint.ACTION, 7062, 1, new String[]{"ref_previous_action"}, null),
    MENU__MENU_ITEM_CLICK(EndPoint.ACTION, 7061, 1, null, null),
    INTRUDER_ALERT__SETUP_SUCCESS(EndPoint.ACTION, 7080, 1, null, null),
    FAKE_PIN__FAKE_PIN_SETUP_SUCCESS(EndPoint.ACTION, 8006, 1, null, new String[]{"ref_previous_action"}),
    FAKE_PIN__FAKE_PIN_SETUP_CLICK(EndPoint.ACTION, 8005, 1, null, new String[]{"ref_previous_action"}),
    FAKE_PIN__FAKE_PIN_SETUP_IMPRESSION(EndPoint.ACTION, 8004, 1, null, new String[]{"ref_previous_action"}),
    FAKE_PIN__FAKE_PIN_TRUE_PIN_SETUP_SUCCESS(EndPoint.ACTION, 8003, 1, null, new String[]{"ref_previous_action"}),
    FAKE_PIN__FAKE_PIN_TRUE_PIN_SETUP_CLICK(EndPoint.ACTION, 8002, 1, null, new String[]{"ref_previous_action"}),
    FAKE_PIN__FAKE_PIN_TRUE_PIN_SETUP_IMPRESSION(EndPoint.ACTION, 8001, 1, null, new String[]{"ref_previous_action"}),
    FAKE_PIN__FAKE_PIN_FIRST_SCREEN(EndPoint.ACTION, 8000, 1, null, new String[]{"ref_previous_action"}),
    DASHBOARD__CLICK_ON_A_DASHBOARD_ITEM(EndPoint.ACTION, 8020, 1, null, new String[]{"ref_previous_action"}),
    PRIVACY_MANAGER__ON_CLICK_GO_TO_FEATURE(EndPoint.ACTION, 8103, 1, null, null),
    IMPORT_FILES_LIMIT_REACHED_DIALOG__ON_CLICK_STOP_IMPORTING(EndPoint.ACTION, 8143, 1, null, null),
    IMPORT_FILES_LIMIT_REACHED_DIALOG__ON_CLICK_SEE_OTHER_PLANS(EndPoint.ACTION, 8142, 1, null, null),
    IMPORT_FILES_LIMIT_REACHED_DIALOG__ON_OPEN(EndPoint.ACTION, 8140, 1, new String[]{"ref_previous_action"}, null),
    SECURE_SHARE__NICKNAME_DIALOG_ON_CLICK_ON_SET_NICKNAME(EndPoint.ACTION, 8166, 1, null, null),
    SECURE_SHARE__NICKNAME_DIALOG_ON_SHOW(EndPoint.ACTION, 8164, 1, null, null),
    SECURE_SHARE__NICKNAME_DIALOG_ON_CLICK_ON_ASK_LATER(EndPoint.ACTION, 8163, 1, null, null),
    SECURE_SHARE__ON_NOTIFICATION_RECEIVED(EndPoint.ACTION, 8162, 1, null, null),
    SECURE_SHARE__ON_SECURE_SHARE_NOTIFICATION_CLICK(EndPoint.ACTION, 8161, 1, null, null),
    SECURE_SHARE__NEW_INSTALL_FROM_SECURE_SHARE(EndPoint.ACTION, 8160, 1, null, null),
    SECURE_SHARE_JOIN_SHARED_ALBUM__ON_JOIN_SHARED_ALBUM(EndPoint.ACTION, 8183, 1, null, null),
    SECURE_SHARE_JOIN_SHARED_ALBUM__ON_SHOW(EndPoint.ACTION, 8181, 1, null, null),
    SECURE_SHARE_SHARED_ALBUM__ON_LEAVE_SHARED_ALBUM(EndPoint.ACTION, 8207, 1, null, null),
    SECURE_SHARE_SHARED_ALBUM__ON_FILES_UNSHARED(EndPoint.ACTION, 8206, 1, null, null),
    SECURE_SHARE_SHARED_ALBUM__ON_VIEW_FILE_FULLSCREEN(EndPoint.ACTION, 8205, 1, null, null),
    SECURE_SHARE_SHARED_ALBUM__ON_FILE_ADDED_TO_SHARED_ALBUM(EndPoint.ACTION, 8204, 1, null, null),
    SECURE_SHARE_SHARED_ALBUM__ON_INVITE_BAR_CLICKED(EndPoint.ACTION, 8203, 1, null, null),
    SECURE_SHARE_SHARED_ALBUM__ON_SHARED_ALBUM_OPENED(EndPoint.ACTION, 8202, 1, null, null),
    SECURE_SHARE_SHARED_ALBUM__ON_SHARED_ALBUM_CREATED(EndPoint.ACTION, 8201, 1, null, null),
    VELVITRA_CLOUD_BACKUP__MODAL_WITH_VIDEO_OF_VELVITRA_CLOUD_BACKUP_FOR_EXISTING_USERS_CLICK_ON_CONTINUE(EndPoint.ACTION, 8232, 1, null, null),
    VELVITRA_CLOUD_BACKUP__MODAL_WITH_VIDEO_OF_VELVITRA_CLOUD_BACKUP_FOR_EXISTING_USERS_ON_CLICK_TO_EXIT(EndPoint.ACTION, 8231, 1, null, null),
    VELVITRA_CLOUD_BACKUP__MODAL_WITH_VIDEO_OF_VELVITRA_CLOUD_BACKUP_FOR_EXISTING_USERS_ON_VIDEO_STARTED(EndPoint.ACTION, 8230, 1, null, null),
    VELVITRA_CLOUD_BACKUP__MODAL_WITH_VIDEO_OF_VELVITRA_CLOUD_BACKUP_FOR_EXISTING_USERS_ON_SHOW(EndPoint.ACTION, 8229, 1, null, null),
    VELVITRA_CLOUD_BACKUP__SETTINGS_SCREEN_ON_CLICK_ON_UPGRADE(EndPoint.ACTION, 8228, 1, new String[]{"ref_previous_action"}, null),
    VELVITRA_CLOUD_BACKUP__SETTINGS_ON_BACKUP_DELETED(EndPoint.ACTION, 8227, 1, null, null),
    VELVITRA_CLOUD_BACKUP__SETTINGS_ON_CLOUD_BACKUP_DISABLED(EndPoint.ACTION, 8226, 1, null, null),
    VELVITRA_CLOUD_BACKUP__SETTINGS_ON_CLOUD_BACKUP_ENABLED(EndPoint.ACTION, 8225, 1, null, null),
    VELVITRA_CLOUD_BACKUP__ON_SETTINGS_SCREEN_DISPLAYED(EndPoint.ACTION, 8224, 1, null, null),
    VELVITRA_CLOUD_BACKUP__DIALOG_FREE_LIMIT_REACHED_ON_CLICK_DISMISS(EndPoint.ACTION, 8223, 1, null, null),
    VELVITRA_CLOUD_BACKUP__DIALOG_FREE_LIMIT_REACHED_ON_CLICK_UPGRADE(EndPoint.ACTION, 8222, 1, new String[]{"ref_previous_action"}, null),
    VELVITRA_CLOUD_BACKUP__DIALOG_FREE_LIMIT_REACHED_ON_SHOW(EndPoint.ACTION, 8221, 1, null, null),
    UNLOCK_METHOD__DIALOG_CLICK_NOT_NOW(EndPoint.ACTION, 8254, 1, null, new String[]{"ref_previous_action"}),
    UNLOCK_METHOD__DIALOG_CLICK_SET_UP(EndPoint.ACTION, 8253, 1, null, new String[]{"ref_previous_action"}),
    UNLOCK_METHOD__SHORTCUT_UNLOCK_CHOSEN(EndPoint.ACTION, 8252, 1, null, new String[]{"ref_previous_action"}),
    UNLOCK_METHOD__METHOD_CHOSEN(EndPoint.ACTION, 8251, 1, null, new String[]{"ref_previous_action"}),
    HIDE_NOTIFICATIONS__SETUP_SUCCESS(EndPoint.ACTION, 8256, 1, null, null),
    CAMOUFLAGE__SETUP_SUCCESS(EndPoint.ACTION, 8260, 1, null, null);

    // Keys that every event sends as session references.
    private static final HashSet<String> globalSessionRefSenders = new HashSet<>();

    static {
        // The set is filled in a static block because enum constants are constructed before the
        // enum's other static fields are initialized. The constructor must not read this set,
        // since it is still null while the constants are built.
        globalSessionRefSenders.add("ref_action");
    }

    /**
     * All five fields are assigned only by the constructor.
     */
    private EndPointInfo mEndPoint;
    private int mCode;
    private int mFlags;
    /**
     * This is a Collection rather than a Set, so it keeps the order of the constructor's array and
     * would keep any duplicates.
     */
    private Collection<String> mSessionRefTriggers;
    /**
     * This is the lookup set for isSessionRefSender. It is combined with globalSessionRefSenders
     * at query time rather than merged in here, so the global keys are not stored per constant.
     */
    private Set<String> mSessionRefSender;

    BiEvent(EndPointInfo endPoint, int code, int flags, String[] sessionRefTriggers, String[] sessionRefSenders) {
        mEndPoint = endPoint;
        mCode = code;
        mFlags = flags;
        // Arrays.asList gives a fixed-size list backed by the constant's own array, so add or
        // remove on it throws. A null array becomes the immutable empty list.
        mSessionRefTriggers = sessionRefTriggers != null ? Arrays.asList(sessionRefTriggers) : Collections.<String>emptyList();
        // The sender keys are copied into a HashSet so lookups hash, and duplicate keys in the
        // array collapse to one entry. A null array becomes the immutable empty set, whose
        // contains always returns false.
        mSessionRefSender = sessionRefSenders != null ? new HashSet<>(Arrays.asList(sessionRefSenders)) : Collections.<String>emptySet();
    }

    @Override
    public String getName() {
        // Returns the Java identifier of the constant, so renaming a constant changes what getName
        // returns while its code stays the same.
        return name();
    }

    @Override
    public EndPointInfo getEndPoint() {
        return mEndPoint;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    @Override
    public int getFlags() {
        return mFlags;
    }

    @Override
    public Collection<String> getSessionRefTriggers() {
        // Returns the stored collection itself, not a copy.
        return mSessionRefTriggers;
    }

    @Override
    public boolean isSessionRefSender(String key) {
        // The global set is checked first, so ref_action counts as a sender for every constant
        // even when its own array was null. For example, DIALOGS__DIALOG_DISMISS answers true for
        // both ref_action and ref_previous_action, while MENU__MENU_ITEM_CLICK answers true only
        // for ref_action. A null key gives false, since neither set holds null.
        return globalSessionRefSenders.contains(key) || mSessionRefSender.contains(key);
    }

    @Override
    public boolean isSessionValueSender(String key) {
        // Returns true for any key, on every constant.
        return true;
    }
}
