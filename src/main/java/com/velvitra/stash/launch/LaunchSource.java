/*
 * Lists the sources a launch can be attributed to, each paired with a display title used for
 * tracking. fromString turns either the constant name or the title back into a constant.
 */
package com.velvitra.stash.launch;

import android.text.TextUtils;

public enum LaunchSource
{
    LOCAL_NOTIFICATION("Local Notification"),
    GENERIC_DEEP_LINK("Generic Deep Link"),
    DYNAMIC_LINK("Dynamic Link"),
    DIRECT_LAUNCH("Direct App Launch"),
    CAMPAIGN("Campaign"),
    TABS("Tabs"),
    HOME("Home"),
    HOME_SECONDARY("Home Secondary"),
    CLOUD_BOX("Cloud Box"),
    CLOUD_FREE_LIMIT("Cloud Free Limit"),
    CLOUD_ICON("Cloud Icon"),
    CLOUD_SETTINGS("Cloud Settings"),
    FILE_LIMIT_BAR("Limit Bar"),
    FREE_LIMIT_DIALOG("Free Limit Dialog"),
    FOLDER("Folder"),
    NAVIGATION_DRAWER("Navigation Drawer"),
    OFFER_DIALOG("Offer Dialog"),
    PRIVACY_MANAGER("Privacy Manager"),
    SECRET_DOOR("Secret door"),
    SHARED_FOLDER("Shared Folder"),
    MORE("More"),
    TRIAL_ENDING_DIALOG("Trial Ending Home Dialog"),
    TRIAL_ENDING_GALLERY_REMINDER("Trial Ending Gallery Reminder"),
    TRIAL_ENDED_GALLERY_REMINDER("Trial Ended Gallery Reminder"),
    TRIAL_ENDED_CLOUD_SETTINGS("Trial Ended Cloud Settings"),
    TRIAL_ENGAGE_DIALOG("Trial Engage Dialog"),
    UNKNOWN("Unknown"),
    UPGRADE_SCREEN("Upgrade Screen");

    private String mTitle;

    LaunchSource(String title)
    {
        mTitle = title;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public static LaunchSource fromString(String name)
    {
        for (LaunchSource launchSource : values())
        {
            // Both checks are case-sensitive: HOME and Home both give HOME, but home does not. The
            // first match in declaration order wins. Null or unknown input returns UNKNOWN, never
            // null.
            boolean hasName = TextUtils.equals(name, launchSource.name());
            boolean hasTitle = TextUtils.equals(name, launchSource.getTitle());

            if (hasName || hasTitle)
            {
                return launchSource;
            }
        }

        return UNKNOWN;
    }
}
