package com.bridavia.ebtlibrary.model

import com.google.gson.annotations.SerializedName

/**
 * A class designed to hold BLE characteristic data
 *
 * @property alias the alias of characteristic
 * @property property the property of characteristic (R - read, W - write, Wnr - write no response, N - notify)
 * @property serviceAlias the alias of service to which characteristic belongs
 * @property characteristicUuid the UUID of characteristic
 */
data class Characteristic(
    @SerializedName("alias")
    val alias: String,
    @SerializedName("serviceAlias")
    val serviceAlias: String,
    @SerializedName("characteristicUuid")
    val characteristicUuid: String,
    @SerializedName("property")
    val property: String
) {

    /**
     * Codes carried in the property field, matching the letters listed in the class description.
     */
    companion object {
        const val PROPERTY_READ = "R"
        const val PROPERTY_WRITE = "W"
        const val PROPERTY_NOTIFY = "N"
        /**
         * "Wnr" begins with "W", so only exact equality, not prefix matching, tells
         * write-no-response apart from write.
         */
        const val PROPERTY_WRITE_NO_RESPONSE = "Wnr"
    }
}
