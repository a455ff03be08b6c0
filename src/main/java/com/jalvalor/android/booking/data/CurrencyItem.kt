package com.jalvalor.android.booking.data

/**
 * Pairs a currency with the symbol shown for it.
 */
data class CurrencyItem (
    val Currency: String,
    val Symbol: String
)
