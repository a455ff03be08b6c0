/*
 * Maps a readiness status code to an UploadDocumentStates value, giving DEFAULT_EMPTY when it
 * matches none of the known codes. A PENDING status is split by the document groups. It stays
 * PENDING when some group is uploaded and none is rejected, and otherwise becomes
 * DENIED_VALIDATION.
 */
package app.document

import com.jalvalor.android.healthcertificate.data.DocumentGroupStatus
import com.jalvalor.android.healthcertificate.data.DocumentReadinessStatus
import com.jalvalor.android.healthcertificate.data.DocumentResponse
import com.jalvalor.android.healthcertificate.data.UploadDocumentStates

fun Int?.getUploadDocumentStates(docGroupStatusList: List<DocumentResponse>?): UploadDocumentStates {
    return if (this == DocumentReadinessStatus.EMPTY_OR_NOT_UPLOADED.value) {
        UploadDocumentStates.NOT_UPLOADED
    } else if (this == DocumentReadinessStatus.READY_TO_FLY.value) {
        UploadDocumentStates.SUCCESSFUL_VERIFICATION
    } else if (this == DocumentReadinessStatus.EXPIRED.value) {
        UploadDocumentStates.EXPIRED
    } else if (this == DocumentReadinessStatus.PENDING.value && isUploadedWithoutRejection(docGroupStatusList)) {
        UploadDocumentStates.PENDING
    } else if (this == DocumentReadinessStatus.PENDING.value && !isUploadedWithoutRejection(docGroupStatusList)) {
        UploadDocumentStates.DENIED_VALIDATION
    } else {
        UploadDocumentStates.DEFAULT_EMPTY
    }
}

private fun isUploadedWithoutRejection(docGroupStatusList: List<DocumentResponse>?): Boolean {
    var isUploaded = false
    var isRejected = false
    // Scans every group, so one rejection outweighs any number of uploads.
    docGroupStatusList?.forEach {
        if (it.groupStatus == DocumentGroupStatus.UPLOADED.value) isUploaded = true
        if (it.groupStatus == DocumentGroupStatus.REJECTED.value) isRejected = true
    }
    return isUploaded && !isRejected
}
