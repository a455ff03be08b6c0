package com.bridavia.ebtlibrary.data.network.request

import com.bridavia.ebtlibrary.model.ClientInfo
import com.google.gson.annotations.SerializedName as Json

/**
 * The request object to confirm a device update.
 *
 * @property clientInfo Client information
 * @property deviceType Device type to connect to
 * @property protocolVersion String of protocol version
 * @property labelId Label id
 * @property verifyData A list of verify data
 * @property accessToken Access token, if any
 */
data class ConfirmUpdateRequest(
    @Json("clientInfo") val clientInfo: ClientInfo,
    @Json("deviceType") val deviceType: String,
    @Json("protocolVersion") val protocolVersion: String,
    @Json("verifyData") val verifyData: List<String>,
    @Json("labelId") val labelId: String,
    @Json("accessToken") val accessToken: String? = null
)
