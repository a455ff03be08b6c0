/*
 * The view model compares stages by name and ignores all reports after SUCCESS.
 */
package com.bridavia.ebtlibrary.model

/**
 * Stage of an update, reported with a percentage: 3 at connect, 5–80 while sending, 80 at verify,
 * 100 at the final delay and at success.
 */
enum class UpdateProgress {
    CONNECTING,
    SENDING,
    FINAL_DELAY,
    VERIFYING,
    SUCCESS
}
