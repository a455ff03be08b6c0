package app.boardingpass

import app.core.TravelDateFormatter
import com.jalvalor.android.mbp.data.MBPMetaData
import na.e_2

/**
 * Used lazily by MBPHelper.gson, so it is built once, on first use.
 */
internal object GsonProvider : () -> e_2 {
    override fun invoke(): e_2 = TravelDateFormatter.getGson().p()
        .d(MBPMetaData.TypeAdapterFactory)
        .b()
}
