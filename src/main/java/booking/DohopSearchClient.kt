/*
 * Fetches a partner deep link for a flight search by issuing an Ion GET request and bridging its
 * callback into a suspend function through suspendCoroutine. The body is parsed as
 * DohopDeepLinkResponse and its url is returned. A callback error is rethrown to the caller, and a
 * response with no parsed body becomes HttpResponseException.
 */
package booking

import android.content.Context
import app.api.ApiUrls.FlightPartnerPickerRequest
import app.core.HttpResponseException
import com.jalvalor.android.booking.data.DohopDeepLinkResponse
import com.jalvalor.android.booking.data.FlightSearchData
import com.google.gson.reflect.TypeToken
import com.koushikdutta.ion.Ion
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class DohopSearchClient(context: Context) {

    /**
     * Holds the application context so that a pending request does not keep an Activity alive.
     */
    private val context: Context = context.applicationContext

    suspend fun fetchDeepLink(flightSearchData: FlightSearchData?): String? = suspendCoroutine { cont ->
        val url = FlightPartnerPickerRequest(flightSearchData).build().toString()
        Ion.with(context)
            .load("GET", url)
            .setTimeout(30000)
            .`as`(object : TypeToken<DohopDeepLinkResponse>() {})
            .withResponse()
            .setCallback { exception, result ->
                if (exception == null && result.result != null) {
                    cont.resume(result.result.url)
                } else if (exception == null) {
                    cont.resumeWithException(HttpResponseException(result, "@DOHOP EXCEPTION"))
                } else {
                    cont.resumeWithException(exception)
                }
            }
    }
}
