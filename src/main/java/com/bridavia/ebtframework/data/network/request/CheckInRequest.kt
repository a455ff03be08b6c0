/*
 * Gson body for checkin, carrying one bcbp string and a properties list under fixed JSON keys.
 */
package com.bridavia.ebtframework.data.network.request

import com.bridavia.ebtlibrary.model.ClientInfo
import com.google.gson.annotations.SerializedName

data class CheckInRequest(
    @SerializedName("clientInfo") val clientInfo: ClientInfo,
    @SerializedName("bcbp") val bcbp: String,
    @SerializedName("properties") val properties: List<String>
)
