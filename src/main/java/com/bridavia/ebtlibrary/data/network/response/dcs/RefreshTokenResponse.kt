/*
 * Gson-decoded reply to a DCS token refresh, with the same fields as LoginResponse; the token may
 * be null, and the status resolves through dcsStatusCodes.
 */
package com.bridavia.ebtlibrary.data.network.response.dcs

import com.bridavia.ebtframework.R
import com.bridavia.ebtlibrary.model.Token
import com.google.gson.annotations.SerializedName

data class RefreshTokenResponse(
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
