package com.bridavia.ebtlibrary.model

import oa.c_2

/**
 * Both lists are declared non-null, so having no entries means empty lists.
 */
data class Protocol(
    @c_2("version") val version: Int,
    @c_2("devices") val devices: List<Device>,
    @c_2("deviceInformation") val deviceInformationList: List<DeviceInformation>
)
