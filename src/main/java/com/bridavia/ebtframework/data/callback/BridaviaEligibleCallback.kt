/*
 * Asks DcsApiService which bags are eligible for the BCBPs given at construction, then tags each
 * returned bag with its BCBP so the property list can later be passed to a check-in. setClientInfo
 * must be called before eligible.
 */
package com.bridavia.ebtframework.data.callback

import com.bridavia.ebtframework.EligibleCallback
import com.bridavia.ebtframework.data.network.DcsApiService
import com.bridavia.ebtframework.data.network.request.EligibleRequest
import com.bridavia.ebtframework.model.EligibleResponse
import com.bridavia.ebtlibrary.model.ClientInfo
import logging.Logger
import java.io.IOException
import kotlinx.coroutines.runBlocking

internal class BridaviaEligibleCallback(
    private val dcsApiService: DcsApiService,
    private val bcbps: List<String>
) : EligibleCallback {

    private var clientInfo: ClientInfo? = null

    /**
     * Pairs the response at index i with bcbps[i] and appends "bcbp_" plus that BCBP to each bag's
     * properties, mutating and returning the same list. Bags with null properties stay null, and a
     * body longer than bcbps throws IndexOutOfBoundsException.
     */
    private fun addBcbpsToBags(eligibleResponses: List<EligibleResponse>, bcbps: List<String>): List<EligibleResponse> {
        eligibleResponses.forEachIndexed { i, eligibleResponse ->
            eligibleResponse.bags?.forEach { bag ->
                bag.properties = bag.properties?.let { properties ->
                    properties.toMutableList().apply { add("bcbp_" + bcbps[i]) }
                }
            }
        }
        return eligibleResponses
    }

    override fun eligible(): List<EligibleResponse> {
        val clientInfo = clientInfo ?: throw NullPointerException("ClientInfo is null")

        // A failed status or null body is logged and becomes IOException.
        return runBlocking {
            val response = dcsApiService.eligible(EligibleRequest(clientInfo, bcbps))
            val body = response.body()
            if (response.isSuccessful && body != null) {
                addBcbpsToBags(body, bcbps)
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
