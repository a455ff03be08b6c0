/*
 * Holds an airport code and whether mobile check-in is available there.
 */
package com.jalvalor.android.home.mCheckIn.data

data class MobileCheckInAirport(
    val ckiAvailable: Boolean,
    val airportCode: String
)
