/*
 * A single shared DeviceInfo callback that discards its argument and has no effect.
 */
package com.bridavia.ebtlibrary

import com.bridavia.ebtlibrary.model.DeviceInfo

private object UpdateRegisterEbtNoOp : (DeviceInfo) -> Unit {
    override fun invoke(deviceInfo: DeviceInfo) {
        // No-Op
    }
}
