/*
 * Value holder for a validate response: a result flag, error details, attempts stored as a String,
 * a token, an id, and a nested TokenUnencrypted.
 */
package com.jalvalor.android.twofactorauth.data

/**
 * Every field defaults to null, so any subset can be left unset.
 */
data class TwoFactorAuthValidateOtpResponse(
    val result: Boolean? = null,
    val errorCode: String? = null,
    val errorMessage: String? = null,
    val attempts: String? = null,
    val token: String? = null,
    val frequentFlyerId: String? = null,
    val tokenUnencrypted: TokenUnencrypted? = null
)
