package app.telemetry

import android.annotation.SuppressLint
import com.jalvalor.android.notifications.NotificationHandler
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.evdenor.manager.s0_2

/**
 * Custom service extended from FirebaseMessagingService to handled push messages from EvdeNor.
 */
@SuppressLint("MissingFirebaseInstanceTokenRefresh")
open class PushMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val evdeNorManager = s0_2.d(applicationContext)
        // Messages the push SDK recognises are handled only by it. Everything else goes to
        // NotificationHandler, so no message is processed twice.
        if (evdeNorManager.g(remoteMessage)) { // If the push SDK recognises the message, let it process the notification.
            evdeNorManager.f(remoteMessage)
        } else { // Otherwise, process notification ourselves.
            val data = remoteMessage.data
            NotificationHandler.handleIncomingMessage(data, this)
        }
    }

    override fun onNewToken(token: String) {
        // Each new token goes to the push SDK first, then to NotificationHandler, so both receive
        // the same token.
        s0_2.d(applicationContext).m(token)

        NotificationHandler.handleTokenRefresh(token)
    }
}
