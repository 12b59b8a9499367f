/*
 * A notification factory subclass that gates, builds and handles the app's notifications. Callers
 * go through show, which queues a trigger by name on the base factory. Notifications are allowed
 * only while the user has them enabled and it isn't the user's first access. NORMAL notifications
 * get HTML-parsed text, a large icon decoded from base64 vector data and an optional
 * call-to-action button. All other types get custom collapsed and expanded views, and both kinds
 * then share the same small icon, priority, sound, vibration and lights. Click, dismiss and
 * custom-action callbacks record analytics, and a click also opens the deep link and cancels the
 * notification by the hash of its slug.
 */
package com.velvitra.stash.notification

import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Bundle
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import com.velvitra.notificationfactory.NotificationContent
import com.velvitra.notificationfactory.NotificationFactory
import com.velvitra.notificationfactory.NotificationMetadata
import com.velvitra.stash.authentication.AuthenticationController
import com.velvitra.stash.premium.data.PremiumManager
import unnamed.ConditionRegistry
import unnamed.CustomNotificationLayout
import unnamed.DrawableUtils
import unnamed.EmptyConditionRegistry
import unnamed.LaunchHelper
import unnamed.NotificationAnalytics
import unnamed.R
import unnamed.SegmentValidator
import unnamed.SharedPreferencesHelper
import unnamed.StashUtils
import unnamed.TemplateProcessor
import unnamed.VectorDrawableLoader

class NotificationFactoryImpl : NotificationFactory() {

    companion object {

        @JvmStatic @JvmOverloads
        fun show(context: Context,
                 trigger: NotificationConstants.TRIGGER,
                 slug: String? = null,
                 bundle: Bundle? = null,
                 notificationId: Int = -1
        ) {
            // The trigger is passed by its name string, and slug, bundle and notificationId go
            // through unchanged, with notificationId defaulting to -1.
            NotificationFactory.enqueueTrigger(context, trigger.getName(), slug, bundle, notificationId)
        }
    }

    /**
     * Each access builds a new registry bound to this factory, so no state carries over between
     * reads.
     */
    override val segmentValidator: SegmentValidator get() = ConditionRegistry(this)

    override val tagSource: TemplateProcessor get() = EmptyConditionRegistry(this)

    override val isDebugMode get() = PremiumManager(applicationContext).isPremiumPlan

    override fun isTypeAllowed(notificationMetadata: NotificationMetadata): Boolean {
        // The metadata is not examined, so every type passes or fails on the same global check.
        return areNotificationsEnabled()
    }

    override fun areNotificationsEnabled(): Boolean {
        val preferences = SharedPreferencesHelper.getInstance(applicationContext)
        // Both the preference flag and the first-access check must pass, so a user with
        // notifications switched on still gets none on first access.
        return preferences.isNotificationEnabled() && !AuthenticationController.getInstance().isFirstAccess(applicationContext)
    }

    override fun buildNotification(notificationMetadata: NotificationMetadata,
                                   notificationContent: NotificationContent,
                                   channelId: String) : NotificationCompat.Builder {
        val notificationBuilder = NotificationCompat.Builder(this, channelId)

        // The type is compared as a string with the NORMAL constant's name, and any other value,
        // including an unknown one, takes the custom layout branch.
        if (notificationMetadata.type == NotificationConstants.TYPE.NORMAL.getName()) {
            val liteNotificationLine = VectorDrawableLoader.loadVectorDrawable(
                    resources, notificationContent.iconBase64)
            notificationBuilder.setContentTitle(StashUtils.fromHtml(notificationContent.title))
            notificationBuilder.setContentText(StashUtils.fromHtml(notificationContent.description))
            assert(liteNotificationLine != null)
            notificationBuilder.setLargeIcon(DrawableUtils.toBitmap(liteNotificationLine))
            notificationBuilder.setColor(ContextCompat.getColor(this, R.color.branding_color_tint_light))
            // A blank call-to-action adds no button, and a non-blank one adds a button whose
            // pending intent carries the "cta_click" tag.
            if (!notificationContent.cta.isBlank()) {
                notificationBuilder.addAction(0,
                        notificationContent.cta,
                        createPendingIntent(notificationMetadata, notificationContent, "cta_click", channelId))
            }
        } else {
            val liteNotificationCustom = CustomNotificationLayout(this, notificationMetadata, notificationContent)
            // The same layout object produces both views, with false for the standard height and
            // true for the expanded view.
            notificationBuilder.setCustomContentView(liteNotificationCustom.createRemoteViews(false))
            notificationBuilder.setCustomBigContentView(liteNotificationCustom.createRemoteViews(true))

        }

        notificationBuilder.setSmallIcon(R.drawable.ic_velvitra_status_bar)
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX)
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setTicker(StashUtils.fromHtml(notificationContent.title))
        // In the platform's pattern format this waits 100 ms and then vibrates for 200 ms.
        notificationBuilder.setVibrate(longArrayOf(100, 200))
        // The blue light stays on for 200 ms and then off for 10000 ms.
        notificationBuilder.setLights(Color.BLUE, 200, 10000)
        notificationBuilder.setColor(Color.parseColor("#424242"))
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))

        return notificationBuilder
    }

    override fun onCustomAction(notificationMetadata: NotificationMetadata, notificationContent: NotificationContent, bundle: Bundle?) {
        // On a custom action, only a received event is recorded.
        val stats = NotificationAnalytics(applicationContext)
        stats.trackReceived(notificationMetadata, notificationContent)
    }

    override fun onClick(notificationMetadata: NotificationMetadata, notificationContent: NotificationContent, bundle: Bundle?) {
        val stats = NotificationAnalytics(applicationContext)
        stats.trackClicked(notificationMetadata, notificationContent)

        LaunchHelper.openUrl(applicationContext, notificationMetadata.deepLink, notificationMetadata.deepLinkUrl)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification is cancelled by the id slug.hashCode().
        notificationManager.cancel(notificationMetadata.slug.hashCode())
    }

    override fun onDismiss(notificationMetadata: NotificationMetadata, notificationContent: NotificationContent, bundle: Bundle?) {
        val stats = NotificationAnalytics(applicationContext)
        stats.trackDismissed(notificationMetadata, notificationContent)
    }

    override fun onAction(action: String, notificationMetadata: NotificationMetadata, notificationContent: NotificationContent, bundle: Bundle?) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // onClick below records a click and opens the deep link, and it also cancels the same id
        // again.
        notificationManager.cancel(notificationMetadata.slug.hashCode())

        onClick(notificationMetadata, notificationContent, bundle)
    }
}
