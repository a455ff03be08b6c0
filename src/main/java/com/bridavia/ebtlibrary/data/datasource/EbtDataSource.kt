/*
 * Declares the server calls for a device's label data. preflight takes only client info and a
 * protocol number. register, update and clear each return UpdateData. Each of them has a confirm
 * call that takes a labelId and returns nothing.
 */
package com.bridavia.ebtlibrary.data.datasource

import com.bridavia.ebtlibrary.model.ClientInfo
import com.bridavia.ebtlibrary.model.PreflightData
import com.bridavia.ebtlibrary.model.UpdateData
import com.bridavia.ebtlibrary.model.VerifyData
import com.bridavia.ebtlibrary.model.ebt_request.EbtRequest

interface EbtDataSource {
    suspend fun clear(
        clientInfo: ClientInfo,
        deviceType: String,
        protocolVersion: String,
        email: String,
        labelData: String,
        verifyData: VerifyData,
    ): UpdateData

    suspend fun confirmClear(
        clientInfo: ClientInfo,
        deviceType: String,
        protocolVersion: String,
        verifyData: VerifyData,
        labelId: String,
    )

    /**
     * This is the only confirm call that also needs the EbtRequest, matching register.
     */
    suspend fun confirmRegister(
        clientInfo: ClientInfo,
        deviceType: String,
        protocolVersion: String,
        verifyData: VerifyData,
        ebtRequest: EbtRequest,
        labelId: String,
    )

    suspend fun confirmUpdate(
        clientInfo: ClientInfo,
        deviceType: String,
        protocolVersion: String,
        verifyData: VerifyData,
        labelId: String,
    )

    /**
     * This is the only call that takes protocolVersion as an Int; every other call here takes it
     * as a String.
     */
    suspend fun preflight(
        clientInfo: ClientInfo,
        protocolVersion: Int,
    ): PreflightData

    suspend fun register(
        clientInfo: ClientInfo,
        deviceType: String,
        protocolVersion: String,
        verifyData: VerifyData,
        ebtRequest: EbtRequest,
    ): UpdateData

    suspend fun update(
        clientInfo: ClientInfo,
        deviceType: String,
        protocolVersion: String,
        email: String,
        labelData: String,
        verifyData: VerifyData,
    ): UpdateData
}
