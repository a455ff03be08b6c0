/*
 * Pairs a NavigationController.NavOpt with an optional argument Bundle, null by default.
 */
package app.navigation

import android.os.Bundle

data class NavigationEvent(val navigationOption: NavigationController.NavOpt, val arguments: Bundle? = null)
