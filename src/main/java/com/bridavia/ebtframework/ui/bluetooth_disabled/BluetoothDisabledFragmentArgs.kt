/*
 * Holds the screen's single argument, the isClearingTag flag, and converts it to and from a Bundle
 * and a SavedStateHandle under the key "isClearingTag". Both readers return false when the key is
 * missing. A SavedStateHandle entry that exists but holds null is rejected rather than defaulted.
 */
package com.bridavia.ebtframework.ui.bluetooth_disabled

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

public data class BluetoothDisabledFragmentArgs(
  public val isClearingTag: Boolean = false,
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("isClearingTag", this.isClearingTag)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("isClearingTag", this.isClearingTag)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): BluetoothDisabledFragmentArgs {
      // Sets the class loader on the bundle before any value is read from it.
      bundle.classLoader = BluetoothDisabledFragmentArgs::class.java.classLoader
      val __isClearingTag : Boolean
      if (bundle.containsKey("isClearingTag")) {
        __isClearingTag = bundle.getBoolean("isClearingTag")
      } else {
        __isClearingTag = false
      }
      return BluetoothDisabledFragmentArgs(__isClearingTag)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): BluetoothDisabledFragmentArgs {
      val __isClearingTag : Boolean?
      if (savedStateHandle.contains("isClearingTag")) {
        __isClearingTag = savedStateHandle.get<Boolean>("isClearingTag")
        // For example, set("isClearingTag", null) makes contains() true but get() null, which ends
        // up here.
        if (__isClearingTag == null) {
          throw IllegalArgumentException("Argument \"isClearingTag\" of type boolean does not support null values")
        }
      } else {
        __isClearingTag = false
      }
      return BluetoothDisabledFragmentArgs(__isClearingTag)
    }
  }
}
