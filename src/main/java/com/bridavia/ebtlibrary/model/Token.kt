package com.bridavia.ebtlibrary.model

import oa.c_2

data class Token(
    @c_2("accessToken") val accessToken: String,
    @c_2("refreshToken") val refreshToken: String,
    @c_2("tokenType") val tokenType: String,
    @c_2("expiresIn") val expiresIn: Long,
) {
    /**
     * Built on every read: tokenType "Bearer" with accessToken "abc" gives "Bearer abc".
     */
    val authorization: String get() = "$tokenType $accessToken"
}
