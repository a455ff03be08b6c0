/*
 * Holds label fields that Gson fills from the annotated JSON keys. printDate reads flightDate as a
 * day of the year in flightDateYear and formats it as a day and a short month.
 */
package com.bridavia.ebtlibrary.model

import java.util.Calendar
import java.util.Locale

import com.google.gson.annotations.SerializedName

data class DecodedLabelData(
    @field:SerializedName("pnr") val pnr: String,
    @field:SerializedName("destinationName") val destinationName: String?,
    @field:SerializedName("sequenceNumber") val sequenceNumber: String?,
    @field:SerializedName("licensePlateCode") val licensePlateCode: String,
    @field:SerializedName("flightdate") val flightDate: Int,
    @field:SerializedName("flightdateYear") val flightDateYear: Int,
    @field:SerializedName("issuingStation") val issuingStation: String,
    @field:SerializedName("flightData") val flightData: String,
    @field:SerializedName("passengerNameData") val passengerNameData: String,
    @field:SerializedName("airlineFrequentFlyerLevel") val airlineFrequentFlyerLevel: String?,
    @field:SerializedName("showGreenBars") val showGreenBars: String?,
    @field:SerializedName("optionalData") val optionalData: String?,
    @field:SerializedName("layoutField01") val layoutField01: String?,
    @field:SerializedName("layoutField02") val layoutField02: String?,
    @field:SerializedName("layoutField03") val layoutField03: String?,
    @field:SerializedName("layoutField04") val layoutField04: String?,
    @field:SerializedName("layoutField05") val layoutField05: String?,
    @field:SerializedName("layoutField06") val layoutField06: String?,
    @field:SerializedName("layoutField07") val layoutField07: String?,
    @field:SerializedName("layoutField08") val layoutField08: String?,
    @field:SerializedName("layoutField09") val layoutField09: String?,
    @field:SerializedName("layoutField10") val layoutField10: String?,
    @field:SerializedName("layoutField11") val layoutField11: String?,
    @field:SerializedName("layoutField12") val layoutField12: String?,
    @field:SerializedName("layoutField13") val layoutField13: String?,
    @field:SerializedName("layoutField14") val layoutField14: String?,
    @field:SerializedName("layoutField15") val layoutField15: String?,
    @field:SerializedName("layoutField16") val layoutField16: String?,
) {
    // For flightDate 45 in a non-leap year, January's 31 days leave day 14 of February, which
    // gives "14 Feb".
    fun printDate(): String {
        // Only date fields are overwritten below, so the current time of day is kept but does not
        // change the result.
        val cal: Calendar = Calendar.getInstance()
        cal.set(Calendar.YEAR, this.flightDateYear)
        // Setting DAY_OF_YEAR after YEAR makes the calendar resolve the date from these two
        // fields. The lenient default rolls values over, so day 0 gives 31 Dec of the previous
        // year.
        cal.set(Calendar.DAY_OF_YEAR, this.flightDate)

        val day = cal.get(Calendar.DAY_OF_MONTH)
        // The English locale keeps the month abbreviation the same regardless of the device
        // language.
        val month = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT,
            java.util.Locale.ENGLISH)

        // The day is not zero-padded, so the fifth of March prints as "5 Mar".
        return "$day $month"
    }
}
