/*
 * The fetch is suspending, so callers must fetch the raw home teasers from within a coroutine.
 */
package teaser

import com.jalvalor.android.home.teaser.data.HomeTeaserRawData

/**
 * Where the home teasers come from (the teaser endpoint, through HomeDataSource).
 */
interface TeaserSource {
    suspend fun fetchHomeTeasers(): List<HomeTeaserRawData>
}
