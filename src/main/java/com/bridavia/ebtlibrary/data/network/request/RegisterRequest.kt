package com.bridavia.ebtlibrary.data.network.request

import com.bridavia.ebtlibrary.model.ClientInfo
import com.google.gson.annotations.SerializedName as Json

/**
 * The request object to register a label
 *
 * @property clientInfo Client information
 * @property deviceType Device type
 * @property protocolVersion String of protocol version
 * @property verifyData A list of verify data
 * @property accessToken Access token, if any
 * @property base64Image Base64 encoded image, sent as "image"
 */
data class RegisterRequest(
    @Json("clientInfo") val clientInfo: ClientInfo,
    @Json("deviceType") val deviceType: String,
    @Json("protocolVersion") val protocolVersion: String,
    @Json("verifyData") val verifyData: List<String>,
    @Json("accessToken") var accessToken: String? = null,
    @Json("image") var base64Image: String? = null
)
