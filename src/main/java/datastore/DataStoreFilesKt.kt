/*
 * Resolves a file under the app's private files directory, for example fileName "prefs" gives
 * filesDir/datastore/prefs.
 */
package datastore

import android.content.Context
import java.io.File

fun Context.dataStoreFile(fileName: String): File =
    File(applicationContext.filesDir, "datastore/$fileName")
