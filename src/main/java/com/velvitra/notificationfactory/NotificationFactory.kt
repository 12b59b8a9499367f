package com.velvitra.notificationfactory

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.JobIntentService
import android.support.v4.app.NotificationCompat
import android.util.Log
import org.json.JSONException
import unnamed.AppConfig2
import unnamed.NotificationChannelConfig
import unnamed.NotificationConfig
import unnamed.NotificationHelper
import unnamed.SegmentValidator
import unnamed.TemplateProcessor

/**
 * Base [JobIntentService] implementation for handling all application notifications.
 * Concrete instances can be invoked externally through the [TriggerLauncher] companion object.
 *
 * It implements logic for all trigger configuration, validation, cooldowns and dispatching.
 * All notification building logic is left to clients. To use simply extend and invoke
 * 'NotificationFactory.TriggerLauncher.enqueueTrigger(...)'.
 *
 * To notify client-side implementation, some abstract methods are available for concrete
 * implementation. Other methods and utilities are exposed as protected members and functions
 * for clients to use.
 */
abstract class NotificationFactory(name: String = "NotificationFactory") : JobIntentService() {

    /**
     * Trigger state is held on the instance so that dispatchNotifications and createPendingIntent
     * can read what the current trigger intent carried. It is overwritten by each "trigger" intent
     * and left as is by the other actions.
     */
    private var triggerContent: String? = null
    private var triggerExtras: Bundle? = null
    private var triggerId: Int = 0

    /**
     * The action chooses the branch. "trigger" runs validation and dispatch. "click" and "dismiss"
     * come back from the pending intents built in createPendingIntent. Any other action goes to
     * onAction, so client action buttons can use their own action strings.
     */
    override fun onHandleWork(intent: Intent) {
        Log.d("NotificationFactory", "NotificationFactory waking up...")
        val action = intent.action
        if(action == null) {
            Log.d("NotificationFactory", "Invalid action.")
            return
        }

        val packageName = packageName
        Log.d("NotificationFactory", "Received action $action")
        when (action) {
            "trigger" -> {
                // Extra keys are prefixed with the package name and must match the keys written in
                // enqueueTrigger and createPendingIntent. Here the content extra is a String,
                // while on the callback intents the same key holds a parcelable
                // NotificationContent.
                val contentKey = "$packageName.content"
                triggerContent = intent.getStringExtra(contentKey)
                val extrasKey = "$packageName.extras"
                triggerExtras = intent.getBundleExtra(extrasKey)
                val idKey = "$packageName.id"
                // -1 is the default when no id was given; postNotification then falls back to the
                // hash of the slug.
                triggerId = intent.getIntExtra(idKey, -1)

                val triggerKey = "$packageName.trigger"
                validateTrigger(intent.getStringExtra(triggerKey))
            }
            "click" -> {
                val metadataKey = "$packageName.metadata"
                val clickMetadata = intent.getParcelableExtra<NotificationMetadata>(metadataKey)

                val contentKey = "$packageName.content"
                val clickContent = intent.getParcelableExtra<NotificationContent>(contentKey)

                val extrasKey = "$packageName.extras"
                val extras = intent.getBundleExtra(extrasKey)

                // Clicks and custom actions are recorded as user actions; dismissals are not.
                NotificationHelper.recordAction(this)
                onClick(clickMetadata, clickContent, extras)
            }
            "dismiss" -> {
                val metadataKey = "$packageName.metadata"
                val dismissMetadata = intent.getParcelableExtra<NotificationMetadata>(metadataKey)

                val contentKey = "$packageName.content"
                val dismissContent = intent.getParcelableExtra<NotificationContent>(contentKey)

                val extrasKey = "$packageName.extras"
                val extras = intent.getBundleExtra(extrasKey)

                onDismiss(dismissMetadata, dismissContent, extras)
            }
            else -> {
                val metadataKey = "$packageName.metadata"
                val customMetadata = intent.getParcelableExtra<NotificationMetadata>(metadataKey)

                val contentKey = "$packageName.content"
                val customContent = intent.getParcelableExtra<NotificationContent>(contentKey)

                val extrasKey = "$packageName.extras"
                val extras = intent.getBundleExtra(extrasKey)

                NotificationHelper.recordAction(this)
                onAction(action, customMetadata, customContent, extras)
            }
        }
    }

