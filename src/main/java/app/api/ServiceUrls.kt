/*
 * Builds the web service endpoint URIs from the service base URI. It also tells whether a link's
 * host belongs to one of the app's own endpoints.
 */
package app.api

import android.net.Uri

/** URLs of the app's web services (configuration and lists), under [Endpoints.getWebserviceUrl]. */
object ServiceUrls {
    /**
     * appendEncodedPath keeps the slashes in path, so "api/v1/x" adds three segments to the base
     * URI.
     */
    private fun service(path: String): Uri =
        Endpoints.getWebserviceUrl().buildUpon().appendEncodedPath(path).build()

    /** True for links to the airline's own hosts, which open inside the app. */
    @JvmStatic
    fun isNotHttpAllowed(uri: Uri): Boolean {
        val host = uri.host ?: return false
        // A host matches an endpoint host exactly or as a subdomain. With endpoint host
        // example.com, m.example.com matches but badexample.com does not, because the dot is
        // required. Endpoints without a host are dropped, and a URI without a host gives false.
        return listOf(Endpoints.getWebsiteUrl(), Endpoints.getPortalUrl(), Endpoints.getWebserviceUrl())
            .mapNotNull { it.host }
            .any { host == it || host.endsWith(".$it") }
    }

    class KillSwitchConfigUrl {
        fun build(): Uri = service("api/v1/mobileapp/killswitch")
    }

    /** The airports that offer mobile check-in. */
    class AvailabilityUrl {
        fun build(): Uri = service("api/v1/mobileapp/checkin-airports")
    }

    class UriWithCommonParams(private val uri: Uri) {
        fun build(): Uri = AegeanUrls.withCommonParams(uri.buildUpon()).build()
    }
}
