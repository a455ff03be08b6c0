/*
 * Drives a logged-in member through the More tab to the logout web page, then checks that the
 * page's bridge calls end the session and drop the miles-and-bonus push subscription. Setup gives
 * the backend user a token and stores the same token in AccountRepository, whose profile load
 * subscribes the member number. The test then waits for NotificationsHelper to report that
 * subscription. Each screen is built with Robolectric from the Intent the previous screen started.
 * The finally block logs out even when an assertion fails, so the shared account state never
 * carries over.
 */
package login

import testsupport.DeviceWebViewShadow
import testsupport.StartedAppTest

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import account.AccountRepository
import app.core.NotificationsHelper
import app.more.menu.MoreFragment
import app.navigation.NavigationController.NavOpt
import app.res.ColorResourceIds
import com.google.gson.JsonObject
import com.jalvalor.android.core.ui.MainTabBarActivity
import com.jalvalor.android.more.MoreGroupActivity
import com.jalvalor.android.webview.WebViewActivity
import com.jalvalor.android.webview.WebViewJSInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import res.R
import java.net.URL
import java.time.Duration

/**
 * Log out: More → Flights → Logout opens the site's logout page, whose "loggedOut" bridge call logs out and
 * unsubscribes the member's miles-and-bonus messages.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp", shadows = [DeviceWebViewShadow::class])
class LogoutTest : StartedAppTest() {
    /**
     * Advances the paused main looper by 100 ms and runs every task that falls due in that time,
     * so posted work such as list layout and click handling finishes before the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Depth-first, pre-order search: returns the first view of the given type, the root included,
     * or null when the subtree holds none.
     */
    private fun <T : View> find(root: View, type: Class<T>): T? {
        if (type.isInstance(root)) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type)?.let { return it }
        return null
    }

    @Test
    fun logoutPageLogsOut() {
        val account = AccountRepository.instance
        val helper = NotificationsHelper.getInstance()
        // The backend user gets the same token the app stores next, so the app's requests made
        // with that token match this user.
        backend.data()["users"]!!.asJsonObject.getAsJsonObject("maria.p").addProperty("token", "token-of-maria")
        account.storeLoginTokenAndFrequentFlyer("token-of-maria", "992001234")  // as a two-factor login ends, whose
        account.loadInitialProfileData()                                        // profile load subscribes her number
        try {
            waitFor("miles-and-bonus subscription") { helper.isMilesAndBonus }
            assertTrue(account.isLoggedIn())
            // Scrolls first, because RecyclerView only has holders for laid-out positions, then
            // taps and returns the Intent the screen started; the row position is nav's index in
            // among, so among must list the options in the adapter's order.
            fun click(screen: Activity, nav: NavOpt, among: List<NavOpt>): Intent {
                val list = find(screen.window.decorView, MoreFragment.MenuRecyclerView::class.java)!!
                list.scrollToPosition(among.indexOf(nav))
                idle()
                list.findViewHolderForAdapterPosition(among.indexOf(nav))!!.itemView.performClick()
                idle()
                return shadowOf(screen).nextStartedActivity
            }
            val main = Robolectric.buildActivity(MainTabBarActivity::class.java).setup().get()
            idle()
            main.findViewById<ViewGroup>(R.id.bottom_navigation).getChildAt(4).performClick()  // More
            idle()
            val opened = click(main, NavOpt.Flights, main.navigationController.options.toList())
            // Built from the Intent the Flights row started, so the group screen lists Flights'
            // children, which the Logout click below indexes into.
            val group = Robolectric.buildActivity(MoreGroupActivity::class.java, opened).setup().get()
            idle()
            val started = click(group, NavOpt.Logout, NavOpt.Flights.childOptions.toList())
            assertEquals(WebViewActivity::class.java.name, started.component!!.className)
            val screen = Robolectric.buildActivity(WebViewActivity::class.java, started).setup().get()
            idle()
            val webView = screen.findViewById<WebView>(ColorResourceIds.webView)
            val url = shadowOf(webView).lastLoadedUrl
            // The URL itself is the failure message, so a wrong page shows what was loaded
            // instead.
            assertTrue(url, url.contains("/web/logout"))
            // Robolectric's web view runs no script: the page's bridge calls are made as its script makes them.
            val bridge = shadowOf(webView).getJavascriptInterface("AndroidJS") as WebViewJSInterface
            // Fetches the logout page from the test backend and forwards every
            // AndroidJS.triggerJSON('…') argument in page order; the capture stops at the next
            // single quote, so a call shaped like triggerJSON('{"a":1}') passes {"a":1}.
            Regex("AndroidJS\\.triggerJSON\\('([^']*)'\\)").findAll(URL(url).readText()).forEach { bridge.triggerJSON(it.groupValues[1]) }
            idle()
            // Logging out takes effect as soon as the looper has run, while the unsubscribe
            // request is answered later, hence the wait below.
            assertFalse(account.isLoggedIn())
            waitFor("the unsubscribe answered") { !helper.isMilesAndBonus }
            // The backend's subscription record for the member number must no longer hold this
            // device's push token.
            assertFalse((backend.data()["subscriptions"] as JsonObject).getAsJsonObject("992001234").has(helper.gcmToken ?: ""))
            screen.finish()
            group.finish()
        } finally {
            // Runs even after a failed assertion, leaving AccountRepository logged out and
            // unsubscribed.
            account.unsubMabAndLogOut()
        }
    }
}
