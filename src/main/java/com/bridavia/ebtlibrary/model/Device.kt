/*
 * Groups a protocol description, service and characteristic lists, and discovery settings, mapped
 * by Gson from the matching JSON keys.
 */
package com.bridavia.ebtlibrary.model

import com.google.gson.annotations.SerializedName

data class Device(
    @field:SerializedName("description") val description: ProtocolDescription,
    @field:SerializedName("services") val services: List<Service>,
    @field:SerializedName("characteristics") val characteristics: List<Characteristic>,
    @field:SerializedName("discovery") val discovery: Discovery
)
