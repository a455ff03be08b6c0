package com.bridavia.ebtlibrary.model

import oa.c_2

/**
 * All four fields are non-nullable, unlike most DecodedLabelData fields.
 */
data class Device(
    @field:c_2("description") val description: ProtocolDescription,
    @field:c_2("services") val services: List<Service>,
    @field:c_2("characteristics") val characteristics: List<Characteristic>,
    @field:c_2("discovery") val discovery: Discovery
)
