/*
 * Builds the NavDirections objects for each navigation that leaves the ready-to-check-in-bag
 * screen. Argument-free local actions wrap their action id in ActionOnlyNavDirections. The
 * update-EBT local action uses a private class that carries two Boolean flags and packs them into
 * a Bundle. The global actions forward their parameters to NavGraphUpdateEbtDirections and return
 * its result.
 */
package com.bridavia.ebtframework.ui.ready_to_check_in_bag

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.bridavia.ebtframework.NavGraphUpdateEbtDirections
import com.bridavia.ebtframework.R

/**
 * The private constructor means the class is never instantiated, so callers use only the companion
 * functions.
 */
class ReadyToCheckInBagFragmentDirections private constructor() {
  /**
   * Being a data class, two instances with the same flags are equal. Being private, it can only be
   * obtained through the companion factory.
   */
  private data class ActionDestinationReadyToCheckInBagToDestinationUpdateEbt(
    public val isClearingTag: Boolean = false,
    public val isClearingTagWithinOtherFlow: Boolean = false,
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_destination_ready_to_check_in_bag_to_destination_update_ebt

    /**
     * Builds a new Bundle on every read. Both flags are always written, even when false, so a
     * default call yields isClearingTag=false and isClearingTagWithinOtherFlow=false under these
     * exact key strings.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isClearingTag", this.isClearingTag)
        result.putBoolean("isClearingTagWithinOtherFlow", this.isClearingTagWithinOtherFlow)
        return result
      }
  }

  public companion object {
    /**
     * These actions carry no arguments, so ActionOnlyNavDirections supplies only the action id and
     * an empty Bundle.
     */
    public fun actionDestinationReadyToCheckInBagToDestinationDangerousGoods(): NavDirections =
        ActionOnlyNavDirections(R.id.action_destination_ready_to_check_in_bag_to_destination_dangerous_goods)

    public fun actionDestinationReadyToCheckInBagToDestinationCheckingBagIn(): NavDirections =
        ActionOnlyNavDirections(R.id.action_destination_ready_to_check_in_bag_to_destination_checking_bag_in)

    /**
     * Both flags default to false when omitted.
     */
    public fun actionDestinationReadyToCheckInBagToDestinationUpdateEbt(isClearingTag: Boolean =
        false, isClearingTagWithinOtherFlow: Boolean = false): NavDirections =
        ActionDestinationReadyToCheckInBagToDestinationUpdateEbt(isClearingTag,
                isClearingTagWithinOtherFlow)

    /**
     * Global actions pass their arguments through unchanged and return whatever
     * NavGraphUpdateEbtDirections builds.
     */
    public fun globalActionToDestinationStart(isChangingMail: Boolean = false, isClearingTag:
        Boolean = false): NavDirections = NavGraphUpdateEbtDirections.globalActionToDestinationStart(
            isChangingMail, isClearingTag)

    public fun globalActionToDestinationUpdateEbt(isClearingTag: Boolean = false,
        isClearingTagWithinOtherFlow: Boolean = false): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationUpdateEbt(isClearingTag,
            isClearingTagWithinOtherFlow)

    public fun globalActionToDestinationReadyToCheckInBoardingPasses(): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationReadyToCheckInBoardingPasses()

    public fun globalActionToDestinationReadyToCheckIn(): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationReadyToCheckIn()

    /**
     * Each Bluetooth, location and permission action here takes only isClearingTag, defaulting to
     * false.
     */
    public fun globalActionToDestinationBluetoothDisabled(isClearingTag: Boolean = false):
        NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationBluetoothDisabled(isClearingTag)

    public fun globalActionToDestinationLocationDisabled(isClearingTag: Boolean = false):
        NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationLocationDisabled(isClearingTag)

    public fun globalActionToDestinationBluetoothPermissionDisabled(isClearingTag: Boolean =
        false): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationBluetoothPermissionDisabled(isClearingTag)

    public fun globalActionToDestinationLocationPermissionDisabled(isClearingTag: Boolean =
        false): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationLocationPermissionDisabled(isClearingTag)

    public fun globalActionToDestinationEnablePermissions(isClearingTag: Boolean = false):
        NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationEnablePermissions(isClearingTag)
  }
}
