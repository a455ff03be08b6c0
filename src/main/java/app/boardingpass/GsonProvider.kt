/*
 * Builds the Gson used for boarding passes: the shared travel-date Gson extended with the metadata
 * type adapter factory.
 */
package app.boardingpass

import app.core.TravelDateFormatter
import com.jalvalor.android.mbp.data.MBPMetaData
import com.google.gson.Gson

internal object GsonProvider : () -> Gson {
    override fun invoke(): Gson = TravelDateFormatter.getGson().newBuilder()
        .registerTypeAdapterFactory(MBPMetaData.TypeAdapterFactory)
        .create()
}
