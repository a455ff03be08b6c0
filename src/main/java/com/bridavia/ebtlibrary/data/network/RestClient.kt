package com.bridavia.ebtlibrary.data.network

import android.content.Context
import com.bridavia.ebtframework.R
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Both services are created from one Retrofit instance, so they share its base URL and HTTP
 * client.
 */
class RestClient(context: Context, private val enableLogging: Boolean) {

    private val baseUrl: String
    /**
     * This must stay declared above the init block, because property initializers run in order and
     * init reads it. The system property bridavia.ebt.base (set by the tests to the stand-in server) comes first.
     */
    private val testEbtUrl: String = System.getProperty("bridavia.ebt.base") ?: context.getString(R.string.bridavia_ebt_test_url)
    private val retrofit: Retrofit

    init {
        // The test URL from resources overrides the default API URL when set
        baseUrl = if (testEbtUrl.isNotEmpty()) testEbtUrl else "https://api.example/"
        // Retrofit rejects a base URL that does not end with "/", so the test URL resource must
        // end with one.
        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(buildHttpClient())
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .build()
    }

    private fun buildHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        if (enableLogging) {
            val logging = HttpLoggingInterceptor()
            // BODY logs the full headers and bodies of every request and response.
            logging.level = HttpLoggingInterceptor.Level.BODY
            builder.addInterceptor(logging)
        }
        return builder.build()
    }

    /**
     * The proxy is created on first access and then reused.
     */
    val apiService: ApiService by lazy {
        retrofit.create(ApiService::class.java)
    }

    val ebtApiService: EbtApiService by lazy {
        retrofit.create(EbtApiService::class.java)
    }

}
