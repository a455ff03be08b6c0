/*
 * Gson fills this from JSON: a version number, devices, and the deviceInformation list.
 */
package com.bridavia.ebtlibrary.model

import com.google.gson.annotations.SerializedName

data class Protocol(
    @SerializedName("version") val version: Int,
    @SerializedName("devices") val devices: List<Device>,
    @SerializedName("deviceInformation") val deviceInformationList: List<DeviceInformation>
)
