/*
 * Sends one push whose JSON message carries a link action and a booking action through
 * AegeanMessagingService. It checks that exactly one notification is shown, with the right title
 * and action titles. Each test then replays one action's PendingIntent as MainTabBarActivity's
 * start intent and expects the notification to leave the shade. The link action must start
 * WebViewActivity at the offers page, and the booking action must put BookingFragment in the tab
 * bar's container.
 */
package com.jalvalor.android.notifications

import testsupport.StartedAppTest

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import app.api.Endpoints
import com.google.firebase.messaging.RemoteMessage
import com.jalvalor.android.core.ui.MainTabBarActivity
import com.jalvalor.android.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import res.R
import unnamed.BookingFragment

/**
 * A push message handed to the app's messaging service becomes a system notification with its title and
 * action buttons; tapping an action opens the tab bar with that action, which runs it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class PushNotificationTapTest : StartedAppTest() {
    /** Boarding passes other test classes stored would put a trip card on the home tab; the tap opens on home. */
    @Before
    fun noStoredPasses() = deleteStoredPasses()

    private val app get() = RuntimeEnvironment.getApplication()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * A getter, so the URL is built from the current website endpoint each time it is read.
     */
    private val offersUrl get() = Endpoints.getWebsiteUrl().buildUpon().appendPath("offers").build().toString()

    private fun push(): Notification {
        // The message travels as a JSON string under the "message" data key. A link action carries
        // its URL in meta; the bkg action carries nothing else.
        val json = """{"summary":"Offers","title":"Spring offers","message":"Fly for less","message_id":"m1",
            "correlationId":"c1","timestamp":"2025-03-01T10:00:00+02:00",
            "actions":[{"title":"See offers","type":"link","meta":{"url":"$offersUrl"}},{"title":"Book now","type":"bkg"}]}"""
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com")
            .setData(mapOf("message" to json, "priority" to "1")).build()
        Robolectric.buildService(AegeanMessagingService::class.java).create().get().onMessageReceived(message)
        idle()
        val shown = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // Exactly one: the shade must hold only this push's notification.
        assertEquals(1, shown.size)
        val notification = shown[0]
        assertEquals("Spring offers", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(listOf("See offers", "Book now"), notification.actions.map { it.title.toString() })
        return notification
    }

    private fun tap(action: Notification.Action): MainTabBarActivity {
        // savedIntent is the Intent inside the action's PendingIntent. Starting the tab bar with
        // it stands in for the system delivering the tap.
        val intent = shadowOf(action.actionIntent).savedIntent
        val activity = Robolectric.buildActivity(MainTabBarActivity::class.java, intent).setup().get()
        idle()
        val left = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // Handling the tap must cancel the notification.
        assertTrue("tapped notification leaves the shade", left.isEmpty())
        return activity
    }

    @Test
    fun linkActionOpensItsWebPage() {
        val notification = push()
        tap(notification.actions[0])
        // The tab bar first asks for the notification permission; the next screen after that is the action's.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component != null }
        assertEquals(WebViewActivity::class.java.name, started.component?.className)
        assertTrue("${started.data}", started.data.toString().startsWith(offersUrl))
    }

    @Test
    fun bookingActionOpensTheBookingTab() {
        val notification = push()
        val activity = tap(notification.actions[1])
        // findFragmentById returns whatever fragment the container currently holds, so this checks
        // the tab the action switched to.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is BookingFragment)
    }
}
