package com.bridavia.ebtlibrary.model

/**
 * Has no SerializedName annotations, unlike Device; rssi is a plain Int.
 */
data class DeviceDescription(
    val name: String,
    val identifier: String,
    val rssi: Int
)
