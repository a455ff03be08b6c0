/*
 * Gson-decoded reply to the DCS login call: a status code, a non-null message and an optional
 * token, with the code resolved against dcsStatusCodes.
 */
package com.bridavia.ebtlibrary.data.network.response.dcs

import com.bridavia.ebtframework.R
import com.bridavia.ebtlibrary.model.Token
import com.google.gson.annotations.SerializedName

data class LoginResponse(
  @SerializedName("statusCode")
  val statusCode: Int,
  @SerializedName("statusMessage")
  val statusMessage: String,
  @SerializedName("token")
  val token: Token?
) {
  val errorMessageResourceId: Int
    get() = dcsStatusCodes[statusCode] ?: R.string.bridavia_error_dcs_unknown_error
}
