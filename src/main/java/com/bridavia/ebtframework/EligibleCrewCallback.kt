/*
 * Has exactly the same single method as EligibleCallback and differs only in interface type, so an
 * object expression must name which of the two it implements.
 */
package com.bridavia.ebtframework

import com.bridavia.ebtframework.model.EligibleResponse

/**
 * Crew variant of [EligibleCallback]; a distinct type, as Injection.init is overloaded on the two.
 */
interface EligibleCrewCallback {
    fun eligible(): List<EligibleResponse>
}
