/*
 * Holds the single navigation flag isClearingTag and converts it to and from a Bundle or a
 * SavedStateHandle under the same key, so each reader matches its writer. Both readers turn an
 * absent key into false, the constructor's default.
 */
package com.bridavia.ebtframework.ui.enable_permissions

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

@Suppress("unused")
data class EnablePermissionsFragmentArgs(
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
        fun fromBundle(bundle: Bundle): EnablePermissionsFragmentArgs {
            // The bundle's class loader is set to this class's loader before any value is read
            // from it.
            bundle.classLoader = EnablePermissionsFragmentArgs::class.java.classLoader
            val __isClearingTag : Boolean
            // An absent key falls back to false rather than failing.
            if (bundle.containsKey("isClearingTag")) {
                __isClearingTag = bundle.getBoolean("isClearingTag")
            } else {
                __isClearingTag = false
            }
            return EnablePermissionsFragmentArgs(__isClearingTag)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): EnablePermissionsFragmentArgs {
            val __isClearingTag : Boolean?
            if (savedStateHandle.contains("isClearingTag")) {
                __isClearingTag = savedStateHandle["isClearingTag"]
                // A handle, unlike a Bundle, can hold an explicit null under the key; that case is
                // rejected with an exception instead of defaulting.
                if (__isClearingTag == null) {
                    throw IllegalArgumentException("Argument \"isClearingTag\" of type boolean does not support null values")
                }
            } else {
                __isClearingTag = false
            }
            return EnablePermissionsFragmentArgs(__isClearingTag)
        }
    }
}
