/*
 * Returns did, photo URI and document id; isGovError defaults to false when the constructor call
 * omits it.
 */
package com.jalvalor.android.ixretix.data

data class IdDetailsResponse(
    val did: String?,
    val id_photo_uri: String?,
    val document_id: String?,
    val isGovError: Boolean? = false,
    val error: String?
)
