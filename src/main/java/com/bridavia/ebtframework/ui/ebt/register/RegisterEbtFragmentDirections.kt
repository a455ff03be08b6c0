/*
 * Builds the navigation directions used from the register EBT screen. A private constructor means
 * the companion's static-style factories are the only entry point. One action is local to this
 * screen and points at the no-devices-found destination. The others forward to NavGraphDirections,
 * so callers can reach global actions through this one class.
 */
package com.bridavia.ebtframework.ui.ebt.register

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.bridavia.ebtframework.NavGraphDirections
import com.bridavia.ebtframework.R

public class RegisterEbtFragmentDirections private constructor() {
    public companion object {
        /**
         * Carries no arguments, only the action id, so it can be navigated to without building a
         * bundle.
         */
        public fun actionDestinationRegisterEbtToDestinationNoDevicesFound(): NavDirections =
    ActionOnlyNavDirections(R.id.action_destination_register_ebt_to_destination_no_devices_found)

        /**
         * isClearingTag defaults to false and is passed on unchanged to the matching global
         * action; the permission and location variants below follow the same pattern.
         */
        public fun globalActionToDestinationBluetoothDisabled(isClearingTag: Boolean = false):
    NavDirections = NavGraphDirections.globalActionToDestinationBluetoothDisabled(
    isClearingTag
    )

        public fun globalActionToDestinationBluetoothPermissionDisabled(isClearingTag: Boolean =
    false): NavDirections =
    NavGraphDirections.globalActionToDestinationBluetoothPermissionDisabled(isClearingTag)

        public fun globalActionToDestinationEnablePermissions(isClearingTag: Boolean = false):
    NavDirections = NavGraphDirections.globalActionToDestinationEnablePermissions(
    isClearingTag
    )

        public fun globalActionToDestinationLocationDisabled(isClearingTag: Boolean = false):
    NavDirections = NavGraphDirections.globalActionToDestinationLocationDisabled(isClearingTag)

        public fun globalActionToDestinationLocationPermissionDisabled(isClearingTag: Boolean =
    false): NavDirections =
    NavGraphDirections.globalActionToDestinationLocationPermissionDisabled(isClearingTag)

        /**
         * These four global actions take no arguments and simply return what NavGraphDirections
         * builds.
         */
        public fun globalActionToDestinationReadyToCheckIn(): NavDirections =
    NavGraphDirections.globalActionToDestinationReadyToCheckIn()

        public fun globalActionToDestinationReadyToCheckInBoardingPasses(): NavDirections =
    NavGraphDirections.globalActionToDestinationReadyToCheckInBoardingPasses()

        public fun globalActionToDestinationStart(): NavDirections =
    NavGraphDirections.globalActionToDestinationStart()

        public fun globalActionToDestinationUpdateEbt(): NavDirections =
    NavGraphDirections.globalActionToDestinationUpdateEbt()
    }
}
