/*
 * Holds three nullable strings: did, plus photo and QR values.
 */
package com.jalvalor.android.ixretix.data

data class IdDetails(
    val did: String?,
    val id_photo: String?,
    val id_qr: String?
)
