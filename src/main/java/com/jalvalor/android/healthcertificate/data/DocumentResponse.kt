/*
 * Holds one document group's submission flag and numeric status; both may be null.
 */
package com.jalvalor.android.healthcertificate.data

data class DocumentResponse(
    val groupHasSubmitted: Boolean?,
    val groupStatus: Int?
)
