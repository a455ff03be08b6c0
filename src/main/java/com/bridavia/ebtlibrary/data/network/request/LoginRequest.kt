package com.bridavia.ebtlibrary.data.network.request

import com.bridavia.ebtlibrary.model.ClientInfo
import com.google.gson.annotations.SerializedName as Json

/**
 * The request object for login
 *
 * @property clientInfo Client information
 * @property username User name for authentication
 * @property password Password for authentication
 */
data class LoginRequest(
    @Json("clientInfo") val clientInfo: ClientInfo,
    @Json("username") val username: String,
    @Json("password") val password: String
)
