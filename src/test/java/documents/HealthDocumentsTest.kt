/*
 * Tests two paths to the health documents screen, and both end in documentsShown. That function
 * checks that the intent targets CertificateMainActivity, builds the activity, and waits for the
 * passenger's name and the not-uploaded text to be visible. The banner path downloads passes,
 * opens the pass activity, clicks the banner once it shows, then presses the upload button and
 * inspects the web intent it starts. Stored passes are deleted around each test because the
 * database outlives the test instance.
 */
package documents

import testsupport.StartedAppTest

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.jalvalor.android.healthcertificate.CertificateMainActivity
import com.jalvalor.android.mbp.MBPActivity
import com.jalvalor.android.webview.WebViewActivity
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
 * The boarding-pass page asks the document states of its passenger; with none uploaded its banner opens the
 * passenger's health documents, which lead to the portal's upload page. The check-in page's own call opens them too.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class HealthDocumentsTest : StartedAppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Passes other test classes stored stay in the app's database: none before, none after. */
    @Before @After
    fun noStoredPasses() = deleteStoredPasses()

    @Test
    fun passBannerOpensPassengerDocuments() {
        downloadBookingPasses()

        // As the download's callers open it
        val passes = Robolectric.buildActivity(MBPActivity::class.java,
            Intent(app, MBPActivity::class.java).putExtra("show_added_toast", true)).setup().get()
        val banner = passes.findViewById<TextView>(R.id.loaded_state_message_mbp)
        // isShown is true only when the view and all its ancestors are visible, so this waits for
        // the loaded state rather than the view merely existing.
        waitFor("upload banner") { banner?.isShown == true }
        banner.performClick()
        // The intent the banner started is taken from the application's shadow.
        val documents = documentsShown(shadowOf(app).nextStartedActivity)
        views(documents.window.decorView).filterIsInstance<Button>()
            .first { it.text == documents.getString(R.string.health_documents_upload) }.performClick()
        val upload = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, upload.component!!.className)
        // Only the end of the path is compared, so the check holds whatever host the page is
        // served from.
        assertTrue("${upload.data}", upload.data.toString().endsWith("cki/upload-documents.do"))
        // The form body posted to the page must carry the booking reference.
        assertTrue(upload.getStringExtra("post_body")!!.contains("pnr=JV4K7Q"))
    }

    @Test
    fun checkInPageOpensItsPassengersDocuments() {
        documentsShown(callFromCheckInPage("scanHealthCertificate"))
    }

    /** The health documents screen [started] opens, once it shows the passenger's documents, none uploaded. */
    private fun documentsShown(started: Intent): CertificateMainActivity {
        assertEquals(CertificateMainActivity::class.java.name, started.component!!.className)
        val documents = Robolectric.buildActivity(CertificateMainActivity::class.java, started).setup().get()
        // Rebuilt on every call, so each poll sees the current text of the visible TextViews only.
        fun texts() = views(documents.window.decorView).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }.toList()
        waitFor("passenger's documents") { "MARIA PAPADOPOULOS" in texts() }
        assertTrue(texts().toString(), documents.getString(R.string.health_documents_not_uploaded) in texts())
        return documents
    }
}
