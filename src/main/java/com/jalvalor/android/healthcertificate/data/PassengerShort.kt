package com.jalvalor.android.healthcertificate.data

/**
 * This class represents the Passenger (no flight details).
 */
data class PassengerShort (
    val pt: String?,
    val firstName: String?,
    val lastName: String?
)
