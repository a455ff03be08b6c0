/*
 * Retrofit interface for the endpoints under api/ebt, all of them POST requests with JSON bodies.
 * Action endpoints return UpdateResponse, while their confirm counterparts take a
 * ConfirmUpdateRequest and return ConfirmUpdateResponse. The interface itself enforces no order
 * between an action and its confirm. Clear, update, their confirms and preflight send no
 * Authorization header. Register, deregister, firmware, image and their confirms all require one.
 */
package com.bridavia.ebtlibrary.data.network

import com.bridavia.ebtlibrary.data.network.request.ConfirmUpdateRequest
import com.bridavia.ebtlibrary.data.network.request.PreflightRequest
import com.bridavia.ebtlibrary.data.network.request.RegisterRequest
import com.bridavia.ebtlibrary.data.network.request.UpdateRequest
import com.bridavia.ebtlibrary.data.network.response.ebt.ConfirmUpdateResponse
import com.bridavia.ebtlibrary.data.network.response.ebt.EbtPreflightResponse
import com.bridavia.ebtlibrary.data.network.response.ebt.UpdateResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface EbtApiService {

    /**
     * Unlike api/ebt/register, this call carries no Authorization header, so the request body is
     * all the server receives from the caller.
     */
    @POST("api/ebt/clear")
    suspend fun clear(@Body updateRequest: UpdateRequest): Response<UpdateResponse>

    @POST("api/ebt/confirmclear")
    suspend fun confirmClear(@Body confirmUpdateRequest: ConfirmUpdateRequest): Response<ConfirmUpdateResponse>

    @POST("api/ebt/confirmderegister")
    suspend fun confirmDeregister(
        @Header("Authorization") authHeader: String,
        @Body confirmUpdateRequest: ConfirmUpdateRequest
    ): Response<ConfirmUpdateResponse>

    @POST("api/ebt/confirmfirmware")
    suspend fun confirmFirmware(
        @Header("Authorization") authHeader: String,
        @Body confirmUpdateRequest: ConfirmUpdateRequest
    ): Response<ConfirmUpdateResponse>

    @POST("api/ebt/confirmimage")
    suspend fun confirmImage(
        @Header("Authorization") authHeader: String,
        @Body confirmUpdateRequest: ConfirmUpdateRequest
    ): Response<ConfirmUpdateResponse>

    @POST("api/ebt/confirmregister")
    suspend fun confirmRegister(
        @Header("Authorization") authHeader: String,
        @Body confirmUpdateRequest: ConfirmUpdateRequest
    ): Response<ConfirmUpdateResponse>

    /**
     * Pairs by path with update and, like confirmClear, takes no Authorization header.
     */
    @POST("api/ebt/confirmupdate")
    suspend fun confirmUpdate(@Body confirmUpdateRequest: ConfirmUpdateRequest): Response<ConfirmUpdateResponse>

    /**
     * Takes a RegisterRequest body although the parameter is named updateRequest. firmwareUpdate
     * and uploadImage do the same.
     */
    @POST("api/ebt/deregister")
    suspend fun deRegister(
        @Header("Authorization") authHeader: String,
        @Body updateRequest: RegisterRequest
    ): Response<UpdateResponse>

    @POST("api/ebt/firmware")
    suspend fun firmwareUpdate(
        @Header("Authorization") authHeader: String,
        @Body updateRequest: RegisterRequest
    ): Response<UpdateResponse>

    /**
     * Shares PreflightRequest with ApiService.preflight, but sends no Authorization header and
     * returns EbtPreflightResponse.
     */
    @POST("api/ebt/preflight")
    suspend fun preflight(@Body preflightRequest: PreflightRequest): Response<EbtPreflightResponse>

    @POST("api/ebt/register")
    suspend fun register(
        @Header("Authorization") authHeader: String,
        @Body registerRequest: RegisterRequest
    ): Response<UpdateResponse>

    @POST("api/ebt/update")
    suspend fun update(@Body updateRequest: UpdateRequest): Response<UpdateResponse>

    @POST("api/ebt/image")
    suspend fun uploadImage(
        @Header("Authorization") authHeader: String,
        @Body updateRequest: RegisterRequest
    ): Response<UpdateResponse>

}
