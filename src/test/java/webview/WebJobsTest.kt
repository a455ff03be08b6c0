/*
 * Checks the app's web screens end to end. A main-screen route starts a web activity, which
 * openStarted builds from the recorded intent. fetch then requests the same address over HTTP,
 * since Robolectric's web view neither loads nor runs a page itself. Bridge calls are read out of
 * the fetched page with a regex and passed to the screen's AndroidJS interface by hand. The native
 * side's answers are read back as the last script the shadowed web view evaluated, or as the
 * activities the application recorded as started; deep links go through ExternalLinkActivity and
 * cookies are read from CookieManager.
 */
package webview

import testsupport.DeviceCookieManagerShadow
import testsupport.StartedAppTest

import android.Manifest
import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import account.AccountRepository
import app.api.AegeanUrls
import app.api.ApiUrls.PostFlightSearchRequest
import app.api.Endpoints
import app.core.DefaultBaseComponents
import app.navigation.NavigationController.NavOpt
import app.storage.StorageHelper
import app.res.ColorResourceIds
import app.res.StringIds
import res.ViewIds
import com.jalvalor.android.bluemagazine.BlueMagazineGalleryActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jalvalor.android.account.data.MyAegeanUserProfile
import com.jalvalor.android.booking.data.FlightSearchData
import com.jalvalor.android.bridavia.BridaViaActivity
import com.jalvalor.android.healthcertificate.CertificateMainActivity
import com.jalvalor.android.healthcertificate.data.Passenger
import com.jalvalor.android.ixretix.IxreTixMainActivity
import com.jalvalor.android.mbp.MBPActivity
import com.jalvalor.android.trips.data.TripType
import com.jalvalor.android.core.ui.ExternalLinkActivity
import com.jalvalor.android.core.ui.MainTabBarActivity
import com.jalvalor.android.webview.SWebViewActivity
import com.jalvalor.android.webview.WebViewActivity
import com.jalvalor.android.webview.WebViewJSInterface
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
import java.net.HttpURLConnection
import java.net.URL

