/*
 * Exposes the navigation graph's global actions for use from the location-disabled screen, each
 * delegating to NavGraphUpdateEbtDirections with the same arguments and defaults. Most take an
 * isClearingTag flag defaulting to false; the two ready-to-check-in actions take none, and the
 * start and update actions take a second flag.
 */
package com.bridavia.ebtframework.ui.location_disabled

import androidx.navigation.NavDirections
import com.bridavia.ebtframework.NavGraphUpdateEbtDirections

/**
 * The private constructor leaves the companion functions as the only way to use this class.
 */
class LocationDisabledFragmentDirections private constructor() {
    companion object {
        public fun globalActionToDestinationBluetoothDisabled(isClearingTag: Boolean = false):
                NavDirections = NavGraphUpdateEbtDirections
            .globalActionToDestinationBluetoothDisabled(isClearingTag)

        public fun globalActionToDestinationBluetoothPermissionDisabled(isClearingTag: Boolean = false):
                NavDirections = NavGraphUpdateEbtDirections
            .globalActionToDestinationBluetoothPermissionDisabled(isClearingTag)

        public fun globalActionToDestinationEnablePermissions(isClearingTag: Boolean = false):
                NavDirections = NavGraphUpdateEbtDirections
            .globalActionToDestinationEnablePermissions(isClearingTag)

        /**
         * Targets the location-disabled destination itself, so this screen can be entered again
         * with a different isClearingTag.
         */
        public fun globalActionToDestinationLocationDisabled(isClearingTag: Boolean = false):
                NavDirections = NavGraphUpdateEbtDirections
            .globalActionToDestinationLocationDisabled(isClearingTag)

        public fun globalActionToDestinationLocationPermissionDisabled(isClearingTag: Boolean = false):
                NavDirections = NavGraphUpdateEbtDirections
            .globalActionToDestinationLocationPermissionDisabled(isClearingTag)

        public fun globalActionToDestinationReadyToCheckIn(): NavDirections
                = NavGraphUpdateEbtDirections.globalActionToDestinationReadyToCheckIn()

        public fun globalActionToDestinationReadyToCheckInBoardingPasses(): NavDirections
                = NavGraphUpdateEbtDirections.globalActionToDestinationReadyToCheckInBoardingPasses()

        /**
         * Arguments are passed by position, so isChangingMail comes first and isClearingTag
         * second; since both are Boolean, swapping them at an unnamed call site would still
         * compile.
         */
        public fun globalActionToDestinationStart(isChangingMail: Boolean = false, isClearingTag:
        Boolean = false): NavDirections = NavGraphUpdateEbtDirections.globalActionToDestinationStart(
            isChangingMail, isClearingTag)

        public fun globalActionToDestinationUpdateEbt(isClearingTag: Boolean = false,
                isClearingTagWithinOtherFlow: Boolean = false): NavDirections =
                NavGraphUpdateEbtDirections.globalActionToDestinationUpdateEbt(isClearingTag,
                isClearingTagWithinOtherFlow)
    }
}
