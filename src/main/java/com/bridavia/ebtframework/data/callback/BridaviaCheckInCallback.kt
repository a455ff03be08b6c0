/*
 * Performs a passenger bag check-in by turning a property list into a request to DcsApiService and
 * returning the parsed CheckInResponse. setClientInfo must be called before checkIn, because
 * checkIn reads the stored ClientInfo and throws NullPointerException while it is unset.
 */
package com.bridavia.ebtframework.data.callback

import com.bridavia.ebtframework.CheckInCallback
import com.bridavia.ebtframework.data.network.DcsApiService
import com.bridavia.ebtframework.data.network.request.CheckInRequest
import com.bridavia.ebtframework.model.CheckInResponse
import com.bridavia.ebtlibrary.model.ClientInfo
import logging.Logger
import java.io.IOException
import kotlinx.coroutines.runBlocking

internal class BridaviaCheckInCallback(
    private val dcsApiService: DcsApiService
) : CheckInCallback {

    private var clientInfo: ClientInfo? = null

    override fun checkIn(properties: List<String>): CheckInResponse {
        val clientInfo = clientInfo ?: throw NullPointerException("ClientInfo is null")

        // Only the first entry with the bcbp_ prefix is used. For example, ["bcbp_ABC", "x"] gives
        // firstBagBcbp "ABC" and remaining properties ["x"].
        val bcbp = properties.firstOrNull { it.startsWith("bcbp_") }
            ?: throw IllegalArgumentException("BCBP is missing in properties.")
        val firstBagBcbp = bcbp.removePrefix("bcbp_")
        // The BCBP goes into the request on its own, not among the remaining properties
        val mutProperties = properties.toMutableList().apply {
            remove(bcbp)
        }

        // runBlocking holds the calling thread until the suspend call returns. A non-success
        // status or a null body is logged and raised as IOException.
        return runBlocking {
            val response = dcsApiService.checkIn(CheckInRequest(clientInfo, firstBagBcbp, mutProperties))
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
