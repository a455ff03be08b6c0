/*
 * Drives digital ID registration across three screens. A check-in page bridge call yields the
 * wallet intent, and the wallet's details button starts the details activity for a result. That
 * activity's code entry ends it with result code 988, which the test hands back to the wallet by
 * hand. The nested register function runs one full round and returns the IdAdditionResult extra,
 * so the test calls it twice: first with a wrong code, then with the code the backend stored.
 * Stored passes are deleted before and after each test because the database outlives the test
 * instance.
 */
package documents

import testsupport.StartedAppTest

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import app.ixretix.passengers.IdAdditionResult
import com.jalvalor.android.ixretix.IxreTixDetailsActivity
import com.jalvalor.android.ixretix.IxreTixMainActivity
import com.jalvalor.android.mbp.MBPActivity
import com.jalvalor.android.view.CustomTextInputLayout2
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import res.R

/**
 * The check-in page's bridge action opens the digital ID wallet for its passenger; registering the ID asks
 * the code the portal sent: a wrong code is reported as an error, the right one stores the ID with the pass, which the
 * wallet and the pass page then show.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class DigitalIdTest : StartedAppTest() {
    /**
     * This is a getter, so it reads the current Robolectric application on each access.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Runs the tasks queued on the main looper, so posted UI updates land before views are read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Passes other test classes stored stay in the app's database: none before, none after. */
    @Before @After
    fun noStoredPasses() = deleteStoredPasses()

    @Test
    fun walletRegistersIdWithOtp() {
        val did = "JV4K7Q-1-1"
        // The passes are downloaded first, because a successful registration stores the ID with
        // the pass.
        downloadBookingPasses()
        // This is a local function because the wallet is opened twice: once to register, and once
        // at the end to check that the verified state survives reopening.
        fun openWallet() = callFromCheckInPage("addDigitalID").let { walletIntent ->
            assertEquals(IxreTixMainActivity::class.java.name, walletIntent.component!!.className)
            Robolectric.buildActivity(IxreTixMainActivity::class.java, walletIntent).setup().get().also { idle() }
        }
        val wallet = openWallet()
        fun register(code: (String) -> String): IdAdditionResult {
            wallet.findViewById<Button>(R.id.btnDetails).performClick()
            val detailsIntent = shadowOf(wallet).nextStartedActivityForResult.intent
            (backend.data()["otps"] as com.google.gson.JsonObject?)?.remove(did)
            val details = Robolectric.buildActivity(IxreTixDetailsActivity::class.java, detailsIntent).setup().get()
            details.findViewById<CustomTextInputLayout2>(R.id.id_code_et).editText!!.setText("AK 123456")
            details.findViewById<CheckBox>(R.id.id_registration_accept_terms).isChecked = true
            details.findViewById<Button>(R.id.register_btn).performClick()
            waitFor("code sent") { (backend.data()["otps"] as com.google.gson.JsonObject?)?.has(did) == true }
            // The code is read from the backend's otps object, keyed by the ID value entered in
            // this test.
            val sent = backend.data()["otps"]!!.asJsonObject[did].asJsonObject["otp"].asString
            val digits = listOf(R.id.enter_otp_digit_et1, R.id.enter_otp_digit_et2, R.id.enter_otp_digit_et3,
                R.id.enter_otp_digit_et4, R.id.enter_otp_digit_et5, R.id.enter_otp_digit_et6)
            // Each character goes into its own field, character i into the i-th of the six digit
            // fields, so the code may have at most six characters.
            code(sent).forEachIndexed { i, c -> details.findViewById<EditText>(digits[i]).setText(c.toString()) }
            details.findViewById<Button>(R.id.continue_button).performClick()
            waitFor("registration result") { details.isFinishing }
            // Both the error round and the success round end the details screen with this same
            // result code.
            assertEquals(988, shadowOf(details).resultCode)
            // The two activities were built separately, so the details result is handed to the
            // wallet through receiveResult, using the intent the wallet started.
            shadowOf(wallet).receiveResult(detailsIntent, 988, shadowOf(details).resultIntent)
            idle()
            return shadowOf(details).resultIntent.getSerializableExtra("ID_addition_result") as IdAdditionResult
        }

        // A wrong code: the error is reported and the passenger stays unverified
        assertEquals(IdAdditionResult.ERROR_STATE, register { sent -> sent.map { '0' + (it - '0' + 1) % 10 }.joinToString("") })
        assertEquals(View.VISIBLE, wallet.findViewById<View>(R.id.unverifiedViewContainer).visibility)
        assertEquals(View.VISIBLE, wallet.findViewById<View>(R.id.btnSkip).visibility)

        // The sent code: the ID photo and QR are kept with the pass and the passenger shows verified
        assertEquals(IdAdditionResult.SUCCESS_STATE, register { it })
        assertEquals(View.VISIBLE, wallet.findViewById<View>(R.id.verifiedViewContainer).visibility)
        assertEquals(View.VISIBLE, wallet.findViewById<View>(R.id.btnDone).visibility)

        // Reopened, the wallet shows the passenger verified; the loaded pass page shows the stored ID
        assertEquals(View.VISIBLE, openWallet().findViewById<View>(R.id.verifiedViewContainer).visibility)
        // The show_added_toast extra opens the pass activity the same way the download's callers
        // do.
        val passes = Robolectric.buildActivity(MBPActivity::class.java,
            Intent(app, MBPActivity::class.java).putExtra("show_added_toast", true)).setup().get()
        // Waits until some WebView in the window has been given HTML through loadDataWithBaseURL.
        waitFor("pass page") { views(passes.window.decorView).any { it is WebView && shadowOf(it).lastLoadDataWithBaseURL != null } }
        val page = views(passes.window.decorView).filterIsInstance<WebView>().first()
        // Robolectric's WebView loads nothing, so the page-finished callback is called by hand. It
        // gets the load's base URL, or about:blank when the load had none. The script the client
        // then runs is read back as the last evaluated JavaScript.
        shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadDataWithBaseURL.baseUrl ?: "about:blank")
        val shown: String? = shadowOf(page).lastEvaluatedJavascript
        assertTrue("$shown", shown?.startsWith("displayDigitalId('") == true)
    }
}
