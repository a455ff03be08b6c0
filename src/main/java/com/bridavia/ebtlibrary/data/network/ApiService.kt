/*
 * Retrofit interface for login, preflight and token refresh, with each path resolved against the
 * Retrofit base URL. Calls return Response wrappers, so HTTP errors come back as unsuccessful
 * responses for the caller to check rather than as exceptions.
 */
package com.bridavia.ebtlibrary.data.network

import com.bridavia.ebtlibrary.data.network.request.LoginRequest
import com.bridavia.ebtlibrary.data.network.request.PreflightRequest
import com.bridavia.ebtlibrary.data.network.request.RefreshTokenRequest
import com.bridavia.ebtlibrary.data.network.response.dcs.DcsPreflightResponse
import com.bridavia.ebtlibrary.data.network.response.dcs.LoginResponse
import com.bridavia.ebtlibrary.data.network.response.dcs.RefreshTokenResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface ApiService {

    @POST("api/login/")
    suspend fun login(@Body request: LoginRequest): Response<LoginResponse>

    /**
     * The Authorization value is sent exactly as passed, so the caller must include any scheme
     * prefix.
     */
    @POST("api/preflight/")
    suspend fun preflight(
        @Header("Authorization") authorization: String,
        @Body request: PreflightRequest
    ): Response<DcsPreflightResponse>

    @POST("api/token/")
    suspend fun refreshToken(
        @Header("Authorization") authorization: String,
        @Body request: RefreshTokenRequest
    ): Response<RefreshTokenResponse>

}
