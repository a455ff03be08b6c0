package app.weather

import com.google.gson.annotations.SerializedName

/** Parsed from IataContentUrl weather JSON */
internal data class WeatherServciceResponse(
    @SerializedName("Location") val location: String,
    @SerializedName("Current") val current: WeatherDataDay,
    @SerializedName("Forecast") val forecast: List<WeatherDataDay>,
)
