/*
 * Checks in crew bags through DcsApiCrewService, sending either a BCBP taken from the properties
 * or the signed crew data given at construction. setClientInfo must run first, or checkIn throws
 * NullPointerException.
 */
package com.bridavia.ebtframework.data.callback

import com.bridavia.ebtframework.CheckInCrewCallback
import com.bridavia.ebtframework.data.network.DcsApiCrewService
import com.bridavia.ebtframework.data.network.request.CheckInCrewRequest
import com.bridavia.ebtframework.model.CheckInResponse
import com.bridavia.ebtlibrary.model.ClientInfo
import logging.Logger
import java.io.IOException
import kotlinx.coroutines.runBlocking

internal class BridaviaCheckInCrewCallback(
    private val dcsApiCrewService: DcsApiCrewService,
    private val signedCrewData: String?
) : CheckInCrewCallback {

    private var clientInfo: ClientInfo? = null

    override fun checkIn(properties: List<String>?): CheckInResponse {
        val clientInfo = clientInfo ?: throw NullPointerException("ClientInfo is null")

        // A null or empty list falls back to signedCrewData, and if that is also null or empty an
        // IOException is thrown. Otherwise a bcbp_ entry is required, only its unprefixed value is
        // sent, and the other properties are dropped.
        val crewData = if (properties.isNullOrEmpty()) {
            if (signedCrewData.isNullOrEmpty()) throw IOException() else signedCrewData
        } else {
            val bcbp = properties.firstOrNull { it.startsWith("bcbp_") }
                ?: throw IllegalArgumentException("BCBP is missing in properties.")
            val bcbpToCheckIn = bcbp.removePrefix("bcbp_")
            bcbpToCheckIn
        }

        // Blocks the calling thread. A failed status or null body is logged and thrown as
        // IOException.
        return runBlocking {
            val response = dcsApiCrewService.checkIn(CheckInCrewRequest(clientInfo, crewData))
            val body = response.body()
            if (response.isSuccessful && body != null) {
                body
            } else {
                Logger.log("Check in response body invalid: $body")
                throw IOException()
            }
        }
    }

    fun setClientInfo(clientInfo: ClientInfo) {
        this.clientInfo = clientInfo
    }
}
