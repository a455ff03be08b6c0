package login

import testsupport.StartedAppTest

import android.app.Activity
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import app.signin.LoginFragment
import account.AccountRepository
import app.core.NotificationsHelper
import backend.StandInBackend
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import com.jalvalor.android.login.MyAegeanLoginActivity
import android.view.View
import auth.twofactor.TwoFactorFragment
import app.twofactor.screen.BiometricSetupFragment
import app.twofactor.screen.OtpFragment
import app.twofactor.screen.PinSetupFragment
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import android.widget.TextView
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import java.time.Duration
import java.net.URL
import com.jalvalor.android.webview.WebViewActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import res.R

/**
 * Log in with username and password on the login screen, against the stand-in backend; the right password
 * leads through the first two-factor setup to the profile, whose near password expiry is prompted.
 * "Create account" and, for a user without a phone number, the setup's "Open my profile" open the site's pages.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class LoginTest : StartedAppTest() {
    @Test
    fun wrongPasswordIsReportedWithTheServersMessage() {
        val activity = Robolectric.buildActivity(MyAegeanLoginActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as LoginFragment
        val view = fragment.requireView()
        fun signIn(password: String) {  // the stored user maria.p; her password is in stubs/backend/data/users.json
            view.findViewById<EditText>(R.id.usernameInput).setText("maria.p")
            view.findViewById<EditText>(R.id.passwordInput).setText(password)
            shadowOf(Looper.getMainLooper()).idle()
            view.findViewById<Button>(R.id.signInButton).performClick()
        }

        signIn("wrong")
        waitFor("error toast") { ShadowToast.getLatestToast() != null }
        assertEquals("The username or password is incorrect.", ShadowToast.getTextOfLatestToast())

        assertFalse(AccountRepository.instance.isLoggedIn())
        assertFalse(activity.isFinishing)

        view.findViewById<View>(R.id.createAccountButton).performClick()  // opens the site's registration page
        shadowOf(Looper.getMainLooper()).idle()
        assertPageOpened(activity, "Create account")
    }

    /** A login the server refuses with 401 shows the message of the refusal's body. */
    @Test
    fun loginRefusedWith401ShowsTheServersMessage() {
        val path = "/web/api/v1/mobileapp/login"
        val served = backend.handler("POST", path)
        backend.route("POST", path) { _, _ -> StandInBackend.Reply(401, """{"loginResult":false,"errorCode":1,"errorMessage":"The account is locked."}""") }
        try {
            signIn("any")
            waitFor("error toast") { ShadowToast.getLatestToast() != null }
            assertEquals("The account is locked.", ShadowToast.getTextOfLatestToast())
        } finally {
            backend.route("POST", path, served)
        }
    }

    private fun assertPageOpened(from: Activity, title: String) {
        val opened = shadowOf(from).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, opened.component!!.className)
        assertTrue(URL(opened.dataString).readText().contains("<title>$title</title>"))
    }

    /** Opens the login screen and signs maria.p in with [password]. */
    private fun signIn(password: String): ActivityController<MyAegeanLoginActivity> {
        val controller = Robolectric.buildActivity(MyAegeanLoginActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val login = (controller.get().supportFragmentManager.findFragmentById(R.id.fragmentContainer) as LoginFragment).requireView()
        login.findViewById<EditText>(R.id.usernameInput).setText("maria.p")
        login.findViewById<EditText>(R.id.passwordInput).setText(password)
        shadowOf(Looper.getMainLooper()).idle()
        login.findViewById<Button>(R.id.signInButton).performClick()
        return controller
    }

    /**
     * Signs maria.p in and goes through the first two-factor setup, the one-time code by [channel], to the profile;
     * when [turned], the screen is recreated (as on a turn) on the security-info, code, PIN and fingerprint steps.
     */
    private fun signInAndSetUpTwoFactor(channel: Int, turned: Boolean = false): MyAegeanLoginActivity {
        val maria = backend.data()["users"]!!.asJsonObject.getAsJsonObject("maria.p")
        val controller = signIn("Olive-Tree-42")
        var activity = controller.get()
        waitFor("two-factor setup") { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is TwoFactorFragment }
        fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        fun <T : View> find(id: Int) = activity.findViewById<T>(id)
        fun shown(type: Class<*>) = type.isInstance(activity.supportFragmentManager.findFragmentById(R.id.twofa_fragment_container))
        if (turned) activity = controller.recreate().get()
        idle()
        find<Button>(R.id.continue_button).performClick()        // security info
        idle()
        find<View>(channel).performClick()
        idle()
        find<Button>(R.id.continue_button).performClick()
        waitFor("OTP screen") { shown(OtpFragment::class.java) }
        if (turned) activity = controller.recreate().get()  // at once, before the screen's delayed keyboard call
        idle()
        find<EditText>(R.id.enter_otp_digit_et1).setText(maria.get("otp").asString)  // the code the backend sent
        idle()
        find<Button>(R.id.continue_button).performClick()
        waitFor("PIN setup") { shown(PinSetupFragment::class.java) }
        if (turned) activity = controller.recreate().get()
        idle()
        assertTrue(shown(PinSetupFragment::class.java))
        repeat(2) { find<EditText>(R.id.enter_pin_et).setText("2468"); idle() }  // PIN and its confirmation
        waitFor("biometric setup") { shown(BiometricSetupFragment::class.java) }
        if (turned) activity = controller.recreate().get()
        idle()
        find<Button>(R.id.use_pin_button).performClick()                      // keeps the PIN, no fingerprint
        waitFor("profile") { AccountRepository.instance.getUserProfile().firstName == "Maria" }
        idle()
        return activity
    }

    @Test
    fun rightPasswordSetsUpTwoFactorLoadsTheProfileAndPromptsTheExpiry() {
        val maria = backend.data()["users"]!!.asJsonObject.getAsJsonObject("maria.p")
        maria.getAsJsonObject("profile").addProperty("passwordExpiryDate",
            LocalDate.now().plusDays(3).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")))
        try {
            val activity = signInAndSetUpTwoFactor(R.id.smsRadioButton)
            assertEquals("SMS", maria.get("otpChannel").asString)
            assertTrue(AccountRepository.instance.isLoggedIn())
            assertTrue(AccountRepository.instance.verifyQuickLoginPin("2468"))
            assertEquals(maria.get("token").asString, AccountRepository.instance.getLoginToken())
            // The login subscribes her frequent-flyer number to miles-and-bonus messages, which the service keeps.
            waitFor("miles-and-bonus subscription") { NotificationsHelper.getInstance().isMilesAndBonus }
            assertTrue((backend.data()["subscriptions"] as JsonObject).has(maria.getAsJsonObject("profile")["frequentFlyerId"].asString))
            val prompt = ShadowDialog.getLatestDialog()  // the expiry prompt of PasswordExpiryReceiver
            assertEquals(activity.getString(R.string.password_will_expire_in_days, "3"),
                prompt.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString())
        } finally {
            AccountRepository.instance.unsubMabAndLogOut()
        }
        assertFalse(AccountRepository.instance.isLoggedIn())
    }

    @Test
    fun aUserWithoutAPhoneNumberIsSentToTheProfilePage() {
        val maria = backend.data()["users"]!!.asJsonObject.getAsJsonObject("maria.p")
        val phone = maria.remove("mobileNumber")
        try {
            val activity = signInAndSetUpTwoFactor(R.id.emailRadioButton)
            activity.findViewById<Button>(R.id.main_button).performClick()  // "Open my profile" on the setup's last popup
            shadowOf(Looper.getMainLooper()).idle()
            assertPageOpened(activity, "My profile")
        } finally {
            maria.add("mobileNumber", phone)
            AccountRepository.instance.unsubMabAndLogOut()
        }
    }

    @Test
    fun setupTurnedOnItsStepsGoesOnFromThem() {
        try {
            signInAndSetUpTwoFactor(R.id.emailRadioButton, turned = true)
            assertTrue(AccountRepository.instance.verifyQuickLoginPin("2468"))
        } finally {
            AccountRepository.instance.unsubMabAndLogOut()
        }
    }

    /** A server error on the profile ends the fetch with a failure (it is awaited on the main thread, where Ion answers). */
    @OptIn(DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)
    @Test
    fun profileServerErrorEndsTheFetch() {
        val path = "/web/api/v1/mobileapp/profile"
        val served = backend.handler("GET", path)
        backend.route("GET", path) { _, _ -> StandInBackend.Reply(503, "{}") }
        try {
            val fetch = GlobalScope.async(Dispatchers.Main) { runCatching { AccountRepository.instance.fetchProfile("token-of-maria") } }
            waitFor("the profile fetch ended") { fetch.isCompleted }
            assertTrue(fetch.getCompleted().isFailure)
        } finally {
            backend.route("GET", path, served)
        }
    }
}
