/*
 * Exposes the graph-wide navigation actions of NavGraphUpdateEbtDirections under this fragment's
 * name. Each of the nine companion functions forwards its flags unchanged and returns that call's
 * NavDirections. The private constructor leaves the companion as the only entry point. Every
 * Boolean flag defaults to false, so a bare call such as
 * globalActionToDestinationLocationDisabled() passes isClearingTag = false.
 */
package com.bridavia.ebtframework.ui.enable_permissions

import androidx.navigation.NavDirections
import com.bridavia.ebtframework.NavGraphUpdateEbtDirections

public class EnablePermissionsFragmentDirections private constructor() {
    public companion object {
        /**
         * The callee builds the NavDirections, so the action id and the argument bundle both come
         * from it.
         */
        public fun globalActionToDestinationBluetoothDisabled(isClearingTag: Boolean = false): NavDirections = NavGraphUpdateEbtDirections.globalActionToDestinationBluetoothDisabled(isClearingTag)

        public fun globalActionToDestinationBluetoothPermissionDisabled(isClearingTag: Boolean =
                false): NavDirections =
                NavGraphUpdateEbtDirections.globalActionToDestinationBluetoothPermissionDisabled(isClearingTag)

        @Suppress("unused")
        public fun globalActionToDestinationEnablePermissions(isClearingTag: Boolean = false):
                NavDirections = NavGraphUpdateEbtDirections.globalActionToDestinationEnablePermissions(isClearingTag)

        public fun globalActionToDestinationLocationDisabled(isClearingTag: Boolean = false):
                NavDirections = NavGraphUpdateEbtDirections.globalActionToDestinationLocationDisabled(isClearingTag)

        public fun globalActionToDestinationLocationPermissionDisabled(isClearingTag: Boolean =
                false): NavDirections =
                NavGraphUpdateEbtDirections.globalActionToDestinationLocationPermissionDisabled(isClearingTag)

        /**
         * The two ready-to-check-in actions take no arguments, so no isClearingTag is forwarded to
         * those destinations.
         */
        public fun globalActionToDestinationReadyToCheckIn(): NavDirections =
                NavGraphUpdateEbtDirections.globalActionToDestinationReadyToCheckIn()

        public fun globalActionToDestinationReadyToCheckInBoardingPasses(): NavDirections =
                NavGraphUpdateEbtDirections.globalActionToDestinationReadyToCheckInBoardingPasses()

        @Suppress("unused")
        public fun globalActionToDestinationStart(isChangingMail: Boolean = false, isClearingTag:
                Boolean = false): NavDirections =
                NavGraphUpdateEbtDirections.globalActionToDestinationStart(isChangingMail, isClearingTag)

        @Suppress("unused")
        public fun globalActionToDestinationUpdateEbt(isClearingTag: Boolean = false,
                isClearingTagWithinOtherFlow: Boolean = false): NavDirections =
                NavGraphUpdateEbtDirections.globalActionToDestinationUpdateEbt(isClearingTag, isClearingTagWithinOtherFlow)
    }
}
