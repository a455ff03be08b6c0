/*
 * Runs crew eligibility and check-in on the IO dispatcher through injected callbacks. Client info
 * is passed to a callback first, but only when it is the Bridavia subtype. The eligible list is
 * cached per instance, and a bag that already has label data skips check-in.
 */
package com.bridavia.ebtframework.data.repository

import com.bridavia.ebtframework.CheckInCrewCallback
import com.bridavia.ebtframework.EligibleCrewCallback
import com.bridavia.ebtframework.data.callback.BridaviaCheckInCrewCallback
import com.bridavia.ebtframework.data.callback.BridaviaEligibleCrewCallback
import com.bridavia.ebtframework.model.Bag
import com.bridavia.ebtframework.model.EligibleResponse
import com.bridavia.ebtlibrary.model.ClientInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DefaultDcsCrewRepository(
    private val eligibleCrewCallback: EligibleCrewCallback,
    private val checkInCrewCallback: CheckInCrewCallback?
) : DcsCrewRepository {

    /**
     * Stays null until a callback result is stored; while it is null, every call queries the
     * callback again.
     */
    private var eligibleResponses: List<EligibleResponse>? = null

    override suspend fun eligible(clientInfo: ClientInfo): List<EligibleResponse> {
        return withContext(Dispatchers.IO) {
            if (eligibleResponses == null) {
                (eligibleCrewCallback as? BridaviaEligibleCrewCallback)?.setClientInfo(clientInfo)
                eligibleResponses = eligibleCrewCallback.eligible()
            }
            eligibleResponses ?: emptyList()
        }
    }

    override suspend fun checkIn(bag: Bag?, clientInfo: ClientInfo): String {
        return withContext(Dispatchers.IO) {
            val bagProperties = bag?.properties
            val hasBagLabel = bag?.labelData
            return@withContext if (hasBagLabel != null) {
                hasBagLabel
            } else if (bag == null || bagProperties == null) {
                (checkInCrewCallback as? BridaviaCheckInCrewCallback)?.setClientInfo(clientInfo)
                // Without a bag or its properties, the crew callback checks in with no arguments;
                // a missing callback or label yields an empty string.
                checkInCrewCallback?.checkIn()?.labelData ?: ""
            } else {
                (checkInCrewCallback as? BridaviaCheckInCrewCallback)?.setClientInfo(clientInfo)
                val response = checkInCrewCallback?.checkIn(bagProperties)
                // Stores the label on the bag so a later check-in of the same bag returns it
                // without a callback.
                bag.labelData = response?.labelData
                response?.labelData ?: ""
            }
        }
    }
}
