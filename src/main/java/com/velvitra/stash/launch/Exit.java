/*
 * Lists ways of leaving the app, with display titles. fromTitle matches the exact, case-sensitive
 * title: "Lock Screen" gives LOCK_SCREEN, while LOCK_SCREEN, null or any other text gives UNKNOWN.
 */
package com.velvitra.stash.launch;

public enum Exit
{
    BACK_BUTTON("Back Button"),
    CLOSE_APP("Close App"),
    UNKNOWN("Unknown"),
    CLOSE("Close"),
    LOCK_SCREEN("Lock Screen"),
	NOTIFICATION("Notification");

    private final String mTitle;

    Exit(String title)
    {
        mTitle = title;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public static Exit fromTitle(String title)
    {
        for (Exit exit : values())
        {
            if (exit.getTitle().equals(title))
            {
                return exit;
            }
        }

        return UNKNOWN;
    }
}
