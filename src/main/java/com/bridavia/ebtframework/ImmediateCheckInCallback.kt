/*
 * Answers each check-in call with the stored label data and 0, ignoring properties.
 */
package com.bridavia.ebtframework

import com.bridavia.ebtframework.model.CheckInResponse

class ImmediateCheckInCallback(
  private val labelData: String
) : CheckInCallback {

  override fun checkIn(properties: List<String>) =
    CheckInResponse(labelData, 0)
}
