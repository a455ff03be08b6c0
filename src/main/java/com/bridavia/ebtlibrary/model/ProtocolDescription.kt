package com.bridavia.ebtlibrary.model

import oa.c_2

/**
 * protocolVersion is a String here, unlike the Int version in Protocol.
 */
data class ProtocolDescription(
    @c_2("protocolVersion") val protocolVersion: String,
    @c_2("deviceType") val deviceType: String,
    @c_2("name") val name: String
)
