package com.bridavia.ebtlibrary.data.datasource

import com.bridavia.ebtlibrary.exception.BridaviaException
import com.bridavia.ebtlibrary.model.ClientInfo
import com.bridavia.ebtlibrary.model.Token

/**
 * Both calls return a Token and are declared to throw BridaviaException on failure.
 */
interface BridaviaDataSource {
    @Throws(BridaviaException::class)
    suspend fun login(clientInfo: ClientInfo, username: String, password: String): Token

    @Throws(BridaviaException::class)
    suspend fun refreshToken(clientInfo: ClientInfo, token: Token): Token
}
