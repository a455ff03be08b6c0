/*
 * A Gson-mapped bag entry with two required text lines, plus optional properties and label data
 * that callers can reassign.
 */
package com.bridavia.ebtframework.model

import com.google.gson.annotations.SerializedName

data class Bag(
    @SerializedName("line1") val line1: String,
    @SerializedName("line2") val line2: String,
    @SerializedName("properties") var properties: List<String>?,
    @SerializedName("labelData") var labelData: String?,
)
