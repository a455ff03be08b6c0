/*
 * Stores the latest flight search as Gson JSON in a private preferences file, together with the
 * time it was saved. A load drops a saved search older than seven days and returns null.
 */
package app.airports

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import app.core.toLocalDateTime
import com.jalvalor.android.booking.data.FlightSearchData
import com.google.gson.Gson
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime

internal class SharedPrefsRecentSearchStore(context: Context) : RecentSearchStore {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("recent_searches", Context.MODE_PRIVATE)
    private val serializer: Gson = Gson()
    private val maxAge: Duration = Duration.ofDays(7L)

    /**
     * The first load after install wipes any stored search once; the saved false flag stops it
     * from running again.
     */
    private fun clearOnFirstInstall() {
        if (prefs.getBoolean(FIRST_INSTALL_KEY, true)) {
            prefs.edit { remove(DATA_KEY); remove(TIMESTAMP_KEY); putBoolean(FIRST_INSTALL_KEY, false) }
        }
    }

    override suspend fun saveRecentSearch(data: FlightSearchData) {
        // With commit false the write is applied asynchronously.
        prefs.edit(commit = false) {
            putLong(TIMESTAMP_KEY, System.currentTimeMillis())
            putString(DATA_KEY, serializer.toJson(data))
        }
    }

    override suspend fun loadRecentSearch(): FlightSearchData? {
        clearOnFirstInstall()
        val timestamp = prefs.getLong(TIMESTAMP_KEY, 0L)
        // A timestamp of 0 means nothing was ever saved. For example, a search saved eight days
        // ago is older than maxAge, so it is removed here.
        if (timestamp != 0L && LocalDateTime.now() > timestamp.toLocalDateTime().plus(maxAge)) {
            prefs.edit { remove(DATA_KEY); remove(TIMESTAMP_KEY) }

            return null
        }
        return prefs.getString(DATA_KEY, null)?.let {
            serializer.fromJson(it, FlightSearchData::class.java)
        }
    }

    companion object {
        private const val DATA_KEY = "recent_search_data"
        private const val TIMESTAMP_KEY = "recent_search_timestamp"
        private const val FIRST_INSTALL_KEY = "6.6.6_recent_search_first_install"
    }
}
