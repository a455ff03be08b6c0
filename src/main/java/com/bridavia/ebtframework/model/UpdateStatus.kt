/*
 * The states of a tag update. They mirror the library's UpdateProgress and add NFC_DETECTED and
 * ERROR, which fromProgress never returns.
 */
package com.bridavia.ebtframework.model

import com.bridavia.ebtlibrary.model.UpdateProgress

enum class UpdateStatus {

    NFC_DETECTED,
    CONNECTING,
    SENDING,
    FINAL_DELAY,
    VERIFYING,
    SUCCESS,
    ERROR;

    companion object {

        /**
         * The when has no else branch. A new UpdateProgress constant therefore stops this from
         * compiling until it is mapped.
         */
        fun fromProgress(updateProgress: UpdateProgress): UpdateStatus {
            return when(updateProgress) {
                UpdateProgress.CONNECTING -> CONNECTING
                UpdateProgress.SENDING -> SENDING
                UpdateProgress.FINAL_DELAY -> FINAL_DELAY
                UpdateProgress.VERIFYING -> VERIFYING
                UpdateProgress.SUCCESS -> SUCCESS
            }
        }

    }

}
