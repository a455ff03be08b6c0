/*
 * Gson-mapped pair of a device type and a list of BluetoothCommand entries, read from keys
 * deviceType and commands.
 */
package com.bridavia.ebtlibrary.model

import com.google.gson.annotations.SerializedName

data class DeviceInformation(
        @field:SerializedName("deviceType") val deviceType: String,
        @field:SerializedName("commands") val commands: List<BluetoothCommand>
)
