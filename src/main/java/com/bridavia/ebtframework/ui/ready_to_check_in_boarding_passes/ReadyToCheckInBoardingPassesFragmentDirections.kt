/*
 * Builds the NavDirections that move the app away from the ready-to-check-in boarding passes
 * screen. The private constructor leaves the companion's factory functions as the only entry
 * point. Two local actions carry Boolean flags through private data classes that pack them into a
 * Bundle. Two take no arguments and use ActionOnlyNavDirections. The global actions are forwarded
 * unchanged to NavGraphUpdateEbtDirections.
 */
package com.bridavia.ebtframework.ui.ready_to_check_in_boarding_passes

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.bridavia.ebtframework.NavGraphUpdateEbtDirections
import com.bridavia.ebtframework.R

class ReadyToCheckInBoardingPassesFragmentDirections private constructor() {
  /**
   * Being a data class, two instances with equal flags compare equal; callers only ever see it as
   * NavDirections.
   */
  private data class ActionDestinationReadyToCheckInBoardingPassesToDestinationStart(
    val isChangingMail: Boolean = false,
    val isClearingTag: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_destination_ready_to_check_in_boarding_passes_to_destination_start

    /**
     * A new Bundle is built on every read, so changing one returned Bundle does not affect later
     * reads. Both flags are always written, including when they are false.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isChangingMail", this.isChangingMail)
        result.putBoolean("isClearingTag", this.isClearingTag)
        return result
      }
  }

  private data class
      ActionDestinationReadyToCheckInBoardingPassesToDestinationUpdateEbt(
    val isClearingTag: Boolean = false,
    val isClearingTagWithinOtherFlow: Boolean = false
  ) : NavDirections {
    // The flags go to the update EBT destination under the keys written in the getter below.
    override val actionId: Int =
        R.id.action_destination_ready_to_check_in_boarding_passes_to_destination_update_ebt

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
     * There are no arguments, so ActionOnlyNavDirections holds only the action id and gives an
     * empty Bundle.
     */
    fun actionDestinationReadyToCheckInBoardingPassesToDestinationCheckingBagIn():
        NavDirections =
        ActionOnlyNavDirections(R.id.action_destination_ready_to_check_in_boarding_passes_to_destination_checking_bag_in)

    fun actionDestinationReadyToCheckInBoardingPassesToDestinationDangerousGoods():
        NavDirections =
        ActionOnlyNavDirections(R.id.action_destination_ready_to_check_in_boarding_passes_to_destination_dangerous_goods)

    /**
     * Both flags default to false; for example, passing isChangingMail = true yields a Bundle with
     * isChangingMail true and isClearingTag false.
     */
    fun actionDestinationReadyToCheckInBoardingPassesToDestinationStart(
      isChangingMail: Boolean = false,
      isClearingTag: Boolean = false
    ):
        NavDirections =
        ActionDestinationReadyToCheckInBoardingPassesToDestinationStart(isChangingMail,
        isClearingTag)

    /**
     * Takes the same flags as globalActionToDestinationUpdateEbt but uses this screen's own action
     * id.
     */
    fun actionDestinationReadyToCheckInBoardingPassesToDestinationUpdateEbt(
      isClearingTag: Boolean = false,
      isClearingTagWithinOtherFlow: Boolean = false
    ):
        NavDirections =
        ActionDestinationReadyToCheckInBoardingPassesToDestinationUpdateEbt(isClearingTag,
        isClearingTagWithinOtherFlow)

    /**
     * This and the following global actions reuse NavGraphUpdateEbtDirections, so the arguments
     * and defaults match what that class builds.
     */
    fun globalActionToDestinationBluetoothDisabled(isClearingTag: Boolean = false):
        NavDirections = NavGraphUpdateEbtDirections.globalActionToDestinationBluetoothDisabled(isClearingTag)

    fun globalActionToDestinationBluetoothPermissionDisabled(isClearingTag: Boolean = false):
        NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationBluetoothPermissionDisabled(isClearingTag)

    fun globalActionToDestinationEnablePermissions(isClearingTag: Boolean = false):
        NavDirections = NavGraphUpdateEbtDirections.globalActionToDestinationEnablePermissions(isClearingTag)

    fun globalActionToDestinationLocationDisabled(isClearingTag: Boolean = false):
        NavDirections = NavGraphUpdateEbtDirections.globalActionToDestinationLocationDisabled(isClearingTag)

    fun globalActionToDestinationLocationPermissionDisabled(isClearingTag: Boolean = false):
        NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationLocationPermissionDisabled(isClearingTag)

    /**
     * Takes no flags, matching the function it forwards to.
     */
    fun globalActionToDestinationReadyToCheckIn(): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationReadyToCheckIn()

    fun globalActionToDestinationReadyToCheckInBoardingPasses(): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationReadyToCheckInBoardingPasses()

    /**
     * Unlike the local start action, this resolves to the global action id chosen by
     * NavGraphUpdateEbtDirections.
     */
    fun globalActionToDestinationStart(isChangingMail: Boolean = false, isClearingTag: Boolean =
        false): NavDirections = NavGraphUpdateEbtDirections.globalActionToDestinationStart(isChangingMail,
        isClearingTag)

    fun globalActionToDestinationUpdateEbt(isClearingTag: Boolean = false,
        isClearingTagWithinOtherFlow: Boolean = false): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationUpdateEbt(isClearingTag,
        isClearingTagWithinOtherFlow)
  }
}
