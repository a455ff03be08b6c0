/*
 * Builds the navigation requests available from the start screen. Each factory returns a
 * NavDirections that holds an action id and, where the target takes flags, a Bundle of those
 * flags. Actions local to the start screen are built here. Global actions are handed to
 * NavGraphUpdateEbtDirections with their arguments passed through unchanged. The private
 * constructor leaves the companion factories as the only way in.
 */
package com.bridavia.ebtframework.ui.start

import android.os.Bundle

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.bridavia.ebtframework.NavGraphUpdateEbtDirections
import com.bridavia.ebtframework.R

class StartFragmentDirections private constructor() {
    /**
     * Private, so callers reach it only through actionDestinationStartToDestinationUpdateEbt,
     * which returns it typed as NavDirections; as a data class, two instances with the same flags
     * compare equal.
     */
    private data class ActionDestinationStartToDestinationUpdateEbt(
        val isClearingTag: Boolean = false,
        val isClearingTagWithinOtherFlow: Boolean = false,
    ) : NavDirections {
        override val actionId: Int = R.id.action_destination_start_to_destination_update_ebt

        /**
         * A fresh Bundle is built on every read and both keys are always written, so flags left at
         * their false defaults are stored explicitly rather than left out.
         */
        override val arguments: Bundle
            @Suppress("CAST_NEVER_SUCCEEDS")
            get() {
                val result = Bundle()
                result.putBoolean("isClearingTag", this.isClearingTag)
                result.putBoolean("isClearingTagWithinOtherFlow", this.isClearingTagWithinOtherFlow)
                return result
            }
    }

    companion object {
        /**
         * Actions that take no arguments use ActionOnlyNavDirections, which supplies the action id
         * and an empty arguments bundle.
         */
        fun actionDestinationStartToDestinationReadyToCheckInBag(): NavDirections =
            ActionOnlyNavDirections(R.id.action_destination_start_to_destination_ready_to_check_in_bag)

        fun actionDestinationStartToDestinationReadyToCheckInBoardingPasses(): NavDirections =
            ActionOnlyNavDirections(R.id.action_destination_start_to_destination_ready_to_check_in_boarding_passes)

        fun actionDestinationStartToDestinationUpdateEbt(
            isClearingTag: Boolean = false,
            isClearingTagWithinOtherFlow: Boolean = false,
        ): NavDirections =
            ActionDestinationStartToDestinationUpdateEbt(isClearingTag,
                isClearingTagWithinOtherFlow)

        /**
         * These global factories forward isClearingTag unchanged, so a flag set on the start
         * screen reaches the Bluetooth, location and permission screens.
         */
        fun globalActionToDestinationBluetoothDisabled(isClearingTag: Boolean = false): NavDirections =
            NavGraphUpdateEbtDirections.globalActionToDestinationBluetoothDisabled(isClearingTag)

        fun globalActionToDestinationBluetoothPermissionDisabled(isClearingTag: Boolean = false): NavDirections =
            NavGraphUpdateEbtDirections
                .globalActionToDestinationBluetoothPermissionDisabled(isClearingTag)

        fun globalActionToDestinationEnablePermissions(isClearingTag: Boolean = false): NavDirections =
            NavGraphUpdateEbtDirections.globalActionToDestinationEnablePermissions(isClearingTag)

        fun globalActionToDestinationLocationDisabled(isClearingTag: Boolean = false): NavDirections =
            NavGraphUpdateEbtDirections.globalActionToDestinationLocationDisabled(isClearingTag)

        fun globalActionToDestinationLocationPermissionDisabled(isClearingTag: Boolean = false): NavDirections =
            NavGraphUpdateEbtDirections
                .globalActionToDestinationLocationPermissionDisabled(isClearingTag)

        fun globalActionToDestinationReadyToCheckIn(): NavDirections =
            NavGraphUpdateEbtDirections.globalActionToDestinationReadyToCheckIn()

        fun globalActionToDestinationReadyToCheckInBoardingPasses(): NavDirections =
            NavGraphUpdateEbtDirections
                .globalActionToDestinationReadyToCheckInBoardingPasses()

        fun globalActionToDestinationStart(
            isChangingMail: Boolean = false,
            isClearingTag: Boolean = false,
        ): NavDirections = NavGraphUpdateEbtDirections.globalActionToDestinationStart(isChangingMail,
            isClearingTag)

        fun globalActionToDestinationUpdateEbt(
            isClearingTag: Boolean = false,
            isClearingTagWithinOtherFlow: Boolean = false,
        ): NavDirections =
            NavGraphUpdateEbtDirections
                .globalActionToDestinationUpdateEbt(isClearingTag, isClearingTagWithinOtherFlow)
    }
}
