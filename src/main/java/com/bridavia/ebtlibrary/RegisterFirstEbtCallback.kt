package com.bridavia.ebtlibrary

import com.bridavia.ebtlibrary.model.DeviceInfo

/**
 * Holds no state, so sharing it across calls is harmless; input is discarded.
 */
internal object RegisterFirstEbtCallback : (DeviceInfo) -> Unit {
    override fun invoke(deviceInfo: DeviceInfo) {
        // Default callback, intentionally does nothing.
    }
}
