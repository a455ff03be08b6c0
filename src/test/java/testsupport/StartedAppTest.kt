/*
 * Base class for tests that run the whole app. Before a subclass's tests, it registers the
 * keystore provider and starts the backend; after them, it stops the backend. Subclasses reach the
 * backend's data through the companion's backend field. The helpers wait on the main looper and
 * walk views. Others log in with a quick-login PIN, or fetch boarding passes and check-in page
 * actions from the backend. Singletons such as AccountRepository and the passes database are not
 * reset here, so each test undoes what it changed.
 */
package testsupport

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import account.AccountRepository
import app.api.AegeanUrls
import app.api.Endpoints
import app.core.DefaultBaseComponents
import auth.twofactor.FlowState
import backend.StandInBackend
import com.jalvalor.android.webview.SWebViewActivity
import com.jalvalor.android.webview.WebViewJSInterface
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.junit.AfterClass
import org.junit.BeforeClass
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/**
 * Base of the tests that start the app: the keystore stand-in and the stand-in backend are up before Robolectric
 * creates the Application, which reads the backend's address.
 */
abstract class StartedAppTest {
    /** Runs the main looper until [done] holds (background work such as HTTP calls ends there), or fails. */
    protected fun waitFor(what: String, done: () -> Boolean) {
        // Allows 20 s. Each round runs the main-looper tasks that are due, then sleeps 10 ms so
        // background threads can post their results. done is checked first, so a condition that
        // already holds returns at once.
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out: $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** A view and all below it. */
    protected fun views(root: View): Sequence<View> = sequenceOf(root) +
        if (root is ViewGroup) (0 until root.childCount).asSequence().flatMap { views(root.getChildAt(it)) } else emptySequence()

    /** Removes every stored boarding pass (passes other test classes stored stay in the app's database). */
    protected fun deleteStoredPasses() = DefaultBaseComponents.getMbpHelper().let { it.deleteFlights(it.getUpcomingFlights(true)) }

    /** Downloads the passes of the stored booking from the stand-in portal, as MBPHelper does for a link, and waits. */
    protected fun downloadBookingPasses() {
        val helper = DefaultBaseComponents.getMbpHelper()
        val url = Endpoints.getPortalUrl().buildUpon().appendPath("mbp.do")
            .appendQueryParameter("pnr", "JV4K7Q").appendQueryParameter("name", "Papadopoulos").build()
        helper.downloadMbps(RuntimeEnvironment.getApplication(), url.toString(), null, false)
        // The passes are stored after downloadMbps returns, so the test polls
        // getUpcomingFlights(false) until at least one is present, failing after waitFor's 20 s.
        waitFor("pass stored") { helper.getUpcomingFlights(false).isNotEmpty() }
    }

    /**
     * Opens the check-in portal's page of the stored booking as the check-in form opens it (PnrInputFragment) and runs
     * the page's own call [action] (its button's script, which Robolectric's web view does not run) through the page's
     * bridge; returns what the call started.
     */
    protected fun callFromCheckInPage(action: String): Intent {
        val request = AegeanUrls.DirectIdentRequest("Papadopoulos", "JV4K7Q")
        val web = Robolectric.buildActivity(SWebViewActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            SWebViewActivity::class.java).setData(request.uri).putExtra("post_body", request.body)).setup().get()
        // Fetches the page itself, because Robolectric's WebView neither loads nor runs it;
        // setting doOutput and writing the body sends the request as a POST.
        val page = (URL(request.uri.toString()).openConnection() as HttpURLConnection).apply { doOutput = true }
        page.outputStream.use { it.write(request.body.toByteArray()) }
        // Finds the page's function named action, whose body calls AndroidJS.triggerJSON with a
        // single-quoted argument, and captures that argument; with action "submit" it matches
        // submit() { AndroidJS.triggerJSON('...'). The !! fails the test when the page has no such
        // function.
        val call = Regex("$action\\(\\) \\{ AndroidJS\\.triggerJSON\\('([^']*)'\\)").find(page.inputStream.reader().readText())!!
        (shadowOf(views(web.window.decorView).filterIsInstance<WebView>().first()).getJavascriptInterface("AndroidJS")
            as WebViewJSInterface).triggerJSON(call.groupValues[1])
        // The captured JSON has just gone to the WebViewJSInterface that the activity registered
        // as AndroidJS on its first WebView, as the page's button would send it; idling lets the
        // activity act on it, and nextStartedActivity returns what was started, or null.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(web).nextStartedActivity
    }

    /** As the two-factor setup leaves it: logged in with a token the backend issued to maria.p, PIN 2468, next login by PIN. */
    protected fun setUpQuickLogin() {
        // The backend must know this token, or the app's calls that carry it fail authorisation;
        // the user's entry must already exist in the backend's users data, or the !! or
        // getAsJsonObject fails.
        backend.data()["users"]!!.asJsonObject.getAsJsonObject("maria.p").addProperty("token", "token-of-maria")
        AccountRepository.instance.storeLoginTokenAndFrequentFlyer("token-of-maria", null)
        AccountRepository.instance.saveQuickLoginPin("2468")
        // Stores the ordinal of QUICK_LOGIN, so reordering FlowState would change the stored
        // number.
        AccountRepository.instance.twoFANextLoginFlow = FlowState.QUICK_LOGIN.ordinal
    }

    companion object {
        lateinit var backend: StandInBackend

        /**
         * install does nothing when this sandbox's provider is already registered, so every
         * subclass may call it; each class gets a new backend, so no test sees another class's
         * backend data.
         */
        @BeforeClass @JvmStatic
        fun startBackend() {
            FakeAndroidKeyStore.install()
            backend = StandInBackend.startForApp()
        }

        /**
         * Runs after the class's last test; if startBackend failed before backend was set, this
         * throws UninitializedPropertyAccessException.
         */
        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }
}
