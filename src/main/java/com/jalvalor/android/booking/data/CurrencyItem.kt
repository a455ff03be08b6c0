/*
 * Pairs a currency code with its display symbol, read by Gson from the "Currency" and "Symbol"
 * fields.
 */
package com.jalvalor.android.booking.data

import com.google.gson.annotations.SerializedName

data class CurrencyItem (
    @SerializedName("Currency") val currency: String,
    @SerializedName("Symbol") val symbol: String
)
