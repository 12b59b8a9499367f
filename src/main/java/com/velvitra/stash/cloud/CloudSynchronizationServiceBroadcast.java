/*
 * Carries cloud sync progress between components as local broadcasts and queues sync requests for
 * single items. Each static send method wraps one of ten action strings, plus any extras, in an
 * intent sent through LocalBroadcastManager. A subclass instance registered with register()
 * receives all ten, and onReceive unpacks the extras and calls the matching hook, which does
 * nothing unless overridden. enqueueAddedItem and enqueueRemovedItem address
 * CloudSynchronizationService instead and pass through dispatchSync, which starts that service
 * directly or, while the application reports being in the background, schedules a one-off job.
 */
package com.velvitra.stash.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.velvitra.stash.StashApplication;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.premium.data.PremiumManager;

import java.util.ArrayList;

import unnamed.CloudManager;

/**
 * Base receiver: subclasses override only the hooks they need, and must register and unregister
 * the same instance against a context's LocalBroadcastManager.
 */
public class CloudSynchronizationServiceBroadcast extends BroadcastReceiver
{
    private static final String ACTION_CLOUD_SYNC_NO_CONNECTION = "cloud_sync_no_connection";

    private static final String ACTION_CLOUD_SYNC_DISABLED = "cloud_sync_disabled";

    private static final String ACTION_CLOUD_SYNC_FINISH = "cloud_sync_finish";

    private static final String ACTION_CLOUD_SYNC_FILE_START = "cloud_sync_file_start";

    private static final String ACTION_CLOUD_SYNC_FILE_FINISH = "cloud_sync_file_finish";

    private static final String ACTION_CLOUD_SYNC_FILES_REMAINING = "cloud_sync_files_remaining";

    private static final String ACTION_CLOUD_SYNC_REQUEST_STATUS = "cloud_sync_request_status";

    private static final String ACTION_CLOUD_SYNC_LIMIT_REACHED = "cloud_sync_limit_reached";

    private static final String ACTION_REQUIRE_SIGN_IN = "cloud_sign_in_required";

    private static final String ACTION_REQUEST_USER_IS_SYNCING = "cloud_sync_is_syncing";

    /**
     * Integer file count; onReceive reads it with a default of 0, so a broadcast without it
     * reports zero.
     */
    private static final String EXTRA_COUNT = "count";

    /**
     * Package-visible; besides the file start and finish broadcasts, the same key carries the item
     * on the service intents built by the enqueue methods.
     */
    static final String EXTRA_ITEM = "item";

    private static final String EXTRA_ITEMS = "items";

    /**
     * Holds a PremiumManager.CLOUD_LIMIT_ERROR written as a Serializable extra.
     */
    private static final String EXTRA_DIALOG = "limit";

    /**
     * Boolean flags that mark a service intent as an addition or a removal; each enqueue method
     * sets only its own flag.
     */
    static final String EXTRA_ITEM_ADDED = "item_added";

    static final String EXTRA_ITEM_REMOVED = "item_removed";

    /**
     * Put only on intents for added items, carrying the StashFileController.SyncFunction.
     */
    static final String EXTRA_SYNC_FUNCTION = "function";

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // Switching on a null String throws NullPointerException, so intents without an action are
        // dropped first.
        if (intent.getAction() == null)
        {
            return;
        }