    /**
     * Basic validation and loading of existing app triggers, conditions, cooldowns and notifications,
     * followed by the dispatching of the notifications found for the trigger.
     *
     * @param trigger
     * string identifying the notification trigger.
     */
    private fun validateTrigger(trigger: String) {
        // The client can switch off every notification here. The check runs before the
        // configuration is read, so nothing is parsed when notifications are disabled.
        if (!areNotificationsEnabled()) {
            Log.d("NotificationFactory",
                "FAILED: Notifications are currently disabled by underlying client implementation.")
            return
        }

        try {
            Log.d("NotificationFactory", "*** VALIDATING TRIGGER: $trigger ***")
            val config = AppConfig2.get(this, "notification.cfg")
            // A missing configuration root throws here and ends in the catch below, which logs it
            // as an invalid CFG file.
            val jsonFile = config.root!!
            val parser = NotificationConfig.Parser(jsonFile, isDebugMode)
            val notificationConfig = parser.parse()
            if (notificationConfig != null) {
                // Channels are created before any filtering, so every configured channel exists
                // even when no notification is sent for this trigger.
                createChannels(notificationConfig.channels)

                val isFiltered = NotificationHelper.isFiltered(this, notificationConfig, trigger)
                val notificationsMetadata = NotificationHelper.parseNotifications(jsonFile, trigger)
                filterAndDispatch(notificationConfig, isFiltered, notificationsMetadata)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.d("NotificationFactory", "FAILED: Invalid CFG file.", ex)
        }

    }

    /**
     * Only channels that do not exist yet are created. An existing channel keeps its current
     * settings, because Android does not let an app change a channel's behaviour once it is
     * created.
     */
    fun createChannels(channels: Collection<NotificationChannelConfig>) {
        if (NotificationHelper.supportsChannels()) {
            for(channel in channels) {
                val notificationManager = getSystemService(NotificationManager::class.java)
                Log.d("NotificationFactory", "Check if channel (${channel.channelId}) exists.")
                val existingChannel = notificationManager.getNotificationChannel(channel.channelId)
                if (existingChannel == null) {
                    val androidChannel = NotificationChannel(channel.channelId, channel.name, channel.importance)
                    androidChannel.description = channel.description
                    // The light colour is set only when lights are enabled in the configuration;
                    // the channel's light flag itself is not changed here.
                    if (channel.lightsEnabled) {
                        androidChannel.lightColor = channel.lightColor
                    }
                    androidChannel.enableVibration(channel.vibrationEnabled)
                    androidChannel.setShowBadge(channel.showBadge)
                    notificationManager.createNotificationChannel(androidChannel)
                    Log.d("NotificationFactory", "Channel (${channel.channelId}) created.")
                }
            }
        }
    }

    private fun filterAndDispatch(config: NotificationConfig, filtered: Boolean, notifications: List<NotificationMetadata>?) {
        var notificationsMetadata: List<NotificationMetadata>? = notifications
        // When the trigger is not filtered, only notifications marked ignore_checks remain. When
        // it is filtered, all parsed notifications go on to dispatch.
        if (!filtered) {
            notificationsMetadata = filterIgnoreChecks(notificationsMetadata)
        }

        // Both a null list and an empty list after filtering count as "no valid notifications".
        if (notificationsMetadata == null || notificationsMetadata.isEmpty()) {
            Log.d("NotificationFactory", "FAILED: No valid notifications found.")
        } else {
            dispatchNotifications(config, notificationsMetadata)
        }
    }

    /**
     * Filter helper responsible to remove all notifications that do not ignore the trigger checks.
     *
     * @param notificationsMetadata
     * list of notifications parsed and found on configuration for a given trigger.
     * @return
     * list of the notifications that ignore the trigger checks.
     */
    private fun filterIgnoreChecks(notificationsMetadata: List<NotificationMetadata>?): List<NotificationMetadata>? {
        if (notificationsMetadata == null) {
            return null
        }
        // The list is copied so that removing entries never changes the list the caller passed in.
        val filteredMetadata = notificationsMetadata.toMutableList()

        val itMetadata = filteredMetadata.iterator()
        while (itMetadata.hasNext()) {
            val notificationMetadata = itMetadata.next()
            if (!notificationMetadata.ignoreChecks) {
                itMetadata.remove()
            }
        }

        return filteredMetadata
    }

    /**
     * Dispatch and perform all the necessary build, filters and dispatching of notifications.
     * The method validates each notification against segments conditions and deeplinks cooldowns
     * before notifying and dispatching. It stops after the first notification that passes validation.
     *
     * @param notificationsMetadata
     * list of notifications used to be checked and dispatched.
     */
    private fun dispatchNotifications(config: NotificationConfig, notificationsMetadata: List<NotificationMetadata>) {
        // Checks run from cheapest to most costly: client type check, then slug and deeplink
        // cooldowns, then the daily cap, then segments. The first candidate that passes every
        // check is sent, and the loop stops.
        val validator = segmentValidator
        for (metadata in notificationsMetadata) {
            Log.d("NotificationFactory", "************************************************************")
            Log.d("NotificationFactory", "Validating notification with slug: " + metadata.slug)
            if (!isTypeAllowed(metadata)) {
                Log.d("NotificationFactory", "FAILED: This notification type was disallowed by underlying client implementation.")
                continue
            }

            if (NotificationHelper.isOnCooldown(this, metadata.slug) || NotificationHelper.isDeeplinkOnCooldown(this, metadata.deepLink)) {
                Log.d("NotificationFactory", "FAILED: Notification or deeplink is on cooldown.")
                continue
            }

            // ignore_cap lets a notification bypass the daily cap; it does not bypass cooldowns.
            if (!metadata.ignoreCap && NotificationHelper.isDailyCapReached(this, config)) {
                Log.d("NotificationFactory", "FAILED: Notification respects daily cap and daily cap was reached.")
                continue
            }

            try {
                val segments = validator.parseSegments(metadata.segments)
                if (!validator.validate(segments, triggerExtras)) {
                    // Segments are told about the failed validation before the next candidate is
                    // tried.
                    validator.notifySegments(segments, false)
                    Log.d("NotificationFactory", "FAILED: One or more segments are invalid.")
                    continue
                }

                Log.d("NotificationFactory", "Notification is valid. Updating tags...")
                val channel = config.getChannel(metadata.channelId)
                val content = NotificationHelper.buildContent(metadata, triggerContent)
                content.updateTags(tagSource, triggerExtras)
                Log.d("NotificationFactory", "Building and dispatching notification with slug " + metadata.slug + " and content " + content.tag)

                // A missing channel id in the configuration makes this throw a
                // NullPointerException. That exception is not a JSONException, so it leaves the
                // loop and is caught in validateTrigger.
                val builder = buildNotification(metadata, content, channel!!.channelId)
                postNotification(builder, metadata, content, channel)

                // This runs even when buildNotification returned null and nothing was posted.
                // Segments, the sent record and cooldowns are therefore still applied, and the
                // loop still stops.
                validator.notifySegments(segments, true)
                NotificationHelper.recordSent(this, metadata, config)
                break
            } catch (ex: JSONException) {
                Log.d("NotificationFactory", "FAILED: Unable to parse notification segments JSON.")
                continue
            }

        }
    }

    /**
     * Perform notification posting and callbacks to client. The metadata and contents are used to
     * update the notification with all relevant callback intents that are implemented through a
     * Broadcast Receiver that will bounce back into the [JobIntentService] through
     * [StartJobIntentServiceReceiver].
     *
     * @param builder
     * the [NotificationCompat.Builder] instance built by client implementation.
     * @param metadata
     * metadata of notification used to configure its settings like channel etc.
     * @param content
     * contents of notification containing all title, text, deeplink etc.
     * @param channel
     * channel configuration data of notification.
     */
    private fun postNotification(builder: NotificationCompat.Builder?, metadata: NotificationMetadata, content: NotificationContent, channel: NotificationChannelConfig) {
        if (builder != null) {
            // Both pending intents carry the channel id, and their request codes differ by action,
            // so the dismiss intent and the click intent do not replace each other.
            builder.setDeleteIntent(createPendingIntent(metadata, content, "dismiss", channel.channelId))
            builder.setContentIntent(createPendingIntent(metadata, content, "click", channel.channelId))
            builder.setChannelId(channel.channelId)

            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // An explicit id from enqueueTrigger wins over the slug. Posting again with the same
            // id replaces the notification already shown. With -1, every trigger that sends the
            // same slug shares one id.
            val notificationId = if (triggerId == -1) metadata.slug.hashCode() else triggerId
            manager.notify(notificationId, builder.build())

            // onCustomAction runs only after a notification has actually been posted.
            onCustomAction(metadata, content, triggerExtras)
        } else {
            Log.d("NotificationFactory", "FAILED: buildNotification returned a null notification, " +
                    "ignoring notification but still applying cooldowns.")
        }
    }

    /**
     * Create a [PendingIntent] used in underlying [NotificationCompat.Builder] used to build
     * all notifications. Client-side notifications connect through these actions.
     *
     * Custom actions like 'dismiss' and 'click' are used by client-side implementation.
     *
     * This method is commonly used internally by [NotificationFactory] but can also be constructed
     * by clients that implement [NotificationFactory] to add extra action buttons to notifications.
     *
     * @param metadata
     * metadata of notification used to connect action through trigger.
     * @param content
     * content of notification used to connect action through trigger.
     * @param action
     * action to be associated to the pending intent.
     * @param channelId
     * channel id of notification used to reference notifications in the Android system.
     * @return
     * a [PendingIntent] with Broadcast Receiver that will enqueue the [NotificationFactory] through
     * [StartJobIntentServiceReceiver] and perform underlying implementation.
     */
    protected fun createPendingIntent(metadata: NotificationMetadata, content: NotificationContent, action: String, channelId: String): PendingIntent {
        val packageName = packageName
        // serviceClass is the class registered through registerServiceClass, so callbacks reach
        // the concrete subclass.
        val intent = Intent(this, serviceClass)
        intent.action = action
        intent.putExtra("$packageName.metadata", metadata)
        intent.putExtra("$packageName.content", content)

        if (NotificationHelper.supportsChannels()) {
            // This extra uses the platform's channel-id extra key, so the callback intent names
            // the channel the notification was posted on.
            val channelKey = "android.provider.extra.CHANNEL_ID"
            intent.putExtra(channelKey, channelId)
        }

        // The extras are attached only when the current trigger carried them; otherwise
        // getBundleExtra on the callback side returns null.
        if (triggerExtras != null) {
            intent.putExtra("$packageName.extras", triggerExtras)
        }

        // 1023 is the same job id that enqueueTrigger uses, so callbacks and triggers share one
        // job id.
        val startIntent = StartJobIntentServiceReceiver.getIntent(applicationContext, intent, 1023)
        // The request code comes from the action plus the slug. For example, "click" + slug and
        // "dismiss" + slug give different pending intents. FLAG_UPDATE_CURRENT makes a later
        // notification with the same slug replace the extras of the earlier intent.
        return PendingIntent.getBroadcast(this, (action + metadata.slug).hashCode(), startIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    protected abstract val isDebugMode: Boolean

    protected abstract fun areNotificationsEnabled(): Boolean

    protected abstract fun isTypeAllowed(metadata: NotificationMetadata): Boolean

    protected abstract val segmentValidator: SegmentValidator

    protected abstract val tagSource: TemplateProcessor

    protected abstract fun onDismiss(metadata: NotificationMetadata, content: NotificationContent, extras: Bundle?)

    protected abstract fun onClick(metadata: NotificationMetadata, content: NotificationContent, extras: Bundle?)

    protected abstract fun onAction(action: String, metadata: NotificationMetadata, content: NotificationContent, extras: Bundle?)

    protected abstract fun onCustomAction(metadata: NotificationMetadata, content: NotificationContent, extras: Bundle?)

    /**
     * A null return means nothing is posted, but cooldowns and the sent record are still applied.
     */
    protected abstract fun buildNotification(metadata: NotificationMetadata, content: NotificationContent, channelId: String): NotificationCompat.Builder?

    /**
     * Static helper used by external instances to launch the [NotificationFactory] instance through
     * a JobIntent.
     */
    companion object TriggerLauncher {
        // Registration must happen before any trigger is enqueued. While this is null,
        // enqueueTrigger builds the intent but enqueues nothing.
        private var serviceClass: Class<out NotificationFactory>? = null

        /**
         * Static method that should be used to register the implementation class, which is the class
         * used to enqueue work into and to receive the notification callbacks.
         *
         * @param clazz
         * the service class implementation used to create the main instance controlling the flow.
         */
        @JvmStatic
        fun registerServiceClass(clazz: Class<out NotificationFactory>) {
            serviceClass = clazz
        }

        /**
         * Enqueue [Intent] with pre-defined action and data to be processed by [onHandleWork] in
         * the service instance. This is used to launch a new instance of [NotificationFactory] with
         * trigger information that it needs to validated and work to be executed.
         *
         * @param context
         * context used to enqueue intent.
         * @param trigger
         * string identifying the notification trigger.
         * @param content
         * string used to identify custom content to be put in the notification. It behaves just
         * like [NotificationContent.tag].
         * @param extras extras to be applied to notifications and cooldowns implementations
         *               only. They will be known as 'trigger extras' by other parts of the flow
         * @param id
         * id used to post the notification, or -1 to use the hash of the notification slug.
         */
        fun enqueueTrigger(context: Context, trigger: String, content: String?, extras: Bundle?, id: Int) {
            val packageName = context.packageName
            val intent = Intent(context, serviceClass)
            intent.action = "trigger"
            intent.putExtra("$packageName.trigger", trigger)
            // A null content or extras value is still written under its key, and the service reads
            // it back as null.
            intent.putExtra("$packageName.content", content)
            intent.putExtra("$packageName.extras", extras)
            intent.putExtra("$packageName.id", id)

            serviceClass?.let {
                // The same job id, 1023, is used by createPendingIntent, so all work for the
                // factory shares one job id.
                JobIntentService.enqueueWork(context, it, 1023, intent)
            }
        }
    }
}
