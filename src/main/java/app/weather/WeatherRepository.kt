/*
 * Fetches weather for an airport code over HTTP with Ion and parses the JSON into
 * WeatherServciceResponse. It turns Ion's callback into a suspend function that returns mapped
 * WeatherData, current day first.
 */
package app.weather

import android.content.Context
import app.api.ApiUrls.IataContentUrl
import com.jalvalor.android.weather.data.WeatherData
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

internal class WeatherRepository(
    context: Context,
) {

    /**
     * Only the application context is kept, so the repository does not hold on to an Activity.
     */
    private val appContext: Context = context.applicationContext

    suspend fun fetchWeather(airportCode: String): List<WeatherData> = suspendCoroutine { cont ->
        val requestBuilder = Ion.with(appContext)
        requestBuilder.load(IataContentUrl(airportCode).build().toString())
            .`as`(WeatherServciceResponse::class.java)
            .setCallback(object : FutureCallback<WeatherServciceResponse> {
                override fun onCompleted(e: Exception?, result: WeatherServciceResponse?) {
                    if (e != null) {
                        // Request errors resume the coroutine with the exception, so fetchWeather
                        // throws it to its caller.
                        cont.resumeWithException(e)
                    } else {
                        cont.resume(result!!.toWeatherDataList())
                    }
                }
            })
    }
}
