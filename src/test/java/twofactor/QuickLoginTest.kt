/*
 * Drives the login screen's quick-login mode after setUpQuickLogin. PINs are typed into the PIN
 * field, and the fingerprint prompt is answered through Robolectric's shadows. Success is judged
 * by the profile's first name loading and the screen finishing. Tests recreate the screen as on a
 * turn, pause and resume it, or send the main screen to the background and move the looper's clock
 * forward. Each test logs out in its finally block, so the shared AccountRepository ends logged
 * out whether or not the assertions pass.
 */
package twofactor

import testsupport.StartedAppTest

import account.AccountRepository
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import androidx.startup.InitializationProvider
import android.widget.EditText
import android.widget.TextView
import com.jalvalor.android.core.ui.MainTabBarActivity
import auth.twofactor.AuthMethod
import com.jalvalor.android.login.MyAegeanLoginActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import res.R
import java.time.Duration

/** Quick login by PIN once the two-factor setup is done, three wrong PINs logging out; or by fingerprint. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class QuickLoginTest : StartedAppTest() {
    /**
     * idleFor moves the main looper's clock forward by ms and runs every task due by then, so
     * anything posted with a delay within that span has run when it returns.
     */
    private fun idle(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun pinLogsInAndThreeWrongPinsLogOut() {
        val account = AccountRepository.instance
        try {
            setUpQuickLogin()
            var activity = Robolectric.buildActivity(MyAegeanLoginActivity::class.java).setup().get()
            idle()
            // No button is pressed: the screen acts on the text itself. The idle lets its reaction
            // run before the next entry or check. enter reads the var activity at each call, so
            // once the screen is built again it types into the new one.
            fun enter(pin: String) { activity.findViewById<EditText>(R.id.enter_pin_et).setText(pin); idle() }
            enter("1111")
            assertEquals(activity.getString(R.string.pin_error_message_plural, "2"), activity.findViewById<TextView>(R.id.quickLoginErrorText).text.toString())
            enter("2468")
            waitFor("profile") { account.getUserProfile().firstName == "Maria" }
            idle()
            assertTrue(activity.isFinishing)
            // After the right PIN the count of remaining attempts is back at 3, which is why the
            // second round needs three wrong PINs to use it up: 3, 2, 1, 0.
            assertEquals(3, account.twoFARemainingQuickLoginAttempts)

            activity = Robolectric.buildActivity(MyAegeanLoginActivity::class.java).setup().get()
            idle()
            repeat(3) { enter("1111") }
            // Two seconds of clock let any task posted with a delay of up to that long run before
            // the logout is checked.
            idle(2000)
            assertEquals(activity.getString(R.string.pin_error_message_none), activity.findViewById<TextView>(R.id.quickLoginErrorText).text.toString())
            assertFalse(account.isLoggedIn())
            // Running out of attempts drops the stored PIN as well as the session.
            assertNull(account.getQuickLoginPin())
            assertTrue(activity.isFinishing)
        } finally {
            account.unsubMabAndLogOut()
        }
    }

    @Test
    fun pinLogsInOnTheTurnedQuickLogin() {
        val account = AccountRepository.instance
        try {
            setUpQuickLogin()
            // recreate() tears the first instance down and builds a new one as a configuration
            // change does, so the PIN goes to the rebuilt screen.
            val activity = Robolectric.buildActivity(MyAegeanLoginActivity::class.java).setup().recreate().get()
            idle()
            activity.findViewById<EditText>(R.id.enter_pin_et).setText("2468")
            waitFor("profile") { account.getUserProfile().firstName == "Maria" }
            idle()
            assertTrue(activity.isFinishing)
        } finally {
            account.unsubMabAndLogOut()
        }
    }

    @Test
    fun backOnTheTurnedQuickLoginClosesIt() {
        try {
            setUpQuickLogin()
            val activity = Robolectric.buildActivity(MyAegeanLoginActivity::class.java).setup().recreate().get()
            idle()
            // Back on the rebuilt instance is enough to finish it.
            activity.onBackPressed()
            assertTrue(activity.isFinishing)
        } finally {
            AccountRepository.instance.unsubMabAndLogOut()
        }
    }

    /** Left and come back to, the quick login ends once on a logout made elsewhere: it is started again once. */
    @Test
    fun aLogoutAfterComingBackRestartsTheQuickLoginOnce() {
        val app = RuntimeEnvironment.getApplication()
        try {
            setUpQuickLogin()
            Robolectric.buildActivity(MyAegeanLoginActivity::class.java).setup().pause().resume()
            idle()
            // Starts left over from the setup and from building the screen are cleared, so the two
            // reads below see only what the logout starts.
            shadowOf(app).clearNextStartedActivities()
            AccountRepository.instance.unsubMabAndLogOut()
            idle()
            assertEquals(MyAegeanLoginActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
            // A second read finding nothing shows the quick login was started exactly once.
            assertNull(shadowOf(app).nextStartedActivity)
        } finally {
            AccountRepository.instance.unsubMabAndLogOut()
        }
    }

    /** The session timeout: back after more than an hour away (Robolectric's clock), a quick-login user gets the quick login. */
    @Test
    @Config(instrumentedPackages = ["com.jalvalor.android.utils"])
    fun anHourAwayBringsTheQuickLogin() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric starts no content providers: the process lifecycle starts as the manifest's androidx.startup provider starts it.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.jalvalor.android.androidx-startup")
        val controller = Robolectric.buildActivity(MainTabBarActivity::class.java).setup()
        idle()
        try {
            setUpQuickLogin()
            // Pause and stop send the only started screen to the background; 61 minutes is just
            // over the hour the session allows.
            controller.pause().stop()
            idle(Duration.ofMinutes(61).toMillis())
            shadowOf(app).clearNextStartedActivities()
            controller.start().resume()
            idle()
            assertEquals(MyAegeanLoginActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        } finally {
            AccountRepository.instance.unsubMabAndLogOut()
        }
    }

    @Test
    fun aRecognisedFingerLogsIn() {
        val account = AccountRepository.instance
        try {
            setUpQuickLogin()
            account.twoFAPreferredQuickLoginMethod = AuthMethod.FINGERPRINT.ordinal  // chosen at the biometric setup
            // setCanAuthenticate(true) makes the shadowed manager answer that biometrics can be
            // used.
            Shadow.extract<ShadowBiometricManager>(RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java))
                .setCanAuthenticate(true)  // an enrolled finger
            val activity = Robolectric.buildActivity(MyAegeanLoginActivity::class.java).setup().get()
            idle()
            // Completes the prompt the screen opened, as a recognised finger would.
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
            waitFor("profile") { account.getUserProfile().firstName == "Maria" }
            idle()
            assertTrue(activity.isFinishing)
        } finally {
            // The preferred method is put back to PIN before logging out, whatever the outcome.
            account.twoFAPreferredQuickLoginMethod = AuthMethod.PIN.ordinal
            account.unsubMabAndLogOut()
        }
    }
}
