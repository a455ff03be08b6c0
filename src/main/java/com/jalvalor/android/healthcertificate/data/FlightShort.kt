/*
 * Pairs st with a flight number; either field may be null.
 */
package com.jalvalor.android.healthcertificate.data

data class FlightShort(
    val st: String?,
    val flightNumber: String?
)
