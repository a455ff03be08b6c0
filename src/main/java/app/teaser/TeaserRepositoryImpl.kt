/*
 * Returns the cached teaser list when the delegated cache reads non-null, and otherwise fetches
 * from the source, maps the result to TeaserData and stores it for later calls.
 */
package app.teaser

import app.core.ExpiringProperty
import repo.TeaserData
import teaser.TeaserSource

/**
 * Teasers from the source, mapped for the carousel and kept for 60 s, like the status.
 */
class TeaserRepositoryImpl(private val source: TeaserSource) : TeaserRepository {

    private var cache: List<TeaserData>? by ExpiringProperty(60_000L)

    override fun clear() {
        cache = null
    }

    override suspend fun fetchTeaserData(): List<TeaserData>? {
        // An empty list is non-null, so it is served from the cache too; only a null read, as
        // after clear, leads to a new fetch.
        cache?.let { return it }
        // On failure nothing is cached and null is returned, so the next call fetches again.
        val raw = try {
            source.fetchHomeTeasers()
        } catch (e: Throwable) {
            return null
        }
        // Null fields become empty strings, so TeaserData never receives null.
        val teasers = raw.map { TeaserData(it.title.orEmpty(), it.url.orEmpty(), it.backgroundImageUrl.orEmpty()) }
        cache = teasers
        return teasers
    }
}
