/*
 * Fetches crew bag eligibility from DcsApiCrewService using the signed crew data fixed at
 * construction, and requires setClientInfo to have been called first.
 */
package com.bridavia.ebtframework.data.callback

import com.bridavia.ebtframework.EligibleCrewCallback
import com.bridavia.ebtframework.data.network.DcsApiCrewService
import com.bridavia.ebtframework.data.network.request.EligibleCrewRequest
import com.bridavia.ebtframework.model.EligibleResponse
import com.bridavia.ebtlibrary.model.ClientInfo
import logging.Logger
import java.io.IOException
import kotlinx.coroutines.runBlocking

internal class BridaviaEligibleCrewCallback(
    private val dcsApiCrewService: DcsApiCrewService,
    private val signedCrewData: String
) : EligibleCrewCallback {

    private var clientInfo: ClientInfo? = null

    override fun eligible(): List<EligibleResponse> {
        val clientInfo = clientInfo ?: throw NullPointerException("ClientInfo is null")

        // Blocks the calling thread. A failed status or null body is logged and thrown as
        // IOException.
        return runBlocking {
            val response = dcsApiCrewService.eligible(EligibleCrewRequest(clientInfo, signedCrewData))
            val body = response.body()
            if (response.isSuccessful && body != null) {
                // The crew service returns one EligibleResponse, wrapped here in a single-element
                // list to match the List return type of eligible.
                listOf(body)
            } else {
                Logger.log("Eligible response body invalid: $body")
                throw IOException()
            }
        }
    }

    fun setClientInfo(clientInfo: ClientInfo) {
        this.clientInfo = clientInfo
    }
}
