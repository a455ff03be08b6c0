/*
 * Gson-decoded reply to an EBT update, carrying status, message, label id, device info and the
 * Bluetooth commands to run, any of which may be null.
 */
package com.bridavia.ebtlibrary.data.network.response.ebt

import com.bridavia.ebtframework.R
import com.bridavia.ebtlibrary.model.BluetoothCommand
import com.bridavia.ebtlibrary.model.DeviceInfo
import com.google.gson.annotations.SerializedName

data class UpdateResponse(
  @SerializedName("statusCode")
  val statusCode: Int,
  @SerializedName("statusMessage")
  val statusMessage: String?,
  @SerializedName("labelId")
  val labelId: String?,
  @SerializedName("deviceInfo")
  val deviceInfo: DeviceInfo?,
  @SerializedName("commands")
  val commands: List<BluetoothCommand>?
) {
  /**
   * Code 2 is absent from ebtStatusCodes, so it resolves to the DCS unknown-error string.
   */
  val errorMessageResourceId: Int
    get() = ebtStatusCodes[statusCode] ?: R.string.bridavia_error_dcs_unknown_error
}
