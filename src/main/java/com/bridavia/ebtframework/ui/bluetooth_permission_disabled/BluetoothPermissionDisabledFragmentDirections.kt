/*
 * Exposes the global navigation actions reachable from this screen. Each function forwards its
 * arguments to the function with the same name on NavGraphUpdateEbtDirections and returns that
 * NavDirections. The private constructor leaves the companion as the only entry point. Most
 * actions take isClearingTag, which defaults to false.
 */
package com.bridavia.ebtframework.ui.bluetooth_permission_disabled

import androidx.navigation.NavDirections
import com.bridavia.ebtframework.NavGraphUpdateEbtDirections

public class BluetoothPermissionDisabledFragmentDirections private constructor() {
  public companion object {
    public fun globalActionToDestinationBluetoothDisabled(isClearingTag: Boolean = false): NavDirections
        = NavGraphUpdateEbtDirections.globalActionToDestinationBluetoothDisabled(isClearingTag)

    public fun globalActionToDestinationBluetoothPermissionDisabled(isClearingTag: Boolean = false):
        NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationBluetoothPermissionDisabled(isClearingTag)

    public fun globalActionToDestinationEnablePermissions(isClearingTag: Boolean = false):
        NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationEnablePermissions(isClearingTag)

    public fun globalActionToDestinationLocationDisabled(isClearingTag: Boolean = false):
        NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationLocationDisabled(isClearingTag)

    public fun globalActionToDestinationLocationPermissionDisabled(isClearingTag: Boolean = false):
        NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationLocationPermissionDisabled(isClearingTag)

    /**
     * Takes no arguments, so no isClearingTag value reaches the ready-to-check-in screens.
     */
    public fun globalActionToDestinationReadyToCheckIn(): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationReadyToCheckIn()

    public fun globalActionToDestinationReadyToCheckInBoardingPasses(): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationReadyToCheckInBoardingPasses()

    /**
     * Both parameters are Boolean, so a positional call must keep isChangingMail first; named
     * arguments prevent the two flags from being swapped silently.
     */
    public fun globalActionToDestinationStart(isChangingMail: Boolean = false, isClearingTag:
        Boolean = false): NavDirections = NavGraphUpdateEbtDirections.globalActionToDestinationStart(isChangingMail,
        isClearingTag)

    /**
     * isClearingTagWithinOtherFlow is passed as a separate flag next to isClearingTag, and both
     * default to false when omitted.
     */
    public fun globalActionToDestinationUpdateEbt(isClearingTag: Boolean = false,
        isClearingTagWithinOtherFlow: Boolean = false): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationUpdateEbt(isClearingTag,
        isClearingTagWithinOtherFlow)
  }
}
