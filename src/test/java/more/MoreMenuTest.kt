/*
 * Checks the More tab's menu and the navigation controller's routes inside a started
 * MainTabBarActivity. Rows are reached by scrolling the MenuRecyclerView to the option's index in
 * navigationController.options and tapping it with real touch events, so adapter order must match
 * that list. Each tap's result is read as the next Intent started on the activity's shadow. One
 * test follows a group row into MoreGroupActivity and its web rows, another switches
 * LocaleManager's language to see rows come and go, and a third sends NavOpt values straight to
 * navigate and compares the target screen class.
 */
package more

import testsupport.StartedAppTest

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.core.Language
import app.core.LocaleManager
import app.more.menu.MoreFragment
import app.navigation.NavigationController.NavOpt
import com.jalvalor.android.core.ui.MainTabBarActivity
import com.jalvalor.android.more.MoreGroupActivity
import com.jalvalor.android.settings.SettingsActivity
import com.jalvalor.android.webview.WebViewActivity
import app.api.AegeanUrls
import app.trips.MyTripsTabFragment
import com.jalvalor.android.bluemagazine.BlueMagazineGalleryActivity
import com.jalvalor.android.core.ui.DialogViewActivity
import com.jalvalor.android.login.milesandbonuslandingscreen.MilesAndBonusLandingActivity
import com.jalvalor.android.mbp.MBPActivity
import com.jalvalor.android.mbp.MBPFullActivity
import com.jalvalor.android.trips.CheckInActivity
import com.jalvalor.android.trips.TripDetailsActivity
import com.jalvalor.android.webview.SWebViewActivity
import unnamed.BookingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import res.R
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The More tab of the started app: its rows, clicked as a user would, reach their screens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class MoreMenuTest : StartedAppTest() {
    /**
     * Advances the paused main looper by 100 ms, running the tasks due in that time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Depth-first search for the first MenuRecyclerView under root; null when there is none.
     */
    private fun menuList(root: View): MoreFragment.MenuRecyclerView? {
        if (root is MoreFragment.MenuRecyclerView) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) menuList(root.getChildAt(i))?.let { return it }
        return null
    }

    /**
     * Scrolls first, because RecyclerView only has holders for laid-out positions; the assertion
     * fails with the position when the row is still missing.
     */
    private fun clickRow(list: MoreFragment.MenuRecyclerView, position: Int) {
        list.scrollToPosition(position)
        idle()
        val row = list.findViewHolderForAdapterPosition(position)
        assertNotNull("row $position is shown", row)
        // Tapped where it shows on the screen, as a finger would: only a row laid out at full width is hit there.
        val at = IntArray(2).also { row!!.itemView.getLocationInWindow(it) }
        // The point is the horizontal middle of the root and the vertical middle of the row; for
        // example, a root 1080 px wide and a row at window y 300 with height 120 give the point
        // (540, 360).
        val x = list.rootView.width / 2f
        val y = at[1] + row!!.itemView.height / 2f
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A down and an up at the same point and time make a tap rather than a drag,
            // dispatched from the root so it travels the view hierarchy.
            list.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        }
        idle()
    }

    @Test
    fun moreRowsOpenGroupsSettingsAndWebPages() {
        val activity = Robolectric.buildActivity(MainTabBarActivity::class.java).setup().get()
        idle()
        activity.findViewById<ViewGroup>(R.id.bottom_navigation).getChildAt(4).performClick()
        idle()
        val list = menuList(activity.window.decorView)
        assertNotNull("the More menu is shown", list)
        val options = activity.navigationController.options.toList()
        assertTrue("rows one under another on the screen", list!!.childCount > 1)
        // One row per option, so an option's index in the list is its adapter position.
        assertEquals(options.size, list!!.adapter!!.itemCount)
        val shadow = shadowOf(activity)

        // A group row opens the group screen for that group, which lists the group's children; its web rows open
        // pages that the site serves
        clickRow(list, options.indexOf(NavOpt.Menu2))
        val group = shadow.nextStartedActivity
        assertEquals(MoreGroupActivity::class.java.name, group.component!!.className)
        // The group Intent carries the group option itself as the serializable MORE_GROUP extra.
        assertEquals(NavOpt.Menu2, group.getSerializableExtra("MORE_GROUP"))
        val groupScreen = Robolectric.buildActivity(MoreGroupActivity::class.java, group).setup().get()
        idle()
        val groupList = menuList(groupScreen.window.decorView)!!
        // The group screen lists exactly the group's children.
        assertEquals(NavOpt.Menu2.childCount, groupList.adapter!!.itemCount)
        for (nav in listOf(NavOpt.Guide, NavOpt.Routes)) {
            clickRow(groupList, NavOpt.Menu2.childOptions.indexOf(nav))
            // Each web row's Intent data is a URL that the test backend must answer with 200; the
            // option's name is the failure message.
            val page = URL(shadow.nextStartedActivity.data.toString()).openConnection() as HttpURLConnection
            assertEquals("$nav", 200, page.responseCode)
        }
        groupScreen.finish()

        // The settings row
        clickRow(list, options.indexOf(NavOpt.Settings))
        assertEquals(SettingsActivity::class.java.name, shadow.nextStartedActivity.component!!.className)

        // Web rows open the web view on their page of the web site
        for (nav in listOf(NavOpt.Terms, NavOpt.Rate)) {
            clickRow(list, options.indexOf(nav))
            val web = shadow.nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, web.component!!.className)
            // Each option's pathRes string is the last segment of its page path, and its titleRes
            // is passed as title_extra.
            val path = activity.getString(nav.pathRes)
            assertTrue("${web.data} opens $path", web.data!!.path!!.endsWith("/$path"))
            assertEquals(nav.titleRes, web.getIntExtra("title_extra", 0))
        }
    }

    @Test
    fun rateAndBankRowsShowOnlyForTheSupportedLanguages() {
        val activity = Robolectric.buildActivity(MainTabBarActivity::class.java).setup().get()
        idle()
        val locales = LocaleManager.getInstance()
        val before = locales.getSelectedLanguage()
        try {
            // In German, the Rate and Home rows are left out while Settings stays.
            locales.setLanguage(Language.GERMAN)
            val german = activity.navigationController.options.toList()
            assertFalse(NavOpt.Rate in german)
            assertFalse(NavOpt.Home in german)
            assertTrue(NavOpt.Settings in german)
            locales.setLanguage(Language.ENGLISH)
            val english = activity.navigationController.options.toList()
            assertTrue(NavOpt.Rate in english)
            assertTrue(NavOpt.Home in english)
            // Rate is not under Menu2's children either, so it is not merely moved into that
            // group.
            assertFalse(NavOpt.Rate in NavOpt.Menu2.childOptions)
        } finally {
            // Restores the language found at the start, even after a failed assertion.
            locales.setLanguage(before)
        }
    }

    @Test
    fun routesReachTheirScreens() {
        val activity = Robolectric.buildActivity(MainTabBarActivity::class.java).setup().get()
        idle()
        // Each option paired with the screen class it must start; MyBookings starts
        // MainTabBarActivity again, and parameterised options carry sample arguments.
        val routes = listOf(
            NavOpt.CheckIn to CheckInActivity::class.java, NavOpt.MyBookings to MainTabBarActivity::class.java,
            NavOpt.Mbp to MBPActivity::class.java, NavOpt.MbpFull to MBPFullActivity::class.java,
            NavOpt.Magazine to BlueMagazineGalleryActivity::class.java, NavOpt.AlphaBank to WebViewActivity::class.java,
            NavOpt.CyprusBank to WebViewActivity::class.java, NavOpt.NationalBank to WebViewActivity::class.java,
            NavOpt.TravelCertificate to WebViewActivity::class.java, NavOpt.ExternalLink to WebViewActivity::class.java,
            NavOpt.AirportInfo("ATH") to WebViewActivity::class.java, NavOpt.Itinerary() to WebViewActivity::class.java,
            NavOpt.WebDialog(mapOf("bagTag" to "A3123456")) to DialogViewActivity::class.java,
            NavOpt.TripDetails to TripDetailsActivity::class.java,
            NavOpt.ApiAction(R.string.checkInTitle, AegeanUrls.DirectIdentRequest("Doe", "ABC123")) to SWebViewActivity::class.java,
            NavOpt.MilesAndBonus to MilesAndBonusLandingActivity::class.java, NavOpt.Gallery to WebViewActivity::class.java
        )
        val shadow = shadowOf(activity)
        // nextStartedActivity takes one start per route; the safe calls turn a route that starts
        // nothing into an assertion failure named after the option.
        for ((nav, screen) in routes) {
            activity.navigationController.navigate(nav)
            idle()
            assertEquals(nav.toString(), screen.name, shadow.nextStartedActivity?.component?.className)
        }
        // Book a flight and home switch the tab bar's tab in place.
        activity.navigationController.navigate(NavOpt.BookFlight)
        idle()
        // The tab bar's fragment container must now hold BookingFragment, with no new activity
        // started.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is BookingFragment)
        activity.navigationController.navigate(NavOpt.MainTabHome)
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is MyTripsTabFragment)
    }
}
