/*
 * Declares device discovery for one Protocol: start sends found devices as lists to onNext and
 * errors to onError, and stop ends the discovery.
 */
package com.bridavia.ebtlibrary.data.bluetooth

import com.bridavia.ebtlibrary.exception.BluetoothUnavailableException
import com.bridavia.ebtlibrary.model.DiscoveredEbt
import com.bridavia.ebtlibrary.model.Protocol

interface EbtBluetoothScanner {
    @Throws(BluetoothUnavailableException::class)
    fun start(
        protocol: Protocol,
        timeout: Long?,
        onNext: (List<DiscoveredEbt>) -> Unit,
        onError: (Exception) -> Unit
    ): Boolean

    fun stop(): Boolean
}
