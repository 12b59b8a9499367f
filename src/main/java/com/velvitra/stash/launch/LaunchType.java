/*
 * Launch styles, each carrying two flags: whether to start a new task and whether to pass through
 * the app home screen.
 */
package com.velvitra.stash.launch;

public enum LaunchType
{
    DIRECT_FEATURE(false, false),
    NOTIFICATION_CLICK(false, false),
    EXTERNAL(true, true),
    EXTERNAL_DIALOG(true, false);

    public final boolean newTask;

    public final boolean goThruAppHome;

    LaunchType(boolean newTask, boolean goThruAppHome)
    {
        this.newTask = newTask;
        this.goThruAppHome = goThruAppHome;
    }

    public static LaunchType fromName(String launchType)
    {
        for (LaunchType type : LaunchType.values())
        {
            // The match is exact and case-sensitive. Null, lowercase external or any unknown name
            // falls back to EXTERNAL.
            if (type.name().equals(launchType))
            {
                return type;
            }
        }
        return EXTERNAL;
    }
}