/** Web pages, the JS bridge, the location page, the miles-and-bonus tab and deep links. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp", shadows = [DeviceCookieManagerShadow::class])
class WebJobsTest : StartedAppTest() {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * idle runs the main-thread tasks already due without moving the clock, unlike idleFor.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun mainScreen() = Robolectric.buildActivity(MainTabBarActivity::class.java).setup().get().also { idle() }

    /** The screen a route opened, started as the system would. */
    private fun openStarted(): WebViewActivity {
        // nextStartedActivity takes the most recently started intent off the application's record,
        // so each call consumes one start.
        val intent = shadowOf(app).nextStartedActivity
        // The class named in the intent is the one built, so a route to a subclass of
        // WebViewActivity gets that subclass.
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<WebViewActivity>, intent).setup().get()
        idle()
        return screen
    }

    private fun webViewOf(screen: WebViewActivity): WebView = screen.findViewById(ColorResourceIds.webView)

    /** What the web view gets from the backend for [url]: status and body. */
    private fun fetch(url: String, postBody: String? = null): Pair<Int, String> {
        val connection = URL(url).openConnection() as HttpURLConnection
        // Asking for the output stream turns the request into a POST carrying postBody, as for a
        // screen started with a post_body extra; without a body it stays a GET.
        postBody?.let { connection.doOutput = true; connection.outputStream.use { out -> out.write(it.toByteArray()) } }
        val status = connection.responseCode
        // Statuses from 400 up are read from errorStream, since inputStream throws for them.
        return status to (if (status < 400) connection.inputStream else connection.errorStream).bufferedReader().readText()
    }

    @Test
    fun webPageLoadsFromTheSiteAndErrorPageShowsOffline() {
        mainScreen().navigationController.navigate(NavOpt.Terms)
        idle()
        val screen = openStarted()
        val webView = webViewOf(screen)
        val url = shadowOf(webView).lastLoadedUrl
        // The route appends a query to the page address, hence the prefix check ending in '?'.
        assertTrue(url, url.startsWith(Endpoints.getWebsiteUrl().toString() + "terms?"))
        val (status, page) = fetch(url)
        assertEquals(200, status)
        assertTrue(page.contains("<title>Terms and conditions</title>"))

        // The page's download link goes to the system download manager.
        val file = Endpoints.getWebsiteUrl().toString() + "conditions-of-carriage.pdf"
        // The listener gets the PDF's address as if the page's link had been tapped; the trailing
        // 0 is the content length.
        shadowOf(webView).downloadListener.onDownloadStart(file, "WebView", "attachment", "application/pdf", 0)
        val downloads = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Every queued download's URI is collected from the cursor, which use closes, and the
        // PDF's address must be among them.
        val queued = downloads.query(DownloadManager.Query()).use { generateSequence { if (it.moveToNext()) it.getString(it.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)) else null }.toList() }
        assertTrue(queued.toString(), file in queued)

        // Without a network, a failed load shows the local error page naming the failing address.
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The active network is kept so the finally block can put it back.
        val network = connectivity.activeNetworkInfo
        try {
            shadowOf(connectivity).setActiveNetworkInfo(null)
            // -2 is WebViewClient.ERROR_HOST_LOOKUP; the error page is read back from the last
            // loadData call.
            shadowOf(webView).webViewClient.onReceivedError(webView, -2, "host lookup", url)
            val error = shadowOf(webView).lastLoadData.data
            assertTrue(error.contains(screen.getString(StringIds.networkErrorText)))
            assertTrue(error.contains(url))
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(network)
        }
        screen.finish()
    }

    @Test
    fun pageBridgeCallsRunTheNativeSide() {
        mainScreen().navigationController.navigate(NavOpt.Tools)
        idle()
        val screen = openStarted()
        val webView = webViewOf(screen)
        val bridge = shadowOf(webView).getJavascriptInterface("AndroidJS") as WebViewJSInterface
        // Robolectric's web view runs no script: the page's bridge calls are made as its script makes them.
        val page = fetch(shadowOf(webView).lastLoadedUrl).second
        // Each match captures the single-quoted argument of one AndroidJS.triggerJSON call. The
        // Tools page must hold exactly two, which between them set the toolbar title and open the
        // magazine gallery.
        val calls = Regex("AndroidJS\\.triggerJSON\\('([^']*)'\\)").findAll(page).map { it.groupValues[1] }.toList()
        assertEquals(2, calls.size)
        calls.forEach { bridge.triggerJSON(it) }
        idle()
        assertEquals("Travel tools", screen.findViewById<TextView>(ViewIds.toolbarTitle).text)
        assertEquals(BlueMagazineGalleryActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        screen.finish()

        // The check-in portal's page, posted for a booking, hands its checked-in passengers to the native screens.
        mainScreen().navigationController.navigate(NavOpt.ApiAction(StringIds.cki_bp_ei_add_eti, AegeanUrls.DirectIdentRequest("Papadopoulos", "JV4K7Q")))
        idle()
        val checkIn = openStarted()
        val checkInView = webViewOf(checkIn)
        // The check-in address is fetched with the post_body the screen was started with, so the
        // portal answers for the booking named in DirectIdentRequest.
        val posted = fetch(checkIn.intent.data.toString(), checkIn.intent.getStringExtra("post_body"))
        assertEquals(200, posted.first)
        val portalBridge = shadowOf(checkInView).getJavascriptInterface("AndroidJS") as WebViewJSInterface
        Regex("AndroidJS\\.triggerJSON\\('([^']*)'\\)").findAll(posted.second).forEach { portalBridge.triggerJSON(it.groupValues[1]) }
        idle()
        // Three screens are started, each with the checked-in passengers under its own extra key.
        // reversed() lists them in the order nextStartedActivity returns them, BridaViaActivity
        // first.
        for ((screenClass, extra) in listOf(IxreTixMainActivity::class.java to "PassengersList", CertificateMainActivity::class.java to "PassengersList",
                BridaViaActivity::class.java to "checked_in_passengers").reversed()) { // the latest start comes first
            val started = shadowOf(app).nextStartedActivity
            assertEquals(screenClass.name, started.component!!.className)
            // single() fails unless exactly one passenger is handed over, and its PNR must be the
            // booking's.
            assertEquals("JV4K7Q", started.getParcelableArrayListExtra(extra, Passenger::class.java)!!.single().pnr)
        }
        checkIn.finish()

        // The booking site's confirmation page hands the booked flight to the app, which subscribes it to the flight's
        // events; the page then hears its success script.
        mainScreen().onBookingAction(PostFlightSearchRequest(FlightSearchData(TripType.Oneway, "ATH", "FCO")))
        idle()
        val booking = openStarted()
        val bookingView = webViewOf(booking)
        val bookingBridge = shadowOf(bookingView).getJavascriptInterface("AndroidJS") as WebViewJSInterface
        // The confirmation page is fetched directly, not through the booking screen's address, and
        // its bridge calls go to the booking screen's interface.
        Regex("AndroidJS\\.triggerJSON\\('([^']*)'\\)").findAll(fetch(Endpoints.getWebsiteUrl().toString() + "booking/confirmation").second)
            .forEach { bookingBridge.triggerJSON(it.groupValues[1]) }
        // waitFor polls until the native side evaluates flightAlerts(true). After that, the
        // backend's flightEvents must hold the booked flight under the PNR and surname key.
        waitFor("the page's success script") { shadowOf(bookingView).lastEvaluatedJavascript == "flightAlerts(true)" }
        assertTrue((backend.data()["flightEvents"] as JsonObject).getAsJsonObject("JV4K7Q/PAPADOPOULOS").has("JV 650 2031-06-10 MARIA"))
        booking.finish()
    }

    /** The bridge's autofill hands the profile to the app's own pages only, not to a page of another site. */
    @Test
    fun autofillFillsOnlyTheAppsOwnPages() {
        // The profile holds only an email and a miles password, so any fill of the password field
        // would show as 2468 in the evaluated script.
        AccountRepository.instance.setUserProfile(Gson().fromJson("""{"email":"maria.p@example.com","milesPassword":"2468"}""", MyAegeanUserProfile::class.java))
        try {
            mainScreen().navigationController.navigate(NavOpt.Tools)
            idle()
            val screen = openStarted()
            val webView = webViewOf(screen)
            val bridge = shadowOf(webView).getJavascriptInterface("AndroidJS") as WebViewJSInterface
            // On the Tools page, one of the app's own pages, the requested email field comes back
            // in a fillFields call.
            bridge.triggerJSON("""{"action":"autofill","fields":["email"]}""")
            idle()
            assertEquals("""fillFields({"email":"maria.p@example.com"})""", shadowOf(webView).lastEvaluatedJavascript)
            // loadUrl moves the web view to another site's address. The same bridge then asks for
            // the password field, which must not reach the evaluated script.
            webView.loadUrl("https://forms.other.example/")
            bridge.triggerJSON("""{"action":"autofill","fields":["fqtvPassword"]}""")
            idle()
            assertFalse(shadowOf(webView).lastEvaluatedJavascript.contains("2468"))
            screen.finish()
        } finally {
            // An empty profile is put back whatever the outcome.
            AccountRepository.instance.setUserProfile(MyAegeanUserProfile())
        }
    }

    @Test
    fun locationPageGetsTheDevicePosition() {
        // Location permission is granted before the screen opens and denied again at the end.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The app's one location helper keeps the location manager of the context it was made with.
        val locations = StorageHelper::class.java.getDeclaredField("locationManager")
            .apply { isAccessible = true }.get(DefaultBaseComponents.getStorageHelper()) as LocationManager
        // Only GPS is enabled on that manager; the fix simulated later uses the same provider.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        mainScreen().navigationController.navigate(NavOpt.ExternalLink)
        idle()
        val screen = openStarted()
        // The fix is delivered after the screen opened, and the page address must carry its
        // coordinates as latitude and longitude query parameters.
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 37.94; longitude = 23.94 })
        idle()
        val url = Uri.parse(shadowOf(webViewOf(screen)).lastLoadedUrl)
        assertEquals("/web/external-link", url.path)
        assertEquals("37.94", url.getQueryParameter("latitude"))
        assertEquals("23.94", url.getQueryParameter("longitude"))
        screen.finish()
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @Test
    fun milesAndBonusTabShowsItsWebPage() {
        val activity = mainScreen()
        // Clicking the third child of the bottom navigation selects the miles-and-bonus tab, whose
        // web view sits inside the main screen rather than in a started activity.
        activity.findViewById<ViewGroup>(R.id.bottom_navigation).getChildAt(2).performClick()
        idle()
        val webView = activity.findViewById<WebView>(R.id.home_miles_bonus_webview)
        val url = shadowOf(webView).lastLoadedUrl
        assertTrue(url, url.startsWith(Endpoints.getWebsiteUrl().toString() + "miles-and-bonus?"))
        assertEquals(200, fetch(url).first)
    }

    @Test
    fun deepLinksOpenTheirScreens() {
        val portal = Endpoints.getPortalUrl()
        // The manifest routes the portal's links to ExternalLinkActivity.
        val published = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.portal.example/bkg/deeplink.do"))
        // resolveActivity consults the manifest's intent filters. This checks a fixed address on
        // the published host, while the links below use the configured portal's origin.
        assertEquals(ExternalLinkActivity::class.java.name, app.packageManager.resolveActivity(published, 0)!!.activityInfo.name)

        fun open(link: String): Intent {
            // The activity reads the link from its VIEW intent; open returns the most recent start
            // it made.
            Robolectric.buildActivity(ExternalLinkActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
            idle()
            return shadowOf(app).nextStartedActivity
        }
        val origin = "${portal.scheme}://${portal.authority}"
        val booking = open("$origin/bkg/deeplink.do")
        assertEquals(MainTabBarActivity::class.java.name, booking.component!!.className)
        val checkIn = open("$origin/cki/deeplink.do?name=Papadopoulos&pnr=ABC123")
        assertEquals(SWebViewActivity::class.java.name, checkIn.component!!.className)
        // The link's name parameter is posted as lastname, alongside the pnr.
        assertEquals("lastname=Papadopoulos&pnr=ABC123", checkIn.getStringExtra("post_body"))
        val push = open("https://news.carrier.example/app-push/summer")
        assertEquals(WebViewActivity::class.java.name, push.component!!.className)
        assertEquals("/app-push/summer", push.data!!.path)
        // A boarding-pass link downloads the booking's passes, then shows them.
        Robolectric.buildActivity(ExternalLinkActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("$origin/mbp.do?pnr=JV4K7Q&name=Papadopoulos"))).setup()
        // The started screen is polled for, since the passes must be downloaded before it starts;
        // passes keeps the intent once one is found.
        var passes: Intent? = null
        waitFor("boarding passes shown") { passes = shadowOf(app).nextStartedActivity; passes != null }
        assertEquals(MBPActivity::class.java.name, passes!!.component!!.className)
        assertTrue(DefaultBaseComponents.getMbpHelper().getUpcomingFlights(false).isNotEmpty())
        // The downloaded passes are deleted so they do not stay stored after the test.
        deleteStoredPasses()
    }

    /** Under the plain defaults (the real servers), the member's cookies reach the portal's addresses and the site's pages. */
    @Test
    fun membersCookiesApplyToThePortalAndTheSiteUnderThePlainDefaults() {
        // The backend's user gets the token the login completes with.
        backend.data()["users"]!!.asJsonObject.getAsJsonObject("maria.p").addProperty("token", "token-of-maria")
        AccountRepository.instance.completeLogin("token-of-maria", null, null)  // a login's end: the token set as cookies
        // clearProperty returns the property's previous value, kept so the finally block can set
        // it back and initialize the endpoints again.
        val base = System.clearProperty(Endpoints.BASE_PROPERTY)
        try {
            // With the property cleared, initialize falls back to the defaults, so getPortalUrl
            // below names the real portal.
            Endpoints.initialize(app)
            val cookies = CookieManager.getInstance()
            val portalPage = Endpoints.getPortalUrl().buildUpon().appendPath("mbp.do").build().toString()
            assertTrue(portalPage, cookies.getCookie(portalPage).orEmpty().contains("x-matoken=token-of-maria"))
            // A site page's sign-in cookie goes on to the portal once the page has loaded.
            mainScreen().navigationController.navigate(NavOpt.Terms)
            idle()
            val screen = openStarted()
            val webView = webViewOf(screen)
            val page = shadowOf(webView).lastLoadedUrl
            // The sign-in cookie is set on the site page by hand, then onPageFinished is called as
            // the web view would call it after a load. After that, the portal's address must carry
            // the same cookie.
            cookies.setCookie(page, ".ASPXAUTH=site-session")
            shadowOf(webView).webViewClient.onPageFinished(webView, page)
            assertTrue(page, cookies.getCookie(portalPage).orEmpty().contains(".ASPXAUTH=site-session"))
            screen.finish()
        } finally {
            System.setProperty(Endpoints.BASE_PROPERTY, base)
            Endpoints.initialize(app)
            AccountRepository.instance.unsubMabAndLogOut()
        }
    }
}
