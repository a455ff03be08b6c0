/*
 * Builds navigation directions for the graph's global actions, each pairing an action id from the
 * generated R resources with an arguments Bundle. Four factories return argument-free
 * ActionOnlyNavDirections. Five wrap their id in a private data class that writes one Boolean,
 * isClearingTag, into a fresh Bundle whenever arguments is read. Callers reach these objects only
 * through the companion functions and see them typed as NavDirections.
 */
package com.bridavia.ebtframework

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

/**
 * The private constructor leaves this class as a holder of factory functions, so no instance of it
 * is ever created.
 */
public class NavGraphDirections private constructor() {
  /**
   * Direction to the enable-permissions destination; as a data class, two instances holding the
   * same flag compare equal.
   */
  private data class GlobalActionToDestinationEnablePermissions(
    public val isClearingTag: Boolean = false,
  ) : NavDirections {
    public override val actionId: Int =
        R.id.global_action_to_destination_enable_permissions

    /**
     * A new Bundle is built on every read, so changing a returned Bundle does not affect later
     * reads; for example, isClearingTag = true yields a Bundle whose "isClearingTag" entry is
     * true.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isClearingTag", this.isClearingTag)
        return result
      }
  }

  /**
   * Same shape as the enable-permissions direction, differing only in the action id it reports.
   */
  private data class GlobalActionToDestinationLocationPermissionDisabled(
    public val isClearingTag: Boolean = false,
  ) : NavDirections {
    public override val actionId: Int =
        R.id.global_action_to_destination_location_permission_disabled

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isClearingTag", this.isClearingTag)
        return result
      }
  }

  private data class GlobalActionToDestinationLocationDisabled(
    public val isClearingTag: Boolean = false,
  ) : NavDirections {
    public override val actionId: Int = R.id.global_action_to_destination_location_disabled

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isClearingTag", this.isClearingTag)
        return result
      }
  }

  private data class GlobalActionToDestinationBluetoothDisabled(
    public val isClearingTag: Boolean = false,
  ) : NavDirections {
    public override val actionId: Int =
        R.id.global_action_to_destination_bluetooth_disabled

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isClearingTag", this.isClearingTag)
        return result
      }
  }

  private data class GlobalActionToDestinationBluetoothPermissionDisabled(
    public val isClearingTag: Boolean = false,
  ) : NavDirections {
    public override val actionId: Int =
        R.id.global_action_to_destination_bluetooth_permission_disabled

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isClearingTag", this.isClearingTag)
        return result
      }
  }

  /**
   * These are the public entry points, and each call returns a new NavDirections object.
   */
  public companion object {
    /**
     * Actions without arguments use ActionOnlyNavDirections, whose arguments Bundle is empty.
     */
    public fun globalActionToDestinationUpdateEbt(): NavDirections =
        ActionOnlyNavDirections(R.id.global_action_to_destination_update_ebt)

    public
        fun globalActionToDestinationReadyToCheckInBoardingPasses(): NavDirections =
        ActionOnlyNavDirections(R.id.global_action_to_destination_ready_to_check_in_boarding_passes)

    public fun globalActionToDestinationReadyToCheckIn(): NavDirections =
        ActionOnlyNavDirections(R.id.global_action_to_destination_ready_to_check_in)

    public fun globalActionToDestinationStart(): NavDirections =
        ActionOnlyNavDirections(R.id.global_action_to_destination_start)

    /**
     * isClearingTag defaults to false, so a call with no argument equals a call with false under
     * data-class equality.
     */
    public fun globalActionToDestinationEnablePermissions(isClearingTag: Boolean = false):
        NavDirections = GlobalActionToDestinationEnablePermissions(isClearingTag)

    public fun globalActionToDestinationLocationPermissionDisabled(isClearingTag: Boolean = false):
        NavDirections = GlobalActionToDestinationLocationPermissionDisabled(isClearingTag)

    public fun globalActionToDestinationLocationDisabled(isClearingTag: Boolean = false):
        NavDirections = GlobalActionToDestinationLocationDisabled(isClearingTag)

    public fun globalActionToDestinationBluetoothDisabled(isClearingTag: Boolean = false):
        NavDirections = GlobalActionToDestinationBluetoothDisabled(isClearingTag)

    /**
     * Like the other flag factories, this hides the concrete type behind NavDirections, so the
     * flag can be read back only through arguments.
     */
    public fun globalActionToDestinationBluetoothPermissionDisabled(isClearingTag: Boolean = false):
        NavDirections = GlobalActionToDestinationBluetoothPermissionDisabled(isClearingTag)
  }
}
