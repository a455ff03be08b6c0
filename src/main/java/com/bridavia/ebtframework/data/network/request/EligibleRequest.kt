/*
 * Gson body for eligible, holding clientInfo and a list of bcbp strings under bcbps.
 */
package com.bridavia.ebtframework.data.network.request

import com.bridavia.ebtlibrary.model.ClientInfo
import com.google.gson.annotations.SerializedName

data class EligibleRequest(
    @SerializedName("clientInfo") val clientInfo: ClientInfo,
    @SerializedName("bcbps") val bcbps: List<String>
)
