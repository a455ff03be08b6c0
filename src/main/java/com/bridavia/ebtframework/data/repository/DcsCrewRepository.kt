/*
 * Declares suspending calls that fetch eligible responses and check in an optional bag, returning
 * a string.
 */
package com.bridavia.ebtframework.data.repository

import com.bridavia.ebtframework.model.Bag
import com.bridavia.ebtframework.model.EligibleResponse
import com.bridavia.ebtlibrary.model.ClientInfo

interface DcsCrewRepository {
    suspend fun eligible(clientInfo: ClientInfo): List<EligibleResponse>
    suspend fun checkIn(bag: Bag? = null, clientInfo: ClientInfo): String
}
