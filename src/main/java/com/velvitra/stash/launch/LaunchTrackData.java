/*
 * Holds the LaunchSource of a launch plus an optional deep link, which stays null with the
 * one-argument constructor. It is mutable through setters and Serializable, so it can travel as an
 * Intent or Bundle extra.
 */
package com.velvitra.stash.launch;

import java.io.Serializable;

public class LaunchTrackData implements Serializable
{
    private LaunchSource mLaunchSource;

    private String mDeepLink;

    public LaunchTrackData(LaunchSource launchSource)
    {
        mLaunchSource = launchSource;
    }

    public LaunchTrackData(LaunchSource launchSource, String deepLink)
    {
        mLaunchSource = launchSource;
        mDeepLink = deepLink;
    }

    public LaunchSource getLaunchSource()
    {
        return mLaunchSource;
    }

    public String getDeepLink()
    {
        return mDeepLink;
    }

    public void setLaunchSource(LaunchSource launchSource)
    {
        mLaunchSource = launchSource;
    }

    public void setDeepLink(String deepLink)
    {
        mDeepLink = deepLink;
    }
}
