/*
 * Immutable Gson-mapped record of a device's type, uid, display name, tid and battery, each read
 * from the JSON key of the same name.
 */
package com.bridavia.ebtlibrary.model

import com.google.gson.annotations.SerializedName

data class DeviceInfo(
        @field:SerializedName("deviceType") val deviceType: String,
        @field:SerializedName("uid") val uid: String,
        @field:SerializedName("displayName") val displayName: String,
        @field:SerializedName("tid") val tid: String,
        @field:SerializedName("battery") val battery: String
)
