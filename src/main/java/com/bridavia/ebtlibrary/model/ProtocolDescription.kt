/*
 * Gson fills this from JSON keys protocolVersion, deviceType and name, all read as strings.
 */
package com.bridavia.ebtlibrary.model

import com.google.gson.annotations.SerializedName

data class ProtocolDescription(
    @SerializedName("protocolVersion") val protocolVersion: String,
    @SerializedName("deviceType") val deviceType: String,
    @SerializedName("name") val name: String
)
