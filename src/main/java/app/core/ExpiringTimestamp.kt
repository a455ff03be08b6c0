package app.core

/**
 * Syncronized way to keep track of elapsed time.
 */
class ExpiringTimestamp(
    timestamp: Long = 0L,
) {
    @Volatile
    private var lastUpdatedMs = timestamp

    /**
     * Determines if provided expiry time in milliseconds has been reached.
     */
    @Synchronized
    fun hasExpired(timeInMs: Long): Boolean {
        // With the default timestamp of 0 the elapsed time is huge, so every check reports expired
        // until markUpdated runs.
        val timeElapsed = System.currentTimeMillis() - lastUpdatedMs
        return timeElapsed >= timeInMs
    }

    /**
     * Records the current time, mark this as a time 0.
     */
    @Synchronized
    fun markUpdated() {
        lastUpdatedMs = System.currentTimeMillis()
    }
}
