/*
 * Supplies navigation directions from the deregister screen. One local action is built directly
 * from its action id, and the global actions forward unchanged to NavGraphDirections.
 */
package com.bridavia.ebtframework.ui.ebt.deregister

import com.bridavia.ebtframework.NavGraphDirections
import com.bridavia.ebtframework.R
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

/**
 * The private constructor stops instances from being created, so callers use only the companion
 * functions.
 */
class DeregisterFragmentDirections private constructor() {
  companion object {
    /**
     * This action carries no arguments, so an ActionOnlyNavDirections holding just the action id
     * is enough.
     */
    fun actionDestinationFirmwareEbtToDestinationNoDevicesFound(): NavDirections =
        ActionOnlyNavDirections(R.id.action_destination_firmware_ebt_to_destination_no_devices_found)

    /**
     * isClearingTag defaults to false and is passed straight through; the next four functions
     * follow the same pattern.
     */
    fun globalActionToDestinationBluetoothDisabled(isClearingTag: Boolean = false): NavDirections = NavGraphDirections.globalActionToDestinationBluetoothDisabled(isClearingTag)

    fun globalActionToDestinationBluetoothPermissionDisabled(isClearingTag: Boolean = false): NavDirections = NavGraphDirections.globalActionToDestinationBluetoothPermissionDisabled(isClearingTag)

    fun globalActionToDestinationEnablePermissions(isClearingTag: Boolean = false): NavDirections = NavGraphDirections.globalActionToDestinationEnablePermissions(isClearingTag)

    fun globalActionToDestinationLocationDisabled(isClearingTag: Boolean = false): NavDirections = NavGraphDirections.globalActionToDestinationLocationDisabled(isClearingTag)

    fun globalActionToDestinationLocationPermissionDisabled(isClearingTag: Boolean = false): NavDirections = NavGraphDirections.globalActionToDestinationLocationPermissionDisabled(isClearingTag)

    /**
     * These four global actions take no arguments and simply delegate.
     */
    fun globalActionToDestinationReadyToCheckIn(): NavDirections = NavGraphDirections.globalActionToDestinationReadyToCheckIn()

    fun globalActionToDestinationReadyToCheckInBoardingPasses(): NavDirections = NavGraphDirections.globalActionToDestinationReadyToCheckInBoardingPasses()

    fun globalActionToDestinationStart(): NavDirections = NavGraphDirections.globalActionToDestinationStart()

    fun globalActionToDestinationUpdateEbt(): NavDirections = NavGraphDirections.globalActionToDestinationUpdateEbt()
  }
}
