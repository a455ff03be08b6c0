/*
 * Implements login and token refresh against ApiService. Each call either returns a Token or
 * throws. A successful response whose body carries a token yields that token. A body without one
 * has its statusCode mapped to a dedicated exception, or to a generic BridaviaApiException whose
 * message is an Android string resource resolved through context. HTTP 400 and 401 get their own
 * exceptions, and other HTTP failures keep their code.
 */
package com.bridavia.ebtlibrary.data.datasource.bridavia

import android.content.Context
import com.bridavia.ebtlibrary.data.datasource.BridaviaDataSource
import com.bridavia.ebtlibrary.data.network.ApiService
import com.bridavia.ebtlibrary.data.network.request.LoginRequest
import com.bridavia.ebtlibrary.data.network.request.RefreshTokenRequest
import com.bridavia.ebtlibrary.exception.AuthenticationInvalidException
import com.bridavia.ebtlibrary.exception.BadRequestException
import com.bridavia.ebtlibrary.exception.BridaviaApiException
import com.bridavia.ebtlibrary.exception.RefreshTokenInvalidException
import com.bridavia.ebtlibrary.exception.UnauthorizedException
import com.bridavia.ebtlibrary.model.ClientInfo
import com.bridavia.ebtlibrary.model.Token
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Turns HTTP and API outcomes into BridaviaApiException types. Calls run on ioDispatcher,
 * Dispatchers.IO unless another is injected.
 */
class RemoteBridaviaDataSource constructor(
    private val context: Context,
    private val apiService: ApiService,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : BridaviaDataSource {

    /**
     * A success with a body goes to action. 400 maps to BadRequestException and 401 to
     * UnauthorizedException. Any other code becomes BridaviaApiException carrying that code.
     */
    @Throws(BridaviaApiException::class)
    private suspend inline fun <T, R> executeApiCall(
        apiCall: () -> Response<T>,
        action: suspend (T) -> R,
    ): R {
        try {
            val response = apiCall()
            // Retrofit returns a null body for unsuccessful responses, so for them the first
            // branch never matches.
            val dataResponse = response.body()
            return when {
                // A successful response with a null body falls through to the code checks, so a
                // 200 without a body becomes BridaviaApiException with code 200.
                response.isSuccessful && dataResponse != null -> action(dataResponse)
                // For example, a 404 skips both of these checks and becomes BridaviaApiException
                // carrying 404.
                response.code() == 400 -> throw BadRequestException()
                response.code() == 401 -> throw UnauthorizedException()
                else -> throw BridaviaApiException(Exception(), response.code())
            }
        } catch (e: Exception) {
            // The catch also sees exceptions thrown inside the try. Those already of type
            // BridaviaApiException pass through unchanged, and anything else is wrapped, so callers
            // handle one type.
            throw if (e is BridaviaApiException) {
                e
            } else {
                BridaviaApiException(e)
            }
        }
    }

    /**
     * Sends the username and password in one LoginRequest body together with clientInfo.
     */
    @Throws(BridaviaApiException::class)
    override suspend fun login(
        clientInfo: ClientInfo,
        username: String,
        password: String
    ): Token =
        withContext(ioDispatcher) {
            // The request and the body checks all run on ioDispatcher; the caller resumes with
            // either the Token or the exception.
            try {
                val response = apiService.login(
                    request = LoginRequest(
                        clientInfo = clientInfo,
                        username = username,
                        password = password
                    )
                )
                val dataResponse = response.body()
                when {
                    response.isSuccessful && dataResponse != null -> {
                        // A successful body may still lack a token, and then statusCode picks the
                        // exception. For example, -33 gives AuthenticationInvalidException, while
                        // -5 gives a BridaviaApiException that carries -5, the statusMessage and
                        // the text of errorMessageResourceId.
                        dataResponse.token ?: run {
                            // This throw is inside the try, so it reaches the catch below, which
                            // rethrows it unchanged only if it is a BridaviaApiException.
                            when (dataResponse.statusCode) {
                                // Status code for rejected credentials
                                -33 -> throw AuthenticationInvalidException()
                                else -> throw BridaviaApiException(
                                    cause = Exception(context.getString(dataResponse.errorMessageResourceId)),
                                    statusCode = dataResponse.statusCode,
                                    statusMessage = dataResponse.statusMessage
                                )
                            }
                        }
                    }
                    // Reached only when the response failed or its body was null, and mapped the
                    // same way as in executeApiCall.
                    response.code() == 400 -> throw BadRequestException()
                    response.code() == 401 -> throw UnauthorizedException()
                    else -> throw BridaviaApiException(Exception(), response.code())
                }
            } catch (e: Exception) {
                // Same wrapping as executeApiCall: BridaviaApiException passes through and other
                // exceptions are wrapped.
                throw if (e is BridaviaApiException) {
                    e
                } else {
                    BridaviaApiException(e)
                }
            }
        }

    /**
     * Sends the current token's authorization as a separate argument and its refreshToken inside
     * the request body, and returns the Token from the response.
     */
    @Throws(BridaviaApiException::class)
    override suspend fun refreshToken(
        clientInfo: ClientInfo,
        token: Token
    ): Token =
        withContext(ioDispatcher) {
            try {
                val response = apiService.refreshToken(
                    authorization = token.authorization,
                    request = RefreshTokenRequest(
                        clientInfo = clientInfo,
                        refreshToken = token.refreshToken
                    )
                )
                val dataResponse = response.body()
                when {
                    response.isSuccessful && dataResponse != null -> {
                        // Mirrors login: a body without a token is mapped by statusCode, with -36
                        // as the dedicated case and any other code producing a
                        // BridaviaApiException with the resolved message.
                        dataResponse.token ?: run {
                            when (dataResponse.statusCode) {
                                // Status code for a rejected refresh token
                                -36 -> throw RefreshTokenInvalidException()
                                else -> throw BridaviaApiException(
                                    cause = Exception(context.getString(dataResponse.errorMessageResourceId)),
                                    statusCode = dataResponse.statusCode,
                                    statusMessage = dataResponse.statusMessage
                                )
                            }
                        }
                    }
                    response.code() == 400 -> throw BadRequestException()
                    response.code() == 401 -> throw UnauthorizedException()
                    else -> throw BridaviaApiException(Exception(), response.code())
                }
            } catch (e: Exception) {
                // Uses the same wrapping as login, so callers of either method handle one
                // exception family.
                throw if (e is BridaviaApiException) {
                    e
                } else {
                    BridaviaApiException(e)
                }
            }
        }
}
