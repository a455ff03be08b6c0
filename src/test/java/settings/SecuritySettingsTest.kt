package settings

import testsupport.StartedAppTest

import account.AccountRepository
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.core.SettingsHelper
import com.jalvalor.android.login.MyAegeanLoginActivity
import com.jalvalor.android.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import res.R
import java.time.Duration

/** Job 26: the analytics switch, and the security pane's PIN change, where a wrong current PIN counts down to a logout. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class SecuritySettingsTest : StartedAppTest() {
    private fun idle(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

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
            assertNotEquals(analyticsBefore, helper.isAnalyticsEnabled)

            settings.findViewById<View>(R.id.securityRow).performClick()
            idle()
            settings.findViewById<View>(R.id.security_settings_text).performClick()
            idle()
            val pin = settings.findViewById<EditText>(R.id.enter_pin_et)
            for (message in listOf(app.getString(R.string.pin_error_message_plural, "2"), app.getString(R.string.pin_error_message_singular))) {
                pin.setText("1111")
                idle()
                assertEquals(message, settings.findViewById<TextView>(R.id.pin_error).text.toString())
            }
            pin.setText("1111")
            idle(2000)
            assertFalse(account.isLoggedIn())
            assertEquals(MyAegeanLoginActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        } finally {
            helper.setAnalyticsEnabled(analyticsBefore)
            account.unsubMabAndLogOut()
        }
    }
}
