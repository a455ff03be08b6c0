package com.bridavia.ebtlibrary.model

import oa.c_2

/**
 * All five fields are non-null strings, and battery is stored as text.
 */
data class DeviceInfo(
        @field:c_2("deviceType") val deviceType: String,
        @field:c_2("uid") val uid: String,
        @field:c_2("displayName") val displayName: String,
        @field:c_2("tid") val tid: String,
        @field:c_2("battery") val battery: String
)
