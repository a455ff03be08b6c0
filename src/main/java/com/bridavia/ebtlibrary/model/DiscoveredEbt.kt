/*
 * Bundles an optional Ebt, its protocol and device descriptions, and an Android BluetoothDevice
 * visible only inside this module.
 */
package com.bridavia.ebtlibrary.model

import android.bluetooth.BluetoothDevice

data class DiscoveredEbt(
        val ebt: Ebt?,
        val protocolDescription: ProtocolDescription,
        val deviceDescription: DeviceDescription,
        internal val bluetoothDevice: BluetoothDevice
)
