/*
 * Declares the passenger variant of the Retrofit API; RestClient builds it, and callers check
 * eligibility first and then POST a check-in.
 */
package com.bridavia.ebtframework.data.network

import com.bridavia.ebtframework.data.network.request.CheckInRequest
import com.bridavia.ebtframework.data.network.request.EligibleRequest
import com.bridavia.ebtframework.model.CheckInResponse
import com.bridavia.ebtframework.model.EligibleResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface DcsApiService {

    /**
     * Sends several bcbps in one body and gets back a list of responses, while checkIn sends a
     * single bcbp.
     */
    @POST("eligible")
    suspend fun eligible(@Body eligibleRequest: EligibleRequest): Response<List<EligibleResponse>>

    @POST("checkin")
    suspend fun checkIn(@Body checkInRequest: CheckInRequest): Response<CheckInResponse>

}
