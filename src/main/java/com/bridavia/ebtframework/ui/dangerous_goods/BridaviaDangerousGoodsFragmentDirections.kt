/*
 * Supplies typed navigation directions for the dangerous goods screen. The one local action takes
 * no arguments and points at the check-in-bag destination. Every other function forwards to the
 * matching global action in NavGraphUpdateEbtDirections and passes its flags through unchanged.
 */
package com.bridavia.ebtframework.ui.dangerous_goods

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.bridavia.ebtframework.NavGraphUpdateEbtDirections
import com.bridavia.ebtframework.R

/**
 * The private constructor means no instance is made; callers use only the companion's functions.
 */
class BridaviaDangerousGoodsFragmentDirections private constructor() {
  companion object {
    /**
     * Uses the same action id the fragment navigates with directly, wrapped as directions with no
     * arguments.
     */
    fun actionDestinationDangerousGoodsToDestinationCheckingBagIn(): NavDirections =
        ActionOnlyNavDirections(R.id.action_destination_dangerous_goods_to_destination_checking_bag_in)

    /**
     * Each Boolean flag defaults to false, so callers pass only the flags they need, by name.
     */
    fun globalActionToDestinationBluetoothDisabled(isClearingTag: Boolean = false): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationBluetoothDisabled(isClearingTag = isClearingTag)

    fun globalActionToDestinationBluetoothPermissionDisabled(isClearingTag: Boolean = false):
        NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationBluetoothPermissionDisabled(isClearingTag
            = isClearingTag)

    fun globalActionToDestinationEnablePermissions(isClearingTag: Boolean = false): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationEnablePermissions(isClearingTag =
        isClearingTag)

    fun globalActionToDestinationLocationDisabled(isClearingTag: Boolean = false): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationLocationDisabled(isClearingTag =
        isClearingTag)

    fun globalActionToDestinationLocationPermissionDisabled(isClearingTag: Boolean = false):
        NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationLocationPermissionDisabled(isClearingTag
            = isClearingTag)

    fun globalActionToDestinationReadyToCheckIn(): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationReadyToCheckIn()

    fun globalActionToDestinationReadyToCheckInBoardingPasses(): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationReadyToCheckInBoardingPasses()

    /**
     * Takes two flags, both false by default; naming the arguments keeps isChangingMail and
     * isClearingTag from being swapped.
     */
    fun globalActionToDestinationStart(
        isChangingMail: Boolean = false,
        isClearingTag: Boolean = false,
    ): NavDirections = NavGraphUpdateEbtDirections.globalActionToDestinationStart(isChangingMail =
        isChangingMail, isClearingTag = isClearingTag)

    /**
     * Forwards both clearing flags under the same names.
     */
    fun globalActionToDestinationUpdateEbt(
        isClearingTag: Boolean = false,
        isClearingTagWithinOtherFlow: Boolean = false,
    ): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationUpdateEbt(isClearingTag = isClearingTag,
            isClearingTagWithinOtherFlow = isClearingTagWithinOtherFlow)
  }
}
