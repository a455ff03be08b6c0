/*
 * Holds this screen's single navigation argument, isClearingTag, and converts it to and from a
 * Bundle or a SavedStateHandle under the key "isClearingTag". Both readers fall back to false when
 * the key is missing.
 */
package com.bridavia.ebtframework.ui.location_permission_disabled

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class LocationPermissionDisabledFragmentArgs(
    val isClearingTag: Boolean = false,
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("isClearingTag", this.isClearingTag)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["isClearingTag"] = this.isClearingTag
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): LocationPermissionDisabledFragmentArgs {
            bundle.classLoader = LocationPermissionDisabledFragmentArgs::class.java.classLoader
            val __self : Boolean
            // Checking the key first keeps an absent argument at false rather than relying on
            // getBoolean's own default.
            if (bundle.containsKey("isClearingTag")) {
                __self = bundle.getBoolean("isClearingTag")
            } else {
                __self = false
            }
            return LocationPermissionDisabledFragmentArgs(__self)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                LocationPermissionDisabledFragmentArgs {
            val __self : Boolean?
            if (savedStateHandle.contains("isClearingTag")) {
                __self = savedStateHandle["isClearingTag"]
                if (__self == null) {
                    throw IllegalArgumentException("Argument \"isClearingTag\" of type boolean does not support null values")
                }
            } else {
                __self = false
            }
            return LocationPermissionDisabledFragmentArgs(__self)
        }
    }
}
