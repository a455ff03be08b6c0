/*
 * The eligibility lookup state: loading, error, or success holding a list of responses.
 */
package com.bridavia.ebtframework.model

sealed class EligibleState {

    object Loading: EligibleState()

    class Success(
        val eligibleResponses: List<EligibleResponse>
    ): EligibleState()

    object Error: EligibleState()

}
