/*
 * Declares loading teasers in a coroutine and clearing them.
 */
package app.teaser

import repo.TeaserData

interface TeaserRepository {

    /**
     * Null means no teasers could be obtained.
     */
    suspend fun fetchTeaserData(): List<TeaserData>?

    fun clear()
}
