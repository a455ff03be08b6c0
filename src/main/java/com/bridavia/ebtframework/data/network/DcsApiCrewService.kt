/*
 * Declares the crew variant of the Retrofit check-in API, whose two suspending calls each POST one
 * crew request body to a path under crew/ relative to the client's base URL.
 */
package com.bridavia.ebtframework.data.network

import com.bridavia.ebtframework.data.network.request.CheckInCrewRequest
import com.bridavia.ebtframework.data.network.request.EligibleCrewRequest
import com.bridavia.ebtframework.model.CheckInResponse
import com.bridavia.ebtframework.model.EligibleResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface DcsApiCrewService {

    /**
     * Unlike the passenger service, this returns a single EligibleResponse rather than a list.
     */
    @POST("crew/eligible")
    suspend fun eligible(@Body eligibleRequestCrew: EligibleCrewRequest): Response<EligibleResponse>

    @POST("crew/checkin")
    suspend fun checkIn(@Body checkInRequestCrew: CheckInCrewRequest): Response<CheckInResponse>

}
