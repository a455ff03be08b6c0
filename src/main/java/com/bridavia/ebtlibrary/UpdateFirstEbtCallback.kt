/*
 * Takes a discovery result and hands only its first tag to the library, to clear it when
 * isClearing is set and to update it otherwise. An empty list does nothing, and any further tags
 * are ignored.
 */
package com.bridavia.ebtlibrary

import com.bridavia.ebtlibrary.model.DeviceInfo
import com.bridavia.ebtlibrary.model.DiscoveredEbt
import com.bridavia.ebtlibrary.model.UpdateProgress

internal class UpdateFirstEbtCallback(
    private val isClearing: Boolean,
    private val library: BridaviaEbtLibrary,
    private val onUpdateProgress: ((UpdateProgress, Float?) -> Unit),
    private val onError: (Exception) -> Unit,
    private val onEbtFound: (DeviceInfo) -> Unit
) : (List<DiscoveredEbt>) -> Unit {
    override operator fun invoke(discoveredEbts: List<DiscoveredEbt>) {
        discoveredEbts.firstOrNull()?.let { discoveredEbt ->

            if (isClearing) {
                library.clearEbt(discoveredEbt, onUpdateProgress, onError, onEbtFound)
            } else {
                library.updateEbt(discoveredEbt, onUpdateProgress, onError, onEbtFound)
            }

        }
    }

    /**
     * The companion is itself a no-op DeviceInfo callback, so the class name can be passed
     * wherever an onEbtFound is needed.
     */
    companion object : (DeviceInfo) -> Unit {
        override fun invoke(deviceInfo: DeviceInfo) {
            // do nothing
        }
    }
}
