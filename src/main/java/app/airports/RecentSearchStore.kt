/*
 * Suspending contract for saving and loading a single recent flight search. getStore creates the
 * shared-preferences implementation on its first call. It then returns that same instance on every
 * later call.
 */
package app.airports

import android.content.Context
import com.jalvalor.android.booking.data.FlightSearchData

interface RecentSearchStore {
    suspend fun saveRecentSearch(data: FlightSearchData)
    suspend fun loadRecentSearch(): FlightSearchData?

    companion object {
        private var instance: RecentSearchStore? = null
        fun getStore(context: Context): RecentSearchStore {
            if (instance == null) {
                instance = SharedPrefsRecentSearchStore(context)
            }
            return instance!!
        }
    }
}
