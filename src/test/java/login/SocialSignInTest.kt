package login

import testsupport.StartedAppTest

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import account.AccountRepository
import app.signin.LoginFragment
import auth.twofactor.TwoFactorFragment
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.jalvalor.android.login.MyAegeanLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import res.R

/** Job 22: Google sign-in from the login screen's button. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class SocialSignInTest : StartedAppTest() {
    @Test
    fun googleAccountLogsInAndTheSecondFactorFollows() {
        val activity = Robolectric.buildActivity(MyAegeanLoginActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val login = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as LoginFragment
        login.requireView().findViewById<View>(R.id.continueButton).performClick()  // Continue with Google
        shadowOf(Looper.getMainLooper()).idle()
        val signIn = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.intent.action)
        try {
            // No Play services here: the sign-in screen's answer is the account Google hands back, with its token
            // (the one the backend keeps for maria.p's Google account).
            val token = backend.data()["users"]!!.asJsonObject.getAsJsonObject("maria.p").get("googleIdToken").asString
            val account = GoogleSignInAccount.zab("""{"id":"1017","tokenId":"$token","email":"maria.p@example.com",
                "expirationTime":${Long.MAX_VALUE / 1000},"obfuscatedIdentifier":"m1","grantedScopes":["email"]}""")
            shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
            waitFor("two-factor setup") { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is TwoFactorFragment }
            assertEquals("maria.p", AccountRepository.instance.username)
        } finally {
            AccountRepository.instance.unsubMabAndLogOut()
        }
    }
}
