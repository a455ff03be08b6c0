/*
 * Describes one Bluetooth command step read from JSON through Gson's SerializedName keys.
 */
package com.bridavia.ebtlibrary.model

import com.google.gson.annotations.SerializedName

/**
 * Only characteristic is declared non-null; the three lists and write, delay and jumpTo are
 * nullable, so a command that omits a JSON key leaves that field null.
 */
data class BluetoothCommand(
    // Common fields
    @SerializedName("characteristic")
    val characteristic: String,
    @SerializedName("proceed")
    val proceed: List<String>?,
    @SerializedName("abort")
    val abort: List<String>?,
    @SerializedName("jump")
    val jump: List<String>?,
    // Write command values
    @SerializedName("write")
    val write: String?,
    // Delay command values
    @SerializedName("delay")
    val delay: Int?,
    // Jump command values
    @SerializedName("jumpTo")
    val jumpTo: Int?
)