        // An action outside this list matches no case and is ignored; each listed action maps to
        // exactly one hook.
        switch (intent.getAction())
        {
            case ACTION_CLOUD_SYNC_FILES_REMAINING:
                onFilesRemaining(intent.getStringArrayListExtra(EXTRA_ITEMS));
                break;
            case ACTION_CLOUD_SYNC_FILE_START:
                // If the item extra is missing, the hook receives null.
                onFileStarted((StashItemInfo)intent.getParcelableExtra(EXTRA_ITEM));
                break;
            case ACTION_CLOUD_SYNC_FILE_FINISH:
                onFileFinished((StashItemInfo)intent.getParcelableExtra(EXTRA_ITEM));
                break;
            case ACTION_CLOUD_SYNC_NO_CONNECTION:
                // Example: sendNoConnection(context, 5) arrives here as onNoConnection(5); without
                // the extra the hook gets 0.
                onNoConnection(intent.getIntExtra(EXTRA_COUNT, 0));
                break;
            case ACTION_CLOUD_SYNC_FINISH:
                onSyncFinished(intent.getIntExtra(EXTRA_COUNT, 0));
                break;
            case ACTION_CLOUD_SYNC_REQUEST_STATUS:
                onRequestStatus();
                break;
            case ACTION_CLOUD_SYNC_LIMIT_REACHED:
                // getSerializableExtra returns null when the extra is absent, so the hook may
                // receive null.
                onLimitReached((PremiumManager.CLOUD_LIMIT_ERROR)intent.getSerializableExtra(EXTRA_DIALOG));
                break;
            case ACTION_CLOUD_SYNC_DISABLED:
                onSyncDisabled();
                break;
            case ACTION_REQUIRE_SIGN_IN:
                onSignInRequired();
                break;
            case ACTION_REQUEST_USER_IS_SYNCING:
                onSyncing();
                break;
        }
    }

    /**
     * Each hook runs when a broadcast with its action arrives; LocalBroadcastManager delivers
     * broadcasts on the main thread, so a hook should not block.
     */
    protected void onRequestStatus()
    {
    }

    protected void onSyncFinished(int count)
    {
    }

    protected void onFileStarted(StashItemInfo item)
    {
    }

    protected void onLimitReached(PremiumManager.CLOUD_LIMIT_ERROR error)
    {
    }

    protected void onFilesRemaining(ArrayList<String> query)
    {
    }

    protected void onSyncDisabled()
    {
    }

    protected void onNoConnection(int remainingCount)
    {
    }

    protected void onFileFinished(StashItemInfo item)
    {
    }

    protected void onSignInRequired()
    {
    }

    protected void onSyncing() { }

    /**
     * A null context makes this a no-op; otherwise the receiver subscribes to every action
     * onReceive handles, so a new action has to be added both here and in the switch.
     */
    public void register(Context context)
    {
        if (context == null)
        {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CLOUD_SYNC_FILES_REMAINING);
        filter.addAction(ACTION_CLOUD_SYNC_FILE_START);
        filter.addAction(ACTION_CLOUD_SYNC_FILE_FINISH);
        filter.addAction(ACTION_CLOUD_SYNC_NO_CONNECTION);
        filter.addAction(ACTION_CLOUD_SYNC_FINISH);
        filter.addAction(ACTION_CLOUD_SYNC_REQUEST_STATUS);
        filter.addAction(ACTION_CLOUD_SYNC_LIMIT_REACHED);
        filter.addAction(ACTION_CLOUD_SYNC_DISABLED);
        filter.addAction(ACTION_REQUIRE_SIGN_IN);
        filter.addAction(ACTION_REQUEST_USER_IS_SYNCING);
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    /**
     * Removes this instance from the LocalBroadcastManager used in register; a null context does
     * nothing.
     */
    public void unregister(Context context)
    {
        if (context == null)
        {
            return;
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    /**
     * Sends the list of strings under EXTRA_ITEMS, where onReceive passes it to onFilesRemaining.
     */
    public static void sendFilesRemaining(Context context, ArrayList<String> query)
    {
        Intent intent = new Intent(ACTION_CLOUD_SYNC_FILES_REMAINING);
        intent.putStringArrayListExtra(EXTRA_ITEMS, query);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendFileStart(Context context, StashItemInfo item)
    {
        Intent intent = new Intent(ACTION_CLOUD_SYNC_FILE_START);
        intent.putExtra(EXTRA_ITEM, item);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendFileFinish(Context context, StashItemInfo item, int remaining)
    {
        Intent intent = new Intent(ACTION_CLOUD_SYNC_FILE_FINISH);
        intent.putExtra(EXTRA_ITEM, item);
        intent.putExtra(EXTRA_COUNT, remaining);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendNoConnection(Context context, int remaining)
    {
        Intent intent = new Intent(ACTION_CLOUD_SYNC_NO_CONNECTION);
        intent.putExtra(EXTRA_COUNT, remaining);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendFinish(Context context, int remaining)
    {
        Intent intent = new Intent(ACTION_CLOUD_SYNC_FINISH);
        intent.putExtra(EXTRA_COUNT, remaining);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Carries no extras; receivers learn only that sync is disabled.
     */
    public static void sendDisabled(Context context)
    {
        Intent intent = new Intent(ACTION_CLOUD_SYNC_DISABLED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Builds an explicit intent for CloudSynchronizationService, flagged EXTRA_ITEM_ADDED and
     * carrying the sync function and item, and lets dispatchSync decide how it runs.
     */
    public static void enqueueAddedItem(Context context, StashFileController.SyncFunction syncFunction, StashItemInfo item)
    {
        Intent i = new Intent(context, CloudSynchronizationService.class);

        i.putExtra(EXTRA_ITEM_ADDED, true);
        i.putExtra(EXTRA_SYNC_FUNCTION, syncFunction);
        i.putExtra(EXTRA_ITEM, item);
        dispatchSync(context, i);
    }


    /**
     * Same as enqueueAddedItem, but flagged EXTRA_ITEM_REMOVED and carrying no sync function.
     */
    public static void enqueueRemovedItem(Context context, StashItemInfo item)
    {
        Intent i = new Intent(context, CloudSynchronizationService.class);

        i.putExtra(EXTRA_ITEM_REMOVED, true);
        i.putExtra(EXTRA_ITEM, item);
        dispatchSync(context, i);
    }

    /**
     * Carries no extras; what a receiver does with the request is left to its onRequestStatus
     * override.
     */
    public static void sendRequestStatus(Context context)
    {
        Intent intent = new Intent(ACTION_CLOUD_SYNC_REQUEST_STATUS);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendSignInRequired(Context context)
    {
        Intent intent = new Intent(ACTION_REQUIRE_SIGN_IN);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendLimitReached(Context context, PremiumManager.CLOUD_LIMIT_ERROR error)
    {
        Intent intent = new Intent(ACTION_CLOUD_SYNC_LIMIT_REACHED);
        intent.putExtra(EXTRA_DIALOG, error);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendIsSyncing(Context context) {
        Intent intent = new Intent(ACTION_REQUEST_USER_IS_SYNCING);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The foreground route starts syncIntent as given; the background route schedules
     * CloudSynchronizationJobService under its JOB_TAG.
     */
    private static void dispatchSync(Context context, Intent syncIntent)
    {
        // In the background the sync is scheduled as a job instead of starting the service directly
        if (StashApplication.getInstance().isInBackground())
        {
            FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
            // Cancelling the tag first, together with setReplaceCurrent(true), means repeated
            // enqueues keep a single pending job under that tag instead of stacking them.
            dispatcher.cancel(CloudSynchronizationJobService.JOB_TAG);
            // mustSchedule throws when scheduling fails rather than returning an error code;
            // setRecurring(false) makes the job run once.
            dispatcher.mustSchedule(dispatcher.newJobBuilder()
                    .setService(CloudSynchronizationJobService.class)
                    .setTag(CloudSynchronizationJobService.JOB_TAG)
                    .setConstraints(new int[]{CloudManager.getInstance(context).isWifiOnly() ? 1 : 2})
                    .setReplaceCurrent(true)
                    .setRecurring(false)
                    .build());
        }
        else
        {
            // Foreground route: the service receives syncIntent together with its flag and item
            // extras.
            context.startService(syncIntent);
        }
    }
}
