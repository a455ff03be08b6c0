/*
 * Checks the pass download started from the check-in page's JavaScript bridge. A WebViewActivity
 * on the portal's check-in path exposes the bridge, and the test sends it the download action with
 * the pass URL and the flight's data, then waits for MBPActivity to be started. It then checks the
 * stored flight and pass through the helper and the pass page's HTML. It also checks that a
 * departure date in another format still opens the pass screen, only without the flight's details.
 * Stored passes are removed before and after each test because the database is shared.
 */
package boardingpass

import testsupport.StartedAppTest

import android.content.Intent
import android.view.ViewGroup
import android.os.Looper
import android.webkit.WebView
import androidx.viewpager2.widget.ViewPager2
import app.api.Endpoints
import app.core.DefaultBaseComponents
import com.jalvalor.android.mbp.MBPActivity
import com.jalvalor.android.webview.WebViewActivity
import com.jalvalor.android.webview.WebViewJSInterface
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
 * The check-in page's bridge action downloads the passes of a stored booking from the portal with MBPHelper,
 * stores them and opens MBPActivity on the downloaded flight's pass.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class MbpDownloadTest : StartedAppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val helper get() = DefaultBaseComponents.getMbpHelper()

    /** Passes other test classes stored stay in the app's database: none before, none after. */
    @Before @After
    fun noStoredPasses() = deleteStoredPasses()

    @Test
    fun checkInPageDownloadsStoresAndShowsPass() {
        // The check-in pages end with the bridge action that downloads the passes and shows them.
        val page = Intent(app, WebViewActivity::class.java).setData(Endpoints.getPortalUrl().buildUpon().appendPath("cki").build())
        // The activity opens the portal's check-in path in its WebView.
        val web = Robolectric.buildActivity(WebViewActivity::class.java, page).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Walks the tree breadth-first: each step builds the next level from the children of the
        // current one, an empty level ends the sequence, and the first WebView across all levels
        // is taken.
        val webView = web.window.decorView.let { root -> generateSequence(listOf(root)) { level ->
            level.flatMap { v -> if (v is ViewGroup) (0 until v.childCount).map(v::getChildAt) else emptyList() }
                .ifEmpty { null } }.flatten().filterIsInstance<WebView>().first() }
        // The bridge object that the activity registered under the name the page's script uses.
        val bridge = shadowOf(webView).getJavascriptInterface("AndroidJS") as WebViewJSInterface
        // The pass URL on the portal carries the booking reference and the surname as query
        // parameters.
        val url = Endpoints.getPortalUrl().buildUpon().appendPath("mbp.do")
            .appendQueryParameter("pnr", "JV4K7Q").appendQueryParameter("name", "Papadopoulos").build()
        // The data names the flight the downloaded passes belong to; a date with time and offset,
        // as here, leads to the flight_details extra checked below.
        bridge.triggerJSON("""{"action":"downloadAndDisplayMBPs","url":"$url","data":{"carrierCode":"JV","flightNumber":"650",
            "departureDate":"2031-06-10T09:30+03:00","did":"JV4K7Q-1-1"}}""")

        // Retries inside waitFor and drains the started intents each time until one targets
        // MBPActivity; intents for other screens are consumed on the way.
        fun startedPassScreen(): Intent {
            var started: Intent? = null
            waitFor("MBPActivity started") {
                started = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == MBPActivity::class.java.name }
                started != null
            }
            return started!!
        }
        val mbpIntent = startedPassScreen()
        assertTrue(mbpIntent.hasExtra("flight_details"))
        // Exactly one upcoming flight must be stored, with the pass's carrier, number and
        // airports.
        val flight = helper.getUpcomingFlights(false).single()
        assertEquals(listOf("JV", "650", "ATH", "FCO"),
            listOf(flight.carrierCode, flight.flightNumber, flight.departureAirportCode, flight.arrivalAirportCode))
        val pass = helper.getFlightMbps(flight, false).single()
        assertEquals("MARIA PAPADOPOULOS", pass.metaData.nameFull)
        assertTrue(helper.matchesStoredDid(flight))

        val activity = Robolectric.buildActivity(MBPActivity::class.java, mbpIntent).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.mbpPager)
        waitFor("pass page") { (pager.adapter?.itemCount ?: 0) > 0 }
        val passView = pager.findViewById<WebView>(R.id.webview)
        waitFor("pass html") { shadowOf(passView).lastLoadDataWithBaseURL != null }
        val html = shadowOf(passView).lastLoadDataWithBaseURL.data
        // The pass HTML must name the flight and must no longer contain the barcode marker.
        assertTrue(html, "JV650" in html && "@@ENCODED_BARCODE@@" !in html)

        // A departure date in another format still opens the pass screen, only without the flight's details.
        bridge.triggerJSON("""{"action":"downloadAndDisplayMBPs","url":"$url","data":{"carrierCode":"JV","flightNumber":"650",
            "departureDate":"10/06/2031","did":"JV4K7Q-1-1"}}""")
        // The same action with the date in day/month/year form opens the screen, but without the
        // flight_details extra.
        assertFalse(startedPassScreen().hasExtra("flight_details"))
    }
}
