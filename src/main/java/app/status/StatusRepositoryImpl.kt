/*
 * Serves the status from an expiring in-memory cache. On a miss it fetches through WebCall and
 * converts with Status.fromRaw. Opened popup IDs are persisted in SharedPreferences. The cache is
 * filled only after a successful load, and clear empties it so the next load fetches again.
 */
package app.status

import android.content.SharedPreferences

import app.core.ExpiringProperty

import kotlinx.coroutines.coroutineScope

class StatusRepositoryImpl(
    private val storage: SharedPreferences,
    private val webCall: WebCall
) : StatusRepository {

    /**
     * Passed to ExpiringProperty as expireTime for the cached status.
     */
    private val cacheDuration = 60_000L

    private var cache: Status? by ExpiringProperty(
        expireTime = cacheDuration
    )

    override fun clear() {
        cache = null
    }

    override suspend fun load(): Status? = coroutineScope {

        // A present cached value skips the network call. A null cache falls through to a fresh
        // fetch.
        cache?.let {
            return@coroutineScope it
        }

        // Any Throwable from the fetch yields null and leaves the cache empty, so the next load
        // retries.
        val raw = try {
            webCall.fetch()
        } catch (e: Throwable) {
            return@coroutineScope null
        }

        val status = try {
            Status.fromRaw(raw)
        } catch (e: Throwable) {
            return@coroutineScope null
        }

        // Stored only after both fetch and conversion succeed.
        cache = status

        status
    }

    override val openedPopups: Set<String>
        get() {
            // Returns an empty set when the key was never written.
            val ids = storage.getStringSet(storageKey, null) ?: emptySet()
            return ids
        }

    override fun markPopupOpened(id: String) {
        val ids = storage.getStringSet(storageKey, null) ?: emptySet()
        // ids + id builds a new set instead of changing the stored one. Adding an ID already
        // present leaves the contents unchanged.
        storage.edit().putStringSet(
            storageKey, ids + id
        ).apply()
    }

    companion object {

        private const val storageKey = "OPENED_POPUPS"
    }
}
