package com.jalvalor.android.healthcertificate.data

/**
 * This class represents the Passenger and all of his/her flights.
 */
data class PassengerResponse(
        val name: String?,
        val lastName: String?,
        val passengerReference: String?,
        val passengerType: String?,
        val email: String?,
        val flights: List<FlightResponse>?
)
