/*
 * Names the states a document upload can be in, plus an empty default.
 */
package com.jalvalor.android.healthcertificate.data

enum class UploadDocumentStates {
    SUCCESSFUL_VERIFICATION,
    PENDING,
    DENIED_VALIDATION,
    NOT_UPLOADED,
    EXPIRED,
    DEFAULT_EMPTY
}
