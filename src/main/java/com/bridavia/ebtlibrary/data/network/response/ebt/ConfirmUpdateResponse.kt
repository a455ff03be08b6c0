/*
 * Gson-decoded reply confirming an EBT update, with status, optional message and label id;
 * unmapped codes give the DCS unknown-error string.
 */
package com.bridavia.ebtlibrary.data.network.response.ebt

import com.bridavia.ebtframework.R
import com.google.gson.annotations.SerializedName

data class ConfirmUpdateResponse(
  @SerializedName("statusCode")
  val statusCode: Int,
  @SerializedName("statusMessage")
  val statusMessage: String?,
  @SerializedName("labelId")
  val labelId: String?
) {
  val errorMessageResourceId: Int
    get() = ebtStatusCodes[statusCode] ?: R.string.bridavia_error_dcs_unknown_error
}
