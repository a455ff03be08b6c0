/*
 * Builds the navigation directions for leaving the firmware update screen. One function returns an
 * action-only direction to the no-devices-found destination. The rest forward to the matching
 * global actions in NavGraphDirections without changing anything. The private constructor leaves
 * the companion functions as the way to obtain these directions.
 */
package com.bridavia.ebtframework.ui.ebt.firmware

import com.bridavia.ebtframework.NavGraphDirections
import com.bridavia.ebtframework.R
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class UpdateFirmwareFragmentDirections private constructor() {
  companion object {
    /**
     * Uses a fixed action id and no arguments, so the returned direction carries an empty argument
     * bundle.
     */
    fun actionDestinationFirmwareEbtToDestinationNoDevicesFound(): NavDirections =
        ActionOnlyNavDirections(R.id.action_destination_firmware_ebt_to_destination_no_devices_found)

    /**
     * isClearingTag defaults to false and is passed through unchanged, so leaving it out gives the
     * same direction as passing false.
     */
    fun globalActionToDestinationBluetoothDisabled(isClearingTag: Boolean = false): NavDirections =
        NavGraphDirections.globalActionToDestinationBluetoothDisabled(isClearingTag)

    fun globalActionToDestinationBluetoothPermissionDisabled(isClearingTag: Boolean =
        false): NavDirections =
        NavGraphDirections.globalActionToDestinationBluetoothPermissionDisabled(isClearingTag)

    fun globalActionToDestinationEnablePermissions(isClearingTag: Boolean = false): NavDirections =
        NavGraphDirections.globalActionToDestinationEnablePermissions(isClearingTag)

    fun globalActionToDestinationLocationDisabled(isClearingTag: Boolean = false): NavDirections =
        NavGraphDirections.globalActionToDestinationLocationDisabled(isClearingTag)

    fun globalActionToDestinationLocationPermissionDisabled(isClearingTag: Boolean = false): NavDirections =
        NavGraphDirections.globalActionToDestinationLocationPermissionDisabled(isClearingTag)

    /**
     * These global actions take no arguments and only delegate to NavGraphDirections.
     */
    fun globalActionToDestinationReadyToCheckIn(): NavDirections = NavGraphDirections.globalActionToDestinationReadyToCheckIn()

    fun globalActionToDestinationReadyToCheckInBoardingPasses(): NavDirections =
        NavGraphDirections.globalActionToDestinationReadyToCheckInBoardingPasses()

    fun globalActionToDestinationStart(): NavDirections = NavGraphDirections.globalActionToDestinationStart()

    fun globalActionToDestinationUpdateEbt(): NavDirections = NavGraphDirections.globalActionToDestinationUpdateEbt()
  }
}
