/*
 * Builds website page URIs, each with the common parameters added, and the form body posted to the
 * itinerary page. page() adds a layout parameter only when it is given an activity, choosing the
 * value from that activity's orientation.
 */
package app.api

import android.app.Activity
import android.content.res.Configuration
import android.net.Uri
import com.jalvalor.android.booking.data.Booking

/** Web pages that the navigation opens in a web view (the general page builder is [AegeanUrls.WebPageUrl]). */
object WebUrls {
    private fun page(path: String, activity: Activity? = null): Uri = AegeanUrls.withCommonParams(
        Endpoints.getWebsiteUrl().buildUpon().appendEncodedPath(path).apply {
            // Only landscape gives "wide"; portrait and an undefined orientation both give
            // "narrow".
            if (activity != null) appendQueryParameter("layout",
                if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "wide" else "narrow")
        }).build()

    /** An airport's page under a section of the site. */
    class SubPageUrl(private val path: String, private val airportCode: String?) {
        // Trailing slashes are trimmed so that exactly one slash separates the path from the
        // encoded code. For example, "airports/" and "XYZ" give "airports/XYZ". A null airport
        // code gives a null URI.
        fun getUri(): Uri? = airportCode?.let { page(path.trimEnd('/') + "/" + Uri.encode(it)) }
    }

    class SiteContactUrl {
        val uri: Uri get() = page("partners/contact")
    }

    class SiteInfoUrl {
        val uri: Uri get() = page("partners/info")
    }

    class ResourceLinkUrl(private val activity: Activity) {
        val uri: Uri get() = page("partners/links", activity)
    }

    class ResourceLinkAltUrl(private val activity: Activity) {
        val uri: Uri get() = page("travel-certificate", activity)
    }

    /** The itinerary page, posted with the booking it shows. */
    class CheckInItineraryRequest(private val path: String, private val itinerary: Booking.Itinerary?) : ApiRequest() {
        override fun getUri(): Uri = page(path)
        /**
         * Form-encoded name=value pairs. A null itinerary or field sends an empty value, so a null
         * itinerary gives "pnr=&lastname=&itinerary=".
         */
        override fun getBody(): String = listOf(
            "pnr" to itinerary?.booking?.pnr, "lastname" to itinerary?.booking?.lastname, "itinerary" to itinerary?.id
        ).joinToString("&") { (name, value) -> name + "=" + Uri.encode(value ?: "") }
    }
}
