/*
 * Returns true only when RootBeer reports the device as rooted; any exception from the check
 * yields false.
 */
package app.core

import android.content.Context
import com.scottyab.rootbeer.RootBeer

object DeviceSupportChecker {
    fun isSupported(ctx: Context): Boolean {
        var supported = false
        try {
            supported = RootBeer(ctx).isRooted()
        } catch (ignored: Exception) {
        }
        return supported
    }
}
