package com.bridavia.ebtlibrary.model

import oa.c_2

/**
 * serviceUuid is kept as a String; nothing here checks its format.
 */
data class Service(
    @c_2("alias") val alias: String,
    @c_2("serviceUuid") val serviceUuid: String
)
