package com.bridavia.ebtlibrary

import com.bridavia.ebtlibrary.model.DeviceInfo

/**
 * Stateless singleton, so one instance can be shared; the DeviceInfo is ignored.
 */
internal object RegisterEbtCallback : (DeviceInfo) -> Unit {
    override fun invoke(deviceInfo: DeviceInfo) {
        // Default callback, intentionally does nothing.
    }
}
