package com.bridavia.ebtlibrary.data.network.request

import com.bridavia.ebtlibrary.model.ClientInfo
import com.google.gson.annotations.SerializedName as Json

/**
 * The request object for the preflight call.
 *
 * @property clientInfo Client information
 * @property protocolVersion Protocol version, sent as "version"
 */
data class PreflightRequest(
    @Json("clientInfo") val clientInfo: ClientInfo,
    @Json("version") val protocolVersion: Int
)
