/*
 * Groups the passenger entries returned for one pnr; either field may be null.
 */
package com.jalvalor.android.healthcertificate.data

data class HealthDocumentsResponse(
    val pnr: String?,
    val passengers: List<PassengerResponse>?
)
