/*
 * Gson model of one weather day; all fields, including day offset and condition code, stay Strings
 * and are converted later when mapped.
 */
package app.weather

import com.google.gson.annotations.SerializedName

internal data class WeatherDataDay(
    @SerializedName("DayOfWeek") val dayOfWeek: String,
    @SerializedName("DayOffset") val dayOffset: String,
    @SerializedName("Temperature") val temperature: String,
    @SerializedName("MaxTemperature") val maxTemperature: String,
    @SerializedName("ConditionCode") val conditionCode: String,
)
