/*
 * Gson body for crew/eligible, with clientInfo and crewData serialized under fixed JSON keys.
 */
package com.bridavia.ebtframework.data.network.request

import com.bridavia.ebtlibrary.model.ClientInfo
import com.google.gson.annotations.SerializedName

data class EligibleCrewRequest(
    @SerializedName("clientInfo") val clientInfo: ClientInfo,
    @SerializedName("crewData") val crewData: String
)
