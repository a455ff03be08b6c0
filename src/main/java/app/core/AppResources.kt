/*
 * Declares a Resources subclass whose companion wrapResources returns the given Resources
 * unchanged.
 */
package app.core

import android.content.res.Resources

class AppResources protected constructor() : Resources(null) {
    companion object {
        fun wrapResources(
            resources: Resources
        ): Resources {
            return resources
        }
    }
}
