package com.bridavia.ebtlibrary.model

import oa.c_2

/**
 * Holds DeviceInfo's fields plus guid, with battery named lastBattery.
 */
data class Ebt(
        @field:c_2("deviceType") val deviceType: String,
        @field:c_2("uid") val uid: String,
        @field:c_2("displayName") val displayName: String,
        @field:c_2("guid") val guid: String,
        @field:c_2("tid") val tid: String,
        @field:c_2("lastBattery") val lastBattery: String
)
