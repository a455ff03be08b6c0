/*
 * Builds NavDirections for the navigation actions reachable from the bag check-in destination. A
 * private data class carries the action to the update-EBT destination and packs its two flags into
 * a Bundle. The companion functions either create that class or hand the call to
 * NavGraphUpdateEbtDirections for the graph's global actions. The private constructor leaves the
 * companion as the only way in.
 */
package com.bridavia.ebtframework.ui.checking_bag_in

import android.os.Bundle
import androidx.navigation.NavDirections
import com.bridavia.ebtframework.NavGraphUpdateEbtDirections
import com.bridavia.ebtframework.R

class CheckingBagInFragmentDirections private constructor() {
  private data class ActionDestinationCheckingBagInToDestinationUpdateEbt(
    val isClearingTag: Boolean = false,
    val isClearingTagWithinOtherFlow: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_destination_checking_bag_in_to_destination_update_ebt

    /**
     * A new Bundle is built on each read. Its keys must match the argument names the destination
     * reads, or the flags will not arrive.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isClearingTag", this.isClearingTag)
        result.putBoolean("isClearingTagWithinOtherFlow", this.isClearingTagWithinOtherFlow)
        return result
      }
  }

  companion object {
    /**
     * Both flags default to false, so a call with no arguments yields a Bundle holding two false
     * values.
     */
    fun actionDestinationCheckingBagInToDestinationUpdateEbt(isClearingTag: Boolean =
        false, isClearingTagWithinOtherFlow: Boolean = false): NavDirections =
        ActionDestinationCheckingBagInToDestinationUpdateEbt(isClearingTag,
        isClearingTagWithinOtherFlow)

    /**
     * Each global action forwards its arguments unchanged, so the returned directions come
     * entirely from NavGraphUpdateEbtDirections.
     */
    fun globalActionToDestinationBluetoothDisabled(isClearingTag: Boolean = false): NavDirections
        = NavGraphUpdateEbtDirections.globalActionToDestinationBluetoothDisabled(isClearingTag)

    fun globalActionToDestinationBluetoothPermissionDisabled(isClearingTag: Boolean = false):
        NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationBluetoothPermissionDisabled(isClearingTag)

    fun globalActionToDestinationEnablePermissions(isClearingTag: Boolean = false): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationEnablePermissions(isClearingTag)

    fun globalActionToDestinationLocationDisabled(isClearingTag: Boolean = false): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationLocationDisabled(isClearingTag)

    fun globalActionToDestinationLocationPermissionDisabled(isClearingTag: Boolean = false):
        NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationLocationPermissionDisabled(isClearingTag)

    /**
     * The two ready-to-check-in actions take no arguments, so they forward an empty call.
     */
    fun globalActionToDestinationReadyToCheckIn(): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationReadyToCheckIn()

    fun globalActionToDestinationReadyToCheckInBoardingPasses(): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationReadyToCheckInBoardingPasses()

    /**
     * isChangingMail comes before isClearingTag, so a positional call with a single true sets
     * isChangingMail, not isClearingTag.
     */
    fun globalActionToDestinationStart(isChangingMail: Boolean = false, isClearingTag: Boolean =
        false): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationStart(isChangingMail, isClearingTag)

    fun globalActionToDestinationUpdateEbt(isClearingTag: Boolean = false,
        isClearingTagWithinOtherFlow: Boolean = false): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationUpdateEbt(isClearingTag,
        isClearingTagWithinOtherFlow)
  }
}
