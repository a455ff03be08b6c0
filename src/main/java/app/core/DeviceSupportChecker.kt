package app.core

import android.content.Context
import vd.b_2

object DeviceSupportChecker {
    /**
     * Any exception from the check is swallowed and reported as false.
     */
    fun isSupported(ctx: Context): Boolean {
        var supported = false
        try {
            supported = b_2(ctx).n()
        } catch (ignored: Exception) {
        }
        return supported
    }
}
