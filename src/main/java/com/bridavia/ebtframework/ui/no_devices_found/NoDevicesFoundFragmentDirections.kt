/*
 * Supplies typed NavDirections for every navigation that can start from the no-devices-found
 * destination. The one local action carries two boolean flags and writes them into a Bundle under
 * fixed string keys when the navigation component reads its arguments. The global actions return
 * whatever NavGraphUpdateEbtDirections builds for the same call, so their argument handling lives
 * there. Callers only use the companion functions, since the private constructor blocks instances.
 */
package com.bridavia.ebtframework.ui.no_devices_found

import android.os.Bundle
import androidx.navigation.NavDirections
import com.bridavia.ebtframework.NavGraphUpdateEbtDirections
import com.bridavia.ebtframework.R

class NoDevicesFoundFragmentDirections private constructor() {
  /**
   * As a data class, two instances with the same flags compare equal, and both flags default to
   * false.
   */
  private data class ActionDestinationNoDevicesFoundToDestinationUpdateEbt(
    public val isClearingTag: Boolean = false,
    public val isClearingTagWithinOtherFlow: Boolean = false
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_destination_no_devices_found_to_destination_update_ebt

    public override val arguments: Bundle
      get() {
        // A fresh Bundle is built on each read, so changing one returned Bundle never affects
        // another; for example, passing only isClearingTag = true gives isClearingTag=true and
        // isClearingTagWithinOtherFlow=false.
        val result = Bundle()
        result.putBoolean("isClearingTag", this.isClearingTag)
        result.putBoolean("isClearingTagWithinOtherFlow", this.isClearingTagWithinOtherFlow)
        return result
      }
  }


  public companion object {
    /**
     * Returned as NavDirections so the private data class stays hidden from callers.
     */
    public fun actionDestinationNoDevicesFoundToDestinationUpdateEbt(isClearingTag: Boolean =
        false, isClearingTagWithinOtherFlow: Boolean = false): NavDirections =
        ActionDestinationNoDevicesFoundToDestinationUpdateEbt(isClearingTag,
        isClearingTagWithinOtherFlow)

    public fun globalActionToDestinationBluetoothDisabled(isClearingTag: Boolean = false):
        NavDirections = NavGraphUpdateEbtDirections.globalActionToDestinationBluetoothDisabled(isClearingTag
        )

    public fun globalActionToDestinationBluetoothPermissionDisabled(isClearingTag: Boolean =
        false): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationBluetoothPermissionDisabled(isClearingTag
        )

    public fun globalActionToDestinationEnablePermissions(isClearingTag: Boolean = false):
        NavDirections = NavGraphUpdateEbtDirections.globalActionToDestinationEnablePermissions(isClearingTag)

    public fun globalActionToDestinationLocationDisabled(isClearingTag: Boolean = false):
        NavDirections = NavGraphUpdateEbtDirections.globalActionToDestinationLocationDisabled(isClearingTag)

    public fun globalActionToDestinationLocationPermissionDisabled(isClearingTag: Boolean =
        false): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationLocationPermissionDisabled(isClearingTag)

    /**
     * Unlike the other global actions, this one takes no flags and passes none on.
     */
    public fun globalActionToDestinationReadyToCheckIn(): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationReadyToCheckIn()

    public fun globalActionToDestinationReadyToCheckInBoardingPasses(): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationReadyToCheckInBoardingPasses()

    public fun globalActionToDestinationStart(isChangingMail: Boolean = false, isClearingTag:
        Boolean = false): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationStart(isChangingMail, isClearingTag)

    public fun globalActionToDestinationUpdateEbt(isClearingTag: Boolean = false,
        isClearingTagWithinOtherFlow: Boolean = false): NavDirections =
        NavGraphUpdateEbtDirections.globalActionToDestinationUpdateEbt(isClearingTag, isClearingTagWithinOtherFlow)
  }
}
