/*
 * Single-method hook through which the host returns a list of EligibleResponse for the framework
 * to read.
 */
package com.bridavia.ebtframework

import com.bridavia.ebtframework.model.EligibleResponse

/**
 * Supplied by the host: the passengers and bags that may be checked in.
 */
interface EligibleCallback {
    fun eligible(): List<EligibleResponse>
}
