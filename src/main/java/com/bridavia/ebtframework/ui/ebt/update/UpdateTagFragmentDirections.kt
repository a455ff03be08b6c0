/*
 * Supplies NavDirections for navigation that leaves the update EBT destination. The three local
 * action methods wrap fixed action ids with no arguments. The global methods forward to
 * NavGraphUpdateEbtDirections with the same parameters and defaults, so code in this fragment
 * never needs to reference the graph-level class.
 */
package com.bridavia.ebtframework.ui.ebt.update

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.bridavia.ebtframework.NavGraphUpdateEbtDirections
import com.bridavia.ebtframework.R

/**
 * The private constructor prevents instances; only the companion's functions are meant to be
 * called.
 */
class UpdateTagFragmentDirections private constructor() {
  companion object {
    /**
     * ActionOnlyNavDirections carries just the action id and an empty argument Bundle. Navigating
     * with it needs that action to be defined from the current destination.
     */
    fun actionDestinationUpdateEbtToDestinationNoDevicesFound(): NavDirections = ActionOnlyNavDirections(R.id.action_destination_update_ebt_to_destination_no_devices_found)

    fun actionDestinationUpdateEbtToDestinationReadyToCheckInBag(): NavDirections = ActionOnlyNavDirections(R.id.action_destination_update_ebt_to_destination_ready_to_check_in_bag)

    fun actionDestinationUpdateEbtToDestinationReadyToCheckInBoardingPasses(): NavDirections = ActionOnlyNavDirections(R.id.action_destination_update_ebt_to_destination_ready_to_check_in_boarding_passes)

    /**
     * isClearingTag defaults to false here, so a caller that omits it passes false explicitly to
     * the graph-level function.
     */
    fun globalActionToDestinationBluetoothDisabled(isClearingTag: Boolean = false): NavDirections = NavGraphUpdateEbtDirections.Companion.globalActionToDestinationBluetoothDisabled(isClearingTag)

    fun globalActionToDestinationBluetoothPermissionDisabled(isClearingTag: Boolean = false): NavDirections = NavGraphUpdateEbtDirections.Companion.globalActionToDestinationBluetoothPermissionDisabled(isClearingTag)

    fun globalActionToDestinationEnablePermissions(isClearingTag: Boolean = false): NavDirections = NavGraphUpdateEbtDirections.Companion.globalActionToDestinationEnablePermissions(isClearingTag)

    fun globalActionToDestinationLocationDisabled(isClearingTag: Boolean = false): NavDirections = NavGraphUpdateEbtDirections.Companion.globalActionToDestinationLocationDisabled(isClearingTag)

    fun globalActionToDestinationLocationPermissionDisabled(isClearingTag: Boolean = false): NavDirections = NavGraphUpdateEbtDirections.Companion.globalActionToDestinationLocationPermissionDisabled(isClearingTag)

    fun globalActionToDestinationReadyToCheckIn(): NavDirections = NavGraphUpdateEbtDirections.Companion.globalActionToDestinationReadyToCheckIn()

    fun globalActionToDestinationReadyToCheckInBoardingPasses(): NavDirections = NavGraphUpdateEbtDirections.Companion.globalActionToDestinationReadyToCheckInBoardingPasses()

    /**
     * Both parameters are positional booleans with isChangingMail first, so swapping them at a
     * call site still compiles but changes the meaning.
     */
    fun globalActionToDestinationStart(isChangingMail: Boolean = false, isClearingTag: Boolean = false): NavDirections = NavGraphUpdateEbtDirections.Companion.globalActionToDestinationStart(isChangingMail, isClearingTag)

    /**
     * The two flags are passed in the same order as the fields of UpdateTagFragmentArgs.
     */
    fun globalActionToDestinationUpdateEbt(isClearingTag: Boolean = false, isClearingTagWithinOtherFlow: Boolean = false): NavDirections = NavGraphUpdateEbtDirections.Companion.globalActionToDestinationUpdateEbt(isClearingTag, isClearingTagWithinOtherFlow)
  }
}
