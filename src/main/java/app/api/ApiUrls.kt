/*
 * Builds the data-API URIs under the web-service base, each carrying a lang parameter from
 * Endpoints.getApiLanguageCode, and the booking requests under the website base. searchFields
 * flattens a FlightSearchData into ordered name and value pairs. The partner request appends these
 * pairs as query parameters, and the posted requests send them as an encoded form body.
 */
package app.api

import android.net.Uri
import com.jalvalor.android.booking.data.FlightSearchData

/** URLs of the app's data APIs (contents, booking search), under [Endpoints.getWebserviceUrl]. */
object ApiUrls {
    private fun api(path: String): Uri.Builder =
        Endpoints.getWebserviceUrl().buildUpon().appendEncodedPath(path)
            .appendQueryParameter("lang", Endpoints.getApiLanguageCode())

    /** The search as form fields; empty ones are left out. */
    private fun searchFields(data: FlightSearchData?): List<Pair<String, String>> = if (data == null) emptyList() else listOf(
        "triptype" to data.tripType.name, "from" to data.from, "to" to data.to, "from2" to data.from2, "to2" to data.to2,
        "departure" to data.departureDate?.toString(), "return" to data.returnDate?.toString(),
        "departure2" to data.departureDate2?.toString(), "adults" to data.passengers.adults.toString(),
        "children12to15" to data.passengers.children12to15.toString(),
        "children2to11" to data.passengers.children2to11.toString(), "infants" to data.passengers.infants.toString(),
        "range" to data.daysRange.toString(), "direct" to data.isDirect.toString(), "promocode" to data.promoCode,
        "currency" to data.currency
    ).mapNotNull { (name, value) -> if (value.isNullOrEmpty()) null else name to value }

    class CurrencyConfigUrl {
        fun build(): Uri = api("api/v1/mobileapp/currencies").build()
    }

    class ImportantMessagesUrl {
        fun build(): Uri = api("api/v1/mobileapp/important-messages").build()
    }

    class HomeScreenTeasersUrl {
        fun build(): Uri = api("api/v1/mobileapp/teasers").build()
    }

    /** Weather of an airport's city. */
    class IataContentUrl(private val airportCode: String) {
        fun build(): Uri = api("api/v1/iata-content").appendQueryParameter("iata", airportCode).build()
    }

    /** The partner search, answered with a deep link. */
    class FlightPartnerPickerRequest(private val data: FlightSearchData?) {
        fun build(): Uri = api("api/v1/booking/partner-deeplink")
            .apply { searchFields(data).forEach { (name, value) -> appendQueryParameter(name, value) } }.build()
    }

    /** The booking form posted from the search. */
    open class PostFlightSearchRequest(private val data: FlightSearchData) : ApiFormRequest() {
        /**
         * Subclasses override only this path and keep the same base and body.
         */
        protected open val path = "booking/flight-search"
        override fun getUri(): Uri = Endpoints.getWebsiteUrl().buildUpon().appendEncodedPath(path).build()
        /**
         * Posted bodies carry no lang parameter, and each value is percent-encoded with
         * Uri.encode.
         */
        override fun getBody(): String = searchFields(data).joinToString("&") { (name, value) -> name + "=" + Uri.encode(value) }
    }

    /** The booking site's own flight picker, for when the search cannot be posted. */
    class FlightPickerRequest(data: FlightSearchData) : PostFlightSearchRequest(data) {
        /**
         * Sends the same form as the search post, but to a different path.
         */
        override val path = "booking/flight-picker"
    }
}
