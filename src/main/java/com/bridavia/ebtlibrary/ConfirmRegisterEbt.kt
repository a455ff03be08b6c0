/*
 * Sends the final registration confirmation to the repository, taking the device type and protocol
 * description from the discovered device, plus the verify data, the request and the label id.
 */
package com.bridavia.ebtlibrary

import com.bridavia.ebtlibrary.model.DiscoveredEbt
import com.bridavia.ebtlibrary.model.UpdateData
import com.bridavia.ebtlibrary.model.VerifyData
import com.bridavia.ebtlibrary.model.ebt_request.EbtRequest

internal suspend fun BridaviaEbtLibrary.confirmRegisterEbt(
    discoveredEbt: DiscoveredEbt,
    updateVerifyData: VerifyData,
    ebtRequest: EbtRequest,
    updateData: UpdateData
) {
    // The `!!` on labelId throws a NullPointerException before this call if updateData carries no
    // label id.
    bridaviaRepository.confirmRegister(
        deviceType = discoveredEbt.protocolDescription.deviceType,
        protocolDescription = discoveredEbt.protocolDescription,
        verifyData = updateVerifyData,
        ebtRequest = ebtRequest,
        labelId = updateData.labelId!!
    )

}
