/*
 * Holds the two boolean navigation flags of UpdateTagFragment and converts them to and from a
 * Bundle or a SavedStateHandle. The keys are isClearingTag and isClearingTagWithinOtherFlow. The
 * to-methods always write both keys. The from-methods read each key when it is present and fall
 * back to false when it is absent, so a missing key gives the same result as a default instance.
 */
package com.bridavia.ebtframework.ui.ebt.update

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Navigation arguments of [UpdateTagFragment].
 */
data class UpdateTagFragmentArgs(
  val isClearingTag: Boolean = false,
  val isClearingTagWithinOtherFlow: Boolean = false,
) : NavArgs {
  @Suppress("CyclomaticComplexMethod")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("isClearingTag", this.isClearingTag)
    result.putBoolean("isClearingTagWithinOtherFlow", this.isClearingTagWithinOtherFlow)
    return result
  }

  @Suppress("CyclomaticComplexMethod")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("isClearingTag", this.isClearingTag)
    result.set("isClearingTagWithinOtherFlow", this.isClearingTagWithinOtherFlow)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): UpdateTagFragmentArgs {
      bundle.setClassLoader(UpdateTagFragmentArgs::class.java.classLoader)
      val __isClearingTag : Boolean
      if (bundle.containsKey("isClearingTag")) {
        // getBoolean returns false if the key maps to a value that is not a Boolean.
        __isClearingTag = bundle.getBoolean("isClearingTag")
      } else {
        __isClearingTag = false
      }
      val __isClearingTagWithinOtherFlow : Boolean
      if (bundle.containsKey("isClearingTagWithinOtherFlow")) {
        __isClearingTagWithinOtherFlow = bundle.getBoolean("isClearingTagWithinOtherFlow")
      } else {
        __isClearingTagWithinOtherFlow = false
      }
      return UpdateTagFragmentArgs(__isClearingTag , __isClearingTagWithinOtherFlow)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): UpdateTagFragmentArgs {
      // Declared nullable because SavedStateHandle.get can return null for a key that is present.
      val __isClearingTag : Boolean?
      if (savedStateHandle.contains("isClearingTag")) {
        // Unlike the Bundle path, a key that is present but holds null is rejected here instead of
        // being read as false.
        __isClearingTag = savedStateHandle.get<Boolean?>("isClearingTag")
        if (__isClearingTag == null) {
          throw IllegalArgumentException("Argument \"isClearingTag\" of type boolean does not support null values")
        }
      } else {
        __isClearingTag = false
      }
      val __isClearingTagWithinOtherFlow : Boolean?
      if (savedStateHandle.contains("isClearingTagWithinOtherFlow")) {
        __isClearingTagWithinOtherFlow = savedStateHandle.get<Boolean?>("isClearingTagWithinOtherFlow")
        if (__isClearingTagWithinOtherFlow == null) {
          throw IllegalArgumentException("Argument \"isClearingTagWithinOtherFlow\" of type boolean does not support null values")
        }
      } else {
        __isClearingTagWithinOtherFlow = false
      }
      // Both values are smart-cast to non-null, since every null case above either throws or is
      // replaced by false.
      return UpdateTagFragmentArgs(__isClearingTag ,
          __isClearingTagWithinOtherFlow)
    }
  }
}
