package com.jalvalor.android.healthcertificate.data

// Segment lifecycle and progress of ready to fly scenario
enum class DocumentReadinessStatus(val value: Int) {
    /**
     * Each code equals its ordinal, so reordering entries breaks that match.
     */
    EMPTY_OR_NOT_UPLOADED(0), PENDING(1), READY_TO_FLY(2), EXPIRED(3)
}
