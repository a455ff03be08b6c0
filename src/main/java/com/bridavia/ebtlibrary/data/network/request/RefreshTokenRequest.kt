package com.bridavia.ebtlibrary.data.network.request

import com.bridavia.ebtlibrary.model.ClientInfo
import com.google.gson.annotations.SerializedName as Json

/**
 * The request object to refresh access token
 *
 * @property clientInfo Client information
 * @property refreshToken Refresh token
 */
data class RefreshTokenRequest(
    @Json("clientInfo") val clientInfo: ClientInfo,
    @Json("refreshToken") val refreshToken: String
)
