package com.bridavia.ebtlibrary.data.network.request

import com.bridavia.ebtlibrary.model.ClientInfo
import com.google.gson.annotations.SerializedName as Json

/**
 * The request object for update label request
 *
 * @property clientInfo Client information
 * @property deviceType Device type to connect to
 * @property protocolVersion String of protocol version
 * @property email Email
 * @property labelData Label data
 * @property verifyData A list of verify data
 */
data class UpdateRequest(
    @Json("clientInfo") val clientInfo: ClientInfo,
    @Json("deviceType") val deviceType: String,
    @Json("protocolVersion") val protocolVersion: String,
    @Json("email") val email: String,
    @Json("labelData") val labelData: String,
    @Json("verifyData") val verifyData: List<String>
)
