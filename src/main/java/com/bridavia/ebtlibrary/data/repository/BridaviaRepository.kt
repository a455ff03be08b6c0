/*
 * Declares the server-facing operations: login state and user, client info, preflight data, and
 * fetch and confirm steps for registering, updating and clearing. Every fetch and confirm call
 * takes a ProtocolDescription and VerifyData. Fetches return UpdateData, while confirms return
 * nothing and add a device type and label id.
 */
package com.bridavia.ebtlibrary.data.repository

import android.content.pm.PackageManager
import com.bridavia.ebtlibrary.exception.BridaviaException
import com.bridavia.ebtlibrary.model.ClientInfo
import com.bridavia.ebtlibrary.model.PreflightData
import com.bridavia.ebtlibrary.model.ProtocolDescription
import com.bridavia.ebtlibrary.model.UpdateData
import com.bridavia.ebtlibrary.model.User
import com.bridavia.ebtlibrary.model.VerifyData
import com.bridavia.ebtlibrary.model.ebt_request.EbtRequest

internal interface BridaviaRepository {

    /**
     * Even reading this property can throw BridaviaException, so callers must catch it.
     */
    @get:Throws(BridaviaException::class)
    val isLoggedIn: Boolean

    /**
     * Like isLoggedIn, reading this getter can throw BridaviaException.
     */
    @get:Throws(BridaviaException::class)
    val user: User?

    @Throws(BridaviaException::class)
    suspend fun login(username: String, password: String)

    @Throws(BridaviaException::class)
    fun logout()

    /**
     * Declares NameNotFoundException rather than BridaviaException, the same exception the app
     * info lookup declares.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    suspend fun buildClientInfo(): ClientInfo

    /**
     * Takes no arguments and returns nothing, so any new session UUID is not handed back to the
     * caller.
     */
    fun createSessionUuid()

    @Throws(BridaviaException::class)
    suspend fun getPreflightData(): PreflightData

    /**
     * Registration takes an EbtRequest but no email or label data, unlike the update and clear
     * fetches.
     */
    suspend fun getRegisterData(
        protocolDescription: ProtocolDescription,
        verifyData: VerifyData,
        ebtRequest: EbtRequest
    ): UpdateData

    suspend fun getUpdateData(
        email: String,
        protocolDescription: ProtocolDescription,
        labelData: String,
        verifyData: VerifyData
    ): UpdateData

    suspend fun getClearData(
        email: String,
        protocolDescription: ProtocolDescription,
        labelData: String,
        verifyData: VerifyData
    ): UpdateData

    /**
     * Only the register confirmation carries the EbtRequest, matching its fetch call.
     */
    suspend fun confirmRegister(
        deviceType: String,
        protocolDescription: ProtocolDescription,
        verifyData: VerifyData,
        ebtRequest: EbtRequest,
        labelId: String
    )

    suspend fun confirmUpdate(
        deviceType: String,
        protocolDescription: ProtocolDescription,
        verifyData: VerifyData,
        labelId: String
    )

    suspend fun confirmClear(
        deviceType: String,
        protocolDescription: ProtocolDescription,
        verifyData: VerifyData,
        labelId: String
    )

}
