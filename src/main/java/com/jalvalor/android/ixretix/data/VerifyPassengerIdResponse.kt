/*
 * Holds an error text and isGovError, which defaults to false when the constructor call omits it.
 */
package com.jalvalor.android.ixretix.data

data class VerifyPassengerIdResponse(
    val isGovError: Boolean? = false,
    val error: String?
)
