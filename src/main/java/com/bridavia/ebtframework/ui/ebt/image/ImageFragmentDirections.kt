/*
 * Builds the navigation actions available from the image screen. One action, to the
 * no-devices-found destination, belongs to this screen; the others pass straight through to the
 * graph-wide NavGraphDirections. Each function returns a NavDirections value that a NavController
 * can navigate with. The private constructor leaves the companion functions as the only way in.
 */
package com.bridavia.ebtframework.ui.ebt.image

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.bridavia.ebtframework.NavGraphDirections
import com.bridavia.ebtframework.R

class ImageFragmentDirections private constructor() {
    companion object {
        /**
         * This action carries no arguments, so navigating with it passes an empty bundle and only
         * the action id matters.
         */
        fun actionDestinationFirmwareEbtToDestinationNoDevicesFound(): NavDirections =
            ActionOnlyNavDirections(R.id.action_destination_firmware_ebt_to_destination_no_devices_found)

        /**
         * isClearingTag defaults to false and is passed on unchanged, so a caller that omits it
         * gets the same result as one that passes false; the three functions below work the same
         * way.
         */
        fun globalActionToDestinationBluetoothDisabled(
            isClearingTag: Boolean = false
        ): NavDirections = NavGraphDirections.globalActionToDestinationBluetoothDisabled(isClearingTag)

        fun globalActionToDestinationBluetoothPermissionDisabled(
            isClearingTag: Boolean = false
        ): NavDirections = NavGraphDirections.globalActionToDestinationBluetoothPermissionDisabled(isClearingTag)

        fun globalActionToDestinationEnablePermissions(
            isClearingTag: Boolean = false
        ): NavDirections = NavGraphDirections.globalActionToDestinationEnablePermissions(isClearingTag)

        fun globalActionToDestinationLocationDisabled(
            isClearingTag: Boolean = false
        ): NavDirections = NavGraphDirections.globalActionToDestinationLocationDisabled(isClearingTag)

        fun globalActionToDestinationLocationPermissionDisabled(
            isClearingTag: Boolean = false
        ): NavDirections = NavGraphDirections.globalActionToDestinationLocationPermissionDisabled(isClearingTag)

        fun globalActionToDestinationReadyToCheckIn(): NavDirections =
            NavGraphDirections.globalActionToDestinationReadyToCheckIn()

        fun globalActionToDestinationReadyToCheckInBoardingPasses(): NavDirections =
            NavGraphDirections.globalActionToDestinationReadyToCheckInBoardingPasses()

        fun globalActionToDestinationStart(): NavDirections =
            NavGraphDirections.globalActionToDestinationStart()

        fun globalActionToDestinationUpdateEbt(): NavDirections =
            NavGraphDirections.globalActionToDestinationUpdateEbt()
    }
}
