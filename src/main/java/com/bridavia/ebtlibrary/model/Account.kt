package com.bridavia.ebtlibrary.model

import com.google.gson.annotations.SerializedName

/**
 * Account class with account details.
 *
 * @property ebtList a List of [Ebt]
 * @property labelDataList a List of [String]
 */
data class Account(
    @SerializedName("ebts")
    val ebtList: List<Ebt>,
    @SerializedName("labelData")
    val labelDataList: List<String>
)
