/*
 * A DeviceInfo callback that ignores whatever it is given.
 */
package com.bridavia.ebtlibrary

import com.bridavia.ebtlibrary.model.DeviceInfo

internal object UpdateFirmwareEbtCallback : (DeviceInfo) -> Unit {
    override fun invoke(deviceInfo: DeviceInfo) {
        // do nothing
    }
}
