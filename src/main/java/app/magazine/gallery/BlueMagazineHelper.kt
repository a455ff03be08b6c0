/*
 * Caches the issue list as raw JSON in internal storage and maps each issue to its server PDF, its
 * cover image and a local download file. The list is read only once, in the constructor, so
 * prepare must finish before an instance is built for that instance to see the new list. Local
 * file names come from the issue name, so getFile, getUrl and isDownloaded all point at the same
 * path for the same name.
 */
package app.magazine.gallery

import android.content.Context
import android.net.Uri
import android.os.Environment
import app.api.Endpoints
import com.google.gson.Gson
import com.jalvalor.android.bluemagazine.data.BlueMagazine
import com.koushikdutta.ion.Ion
import java.io.File

/**
 * The magazine issues: prepare() fetches the list from the web site into a file (so the last list
 * stays at hand offline), an instance reads it. Each issue's PDF is downloaded through
 * DownloadManager into the app's external files folder, where the reader opens it.
 */
class BlueMagazineHelper(context: Context) {

    companion object {
        private const val LIST_FILE = "blue_magazines.json"

        private fun listUri(): Uri =
            Endpoints.getWebsiteUrl().buildUpon().appendEncodedPath("api/v1/mobileapp/blue-magazines").build()

        /** Blocking: runs off the main thread. A failed fetch keeps the list fetched before. */
        @JvmStatic
        fun prepare(context: Context) {
            try {
                // get() blocks until the body arrives or the 30-second timeout ends; a failure
                // throws and lands in the catch below.
                val json = Ion.with(context).load(listUri().toString()).setTimeout(30000).asString().get()
                if (json != null) {
                    // The result is discarded; parsing here only makes a body that is not a
                    // magazine array throw before it can overwrite the stored list.
                    Gson().fromJson(json, Array<BlueMagazine>::class.java)
                    File(context.filesDir, LIST_FILE).writeText(json)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Null when external storage is unavailable; File(null, name) then gives a path made of the
     * name alone.
     */
    private val folder: File? = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)

    val magazines: List<BlueMagazine> = File(context.filesDir, LIST_FILE).let { file ->
        try {
            // A stored file that fails to parse, or that parses to null, gives an empty list, so
            // isLoaded is false.
            if (file.exists()) Gson().fromJson(file.readText(), Array<BlueMagazine>::class.java)?.toList().orEmpty()
            else emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    val isLoaded: Boolean get() = magazines.isNotEmpty()

    /** The issue's PDF on the server, relative links resolved against the web site. */
    fun getRemoteUri(magazine: BlueMagazine): Uri = resolve(magazine.url)

    fun getImageUri(magazine: BlueMagazine): Uri = resolve(magazine.image)

    private fun resolve(link: String?): Uri {
        val uri = Uri.parse(link.orEmpty())
        return if (uri.scheme != null) uri else Endpoints.getWebsiteUrl().buildUpon().appendEncodedPath(link.orEmpty().trimStart('/')).build()
    }

    /** Where the issue's PDF is (or will be) downloaded. */
    fun getFile(magazine: BlueMagazine): File = File(folder, "${magazine.name.orEmpty().replace(Regex("[^A-Za-z0-9_-]"), "_")}.pdf")

    /** The downloaded PDF that the reader opens. */
    fun getUrl(magazine: BlueMagazine): Uri = Uri.fromFile(getFile(magazine))

    /**
     * A missing file also reports length 0, so a missing file and an empty one both count as not
     * downloaded.
     */
    fun isDownloaded(magazine: BlueMagazine): Boolean = getFile(magazine).length() > 0
}
