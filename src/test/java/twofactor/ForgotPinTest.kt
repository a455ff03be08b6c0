/*
 * Walks through the forgot-PIN path using two login activity instances. The first starts in the
 * quick-login state prepared by setUpQuickLogin; tapping forgot PIN and confirming the popup
 * finishes it with result code 521, logs out and records FORGOT_PIN as the next flow. The second
 * does a full login with username and password, picks email as the OTP channel, enters a wrong
 * code and then the right one, sets a new PIN twice and skips biometrics. The finally block logs
 * out so later tests start clean.
 */
package twofactor

import testsupport.StartedAppTest

import account.AccountRepository
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.signin.LoginFragment
import app.twofactor.screen.BiometricSetupFragment
import app.twofactor.screen.OtpFragment
import app.twofactor.screen.OtpPreferenceFragment
import app.twofactor.screen.PinSetupFragment
import auth.twofactor.FlowState
import auth.twofactor.TwoFactorFragment
import com.jalvalor.android.login.MyAegeanLoginActivity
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
 * Forgot PIN: from quick login the reset logs out and stores the forgot-PIN flow; the next login verifies the
 * user by OTP (a wrong code is refused with the server's message) and sets a new PIN.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class ForgotPinTest : StartedAppTest() {
    /**
     * Moves the main looper's clock forward by ms, 300 by default, and runs whatever falls due, so
     * delayed UI work fires; a plain idle would leave future-dated tasks queued.
     */
    private fun idle(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun forgotPinVerifiesByOtpAndSetsANewPin() {
        val account = AccountRepository.instance
        // The backend's record for the test user; its otp field is the code the server accepts,
        // read later so the right code can be typed.
        val maria = backend.data()["users"]!!.asJsonObject.getAsJsonObject("maria.p")
        setUpQuickLogin()
        try {
            val quick = Robolectric.buildActivity(MyAegeanLoginActivity::class.java).setup().get()
            idle()
            quick.findViewById<View>(R.id.forgotPinText).performClick()
            idle()
            quick.findViewById<Button>(R.id.main_button).performClick()  // the reset-PIN popup
            idle()
            // Confirming the reset ends the quick-login screen with this result code and logs out
            // before the next login.
            assertEquals(521, shadowOf(quick).resultCode)
            assertTrue(quick.isFinishing)
            assertFalse(account.isLoggedIn())
            // The flow is stored as the enum's ordinal; the next login reads it to take the
            // forgot-PIN path.
            assertEquals(FlowState.FORGOT_PIN.ordinal, account.twoFANextLoginFlow)

            val activity = Robolectric.buildActivity(MyAegeanLoginActivity::class.java).setup().get()
            idle()
            fun <T : View> find(id: Int) = activity.findViewById<T>(id)
            // True when the fragment in the two-factor container is of the given class; the waits
            // below poll this as the flow moves from screen to screen.
            fun shown(type: Class<*>) = type.isInstance(activity.supportFragmentManager.findFragmentById(R.id.twofa_fragment_container))
            val login = (activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as LoginFragment).requireView()
            login.findViewById<EditText>(R.id.usernameInput).setText("maria.p")
            login.findViewById<EditText>(R.id.passwordInput).setText("Olive-Tree-42")
            idle()
            login.findViewById<Button>(R.id.signInButton).performClick()
            waitFor("OTP channel") { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is TwoFactorFragment && shown(OtpPreferenceFragment::class.java) }
            idle()
            find<View>(R.id.emailRadioButton).performClick()
            idle()
            find<Button>(R.id.continue_button).performClick()
            waitFor("OTP screen") { shown(OtpFragment::class.java) }
            idle()
            val code = maria.get("otp").asString
            // Chooses a six-digit code that is certain to differ from the accepted one: 111111 if
            // the accepted code is 000000, otherwise 000000.
            find<EditText>(R.id.enter_otp_digit_et1).setText(if (code == "000000") "111111" else "000000")
            idle()
            find<Button>(R.id.continue_button).performClick()
            // The refusal comes back from the server, so the test waits for the error text to
            // become visible before checking the message.
            waitFor("refused code") { find<TextView>(R.id.otp_error_input_message_text).visibility == View.VISIBLE }
            assertEquals("The code is not valid.", find<TextView>(R.id.otp_error_input_message_text).text.toString())
            find<EditText>(R.id.enter_otp_digit_et1).setText(code)
            idle()
            find<Button>(R.id.continue_button).performClick()
            waitFor("PIN setup") { shown(PinSetupFragment::class.java) }
            idle()
            // The same PIN is typed twice, once to set it and once to confirm it, with an idle
            // after each entry so the screen can advance in between.
            repeat(2) { find<EditText>(R.id.enter_pin_et).setText("1357"); idle() }
            waitFor("biometric setup") { shown(BiometricSetupFragment::class.java) }
            idle()
            // Choosing the PIN over biometrics ends the setup; the login is complete once the
            // profile has loaded.
            find<Button>(R.id.use_pin_button).performClick()
            waitFor("profile") { account.getUserProfile().firstName == "Maria" }
            idle()

            // The new PIN is now the quick-login PIN, the dialog title is the forgot-PIN header,
            // and the stored next flow is back to quick login.
            assertTrue(account.verifyQuickLoginPin("1357"))
            assertEquals(activity.getString(R.string.forgotPinDialogHeader), find<TextView>(R.id.dialog_title).text.toString())
            assertEquals(FlowState.QUICK_LOGIN.ordinal, account.twoFANextLoginFlow)
        } finally {
            // Logs out whatever the outcome, so the shared account singleton does not carry a
            // session into other tests.
            account.unsubMabAndLogOut()
        }
    }
}
