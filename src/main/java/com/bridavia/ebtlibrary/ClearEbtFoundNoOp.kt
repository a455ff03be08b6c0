package com.bridavia.ebtlibrary

import com.bridavia.ebtlibrary.model.DeviceInfo

/**
 * Stateless callback that ignores the given device info entirely.
 */
internal object ClearEbtFoundNoOp : (DeviceInfo) -> Unit {
    override fun invoke(deviceInfo: DeviceInfo) {
        // This function is intentionally left empty as a no-op (no operation) placeholder.
    }
}
