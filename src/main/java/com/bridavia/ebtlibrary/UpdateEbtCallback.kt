package com.bridavia.ebtlibrary

import com.bridavia.ebtlibrary.model.DeviceInfo

internal object UpdateEbtCallback : (DeviceInfo) -> Unit {
    /**
     * Any DeviceInfo passed in is dropped without effect or retained state.
     */
    override fun invoke(deviceInfo: DeviceInfo) {
        // Default callback, intentionally does nothing.
    }
}
