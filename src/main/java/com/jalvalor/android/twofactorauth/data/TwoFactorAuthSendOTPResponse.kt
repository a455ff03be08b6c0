/*
 * Value holder for a send response: a result flag, error code and message, attempt and re-issue
 * limits, and a duration in seconds.
 */
package com.jalvalor.android.twofactorauth.data

data class TwoFactorAuthSendOTPResponse(
    val result: Boolean? = null,
    val errorCode: String? = null,
    val errorMessage: String? = null,
    val maxAttempts: Int? = null,
    val maxReIssues: Int? = null,
    val durationInSeconds: Int? = null
)
