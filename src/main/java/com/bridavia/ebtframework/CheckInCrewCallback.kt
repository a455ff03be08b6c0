/*
 * The same synchronous call, except that callers may omit the properties, which then default to
 * null.
 */
package com.bridavia.ebtframework

import com.bridavia.ebtframework.model.CheckInResponse

/**
 * Crew variant of [CheckInCallback]; the properties may be absent.
 */
interface CheckInCrewCallback {
    fun checkIn(properties: List<String>? = null): CheckInResponse
}
