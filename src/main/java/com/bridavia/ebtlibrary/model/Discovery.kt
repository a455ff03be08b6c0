/*
 * Gson-mapped discovery settings with an optional Bluetooth section (service, name, RSSI bounds)
 * and an optional NFC section (power, data).
 */
package com.bridavia.ebtlibrary.model

import com.google.gson.annotations.SerializedName

data class Discovery(
        @field:SerializedName("bluetooth") val bluetooth: Bluetooth?,
        @field:SerializedName("nfc") val nfc: Nfc?
) {
    data class Bluetooth(
            @field:SerializedName("service") val service: String?,
            @field:SerializedName("name") val name: String?,
            val rssiThreshold: RssiThreshold?
    )

    data class Nfc(
            @field:SerializedName("power") val power: String,
            @field:SerializedName("data") val data: String
    )

    data class RssiThreshold(
            val upper: Int,
            val lower: Int
    )
}
