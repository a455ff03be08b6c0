/*
 * Reads the device's info as verify data through ebtManager; throws if preflightData or its
 * protocol is still null.
 */
package com.bridavia.ebtlibrary

import com.bridavia.ebtlibrary.model.DiscoveredEbt
import com.bridavia.ebtlibrary.model.VerifyData

internal suspend fun BridaviaEbtLibrary.getEbtInfoVerifyData(
    discoveredEbt: DiscoveredEbt
): VerifyData = ebtManager.getEbtInfo(BridaviaEbtLibrary.preflightData!!.protocol!!, discoveredEbt)
