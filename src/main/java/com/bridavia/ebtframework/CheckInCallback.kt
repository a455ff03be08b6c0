/*
 * One synchronous call per bag: the properties go in, and the CheckInResponse is returned
 * directly, with no callback.
 */
package com.bridavia.ebtframework

import com.bridavia.ebtframework.model.CheckInResponse

/**
 * Supplied by the host: checks a bag in with the given bag properties and returns its label data.
 */
interface CheckInCallback {
    fun checkIn(properties: List<String>): CheckInResponse
}
