/*
 * Holds a date with its temperature text and condition id.
 */
package com.jalvalor.android.weather.data

import org.threeten.bp.LocalDate

data class WeatherData(val date: LocalDate, val temperature: String, val conditionId: Int)
