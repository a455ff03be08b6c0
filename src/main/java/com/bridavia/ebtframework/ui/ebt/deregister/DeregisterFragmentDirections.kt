package com.bridavia.ebtframework.ui.ebt.deregister

import com.bridavia.ebtframework.NavGraphDirections
import com.bridavia.ebtframework.R
import e1.a_2
import e1.u_2

/**
 * The private constructor leaves the companion functions as the only entry point.
 */
class DeregisterFragmentDirections private constructor() {
  companion object {
    /**
     * Built from its own action id, unlike the rest, which delegate to NavGraphDirections.
     */
    fun actionDestinationFirmwareEbtToDestinationNoDevicesFound(): u_2 =
        a_2(R.id.action_destination_firmware_ebt_to_destination_no_devices_found)

    /**
     * isClearingTag defaults to false, so callers pass it only when clearing a tag.
     */
    fun globalActionToDestinationBluetoothDisabled(isClearingTag: Boolean = false): u_2 = NavGraphDirections.globalActionToDestinationBluetoothDisabled(isClearingTag)

    fun globalActionToDestinationBluetoothPermissionDisabled(isClearingTag: Boolean = false): u_2 = NavGraphDirections.globalActionToDestinationBluetoothPermissionDisabled(isClearingTag)

    fun globalActionToDestinationEnablePermissions(isClearingTag: Boolean = false): u_2 = NavGraphDirections.globalActionToDestinationEnablePermissions(isClearingTag)

    fun globalActionToDestinationLocationDisabled(isClearingTag: Boolean = false): u_2 = NavGraphDirections.globalActionToDestinationLocationDisabled(isClearingTag)

    fun globalActionToDestinationLocationPermissionDisabled(isClearingTag: Boolean = false): u_2 = NavGraphDirections.globalActionToDestinationLocationPermissionDisabled(isClearingTag)

    fun globalActionToDestinationReadyToCheckIn(): u_2 = NavGraphDirections.globalActionToDestinationReadyToCheckIn()

    fun globalActionToDestinationReadyToCheckInBoardingPasses(): u_2 = NavGraphDirections.globalActionToDestinationReadyToCheckInBoardingPasses()

    fun globalActionToDestinationStart(): u_2 = NavGraphDirections.globalActionToDestinationStart()

    fun globalActionToDestinationUpdateEbt(): u_2 = NavGraphDirections.globalActionToDestinationUpdateEbt()
  }
}
