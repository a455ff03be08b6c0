/*
 * Holds the Gson-decoded DCS preflight reply (status, message, account, protocol) and turns its
 * status code into a string resource through dcsStatusCodes.
 */
package com.bridavia.ebtlibrary.data.network.response.dcs

import com.bridavia.ebtframework.R
import com.bridavia.ebtlibrary.model.Account
import com.bridavia.ebtlibrary.model.Protocol
import com.google.gson.annotations.SerializedName

class DcsPreflightResponse(
  @SerializedName("statusCode")
  val statusCode: Int,
  @SerializedName("statusMessage")
  val statusMessage: String?,
  @SerializedName("account")
  val account: Account?,
  @SerializedName("protocol")
  val protocol: Protocol?
) {

  /**
   * A code missing from the table, such as 7, yields the DCS unknown-error string through the
   * elvis fallback.
   */
  val errorMessageResourceId: Int
    get() = dcsStatusCodes[statusCode] ?: R.string.bridavia_error_dcs_unknown_error
}
