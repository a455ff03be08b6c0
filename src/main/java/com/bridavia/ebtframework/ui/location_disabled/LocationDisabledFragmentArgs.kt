/*
 * Holds the single isClearingTag navigation argument for the location-disabled screen and converts
 * it to and from a Bundle or a SavedStateHandle under the same key, falling back to false when the
 * key is absent.
 */
package com.bridavia.ebtframework.ui.location_disabled

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class LocationDisabledFragmentArgs(
    val isClearingTag: Boolean = false
) : NavArgs {
    fun toBundle(): Bundle {
        @Suppress("DEPRECATION")
        val __result = Bundle()
        __result.putBoolean("isClearingTag", this.isClearingTag)
        return __result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val __result = SavedStateHandle()
        __result.set("isClearingTag", this.isClearingTag)
        return __result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): LocationDisabledFragmentArgs {
            bundle.classLoader = LocationDisabledFragmentArgs::class.java.classLoader
            val __isClearingTag : Boolean
            // A missing key yields false, matching the constructor default; a present key is read
            // as a boolean.
            if (bundle.containsKey("isClearingTag")) {
                __isClearingTag = bundle.getBoolean("isClearingTag")
            } else {
                __isClearingTag = false
            }
            return LocationDisabledFragmentArgs(__isClearingTag)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                LocationDisabledFragmentArgs {
            val __isClearingTag : Boolean?
            if (savedStateHandle.contains("isClearingTag")) {
                __isClearingTag = savedStateHandle["isClearingTag"]
                // A SavedStateHandle can hold the key with a null value; that case is rejected
                // here rather than mapped to the default.
                if (__isClearingTag == null) {
                    throw IllegalArgumentException("Argument \"isClearingTag\" of type boolean does not support null values")
                }
            } else {
                __isClearingTag = false
            }
            return LocationDisabledFragmentArgs(__isClearingTag)
        }
    }
}
