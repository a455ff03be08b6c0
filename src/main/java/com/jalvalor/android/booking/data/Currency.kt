package com.jalvalor.android.booking.data

/**
 * Holds a single currency value as a plain string.
 */
data class Currency (
    val Value: String
)
