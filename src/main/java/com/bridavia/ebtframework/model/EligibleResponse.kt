/*
 * A Gson-mapped eligibility reply. Passenger name, bags and status message may be absent, and
 * statusMessage defaults to null when built in Kotlin.
 */
package com.bridavia.ebtframework.model

import com.google.gson.annotations.SerializedName

data class EligibleResponse(
    @SerializedName("passengerName") val passengerName: String?,
    @SerializedName("bags") val bags: List<Bag>?,
    @SerializedName("statusMessage") val statusMessage: String? = null,
    @SerializedName("status") val status: Int
)
