/*
 * Holds the Gson-decoded EBT preflight reply, which has the same fields as the DCS one, and
 * resolves its status code against ebtStatusCodes instead of dcsStatusCodes.
 */
package com.bridavia.ebtlibrary.data.network.response.ebt

import com.bridavia.ebtframework.R
import com.bridavia.ebtlibrary.model.Account
import com.bridavia.ebtlibrary.model.Protocol
import com.google.gson.annotations.SerializedName

class EbtPreflightResponse(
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
   * An unmapped code such as 5 yields bridavia_error_dcs_unknown_error, not the EBT one, because
   * the elvis supplies the fallback.
   */
  val errorMessageResourceId: Int
    get() = ebtStatusCodes[statusCode] ?: R.string.bridavia_error_dcs_unknown_error
}
