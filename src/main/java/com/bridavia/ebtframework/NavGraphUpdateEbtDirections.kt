/*
 * Builds the NavDirections that send the app along global actions of a navigation graph. Each
 * companion factory wraps its boolean flags in a private data class. That class reports a fixed
 * actionId and, whenever arguments is read, packs the flags into a new Bundle under fixed string
 * keys. Destinations that take no flags use ActionOnlyNavDirections instead. Nothing is shared
 * between calls, since each factory call returns a new object holding only its own flags.
 */
package com.bridavia.ebtframework

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

/**
 * The private constructor leaves the companion factories as the only entry point, so callers
 * cannot create an instance of this outer class.
 */
public class NavGraphUpdateEbtDirections private constructor() {
  /**
   * Callers only ever see NavDirections. Being data classes, two actions with the same flags compare equal.
   */
  private data class GlobalActionToDestinationBluetoothDisabled(
    public val isClearingTag: Boolean = false,
  ) : NavDirections {
    /**
     * The id is fixed per class, so the flag values never change which action is taken, only what
     * the destination receives.
     */
    override public val actionId: Int =
        R.id.global_action_to_destination_bluetooth_disabled

    override public val arguments: Bundle
      get() {
        // A new Bundle is built on every read of arguments, so changes a caller makes to a
        // returned Bundle never reach this object or later reads.
        val result = Bundle()
        // The key string must match the argument name the receiving destination reads; the key and
        // the property happen to share a name here.
        result.putBoolean("isClearingTag", this.isClearingTag)
        return result
      }
  }

  /**
   * The two flags are independent and both default to false, so any of the four combinations can
   * be sent.
   */
  private data class GlobalActionToDestinationUpdateEbt(
    public val isClearingTag: Boolean = false,
    public val isClearingTagWithinOtherFlow: Boolean = false,
  ) : NavDirections {
    override public val actionId: Int =
        R.id.global_action_to_destination_update_ebt

    override public val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isClearingTag", this.isClearingTag)
        // Both keys are always written, even when false; for example,
        // globalActionToDestinationUpdateEbt(isClearingTag = true) gives isClearingTag=true and
        // isClearingTagWithinOtherFlow=false.
        result.putBoolean("isClearingTagWithinOtherFlow", this.isClearingTagWithinOtherFlow)
        return result
      }
  }

  private data class GlobalActionToDestinationEnablePermissions(
    public val isClearingTag: Boolean = false,
  ) : NavDirections {
    override public val actionId: Int =
        R.id.global_action_to_destination_enable_permissions

    override public val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isClearingTag", this.isClearingTag)
        return result
      }
  }

  private data class GlobalActionToDestinationLocationDisabled(
    public val isClearingTag: Boolean = false,
  ) : NavDirections {
    override public val actionId: Int =
        R.id.global_action_to_destination_location_disabled

    override public val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isClearingTag", this.isClearingTag)
        return result
      }
  }

  private data class GlobalActionToDestinationLocationPermissionDisabled(
    public val isClearingTag: Boolean = false,
  ) : NavDirections {
    override public val actionId: Int =
        R.id.global_action_to_destination_location_permission_disabled

    override public val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isClearingTag", this.isClearingTag)
        return result
      }
  }

  private data class GlobalActionToDestinationBluetoothPermissionDisabled(
    public val isClearingTag: Boolean = false,
  ) : NavDirections {
    override public val actionId: Int =
        R.id.global_action_to_destination_bluetooth_permission_disabled

    override public val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isClearingTag", this.isClearingTag)
        return result
      }
  }

  /**
   * Only this action carries isChangingMail, and that flag is declared before isClearingTag.
   */
  private data class GlobalActionToDestinationStart(
    public val isChangingMail: Boolean = false,
    public val isClearingTag: Boolean = false,
  ) : NavDirections {
    override public val actionId: Int =
        R.id.global_action_to_destination_start

    override public val arguments: Bundle
      get() {
        val result = Bundle()
        // Bundle key order does not matter to readers, but the constructor's parameter order does
        // for positional calls.
        result.putBoolean("isChangingMail", this.isChangingMail)
        result.putBoolean("isClearingTag", this.isClearingTag)
        return result
      }
  }

  /**
   * Every factory is declared to return NavDirections, so the private data classes stay hidden
   * from callers.
   */
  public companion object {
    public fun globalActionToDestinationBluetoothDisabled(isClearingTag: Boolean = false):
        NavDirections = GlobalActionToDestinationBluetoothDisabled(isClearingTag)

    /**
     * Both parameters are Booleans, so a positional call that swaps them still compiles but sends
     * the wrong flags; named arguments avoid this.
     */
    public fun globalActionToDestinationUpdateEbt(isClearingTag: Boolean = false,
        isClearingTagWithinOtherFlow: Boolean = false): NavDirections =
        GlobalActionToDestinationUpdateEbt(isClearingTag, isClearingTagWithinOtherFlow)

    /**
     * This destination takes no flags; only the action id is passed to ActionOnlyNavDirections.
     */
    public fun globalActionToDestinationReadyToCheckIn(): NavDirections =
        ActionOnlyNavDirections(R.id.global_action_to_destination_ready_to_check_in)

    public fun globalActionToDestinationEnablePermissions(isClearingTag: Boolean = false):
        NavDirections = GlobalActionToDestinationEnablePermissions(isClearingTag)

    public fun globalActionToDestinationLocationDisabled(isClearingTag: Boolean = false):
        NavDirections = GlobalActionToDestinationLocationDisabled(isClearingTag)

    public fun globalActionToDestinationLocationPermissionDisabled(isClearingTag: Boolean = false):
        NavDirections = GlobalActionToDestinationLocationPermissionDisabled(isClearingTag)

    public fun globalActionToDestinationBluetoothPermissionDisabled(isClearingTag: Boolean = false):
        NavDirections = GlobalActionToDestinationBluetoothPermissionDisabled(isClearingTag)

    /**
     * Like the plain check-in action, this carries no arguments, only its own action id.
     */
    public fun globalActionToDestinationReadyToCheckInBoardingPasses(): NavDirections =
        ActionOnlyNavDirections(R.id.global_action_to_destination_ready_to_check_in_boarding_passes)

    /**
     * The positional order is isChangingMail then isClearingTag, so
     * globalActionToDestinationStart(true) sets isChangingMail and leaves isClearingTag false.
     */
    public fun globalActionToDestinationStart(isChangingMail: Boolean = false, isClearingTag:
        Boolean = false): NavDirections = GlobalActionToDestinationStart(isChangingMail, isClearingTag)
  }
}
