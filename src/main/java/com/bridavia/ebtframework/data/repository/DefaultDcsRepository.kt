/*
 * Does the same work as the crew repository for the non-crew callbacks: it runs on the IO
 * dispatcher, caches the eligible list per instance, and returns a bag's existing label data
 * without calling back. Client info reaches a callback only if it is the Bridavia subtype.
 */
package com.bridavia.ebtframework.data.repository

import com.bridavia.ebtframework.CheckInCallback
import com.bridavia.ebtframework.EligibleCallback
import com.bridavia.ebtframework.data.callback.BridaviaCheckInCallback
import com.bridavia.ebtframework.data.callback.BridaviaEligibleCallback
import com.bridavia.ebtframework.model.Bag
import com.bridavia.ebtframework.model.EligibleResponse
import com.bridavia.ebtlibrary.model.ClientInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DefaultDcsRepository(
    private val eligibleCallback: EligibleCallback,
    private val checkInCallback: CheckInCallback?
) : DcsRepository {

    private var eligibleResponses: List<EligibleResponse>? = null


    override suspend fun eligible(clientInfo: ClientInfo): List<EligibleResponse> {
        return withContext(Dispatchers.IO) {
            if (eligibleResponses == null) {
                (eligibleCallback as? BridaviaEligibleCallback)?.setClientInfo(clientInfo)
                eligibleResponses = eligibleCallback.eligible()
            }
            // An empty list stands in while the cache is still null.
            eligibleResponses ?: emptyList()
        }
    }

    override suspend fun checkIn(bag: Bag?, clientInfo: ClientInfo): String {
        return withContext(Dispatchers.IO) {
            val bagProperties = bag?.properties
            val hasBagLabel = bag?.labelData
            if (hasBagLabel != null) {
                hasBagLabel
            } else if  (bag == null || bagProperties == null) {
                (checkInCallback as? BridaviaCheckInCallback)?.setClientInfo(clientInfo)
                // Without a bag or its properties, the callback gets an empty property list, since
                // this checkIn takes a list where the crew one takes no arguments.
                checkInCallback?.checkIn(emptyList())?.labelData ?: ""
            } else {
                (checkInCallback as? BridaviaCheckInCallback)?.setClientInfo(clientInfo)
                val response = checkInCallback?.checkIn(bagProperties)
                // Writing the label back lets the next check-in of this bag skip the callback; a
                // null response leaves the label null.
                bag.labelData = response?.labelData
                response?.labelData ?: ""
            }
        }
    }
}
