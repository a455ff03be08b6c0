package app.telemetry

import android.annotation.SuppressLint
import com.jalvalor.android.notifications.handleIncomingMessage
import com.jalvalor.android.notifications.handleTokenRefresh
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.evdenor.manager.EvdeNorManager

/**
 * Custom service extended from FirebaseMessagingService to handled push messages from EvdeNor.
 */
@SuppressLint("MissingFirebaseInstanceTokenRefresh")
open class PushMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val evdeNorManager = EvdeNorManager.getInstance(applicationContext)
        // Messages the push SDK recognises are handled only by it. Everything else goes to
        // NotificationHandler, so no message is processed twice.
        if (evdeNorManager.isResponsysPush(remoteMessage)) { // If the push SDK recognises the message, let it process the notification.
            evdeNorManager.processPush(remoteMessage)
        } else { // Otherwise, process notification ourselves.
            val data = remoteMessage.data
            data.handleIncomingMessage(this)
        }
    }

    override fun onNewToken(token: String) {
        // Each new token goes to the push SDK first, then to NotificationHandler, so both receive
        // the same token.
        EvdeNorManager.getInstance(applicationContext).updateDeviceToken(token)

        handleTokenRefresh(token)
    }
}
