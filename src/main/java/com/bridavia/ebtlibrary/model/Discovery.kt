package com.bridavia.ebtlibrary.model

import oa.c_2

/**
 * Either channel, Bluetooth or NFC, may be absent.
 */
data class Discovery(
        @field:c_2("bluetooth") val bluetooth: Bluetooth?,
        @field:c_2("nfc") val nfc: Nfc?
) {
    /**
     * Unlike service and name, rssiThreshold has no c_2 annotation.
     */
    data class Bluetooth(
            @field:c_2("service") val service: String?,
            @field:c_2("name") val name: String?,
            val rssiThreshold: RssiThreshold?
    )

    data class Nfc(
            @field:c_2("power") val power: String,
            @field:c_2("data") val data: String
    )

    /**
     * Nothing here checks that upper is above lower.
     */
    data class RssiThreshold(
            val upper: Int,
            val lower: Int
    )
}
