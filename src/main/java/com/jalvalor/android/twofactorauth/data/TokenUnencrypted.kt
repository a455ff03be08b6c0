/*
 * Plain value holder for token fields; each property is nullable and defaults to null.
 */
package com.jalvalor.android.twofactorauth.data

data class TokenUnencrypted(
    val login: String? = null,
    val created: String? = null,
    val expiry: String? = null,
    val type: Int? = null
)
