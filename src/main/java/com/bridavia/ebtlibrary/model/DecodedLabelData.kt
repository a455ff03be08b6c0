package com.bridavia.ebtlibrary.model

import java.util.Calendar
import java.util.Locale

import oa.c_2

/**
 * flightDate holds a day of the year, which printDate pairs with flightDateYear.
 */
data class DecodedLabelData(
    @field:c_2("pnr") val pnr: String,
    @field:c_2("destinationName") val destinationName: String?,
    @field:c_2("sequenceNumber") val sequenceNumber: String?,
    @field:c_2("licensePlateCode") val licensePlateCode: String,
    @field:c_2("flightdate") val flightDate: Int,
    @field:c_2("flightdateYear") val flightDateYear: Int,
    @field:c_2("issuingStation") val issuingStation: String,
    @field:c_2("flightData") val flightData: String,
    @field:c_2("passengerNameData") val passengerNameData: String,
    @field:c_2("airlineFrequentFlyerLevel") val airlineFrequentFlyerLevel: String?,
    @field:c_2("showGreenBars") val showGreenBars: String?,
    @field:c_2("optionalData") val optionalData: String?,
    @field:c_2("layoutField01") val layoutField01: String?,
    @field:c_2("layoutField02") val layoutField02: String?,
    @field:c_2("layoutField03") val layoutField03: String?,
    @field:c_2("layoutField04") val layoutField04: String?,
    @field:c_2("layoutField05") val layoutField05: String?,
    @field:c_2("layoutField06") val layoutField06: String?,
    @field:c_2("layoutField07") val layoutField07: String?,
    @field:c_2("layoutField08") val layoutField08: String?,
    @field:c_2("layoutField09") val layoutField09: String?,
    @field:c_2("layoutField10") val layoutField10: String?,
    @field:c_2("layoutField11") val layoutField11: String?,
    @field:c_2("layoutField12") val layoutField12: String?,
    @field:c_2("layoutField13") val layoutField13: String?,
    @field:c_2("layoutField14") val layoutField14: String?,
    @field:c_2("layoutField15") val layoutField15: String?,
    @field:c_2("layoutField16") val layoutField16: String?,
) {
    fun printDate(): String {
        // Starts from the current moment; only the year and day fields set below shape the result.
        val cal: Calendar = Calendar.getInstance()
        cal.set(Calendar.YEAR, this.flightDateYear)
        // Calendar is lenient by default, so a day past the year's end rolls into the next year.
        // Day 60 gives 29 Feb in 2024 but 1 Mar in 2023.
        cal.set(Calendar.DAY_OF_YEAR, this.flightDate)

        val day = cal.get(Calendar.DAY_OF_MONTH)
        // The month is always English whatever the device locale, and the day has no zero padding,
        // e.g. "5 Mar".
        val month = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT,
            java.util.Locale.ENGLISH)

        return "$day $month"
    }
}
