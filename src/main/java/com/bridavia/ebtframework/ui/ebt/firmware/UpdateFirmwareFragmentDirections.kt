package com.bridavia.ebtframework.ui.ebt.firmware

import com.bridavia.ebtframework.NavGraphDirections
import com.bridavia.ebtframework.R
import e1.a_2
import e1.u_2

/**
 * Private constructor, so only the companion factories are used.
 */
class UpdateFirmwareFragmentDirections private constructor() {
  companion object {
    /**
     * This is the only action local to this screen; the rest delegate to NavGraphDirections.
     */
    fun actionDestinationFirmwareEbtToDestinationNoDevicesFound(): u_2 =
        a_2(R.id.action_destination_firmware_ebt_to_destination_no_devices_found)

    /**
     * isClearingTag defaults to false and passes unchanged to the global action.
     */
    fun globalActionToDestinationBluetoothDisabled(isClearingTag: Boolean = false): u_2 =
        NavGraphDirections.globalActionToDestinationBluetoothDisabled(isClearingTag)

    fun globalActionToDestinationBluetoothPermissionDisabled(isClearingTag: Boolean =
        false): u_2 =
        NavGraphDirections.globalActionToDestinationBluetoothPermissionDisabled(isClearingTag)

    fun globalActionToDestinationEnablePermissions(isClearingTag: Boolean = false): u_2 =
        NavGraphDirections.globalActionToDestinationEnablePermissions(isClearingTag)

    fun globalActionToDestinationLocationDisabled(isClearingTag: Boolean = false): u_2 =
        NavGraphDirections.globalActionToDestinationLocationDisabled(isClearingTag)

    fun globalActionToDestinationLocationPermissionDisabled(isClearingTag: Boolean = false): u_2 =
        NavGraphDirections.globalActionToDestinationLocationPermissionDisabled(isClearingTag)

    fun globalActionToDestinationReadyToCheckIn(): u_2 = NavGraphDirections.globalActionToDestinationReadyToCheckIn()

    fun globalActionToDestinationReadyToCheckInBoardingPasses(): u_2 =
        NavGraphDirections.globalActionToDestinationReadyToCheckInBoardingPasses()

    fun globalActionToDestinationStart(): u_2 = NavGraphDirections.globalActionToDestinationStart()

    fun globalActionToDestinationUpdateEbt(): u_2 = NavGraphDirections.globalActionToDestinationUpdateEbt()
  }
}
