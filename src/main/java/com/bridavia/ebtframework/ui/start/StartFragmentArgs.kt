/*
 * Holds the two boolean flags that a start screen receives, and converts them to and from a Bundle
 * and a SavedStateHandle under the same string keys. Both flags default to false, and each reader
 * falls back to false when its key is absent. A round trip through toBundle and fromBundle, or
 * through toSavedStateHandle and fromSavedStateHandle, therefore gives back equal values.
 */
package com.bridavia.ebtframework.ui.start

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle

import androidx.navigation.NavArgs

data class StartFragmentArgs(
    val isChangingMail: Boolean = false,
    val isClearingTag: Boolean = false,
) : NavArgs {

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("isChangingMail", this.isChangingMail)
        result.putBoolean("isClearingTag", this.isClearingTag)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["isChangingMail"] = this.isChangingMail
        result["isClearingTag"] = this.isClearingTag
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): StartFragmentArgs {
            // Uses this class's loader when the bundle's contents are unparcelled, before any key
            // is read.
            bundle.classLoader = StartFragmentArgs::class.java.classLoader
            val __isChangingMail: Boolean = if (bundle.containsKey("isChangingMail")) {
                bundle.getBoolean("isChangingMail")
            } else {
                false
            }
            val __isClearingTag: Boolean = if (bundle.containsKey("isClearingTag")) {
                bundle.getBoolean("isClearingTag")
            } else {
                false
            }
            return StartFragmentArgs(__isChangingMail, __isClearingTag)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): StartFragmentArgs {
            // A key stored with a null value passes the contains check but reads as null, and the
            // check below rejects that with IllegalArgumentException; a missing key gives false
            // instead.
            val __isChangingMail: Boolean? = if (savedStateHandle.contains("isChangingMail")) {
                savedStateHandle["isChangingMail"]
            } else {
                false
            }
            if (__isChangingMail == null) {
                throw IllegalArgumentException("Argument \"isChangingMail\" of type boolean does not support null values")
            }
            val __isClearingTag: Boolean? = if (savedStateHandle.contains("isClearingTag")) {
                savedStateHandle["isClearingTag"]
            } else {
                false
            }
            if (__isClearingTag == null) {
                throw IllegalArgumentException("Argument \"isClearingTag\" of type boolean does not support null values")
            }
            return StartFragmentArgs(__isChangingMail, __isClearingTag)
        }
    }
}
