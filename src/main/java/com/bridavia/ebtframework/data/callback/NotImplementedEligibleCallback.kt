/*
 * Provides an EligibleCallback whose eligible call always fails with UnsupportedOperationException
 * and never returns a list.
 */
package com.bridavia.ebtframework.data.callback

import com.bridavia.ebtframework.EligibleCallback
import com.bridavia.ebtframework.model.EligibleResponse

internal object NotImplementedEligibleCallback : EligibleCallback {
    override fun eligible(): List<EligibleResponse> {
        throw UnsupportedOperationException()
    }
}
