/*
 * Builds the URIs and form requests for the web site and check-in portal on each call, from the
 * current Endpoints bases, so a changed base applies to the next build. Web pages go through page
 * or partner, which append the shared app_version and origin query pair. Portal requests are
 * ApiRequest objects whose bodies are URL-encoded forms built by form. Nothing is cached here, and
 * no network call is made.
 */
package app.api

import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import app.analytics.ScreenName

/**
 * URL and request builders for the airline's web site and check-in portal, under the bases of [Endpoints].
 * Pages opened in the app carry the common parameters app_version and origin (NotificationDetailFragment strips
 * them again before sharing a link).
 */
object AegeanUrls {
    /**
     * Sent as app_version on every page opened in the app and on the direct-ident request.
     */
    private const val APP_VERSION = "28"

    @JvmStatic
    fun withCommonParams(builder: Uri.Builder, origin: String = "app"): Uri.Builder =
        builder.appendQueryParameter("app_version", APP_VERSION).appendQueryParameter("origin", origin)

    private fun page(path: String?, origin: String = "app"): Uri =
        withCommonParams(Endpoints.getWebsiteUrl().buildUpon().appendEncodedPath(path ?: ""), origin).build()

    private fun form(vararg fields: Pair<String, String?>): String =
        fields.joinToString("&") { (name, value) -> name + "=" + Uri.encode(value ?: "") }

    /** Base of the notification subscription and message services. */
    @JvmStatic
    fun baseHotelBuilder(): Uri.Builder = Endpoints.getWebserviceUrl().buildUpon()

    /** Links to our own hosts stay in the app; any other http(s) link may open in the browser. */
    @JvmStatic
    fun isExternalAllowed(uri: Uri): Boolean = !ServiceUrls.isNotHttpAllowed(uri)

    @JvmStatic
    fun bookingLookup(lastName: String?, bookingRef: String?): ApiRequest = object : ApiRequest() {
        override fun getUri(): Uri = Endpoints.getPortalUrl().buildUpon().appendEncodedPath("mmb/booking-lookup.do").build()
        override fun getBody(): String = form("lastname" to lastName, "pnr" to bookingRef)
    }

    class WebPageUrl @JvmOverloads constructor(private val path: String?, private val openedByScreen: ScreenName? = null) {
        /**
         * The opening screen's name becomes the origin parameter; with no screen, or a null name,
         * the origin is app.
         */
        fun build(): Uri = page(path, openedByScreen?.screenName ?: "app")
        /**
         * Returns the same URI as build, so it is never null in practice despite its nullable
         * type.
         */
        fun getUri(): Uri? = build()
    }

    class AegeanWebSite(private val path: String?) {
        val uri: Uri get() = page(path)
    }

    /** The promotions feed that NotificationsHelper turns into notifications. */
    class SiteHomeUrl {
        fun build(): Uri = Endpoints.getWebsiteUrl().buildUpon().appendEncodedPath("api/v1/mobileapp/promotions").build()
    }

    /** The header image of a destination, sized for the screen. */
    class DestinationImageUrl(private val context: Context?, private val code: String) {
        fun build(): Uri = Endpoints.getWebsiteUrl().buildUpon()
            .appendEncodedPath("images/destinations/" + Uri.encode(code) + ".jpg")
            .apply { context?.let { appendQueryParameter("w", it.resources.displayMetrics.widthPixels.toString()) } }
            .build()

        companion object {
            /** One destination a week, in turn, when no trip names one. */
            @JvmField
            val codes: List<String> = listOf("ATH", "SKG", "HER", "RHO", "CFU", "JMK", "JTR", "CHQ", "LCA", "KGS")
        }
    }

    class DirectIdentRequest(private val lastname: String?, private val pnr: String?) : ApiRequest() {
        /**
         * Only this portal request puts app_version into the URI, and it carries no origin
         * parameter.
         */
        override fun getUri(): Uri = Endpoints.getPortalUrl().buildUpon().appendEncodedPath("cki/direct-ident.do")
            .appendQueryParameter("app_version", APP_VERSION).build()
        override fun getBody(): String = form("lastname" to lastname, "pnr" to pnr)
    }

    class SeatRedirectUrl(private val pnr: String?, private val lastname: String?) : ApiRequest() {
        override fun getUri(): Uri = Endpoints.getPortalUrl().buildUpon().appendEncodedPath("cki/seat-redirect.do").build()
        override fun getBody(): String = form("pnr" to pnr, "lastname" to lastname)
    }

    class UploadDocumentsRequest(
        private val pnr: String?, private val fname: String?, private val lname: String?,
        private val pt: String?, private val st: String?
    ) : ApiRequest() {
        override fun getUri(): Uri = Endpoints.getPortalUrl().buildUpon().appendEncodedPath("cki/upload-documents.do").build()
        override fun getBody(): String = form("pnr" to pnr, "fname" to fname, "lname" to lname, "pt" to pt, "st" to st)
    }

    class AddBaggageExtra(private val pnr: String?, private val lastname: String?) {
        /**
         * Unlike the portal requests, the booking reference and name travel in the query string
         * rather than in a form body, ahead of the common parameters.
         */
        val uri: Uri get() = withCommonParams(Endpoints.getWebsiteUrl().buildUpon().appendEncodedPath("extras/baggage")
            .appendQueryParameter("pnr", pnr).appendQueryParameter("lastname", lastname)).build()
    }

    /** Partner pages get a compact layout in landscape. */
    class BookHotel(private val orientation: Int) {
        val uri: Uri get() = partner("extras/hotel", orientation)
    }

    class RentACar(private val orientation: Int) {
        val uri: Uri get() = partner("extras/car", orientation)
    }

    private fun partner(path: String, orientation: Int): Uri = withCommonParams(
        Endpoints.getWebsiteUrl().buildUpon().appendEncodedPath(path)
            .appendQueryParameter("layout", if (orientation == Configuration.ORIENTATION_LANDSCAPE) "wide" else "narrow")
    ).build()
}
