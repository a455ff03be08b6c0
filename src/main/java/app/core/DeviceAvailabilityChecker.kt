package app.core

import android.content.Context
import vd.b_2

object DeviceAvailabilityChecker {
    /**
     * Any exception from the check is swallowed and reported as false.
     */
    fun isAvailable(ctx: Context): Boolean {
        var availability = false
        try {
            availability = b_2(ctx).n()
        } catch (ignored: Exception) {
        }
        return availability
    }
}
