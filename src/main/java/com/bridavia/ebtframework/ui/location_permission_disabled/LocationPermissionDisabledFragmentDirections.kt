/*
 * Gives this screen access to the graph's global actions. Each function only passes its arguments
 * on to the matching NavGraphUpdateEbtDirections factory, so the NavDirections it returns are the
 * shared graph's own. The private constructor means everything is reached through the companion
 * object.
 */
package com.bridavia.ebtframework.ui.location_permission_disabled

import androidx.navigation.NavDirections
import com.bridavia.ebtframework.NavGraphUpdateEbtDirections

class LocationPermissionDisabledFragmentDirections private constructor() {
    companion object {
        /**
         * Both flags default to false, so a call with no arguments starts the flow without
         * changing mail and without clearing a tag.
         */
        fun globalActionToDestinationStart(
            isChangingMail: Boolean = false,
            isClearingTag: Boolean = false,
        ): NavDirections = NavGraphUpdateEbtDirections.globalActionToDestinationStart(isChangingMail,
            isClearingTag)

        /**
         * The second flag is passed separately from isClearingTag, so the update screen receives
         * both values.
         */
        fun globalActionToDestinationUpdateEbt(isClearingTag: Boolean = false, isClearingTagWithinOtherFlow: Boolean = false):
                NavDirections = NavGraphUpdateEbtDirections.globalActionToDestinationUpdateEbt(isClearingTag,
                isClearingTagWithinOtherFlow)

        /**
         * This action leads back to this same screen's destination.
         */
        fun globalActionToDestinationLocationPermissionDisabled(isClearingTag: Boolean = false):
                NavDirections = NavGraphUpdateEbtDirections.globalActionToDestinationLocationPermissionDisabled(isClearingTag)

        fun globalActionToDestinationLocationDisabled(isClearingTag: Boolean = false):
                NavDirections = NavGraphUpdateEbtDirections.globalActionToDestinationLocationDisabled(isClearingTag)

        fun globalActionToDestinationBluetoothPermissionDisabled(isClearingTag: Boolean = false):
                NavDirections = NavGraphUpdateEbtDirections.globalActionToDestinationBluetoothPermissionDisabled(isClearingTag)

        fun globalActionToDestinationEnablePermissions(isClearingTag: Boolean = false):
                NavDirections = NavGraphUpdateEbtDirections.globalActionToDestinationEnablePermissions(isClearingTag)

        fun globalActionToDestinationBluetoothDisabled(isClearingTag: Boolean = false):
                NavDirections = NavGraphUpdateEbtDirections.globalActionToDestinationBluetoothDisabled(isClearingTag)

        /**
         * Takes no arguments, so the returned directions carry no argument values.
         */
        fun globalActionToDestinationReadyToCheckInBoardingPasses(): NavDirections =
            NavGraphUpdateEbtDirections.globalActionToDestinationReadyToCheckInBoardingPasses()

        fun globalActionToDestinationReadyToCheckIn(): NavDirections =
            NavGraphUpdateEbtDirections.globalActionToDestinationReadyToCheckIn()
    }
}
