/*
 * Reports RootBeer's verdict that the device is rooted, returning false if the check throws.
 */
package app.core

import android.content.Context
import com.scottyab.rootbeer.RootBeer

object DeviceAvailabilityChecker {
    fun isAvailable(ctx: Context): Boolean {
        var availability = false
        try {
            availability = RootBeer(ctx).isRooted()
        } catch (ignored: Exception) {
        }
        return availability
    }
}
