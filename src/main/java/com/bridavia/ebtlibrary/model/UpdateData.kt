/*
 * Bundles device info, Bluetooth commands and an optional label id, null by default.
 */
package com.bridavia.ebtlibrary.model

data class UpdateData(
        val labelId: String? = null,
        val deviceInfo: DeviceInfo,
        val commands: List<BluetoothCommand>
)
