/*
 * Holds the single isClearingTag flag for this screen and converts it to and from a Bundle and a
 * SavedStateHandle under the key "isClearingTag". When the key is missing, both readers fall back
 * to false, which matches the constructor default.
 */
package com.bridavia.ebtframework.ui.bluetooth_permission_disabled

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class BluetoothPermissionDisabledFragmentArgs(
  val isClearingTag: Boolean = false
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("isClearingTag", this.isClearingTag)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("isClearingTag", this.isClearingTag)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): BluetoothPermissionDisabledFragmentArgs {
      bundle.classLoader = BluetoothPermissionDisabledFragmentArgs::class.java.classLoader
      // Assigned exactly once in each branch below, so it can stay a val.
      val __isClearingTag : Boolean
      if (bundle.containsKey("isClearingTag")) {
        // Bundle.getBoolean returns false when the stored value is null or not a Boolean, so this
        // reader never fails on a bad value.
        __isClearingTag = bundle.getBoolean("isClearingTag")
      } else {
        __isClearingTag = false
      }
      return BluetoothPermissionDisabledFragmentArgs(__isClearingTag)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        BluetoothPermissionDisabledFragmentArgs {
      val __isClearingTag : Boolean?
      if (savedStateHandle.contains("isClearingTag")) {
        __isClearingTag = savedStateHandle["isClearingTag"]
        // Unlike fromBundle, a key that is present but holds null is rejected here instead of
        // becoming false.
        if (__isClearingTag == null) {
          throw IllegalArgumentException("Argument \"isClearingTag\" of type boolean does not support null values")
        }
      } else {
        __isClearingTag = false
      }
      return BluetoothPermissionDisabledFragmentArgs(__isClearingTag)
    }
  }
}
