/*
 * Gson maps a JSON object with alias and serviceUuid strings here.
 */
package com.bridavia.ebtlibrary.model

import com.google.gson.annotations.SerializedName

data class Service(
    @SerializedName("alias") val alias: String,
    @SerializedName("serviceUuid") val serviceUuid: String
)
