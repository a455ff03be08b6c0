/*
 * Declares suspending calls that fetch eligible responses and check in a nullable bag; the bag has
 * no default here.
 */
package com.bridavia.ebtframework.data.repository

import com.bridavia.ebtframework.model.Bag
import com.bridavia.ebtframework.model.EligibleResponse
import com.bridavia.ebtlibrary.model.ClientInfo

interface DcsRepository {
    suspend fun eligible(clientInfo: ClientInfo): List<EligibleResponse>
    suspend fun checkIn(bag: Bag?, clientInfo: ClientInfo): String
}
