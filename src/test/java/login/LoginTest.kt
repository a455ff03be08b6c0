package login

import testsupport.StartedAppTest

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import app.signin.LoginFragment
import account.AccountRepository
import com.jalvalor.android.login.MyAegeanLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import res.R

/** Job 21: log in with username and password on the login screen, against the stand-in backend. */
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
    }
}
