/*
 * Resolves files in the app's internal files folder and cache, and writes or deletes them.
 */
package app.core

import android.content.Context
import java.io.File

/**
 * The app's private file store: named files in the files folder, and folders in the cache.
 */
class BookingsApi(context: Context) {

    /**
     * The application context, so holding it does not keep an activity alive.
     */
    private val appContext = context.applicationContext

    /**
     * Only builds the path; no file is created.
     */
    fun getFile(name: String): File = File(appContext.filesDir, name)

    /** The folder [name] under the external cache, or the internal cache when none is mounted. */
    fun getExternalCacheFile(name: String): File = File(appContext.externalCacheDir ?: appContext.cacheDir, name)

    fun writeFile(file: File, bytes: ByteArray) {
        // Replaces any existing content of the file.
        file.writeBytes(bytes)
    }

    /**
     * False when the file was not deleted, including when it did not exist.
     */
    fun delete(file: File): Boolean = file.delete()
}
