/*
 * Exercises settings for an account that is logged in with quick-login PIN 2468. The analytics
 * switch must flip the stored setting, and the security pane must show its rows. A PIN change
 * abandoned before confirmation must leave the PIN unchanged. Wrong current PINs count down and
 * then log the user out and open the login screen. Rows are reached by real touch events sent
 * through the window to the view with the matching visible label, so the test depends on the shown
 * strings. The analytics setting and the login are undone in finally.
 */
package settings

import testsupport.StartedAppTest

import account.AccountRepository
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.core.SettingsHelper
import com.jalvalor.android.login.MyAegeanLoginActivity
import com.jalvalor.android.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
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
 * The analytics switch, and the security row's pane with its labelled rows, whose PIN change counts a wrong
 * current PIN down to a logout.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class SecuritySettingsTest : StartedAppTest() {
    /**
     * Advances the main looper clock by ms (300 by default) and runs what falls due; the 2000 ms
     * waits let delayed pane steps and the logout run.
     */
    private fun idle(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Returns the first view in the window whose text equals text exactly and that is shown and
     * laid out with a height, so hidden or unmeasured copies of a label are passed over.
     */
    private fun label(screen: Activity, text: String) =
        views(screen.window.decorView).firstOrNull { it is TextView && it.text.toString() == text && it.isShown && it.height > 0 }

    /** A finger's tap on the middle of the row labelled [text], through the window as the screen gets it. */
    private fun tap(screen: Activity, text: String) {
        val view = label(screen, text) ?: throw AssertionError("no row labelled $text")
        // getLocationInWindow gives the view's top-left corner in window coordinates, which
        // decorView's dispatchTouchEvent expects; half the width and half the height are added to
        // hit the centre.
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        // A down and then an up at the same point, both at time 0, reach the row's own touch
        // handling as one tap.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) screen.window.decorView.dispatchTouchEvent(
            MotionEvent.obtain(0, 0, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
        idle()
    }

    @Test
    fun analyticsSwitchAndAWrongCurrentPinCountingDown() {
        val app = RuntimeEnvironment.getApplication()
        val account = AccountRepository.instance
        account.storeLoginTokenAndFrequentFlyer("token-of-maria", null)  // as after the two-factor setup: logged in, PIN 2468
        account.saveQuickLoginPin("2468")
        val helper = SettingsHelper.getInstance()
        val analyticsBefore = helper.isAnalyticsEnabled
        try {
            val settings = Robolectric.buildActivity(SettingsActivity::class.java, Intent(app, SettingsActivity::class.java)).setup().get()
            idle()
            settings.findViewById<SwitchCompat>(R.id.analyticsSwitch).performClick()
            // performClick toggles the switch, whose listener must have written the opposite value
            // to SettingsHelper.
            assertNotEquals(analyticsBefore, helper.isAnalyticsEnabled)

            tap(settings, "Security")
            assertTrue(listOf("Log in with fingerprint", "Reset PIN").all { label(settings, it) != null })
            tap(settings, "Change PIN")
            // The current PIN, a new one and a confirmation that differs, then back at once, before the pane resets
            val change = settings.findViewById<EditText>(R.id.enter_pin_et)
            for (entry in listOf("2468", "1357")) { change.setText(entry); idle() }
            change.setText("9999")
            settings.onBackPressed()
            idle(2000)
            // Backing out before the differing confirmation is handled must leave 2468 as the PIN;
            // the 2000 ms idle lets any delayed step run before the check.
            assertTrue(account.verifyQuickLoginPin("2468"))

            tap(settings, "Security")
            tap(settings, "Change PIN")
            val pin = settings.findViewById<EditText>(R.id.enter_pin_et)
            // Each wrong current PIN shows the remaining count: after the first, the plural
            // message with 2; after the second, the singular message; so a third wrong entry is
            // the last allowed.
            for (message in listOf(app.getString(R.string.pin_error_message_plural, "2"), app.getString(R.string.pin_error_message_singular))) {
                pin.setText("1111")
                idle()
                assertEquals(message, settings.findViewById<TextView>(R.id.pin_error).text.toString())
            }
            pin.setText("1111")
            idle(2000)
            // The third wrong PIN must log the account out and start MyAegeanLoginActivity from
            // settings.
            assertFalse(account.isLoggedIn())
            assertEquals(MyAegeanLoginActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        } finally {
            // Puts back the analytics flag and logs out, because SettingsHelper and
            // AccountRepository are singletons that other tests share.
            helper.setAnalyticsEnabled(analyticsBefore)
            account.unsubMabAndLogOut()
        }
    }
}
