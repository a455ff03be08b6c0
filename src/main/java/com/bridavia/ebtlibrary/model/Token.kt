/*
 * Holds a Gson-mapped token response and builds an authorization header value from it.
 */
package com.bridavia.ebtlibrary.model

import com.google.gson.annotations.SerializedName

data class Token(
    @SerializedName("accessToken") val accessToken: String,
    @SerializedName("refreshToken") val refreshToken: String,
    @SerializedName("tokenType") val tokenType: String,
    @SerializedName("expiresIn") val expiresIn: Long,
) {
    /**
     * Type, then one space, then access token: "Bearer" and "abc" give "Bearer abc".
     */
    val authorization: String get() = "$tokenType $accessToken"
}
