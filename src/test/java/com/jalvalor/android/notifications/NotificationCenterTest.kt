/*
 * Seeds the backend's messages under the device's push token and opens the tab bar. It taps the
 * last toolbar child to open the centre, then walks the listed message through its detail: read
 * state, two link actions that each start WebViewActivity, and deletion through the toolbar menu.
 * A second test waits for the running app's notification file load and wipes the stored
 * preferences and file. It then reinitialises NotificationsHelper and checks that the info message
 * exists after the new load. Both tests read the helper's initialLoadDone field through
 * reflection.
 */
package com.jalvalor.android.notifications

import testsupport.StartedAppTest

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.api.Endpoints
import app.core.BookingsApi
import app.core.NotificationsHelper
import app.notifications.NotificationDetailFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalvalor.android.core.ui.MainTabBarActivity
import com.jalvalor.android.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
import java.time.Duration

/**
 * The home bell opens the notification centre, which lists the messages the backend holds for this device;
 * a row opens its detail, which marks it read and whose two action buttons open their pages, and the detail's delete
 * takes it off the list.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class NotificationCenterTest : StartedAppTest() {
    /** Boarding passes other test classes stored would put a trip card on the home tab. */
    @Before
    fun noStoredPasses() = deleteStoredPasses()

    /**
     * Builds a site URL with one appended segment. It is used both for the seeded action URLs and
     * to check the pages that open.
     */
    private fun page(path: String) = Endpoints.getWebsiteUrl().buildUpon().appendPath(path).build().toString()
    /**
     * Advances the main looper's clock by 300 ms and runs whatever falls due, so delayed UI work
     * finishes between steps.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    @Test
    fun bellListsMessagesAndTheDetailReadsAndDeletesOne() {
        val helper = NotificationsHelper.getInstance()
        // The lookups below use "centre-c1", the correlationId, not message_id.
        val message = JsonParser.parseString("""{"summary":"Your trip","title":"Gate change","message":"Now gate B4",
            "message_id":"centre-m1","correlationId":"centre-c1","timestamp":"2025-03-01T10:00:00+02:00",
            "actions":[{"title":"See offers","type":"link","meta":{"url":"${page("offers")}"}},
            {"title":"Read the terms","type":"link","meta":{"url":"${page("terms")}"}}]}""")
        // Keyed by the helper's current token, so the backend serves the message to this device.
        backend.data()["messages"] = JsonObject().apply { add(helper.gcmToken ?: "", JsonArray().apply { add(message) }) }

        val activity = Robolectric.buildActivity(MainTabBarActivity::class.java).setup().get()
        idle()
        val toolbar = activity.findViewById<ViewGroup>(R.id.toolbar_contents)
        // The bell is taken as the last child of the toolbar contents; a view added after it would
        // take this click.
        toolbar.getChildAt(toolbar.childCount - 1).performClick()
        idle()
        waitFor("the message is listed") { helper.findNotificationById("centre-c1") != null }
        val list = activity.findViewById<RecyclerView>(android.R.id.list)
        idle()
        val adapter = list.adapter as NotificationListAdapter
        // The position is searched for rather than assumed, since the list can hold other entries.
        val position = (0 until adapter.itemCount).first { adapter.getNotification(it).id == "centre-c1" }
        assertTrue(!adapter.getNotification(position).isRead)
        // RecyclerView binds holders only near the visible range, so without scrolling,
        // findViewHolderForAdapterPosition could return null.
        list.scrollToPosition(position)
        idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()

        val detail = activity.supportFragmentManager.fragments.filterIsInstance<NotificationDetailFragment>().first()
        assertEquals("Gate change", detail.requireView().findViewById<TextView>(R.id.c5).text.toString())
        // Opening the detail must have marked the stored message read.
        assertTrue("opened is read", helper.findNotificationById("centre-c1").isRead)
        val actions = detail.requireView().findViewById<ViewGroup>(R.id.X4)
        assertEquals(2, actions.childCount)
        for ((row, path) in listOf(0 to "offers", 1 to "terms")) {
            actions.getChildAt(row).performClick()
            idle()
            // Each click is checked against the next started intent, which consumes it, so the two
            // actions are matched in order. startsWith allows anything appended to the page URL.
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, started.component?.className)
            assertTrue("${started.data}", started.data.toString().startsWith(page(path)))
        }

        // Runs the delete menu item directly instead of clicking a view.
        detail.requireView().findViewById<Toolbar>(R.id.b7).menu.performIdentifierAction(R.id.V4, 0)
        idle()
        assertNull("deleted", helper.findNotificationById("centre-c1"))
        // Deletion must also remove the message from the list's adapter, not only from the helper.
        assertTrue((0 until adapter.itemCount).none { adapter.getNotification(it).id == "centre-c1" })
    }

    /**
     * Reads the private initialLoadDone flag by reflection; the test has no other view of load
     * completion.
     */
    private fun loaded(helper: NotificationsHelper) =
        NotificationsHelper::class.java.getDeclaredField("initialLoadDone").apply { isAccessible = true }.getBoolean(helper)

    /** A first launch, with nothing stored yet: the one-time info message is still listed once the stored file is read. */
    @Test
    fun firstLaunchKeepsTheInfoMessageAfterTheFileLoad() {
        val app = RuntimeEnvironment.getApplication()
        // Waits out the started app's own first load, so it cannot finish after the wipe below and
        // restore the old state.
        waitFor("the started app's file load") { loaded(NotificationsHelper.getInstance()) }
        // commit() writes synchronously, so the preferences are empty before the file is deleted
        // and init runs.
        app.getSharedPreferences("NOTIFICATIONS_PREFS", 0).edit().clear().commit()
        BookingsApi(app).getFile("notifications.json").delete()
        NotificationsHelper.init(app)
        val helper = NotificationsHelper.getInstance()
        // Waits for the load that init started on the helper now returned by getInstance.
        waitFor("the file load") { loaded(helper) }
        assertNotNull("the info message", helper.findNotificationById("MY_NOTIFICATIONS_INFO"))
    }
}
