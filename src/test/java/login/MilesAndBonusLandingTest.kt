/*
 * Walks a guest through the login prompt and the Miles+Bonus landing screen in one started app.
 * Whether the prompt appears depends on "screen_prefs_counter" in the "nag_screen_prefs"
 * preferences. nextTurn resets that counter to 0 before each new MainTabBarActivity so that start
 * is the prompt's turn, and the test checks closing, signing in and "don't show again" against it.
 * The first activity, main, stays alive throughout and later carries the More tab to the Flights
 * group and the landing screen. Each sign-in runs in a try/finally that logs out, so the rest of
 * the test runs as a guest.
 */
package login

import testsupport.StartedAppTest

import account.AccountRepository
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import app.signin.NagScreenFragment
import com.jalvalor.android.webview.WebViewActivity
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotNull
import android.widget.EditText
import android.widget.ImageButton
import auth.twofactor.TwoFactorFragment
import java.net.URL
import app.more.menu.MoreFragment
import app.navigation.NavigationController.NavOpt
import com.jalvalor.android.core.ui.MainTabBarActivity
import com.jalvalor.android.more.MoreGroupActivity
import com.jalvalor.android.login.MyAegeanLoginActivity
import com.jalvalor.android.login.milesandbonuslandingscreen.MilesAndBonusLandingActivity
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
import java.time.Duration

