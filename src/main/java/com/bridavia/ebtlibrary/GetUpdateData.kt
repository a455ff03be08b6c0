/*
 * Asks the repository for the data that holds the commands and the label id for a discovered
 * device, passing its protocol description, the verify data read from it, and the request.
 */
package com.bridavia.ebtlibrary

import com.bridavia.ebtlibrary.model.DiscoveredEbt
import com.bridavia.ebtlibrary.model.UpdateData
import com.bridavia.ebtlibrary.model.VerifyData
import com.bridavia.ebtlibrary.model.ebt_request.EbtRequest

internal suspend fun BridaviaEbtLibrary.getUpdateData(
    discoveredEbt: DiscoveredEbt,
    ebtInfoVerifyData: VerifyData,
    ebtRequest: EbtRequest
): UpdateData = bridaviaRepository.getRegisterData(
    protocolDescription = discoveredEbt.protocolDescription,
    verifyData = ebtInfoVerifyData,
    ebtRequest = ebtRequest
)
