/*
 * Lists the navigation directions available from the Bluetooth-disabled screen. Each function
 * passes its arguments unchanged to the matching function in NavGraphUpdateEbtDirections, so
 * destinations and argument handling are defined there. The private constructor and the companion
 * object mean the functions are only called statically.
 */
package com.bridavia.ebtframework.ui.bluetooth_disabled

import com.bridavia.ebtframework.NavGraphUpdateEbtDirections
import androidx.navigation.NavDirections

public class BluetoothDisabledFragmentDirections private constructor() {
  public companion object {
    /**
     * With no argument the direction carries isClearingTag = false, which matches the default in
     * BluetoothDisabledFragmentArgs.
     */
    public fun globalActionToDestinationEnablePermissions(isClearingTag: Boolean = false): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationEnablePermissions(isClearingTag)

    public fun globalActionToDestinationLocationPermissionDisabled(isClearingTag: Boolean =
        false): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationLocationPermissionDisabled(isClearingTag)

    public fun globalActionToDestinationLocationDisabled(isClearingTag: Boolean = false): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationLocationDisabled(isClearingTag)

    public fun globalActionToDestinationBluetoothDisabled(isClearingTag: Boolean = false): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationBluetoothDisabled(isClearingTag)

    public fun globalActionToDestinationBluetoothPermissionDisabled(isClearingTag: Boolean =
        false): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationBluetoothPermissionDisabled(isClearingTag)

    /**
     * These two directions take no arguments, so nothing is forwarded to the next screen.
     */
    public fun globalActionToDestinationReadyToCheckIn(): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationReadyToCheckIn()

    public fun globalActionToDestinationReadyToCheckInBoardingPasses(): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationReadyToCheckInBoardingPasses()

    /**
     * Both flags are forwarded in this order, so swapping positional arguments at a call site
     * silently swaps their meaning.
     */
    public fun globalActionToDestinationUpdateEbt(
        isClearingTag: Boolean = false,
      isClearingTagWithinOtherFlow: Boolean = false,
    ): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationUpdateEbt(isClearingTag,
        isClearingTagWithinOtherFlow)

    /**
     * isChangingMail comes first and isClearingTag second, so a call such as (true) sets only
     * isChangingMail.
     */
    public fun globalActionToDestinationStart(isChangingMail: Boolean = false, isClearingTag: Boolean
        = false): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationStart(isChangingMail, isClearingTag)
  }
}
