/*
 * Handles push messaging callbacks. Token refreshes are passed to NotificationsHelper. Incoming
 * payloads are parsed from their "message" JSON into a Notification, which either starts a
 * boarding pass download or is shown. Exceptions inside each handler's try block are caught and
 * logged.
 */
package com.jalvalor.android.notifications

import android.content.Context
import android.util.Log
import androidx.core.app.NotificationCompat
import com.jalvalor.android.core.AegeanApp
import com.jalvalor.android.notifications.data.Notification
import app.core.CollectionUtils
import app.core.DefaultBaseComponents
import app.core.FeatureToggle
import app.core.NetworkLogger
import app.core.NotificationsHelper
import app.core.TravelDateFormatter

fun handleTokenRefresh(gcmToken: String?) {
    try {
        val notificationsHelper  = NotificationsHelper.getInstance()
        val oldToken = notificationsHelper.gcmToken
        Log.i(AegeanMessagingService.TAG, "FCM Registration done")

        // Device info is sent only for a non-null token that differs from the stored one. The new
        // token is stored afterwards, so if sendDeviceInfo throws, the old token stays and a later
        // refresh with the same token tries again.
        if (gcmToken != null && gcmToken != oldToken) {
            NotificationsHelper.getInstance().sendDeviceInfo(oldToken, gcmToken)
            notificationsHelper .gcmToken = gcmToken
        }
    } catch (ex: Exception) {
        Log.d(AegeanMessagingService.TAG, "Failed to complete token refresh", ex)
    }
}

/**
 * Handles an incoming push message: a silent MBP update starts the boarding
 * pass download, a valid notification is shown, anything else is logged.
 */
fun Map<String, String>.handleIncomingMessage(
    context: Context
) {
    if (!FeatureToggle.isEnabled()) {
        return
    }
    if (CollectionUtils.isEmpty(this)) {
        return
    }
    val message = this["message"]
    val priority: Int = AegeanMessagingService.parsePriority(this, NotificationCompat.PRIORITY_DEFAULT)
    try {
        // If the "message" key is missing, Gson returns null, so the next call throws and lands in
        // the catch block below.
        val notification = TravelDateFormatter.getGson().fromJson(
            message, Notification::class.java
        )
        if (notification.isSilentNotificationForMBPDownload()) {
            val mbpHelper = DefaultBaseComponents.getMbpHelper()
            // The download uses the application context, not the caller's context.
            val appContext = AegeanApp.getAppContext()
            mbpHelper.downloadMbps(appContext, notification.mbpUpdate.url, null, true)
        } else if (notification.isValid()) {
            AegeanMessagingService.showNotification(
                context,
                message,
                priority,
                notification,
                "NOTIF_CHANNEL_ID"
            )
            // After showing the notification, the helper fetches the latest messages, with both
            // arguments null.
            NotificationsHelper.getInstance().fetchLatestMessages(null, null)
        } else {
            NetworkLogger.logException(AegeanMessagingService.TAG,
                "Received an invalid notification id:" + notification.messageId, Exception(
                    "InvalidNotification"
                )
            )
        }
    } catch (ex: Exception) {
        NetworkLogger.logException(
            AegeanMessagingService.TAG,
            "Failed to handle notification:$this", ex
        )
    }
}
