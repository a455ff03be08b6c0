/*
 * Carries the url from a deep-link response; it is null when the response has none.
 */
package com.jalvalor.android.booking.data

data class DohopDeepLinkResponse(
    val url: String?
)
