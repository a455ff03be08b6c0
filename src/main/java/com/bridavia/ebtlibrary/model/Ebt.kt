/*
 * Gson-mapped Ebt record: the same fields as DeviceInfo, plus a guid, with the battery read from
 * lastBattery instead of battery.
 */
package com.bridavia.ebtlibrary.model

import com.google.gson.annotations.SerializedName

data class Ebt(
        @field:SerializedName("deviceType") val deviceType: String,
        @field:SerializedName("uid") val uid: String,
        @field:SerializedName("displayName") val displayName: String,
        @field:SerializedName("guid") val guid: String,
        @field:SerializedName("tid") val tid: String,
        @field:SerializedName("lastBattery") val lastBattery: String
)
