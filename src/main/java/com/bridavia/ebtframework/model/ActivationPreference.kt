/*
 * Two activation choices. firstOrNull maps an ordinal back to one, giving null for anything
 * outside 0 and 1.
 */
package com.bridavia.ebtframework.model

enum class ActivationPreference {

    NFC,
    BUTTON;

    companion object {

        fun firstOrNull(ordinal: Int): ActivationPreference? {
            return values().firstOrNull { it.ordinal == ordinal }
        }

    }

}
