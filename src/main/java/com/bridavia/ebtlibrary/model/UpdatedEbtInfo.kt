/*
 * Result of an update: optional signed and decoded label data, device info, and a status string.
 */
package com.bridavia.ebtlibrary.model

data class UpdatedEbtInfo(
    val signedLabelData: String? = null,
    val labelData: DecodedLabelData? = null,
    val deviceInfo: DeviceInfo?,
    val status: String
) {
    companion object {
        public const val STATUS_ERROR = "error"
        public const val STATUS_SUCCESS = "success"
    }

    /**
     * Exact, case-sensitive match, so any status but "success", including "error", counts as
     * failure.
     */
    fun isSuccessful(): Boolean = status == STATUS_SUCCESS
}
