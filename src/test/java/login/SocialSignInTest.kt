/*
 * Checks the two social sign-in routes into the two-factor step. The Google test presses the login
 * fragment's continue button, then answers the started-for-result sign-in screen itself with a
 * GoogleSignInAccount built from JSON that carries the backend's ID token. After that, the
 * fragment container must switch to TwoFactorFragment. The Apple test opens WebViewActivity with
 * the apple_login and close_on_login extras, posts a code to the site's callback page and replays
 * that page's bridge calls. Both tests log out in finally.
 */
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
import android.webkit.WebView
import app.api.Endpoints
import com.jalvalor.android.webview.WebViewActivity
import com.jalvalor.android.webview.WebViewJSInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import res.R

/** Google sign-in from the login screen's button; Apple sign-in on the site's page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class SocialSignInTest : StartedAppTest() {
    @Test
    fun googleAccountLogsInAndTheSecondFactorFollows() {
        val activity = Robolectric.buildActivity(MyAegeanLoginActivity::class.java).setup().get()
        // Runs every pending main-looper task, so the login fragment is attached before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val login = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as LoginFragment
        login.requireView().findViewById<View>(R.id.continueButton).performClick()  // Continue with Google
        shadowOf(Looper.getMainLooper()).idle()
        val signIn = shadowOf(activity).nextStartedActivityForResult
        try {
            // No Play services here: the sign-in screen's answer is the account Google hands back, with its token
            // (the one the backend keeps for maria.p's Google account).
            val token = backend.data()["users"]!!.asJsonObject.getAsJsonObject("maria.p").get("googleIdToken").asString
            // The expiry is Long.MAX_VALUE / 1000 seconds, the largest seconds value whose
            // millisecond form still fits in a Long, which puts it far in the future.
            val account = GoogleSignInAccount.zab("""{"id":"1017","tokenId":"$token","email":"maria.p@example.com",
                "expirationTime":${Long.MAX_VALUE / 1000},"obfuscatedIdentifier":"m1","grantedScopes":["email"]}""")
            // Answers the request the activity started with RESULT_OK and the account under the
            // googleSignInAccount extra.
            shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
            // The token exchange with the backend is asynchronous, so this polls until the
            // container holds the two-factor fragment.
            waitFor("two-factor setup") { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is TwoFactorFragment }
            assertEquals("maria.p", AccountRepository.instance.username)
        } finally {
            AccountRepository.instance.unsubMabAndLogOut()
        }
    }

    @Test
    fun appleSignInPageHandsTheUserToTheSecondFactor() {
        // As the login screen's Apple event opens it (LoginFragmentDelegate.openAppleLogin)
        val screen = Robolectric.buildActivity(WebViewActivity::class.java, Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("apple_login", true).putExtra("close_on_login", true)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val webView = screen.findViewById<WebView>(R.id.webview)
        val page = shadowOf(webView).lastLoadedUrl
        // The page must sit under the website's apple-sign-in path with a query string; the URL is
        // also the failure message.
        assertTrue(page, page.startsWith(Endpoints.getWebsiteUrl().toString() + "apple-sign-in?"))
        // The fetched page must contain the element with id appleid-signin.
        assertTrue(URL(page).readText().contains("id=\"appleid-signin\""))
        try {
            // Apple (not rebuilt) posts the signed-in Apple ID's code to the site's return page; its bridge call runs.
            val code = backend.data()["users"]!!.asJsonObject.getAsJsonObject("maria.p").get("appleCode").asString
            // doOutput makes the request a POST, whose form body is code=<the backend user's
            // code>.
            val back = URL(Endpoints.getWebsiteUrl().toString() + "apple-sign-in/callback").openConnection() as HttpURLConnection
            back.doOutput = true
            back.outputStream.use { it.write("code=$code".toByteArray()) }
            val bridge = shadowOf(webView).getJavascriptInterface("AndroidJS") as WebViewJSInterface
            // Forwards every triggerJSON argument found in the callback response, in order, to the
            // web view's AndroidJS bridge.
            Regex("AndroidJS\\.triggerJSON\\('([^']*)'\\)").findAll(back.inputStream.bufferedReader().readText()).forEach { bridge.triggerJSON(it.groupValues[1]) }
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("maria.p", AccountRepository.instance.username)
            // Read from the application's shadow: the two-factor start is recorded there rather
            // than on the web view screen.
            val twoFactor = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(MyAegeanLoginActivity::class.java.name, twoFactor.component!!.className)
            assertTrue(twoFactor.getBooleanExtra("two_fa_opened_from_apple_login", false))
            // Opened with close_on_login, the web view screen must be finishing once the login has
            // gone through.
            assertTrue(screen.isFinishing)
        } finally {
            AccountRepository.instance.unsubMabAndLogOut()
        }
    }
}
