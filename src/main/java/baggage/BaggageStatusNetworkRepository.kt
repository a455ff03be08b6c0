/*
 * Fetches baggage status JSON by POSTing the serialized request to the booking endpoint with Ion,
 * turning its callback into a suspending call. Each successful body is written to a cache file.
 * When the request fails or returns a non-2xx code, that cached text is returned instead, so
 * callers get the last good payload rather than an error whenever a cache exists.
 */
package baggage

import com.jalvalor.android.core.AegeanApp
import app.api.Endpoints
import com.koushikdutta.ion.Ion
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import kotlin.coroutines.suspendCoroutine

open class BaggageStatusNetworkRepository : BaggageStatusRepositoryBase() {

    /**
     * Lazy, so the app instance is only needed on first cache access; it is a single fixed file,
     * so each success overwrites the previous payload.
     */
    private val cacheFile by lazy {
        File(AegeanApp.getInstance().getCacheDir(), "baggage_status_cache.json")
    }

    /**
     * Write failures are swallowed; a failed write just leaves the older cache in place.
     */
    private fun writeCacheFile(data: String) {
        try {
            OutputStreamWriter(FileOutputStream(cacheFile), Charsets.UTF_8).use { it.write(data) }
        } catch (e: Exception) {
        }
    }

    /**
     * Returns null when the file is missing or unreadable, which the callback treats as having no
     * cache.
     */
    private fun readCacheFile(): String? {
        return try {
            BufferedReader(InputStreamReader(FileInputStream(cacheFile), Charsets.UTF_8), 8192)
                .use { it.readText() }
        } catch (e: Exception) {
            null
        }
    }

    override suspend fun requestStatusJson(request: BaggageStatusRequest): String {
        val payload = json.encodeToString(BaggageStatusRequest.serializer(), request)
        // Resumed once from the Ion callback; the status code is checked first, so a 404 wins even
        // when ex is also set.
        return suspendCoroutine { continuation ->
            Ion.with(AegeanApp.getInstance())
                .load("POST", Endpoints.getBookingUrl().toString())
                .setHeader("Content-Type", "application/json")
                .setStringBody(payload)
                .asString()
                .withResponse()
                .setCallback { ex, response ->
                    // A 404 yields an empty payload; on errors the last cached payload is used.
                    val status = response?.headers?.code()
                    val result = if (status == 404) {
                        Result.success("{}")
                    } else {
                        when {
                            ex != null -> {
                                val cached = readCacheFile()
                                if (cached != null) Result.success(cached) else Result.failure(ex)
                            }
                            status != null && status !in 200..299 -> {
                                val cached = readCacheFile()
                                if (cached != null) Result.success(cached) else Result.failure(Exception("HTTP $status"))
                            }
                            else -> {
                                val body = response.result
                                writeCacheFile(body)
                                Result.success(body)
                            }
                        }
                    }
                    continuation.resumeWith(result)
                }
        }
    }
}
