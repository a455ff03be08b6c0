/*
 * Describes one flight segment: its route, its times, a numeric readiness status and a nullable
 * list of document groups.
 */
package com.jalvalor.android.healthcertificate.data

data class FlightResponse(
    val segmentTattoo: String?,
    val flightNumber: String?,
    val carrier: String?,
    val departureDate: String?,
    val arrivalDate: String?,
    val origin: String?,
    val destination: String?,
    val readinessStatus: Int?,
    val documents: List<DocumentResponse>?
)
