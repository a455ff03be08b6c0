/*
 * Holds a single currency value that Gson reads from the JSON field "Value".
 */
package com.jalvalor.android.booking.data

import com.google.gson.annotations.SerializedName

data class Currency (
    @SerializedName("Value") val value: String
)
