/*
 * Describes the links the app recognises by host, each with its parameter names, a LaunchType, the
 * activity to open and hooks for click tracking and extra launch arguments. The one link defined
 * is the shared-folder invite, which opens JoinSharedFolderActivity marked as launched from a deep
 * link. Finder turns a URL string into a constant by exact scheme-plus-host match, and fromHost
 * delegates to it.
 */
package com.velvitra.stash.launch;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvitra.stash.analytics.trackers.SecureShareTracking;
import com.velvitra.stash.share.activity.JoinSharedFolderActivity;

import java.util.List;

import kotlin.collections.CollectionsKt;

public enum DynamicLink
{
    DYNAMIC_LINK__SHARED_FOLDER_INVITE("vault.share", CollectionsKt.listOf("code"), LaunchType.EXTERNAL, JoinSharedFolderActivity.class)
            {
                @Override
                public void trackClick()
                {
                    SecureShareTracking.Companion.sendNotificationClick();
                }

                @Override
                public void setupExtraArgs()
                {
                    // The Bundle belongs to the enum constant, which is a single instance per
                    // process, so each call writes into the same Bundle and earlier entries stay
                    // there.
                    getExtraArgs().putSerializable("launchedFrom", SecureShareTracking.JoinSharedFolderOrigin.DEEPLINK);
                }
            };

    /**
     * Finder's constructor is private, so this is the only Finder created.
     */
    public static final Finder Companion = new Finder();

    private final String host;

    private final List<String> params;

    private final LaunchType launchType;

    private final Bundle extraArgs;

    private final Class<? extends Activity> activityClass;

    DynamicLink(final String host, final List<String> params, final LaunchType launchType,
        final Class<? extends Activity> activityClass)
    {
        this.host = host;
        this.params = params;
        this.launchType = launchType;
        this.activityClass = activityClass;
        this.extraArgs = new Bundle();
    }

    public final String getHost()
    {
        return host;
    }

    public final List<String> getParams()
    {
        return params;
    }

    public final LaunchType getLaunchType()
    {
        return launchType;
    }

    public final Bundle getExtraArgs()
    {
        return extraArgs;
    }

    public final Class<? extends Activity> getActivityClass()
    {
        return activityClass;
    }

    public static final DynamicLink fromHost(String dynamicLink)
    {
        return Companion.findByHost(dynamicLink);
    }

    public abstract void trackClick();

    public abstract void setupExtraArgs();

    public static final class Finder
    {
        private Finder()
        {
        }

        public final DynamicLink findByHost(String host)
        {
            for (DynamicLink dynamicLink : DynamicLink.values())
            {
                if (TextUtils.equals(host, "http://" + dynamicLink.getHost()) ||
                    TextUtils.equals(host, "https://" + dynamicLink.getHost()))
                {
                    return dynamicLink;
                }
            }

            // Callers get null when no link matches.
            return null;
        }
    }
}
