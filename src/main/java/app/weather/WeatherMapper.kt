package app.weather

import com.jalvalor.android.weather.data.WeatherData
import org.threeten.bp.LocalDate

/**
 * Maps [WeatherServciceResponse] to a list of [WeatherData]: the current weather first, then the forecast days.
 */
internal fun WeatherServciceResponse.toWeatherDataList(): List<WeatherData> {
    val current = this.current.toWeatherData(isCurrent = true)
    val forecast = this.forecast.map { it.toWeatherData() }
    return listOf(current, *forecast.toTypedArray())
}

private fun WeatherDataDay.toWeatherData(isCurrent: Boolean = false): WeatherData {
    // A missing or non-numeric code becomes 0, which has no icon.
    val code = conditionCode.toIntOrNull() ?: 0
    // The offset counts from the device's current date: "0" is today and "2" the day after
    // tomorrow.
    val date = LocalDate.now().plusDays(dayOffset.toLong())
    // Current weather shows the present temperature; forecast days show their maximum.
    val temp = if (isCurrent) temperature else maxTemperature
    return WeatherData(date, temp, code)
}
