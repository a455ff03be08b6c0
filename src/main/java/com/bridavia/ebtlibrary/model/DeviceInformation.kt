package com.bridavia.ebtlibrary.model

import oa.c_2

/**
 * Pairs one device type with the list of Bluetooth commands for it.
 */
data class DeviceInformation(
        @field:c_2("deviceType") val deviceType: String,
        @field:c_2("commands") val commands: List<BluetoothCommand>
)
