/*
 * Builds one Retrofit instance with Gson conversion and optional body logging, and lazily hands
 * out the two service proxies that share it.
 */
package com.bridavia.ebtframework.data.network

import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RestClient(baseUrl: String, private val enableLogging: Boolean) {

    /**
     * Built during construction, so a malformed baseUrl fails here; Retrofit also needs the base
     * URL to end with a slash for the relative paths to resolve.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(buildHttpClient())
        .addConverterFactory(GsonConverterFactory.create(Gson()))
        .build()

    /**
     * The proxy is created on first access and then reused.
     */
    val dcsApiService: DcsApiService by lazy {
        retrofit.create(DcsApiService::class.java)
    }

    val dcsApiCrewService: DcsApiCrewService by lazy {
        retrofit.create(DcsApiCrewService::class.java)
    }

    private fun buildHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        if (enableLogging) {
            val logging = HttpLoggingInterceptor().apply {
                // BODY level logs full request and response bodies, including headers.
                level = HttpLoggingInterceptor.Level.BODY
            }
            builder.addInterceptor(logging)
        }
        return builder.build()
    }
}