/**
 * A guest gets the login prompt at the start, on the counter's turn, and can sign in from it; the Miles+Bonus
 * row opens the landing with its intro pager, whose Register opens the site's registration page and whose login returns
 * there and closes it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class MilesAndBonusLandingTest : StartedAppTest() {
    /**
     * Runs main-looper tasks that fall due within the next 300 ms of the paused clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /**
     * Depth-first search for the first MenuRecyclerView under root; null when there is none.
     */
    private fun menuList(root: View): MoreFragment.MenuRecyclerView? {
        if (root is MoreFragment.MenuRecyclerView) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) menuList(root.getChildAt(i))?.let { return it }
        return null
    }

    @Test
    fun guestOpensTheLandingPagesThroughItAndLogsIn() {
        val main = Robolectric.buildActivity(MainTabBarActivity::class.java).setup().get()
        idle()
        // A guest's first start is the start counter's turn: the login prompt covers the tabs, its controls on the screen.
        fun nag(screen: FragmentActivity) = screen.supportFragmentManager.fragments.filterIsInstance<NagScreenFragment>().firstOrNull()
        // Looks the control up inside the prompt fragment's own view; the !! fails the test when
        // no prompt is attached to that screen.
        fun <T : View> find(screen: FragmentActivity, id: Int) = nag(screen)!!.requireView().findViewById<T>(id)
        // Every control must be shown, have a non-zero size and end above the bottom of the decor
        // view; for example, a button at y 1700 with height 100 fails on a decor view 1760 px
        // tall, because 1800 > 1760.
        for (id in listOf(R.id.nag_screen_close, R.id.nag_screen_dont_show_again, R.id.usernameInput, R.id.passwordInput, R.id.signInButton)) {
            val control = find<View>(main, id)
            val at = IntArray(2).also { control.getLocationOnScreen(it) }
            // The resource entry name is the failure message, so a failure names the control that
            // is off screen.
            assertTrue(main.resources.getResourceEntryName(id), control.isShown && control.width > 0 && control.height > 0
                && at[1] + control.height <= main.window.decorView.height)
        }
        assertNotNull(find<ImageButton>(main, R.id.nag_screen_close).drawable)
        find<EditText>(main, R.id.usernameInput).setText("maria.p")
        idle()
        assertFalse(find<View>(main, R.id.signInButton).isEnabled)  // no password yet
        // Closing must detach the prompt fragment, which nag then reports as null.
        find<View>(main, R.id.nag_screen_close).performClick()
        idle()
        assertNull(nag(main))
        // commit writes synchronously, so the next MainTabBarActivity built already reads counter
        // 0.
        fun nextTurn() = main.getSharedPreferences("nag_screen_prefs", 0).edit().putInt("screen_prefs_counter", 0).commit()

        // Signing in from the prompt leads to the two-factor steps, and the tabs then show without the prompt.
        nextTurn()
        // Kept as a controller rather than its activity, so the Intent returned by login can later
        // be delivered through newIntent.
        val tabs = Robolectric.buildActivity(MainTabBarActivity::class.java).setup()
        idle()
        find<EditText>(tabs.get(), R.id.usernameInput).setText("maria.p")
        find<EditText>(tabs.get(), R.id.passwordInput).setText("Olive-Tree-42")
        idle()
        shadowOf(tabs.get()).clearNextStartedActivities()  // the start's permission request
        find<View>(tabs.get(), R.id.signInButton).performClick()
        try {
            // Login completes off the main looper, so this polls until some activity start has
            // been recorded.
            waitFor("login") { shadowOf(tabs.get()).peekNextStartedActivity() != null }
            val twoFactor = Robolectric.buildActivity(MyAegeanLoginActivity::class.java, shadowOf(tabs.get()).nextStartedActivity).setup().get()
            val openTabs = shadowOf(tabs.get()).nextStartedActivity  // started before it (Robolectric hands the last first)
            assertEquals(MainTabBarActivity::class.java.name, openTabs.component!!.className)
            idle()
            assertTrue(twoFactor.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is TwoFactorFragment)
            twoFactor.finish()
            // Hands the activity the MainTabBarActivity Intent that login started, as a new
            // Intent; after a login, the prompt must not be attached.
            tabs.newIntent(openTabs)
            idle()
            assertNull(nag(tabs.get()))
        } finally {
            // Logs out even if a step above failed, so the landing part starts as a guest.
            AccountRepository.instance.unsubMabAndLogOut()
        }
        tabs.get().finish()

        nextTurn()
        val later = Robolectric.buildActivity(MainTabBarActivity::class.java).setup().get()
        idle()
        // Each start after this one shows no prompt even with the counter reset, so the choice
        // outlasts the counter.
        find<View>(later, R.id.nag_screen_dont_show_again).performClick()  // ends the prompt
        idle()
        assertNull(nag(later))
        later.finish()
        nextTurn()
        val again = Robolectric.buildActivity(MainTabBarActivity::class.java).setup().get()
        idle()
        assertNull(nag(again))
        again.finish()
        // Back on the first activity, which is still alive: child 4 of the bottom navigation is
        // the More tab.
        main.findViewById<ViewGroup>(R.id.bottom_navigation).getChildAt(4).performClick()
        idle()
        // Scrolls so the holder exists, then taps it; position is the option's index in the list
        // the adapter shows.
        fun click(screen: Activity, position: Int) {
            val list = menuList(screen.window.decorView)!!
            list.scrollToPosition(position)
            idle()
            list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            idle()
        }
        click(main, main.navigationController.options.indexOf(NavOpt.Flights))  // the group holding Miles+Bonus
        val group = Robolectric.buildActivity(MoreGroupActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()
        // childOptions is nullable, so !! asserts that Flights is a group with children.
        click(group, NavOpt.Flights.childOptions!!.indexOf(NavOpt.MilesAndBonus))
        val opened = shadowOf(group).nextStartedActivity
        assertEquals(MilesAndBonusLandingActivity::class.java.name, opened.component!!.className)

        val landing = Robolectric.buildActivity(MilesAndBonusLandingActivity::class.java, opened).setup().get()
        idle()
        val pager = landing.findViewById<ViewPager2>(R.id.introViewPager)
        // Four intro pages; after moving to index 2, that dot must use the selected drawable and
        // the first dot the unselected one.
        assertEquals(4, pager.adapter!!.itemCount)
        pager.currentItem = 2
        idle()
        val dots = landing.findViewById<ViewGroup>(R.id.dotIndicator)
        assertEquals(R.drawable.dot_selected, shadowOf(dots.getChildAt(2).background).createdFromResId)
        assertEquals(R.drawable.dot_unselected, shadowOf(dots.getChildAt(0).background).createdFromResId)

        landing.findViewById<View>(R.id.registerButton).performClick()
        val register = shadowOf(landing).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, register.component!!.className)
        // The web view Intent's data is the registration page URL, fetched here from the test
        // backend.
        assertTrue(URL(register.dataString).readText().contains("<title>Create account</title>"))

        landing.findViewById<View>(R.id.loginButton).performClick()
        // Login is started for a result and flagged with isFromMilesAndBonus.
        val login = shadowOf(landing).nextStartedActivityForResult
        assertEquals(MyAegeanLoginActivity::class.java.name, login.intent.component!!.className)
        assertTrue(login.intent.getBooleanExtra("isFromMilesAndBonus", false))
        val account = AccountRepository.instance
        try {
            account.storeLoginTokenAndFrequentFlyer("token-of-maria", null)  // the login finished
            // With a token stored, a RESULT_OK answer to that request makes the landing screen
            // finish.
            shadowOf(landing).receiveResult(login.intent, Activity.RESULT_OK, null)
            assertTrue(landing.isFinishing)
        } finally {
            account.unsubMabAndLogOut()
        }
        // Checked after the finally block, so it confirms that the cleanup logout took effect.
        assertFalse(account.isLoggedIn())
    }
}
