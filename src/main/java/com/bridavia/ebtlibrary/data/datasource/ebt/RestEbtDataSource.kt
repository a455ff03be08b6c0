/*
 * Turns label operations (register, update, clear, their confirmations and a preflight check) into
 * EbtApiService calls and maps the replies to UpdateData, PreflightData or nothing. Each public
 * method switches to ioDispatcher, builds a request body from its arguments, awaits the service
 * call, and hands the Retrofit Response to executeApiCall. That helper passes a successful
 * non-null body to a per-method lambda, which checks statusCode and any required fields. Failures
 * surface only as exceptions: HTTP errors become BadRequestException, UnauthorizedException or
 * BridaviaApiException, and a non-zero statusCode becomes a BridaviaApiException whose cause
 * message is read from a string resource through context. No state is kept between calls beyond
 * the injected context, service and dispatcher.
 */
package com.bridavia.ebtlibrary.data.datasource.ebt

import android.content.Context
import com.bridavia.ebtframework.R
import com.bridavia.ebtlibrary.data.datasource.EbtDataSource
import com.bridavia.ebtlibrary.data.network.EbtApiService
import com.bridavia.ebtlibrary.data.network.request.ConfirmUpdateRequest
import com.bridavia.ebtlibrary.data.network.request.PreflightRequest
import com.bridavia.ebtlibrary.data.network.request.RegisterRequest
import com.bridavia.ebtlibrary.data.network.request.UpdateRequest
import com.bridavia.ebtlibrary.exception.BadRequestException
import com.bridavia.ebtlibrary.exception.BridaviaApiException
import com.bridavia.ebtlibrary.exception.UnauthorizedException
import com.bridavia.ebtlibrary.exception.UnknownErrorException
import com.bridavia.ebtlibrary.model.ClientInfo
import com.bridavia.ebtlibrary.model.PreflightData
import com.bridavia.ebtlibrary.model.UpdateData
import com.bridavia.ebtlibrary.model.VerifyData
import com.bridavia.ebtlibrary.model.ebt_request.DeregisterEbtRequest
import com.bridavia.ebtlibrary.model.ebt_request.EbtRequest
import com.bridavia.ebtlibrary.model.ebt_request.FirmwareUpdateEbtRequest
import com.bridavia.ebtlibrary.model.ebt_request.ImageEbtRequest
import com.bridavia.ebtlibrary.model.ebt_request.RegisterEbtRequest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Every call runs on ioDispatcher. Any Exception thrown inside leaves as a BridaviaApiException.
 * BadRequestException, UnauthorizedException and UnknownErrorException reach callers directly if
 * they extend BridaviaApiException, and otherwise as the cause of a new one.
 */
internal class RestEbtDataSource(
    private val context: Context,
    private val ebtApiService: EbtApiService,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : EbtDataSource {
    /**
     * Picks the service endpoint from the runtime type of ebtRequest. Branches are tried in order,
     * so the first type that matches decides the endpoint. A request of none of the four types
     * falls through to ebtApiService.register, just as RegisterEbtRequest does. Every branch sends
     * ebtRequest.accessToken as the first argument of the endpoint call.
     */
    override suspend fun register(
        clientInfo: ClientInfo,
        deviceType: String,
        protocolVersion: String,
        verifyData: VerifyData,
        ebtRequest: EbtRequest
    ): UpdateData = withContext(ioDispatcher) {
        // The service call is the argument to executeApiCall, so it is awaited here, before the
        // helper's own try begins. Network exceptions from it, such as SocketTimeoutException or
        // UnknownHostException, are therefore handled by this method's catch clauses.
        try {
            executeApiCall(
                response = when (ebtRequest) {
                    is ImageEbtRequest -> {
                        // Only the image branch also puts the access token and base64Image into
                        // the body. The other branches send just the client, device, protocol and
                        // verify data.
                        val request = RegisterRequest(
                            clientInfo = clientInfo,
                            deviceType = deviceType,
                            protocolVersion = protocolVersion,
                            verifyData = verifyData.data,
                            accessToken = ebtRequest.accessToken,
                            base64Image = ebtRequest.base64Image
                        )
                        ebtApiService.uploadImage(ebtRequest.accessToken, request)
                    }
                    is DeregisterEbtRequest -> {
                        val request = RegisterRequest(
                            clientInfo = clientInfo,
                            deviceType = deviceType,
                            protocolVersion = protocolVersion,
                            verifyData = verifyData.data
                        )
                        ebtApiService.deRegister(ebtRequest.accessToken, request)

                    }
                    is FirmwareUpdateEbtRequest -> {
                        val request = RegisterRequest(
                            clientInfo = clientInfo,
                            deviceType = deviceType,
                            protocolVersion = protocolVersion,
                            verifyData = verifyData.data
                        )
                        ebtApiService.firmwareUpdate(ebtRequest.accessToken, request)
                    }
                    is RegisterEbtRequest -> {
                        val request = RegisterRequest(
                            clientInfo = clientInfo,
                            deviceType = deviceType,
                            protocolVersion = protocolVersion,
                            verifyData = verifyData.data
                        )
                        ebtApiService.register(ebtRequest.accessToken, request)
                    }
                    else -> {
                        val request = RegisterRequest(
                            clientInfo = clientInfo,
                            deviceType = deviceType,
                            protocolVersion = protocolVersion,
                            verifyData = verifyData.data
                        )
                        ebtApiService.register(ebtRequest.accessToken, request)
                    }
                }
            ) {
                // A reply is accepted only if statusCode is 0 and labelId, deviceInfo and commands
                // are all present. For example, statusCode 0 with commands null still fails, and
                // the thrown BridaviaApiException then carries statusCode 0 along with the reply's
                // statusMessage.
                if (it.statusCode != 0 || it.labelId == null || it.deviceInfo == null || it.commands == null) {
                    // errorMessageResourceId is resolved as an Android string resource. An unknown
                    // id makes getString throw Resources.NotFoundException, which executeApiCall
                    // wraps as the cause of a BridaviaApiException instead of this one.
                    val errorMessage = context.getString(it.errorMessageResourceId)
                    throw BridaviaApiException(
                        cause = Exception(errorMessage),
                        statusCode = it.statusCode,
                        statusMessage = it.statusMessage
                    )
                }
                // After the null checks above, the three fields are known to be non-null and are
                // copied into the result. The reply's statusMessage is not carried over.
                val updateData = UpdateData(
                    labelId = it.labelId, deviceInfo = it.deviceInfo, commands = it.commands
                )
                updateData
            }
        } catch (e: SocketTimeoutException) {
            // The timeout is replaced, not wrapped: the new BridaviaApiException gets only the
            // statusMessage "API timeout", and the original exception is not passed as its cause.
            throw BridaviaApiException(statusMessage = "API timeout")
        } catch (e: Exception) {
            // A BridaviaApiException is rethrown as is, so the statusCode and statusMessage set from
            // the response are not lost inside a wrapper.
            when (e) {
                is BridaviaApiException -> throw e
                else -> throw BridaviaApiException(cause = e)
            }
        }
    }

    /**
     * Unlike register, update takes no EbtRequest, sends no access token, and always calls
     * ebtApiService.update with a body that also carries email and labelData. The reply must pass
     * the same statusCode and required-field check before it becomes UpdateData.
     */
    override suspend fun update(
        clientInfo: ClientInfo,
        deviceType: String,
        protocolVersion: String,
        email: String,
        labelData: String,
        verifyData: VerifyData
    ): UpdateData = withContext(ioDispatcher) {
        try {
            executeApiCall(
                response = ebtApiService.update(
                    updateRequest = UpdateRequest(
                        clientInfo = clientInfo,
                        deviceType = deviceType,
                        protocolVersion = protocolVersion,
                        email = email,
                        labelData = labelData,
                        verifyData = verifyData.data
                    )
                )
            ) {
                if (it.statusCode != 0 || it.labelId == null || it.deviceInfo == null || it.commands == null) {
                    val errorMessage = context.getString(it.errorMessageResourceId)
                    throw BridaviaApiException(
                        cause = Exception(errorMessage),
                        statusCode = it.statusCode,
                        statusMessage = it.statusMessage
                    )
                }
                val updateData = UpdateData(
                    labelId = it.labelId, deviceInfo = it.deviceInfo, commands = it.commands
                )
                updateData
            }
        } catch (e: SocketTimeoutException) {
            throw BridaviaApiException(statusMessage = "API timeout")
        } catch (e: Exception) {
            when (e) {
                is BridaviaApiException -> throw e
                else -> throw BridaviaApiException(cause = e)
            }
        }
    }

    /**
     * clear matches update field for field and differs only in calling ebtApiService.clear. The
     * two request bodies, reply checks and exception mappings are identical.
     */
    override suspend fun clear(
        clientInfo: ClientInfo,
        deviceType: String,
        protocolVersion: String,
        email: String,
        labelData: String,
        verifyData: VerifyData
    ): UpdateData = withContext(ioDispatcher) {
        try {
            executeApiCall(
                response = ebtApiService.clear(
                    updateRequest = UpdateRequest(
                        clientInfo = clientInfo,
                        deviceType = deviceType,
                        protocolVersion = protocolVersion,
                        email = email,
                        labelData = labelData,
                        verifyData = verifyData.data
                    )
                )
            ) {
                if (it.statusCode != 0 || it.labelId == null || it.deviceInfo == null || it.commands == null) {
                    val errorMessage = context.getString(it.errorMessageResourceId)
                    throw BridaviaApiException(
                        cause = Exception(errorMessage),
                        statusCode = it.statusCode,
                        statusMessage = it.statusMessage
                    )
                }
                val updateData = UpdateData(
                    labelId = it.labelId, deviceInfo = it.deviceInfo, commands = it.commands
                )
                updateData
            }
        } catch (e: SocketTimeoutException) {
            throw BridaviaApiException(statusMessage = "API timeout")
        } catch (e: Exception) {
            when (e) {
                is BridaviaApiException -> throw e
                else -> throw BridaviaApiException(cause = e)
            }
        }
    }

    /**
     * Returns nothing, so success means only that no exception was thrown. The endpoint is chosen
     * by the runtime type of ebtRequest, as in register. A type outside the four known ones goes
     * to ebtApiService.confirmUpdate, which is called without the access token.
     */
    override suspend fun confirmRegister(
        clientInfo: ClientInfo,
        deviceType: String,
        protocolVersion: String,
        verifyData: VerifyData,
        ebtRequest: EbtRequest,
        labelId: String
    ) {
        // The value of withContext is not returned, so the reply body produced by the lambda below
        // never reaches the caller.
        withContext(ioDispatcher) {
            try {
                executeApiCall(
                    response = when (ebtRequest) {
                        is DeregisterEbtRequest -> {
                            // All five branches build the same ConfirmUpdateRequest, including
                            // labelId. They differ only in the endpoint and in whether the token
                            // is sent.
                            val request = ConfirmUpdateRequest(
                                clientInfo = clientInfo,
                                deviceType = deviceType,
                                protocolVersion = protocolVersion,
                                verifyData = verifyData.data,
                                labelId = labelId
                            )
                            ebtApiService.confirmDeregister(ebtRequest.accessToken, request)
                        }
                        is RegisterEbtRequest -> {
                            val request = ConfirmUpdateRequest(
                                clientInfo = clientInfo,
                                deviceType = deviceType,
                                protocolVersion = protocolVersion,
                                verifyData = verifyData.data,
                                labelId = labelId
                            )
                            ebtApiService.confirmRegister(ebtRequest.accessToken, request)
                        }
                        is ImageEbtRequest -> {
                            val request = ConfirmUpdateRequest(
                                clientInfo = clientInfo,
                                deviceType = deviceType,
                                protocolVersion = protocolVersion,
                                verifyData = verifyData.data,
                                labelId = labelId
                            )
                            ebtApiService.confirmImage(ebtRequest.accessToken, request)
                        }
                        is FirmwareUpdateEbtRequest -> {
                            val request = ConfirmUpdateRequest(
                                clientInfo = clientInfo,
                                deviceType = deviceType,
                                protocolVersion = protocolVersion,
                                verifyData = verifyData.data,
                                labelId = labelId
                            )
                            ebtApiService.confirmFirmware(ebtRequest.accessToken, request)
                        }
                        else -> {
                            val request = ConfirmUpdateRequest(
                                clientInfo = clientInfo,
                                deviceType = deviceType,
                                protocolVersion = protocolVersion,
                                verifyData = verifyData.data,
                                labelId = labelId
                            )
                            ebtApiService.confirmUpdate(request)
                        }
                    }
                ) {
                    // Only statusCode is checked here. Unlike register, a reply with a null
                    // labelId or other missing field is still accepted.
                    if (it.statusCode != 0) {
                        val errorMessage = context.getString(it.errorMessageResourceId)
                        throw BridaviaApiException(
                            cause = Exception(errorMessage),
                            statusCode = it.statusCode,
                            statusMessage = it.statusMessage
                        )
                    }
                    it
                }
            } catch (e: SocketTimeoutException) {
                throw BridaviaApiException(statusMessage = "API timeout")
            } catch (e: Exception) {
                when (e) {
                    is BridaviaApiException -> throw e
                    else -> throw BridaviaApiException(cause = e)
                }
            }
        }
    }

    /**
     * Sends labelId inside a ConfirmUpdateRequest with no access token, always to
     * ebtApiService.confirmUpdate, and returns nothing on success.
     */
    override suspend fun confirmUpdate(
        clientInfo: ClientInfo,
        deviceType: String,
        protocolVersion: String,
        verifyData: VerifyData,
        labelId: String
    ) {
        withContext(ioDispatcher) {
            try {
                val request = ConfirmUpdateRequest(
                    clientInfo = clientInfo,
                    deviceType = deviceType,
                    protocolVersion = protocolVersion,
                    verifyData = verifyData.data,
                    labelId = labelId
                )
                executeApiCall(
                    response = ebtApiService.confirmUpdate(request)
                ) {
                    if (it.statusCode != 0) {
                        val errorMessage = context.getString(it.errorMessageResourceId)
                        throw BridaviaApiException(
                            cause = Exception(errorMessage),
                            statusCode = it.statusCode,
                            statusMessage = it.statusMessage
                        )
                    }
                    // it.labelId becomes the helper's result, but the value of withContext is
                    // discarded, so it is not used.
                    it.labelId
                }
            } catch (e: SocketTimeoutException) {
                throw BridaviaApiException(statusMessage = "API timeout")
            } catch (e: Exception) {
                // Only confirmUpdate and confirmClear treat UnknownHostException specially. Here
                // it stays as the cause, and statusMessage is set to a localized
                // internet-connection title. The other methods wrap it as a cause without passing
                // any statusMessage.
                when (e) {
                    is BridaviaApiException -> throw e
                    is UnknownHostException -> throw BridaviaApiException(
                        cause = e,
                        statusMessage = context.getString(R.string.bridavia_verify_error_internet_connection_title)
                    )
                    else -> throw BridaviaApiException(cause = e)
                }
            }
        }
    }

    /**
     * Same flow and mapping as confirmUpdate; only the endpoint differs,
     * ebtApiService.confirmClear.
     */
    override suspend fun confirmClear(
        clientInfo: ClientInfo,
        deviceType: String,
        protocolVersion: String,
        verifyData: VerifyData,
        labelId: String
    ) {
        withContext(ioDispatcher) {
            try {
                val request = ConfirmUpdateRequest(
                    clientInfo = clientInfo,
                    deviceType = deviceType,
                    protocolVersion = protocolVersion,
                    verifyData = verifyData.data,
                    labelId = labelId
                )
                executeApiCall(
                    response = ebtApiService.confirmClear(request)
                ) {
                    if (it.statusCode != 0) {
                        val errorMessage = context.getString(it.errorMessageResourceId)
                        throw BridaviaApiException(
                            cause = Exception(errorMessage),
                            statusCode = it.statusCode,
                            statusMessage = it.statusMessage
                        )
                    }
                    it.labelId
                }
            } catch (e: SocketTimeoutException) {
                throw BridaviaApiException(statusMessage = "API timeout")
            } catch (e: Exception) {
                when (e) {
                    is BridaviaApiException -> throw e
                    is UnknownHostException -> throw BridaviaApiException(
                        cause = e,
                        statusMessage = context.getString(R.string.bridavia_verify_error_internet_connection_title)
                    )
                    else -> throw BridaviaApiException(cause = e)
                }
            }
        }
    }

    /**
     * protocolVersion is an Int here, while the other calls take it as a String. The request
     * carries only clientInfo and protocolVersion, and no verify data or token.
     */
    override suspend fun preflight(clientInfo: ClientInfo, protocolVersion: Int): PreflightData {
        return withContext(ioDispatcher) {
            try {
                val preflightRequest = PreflightRequest(
                    clientInfo = clientInfo, protocolVersion = protocolVersion
                )
                // An UnknownErrorException thrown in this lambda is caught by executeApiCall. The
                // helper rethrows it as is if it extends BridaviaApiException, and otherwise as
                // the cause of one. The outer catch then rethrows that result unchanged.
                executeApiCall(response = ebtApiService.preflight(preflightRequest)) {
                    // This check must come before the generic non-zero check, or -127 would become
                    // a BridaviaApiException carrying the response's message.
                    if (it.statusCode == -127) {
                        // Status code -127 is reported as an unknown error
                        throw UnknownErrorException()
                    }
                    // Any other non-zero code, for example 3, becomes a BridaviaApiException with
                    // statusCode 3, the reply's statusMessage, and a cause whose message is the
                    // resource string.
                    if (it.statusCode != 0) {
                        val errorMessage = context.getString(it.errorMessageResourceId)
                        throw BridaviaApiException(
                            cause = Exception(errorMessage),
                            statusCode = it.statusCode,
                            statusMessage = it.statusMessage
                        )
                    }
                    // protocol is copied without the null check that register applies to its
                    // required fields.
                    val preflightData = PreflightData(
                        protocol = it.protocol
                    )
                    preflightData
                }
            } catch (e: SocketTimeoutException) {
                throw BridaviaApiException(statusMessage = "API timeout")
            } catch (e: Exception) {
                when (e) {
                    is BridaviaApiException -> throw e
                    else -> throw BridaviaApiException(cause = e)
                }
            }
        }
    }

    /**
     * This helper is inline, so action runs in the caller's coroutine on ioDispatcher. It only
     * inspects an already-received response. If d() is true and a() is non-null, action gets a().
     * Otherwise b() chooses the exception: 400 gives BadRequestException, 401 gives
     * UnauthorizedException, and any other value gives a BridaviaApiException with b() as its
     * statusCode.
     */
    private suspend inline fun <T, R> executeApiCall(
        response: Response<T>,
        action: suspend (response: T) -> R
    ): R {
        return try {
            // isSuccessful means an HTTP code from 200 to 299. A 2xx reply with no body, such as
            // 204, falls through to the code switch and ends as a BridaviaApiException with
            // statusCode 204, since 204 is neither 400 nor 401.
            if (response.isSuccessful && response.body() != null) {
                // body() is read a second time. The !! relies on Retrofit's Response returning the
                // same non-null body that was checked just before.
                action(response.body()!!)
            } else when (response.code()) {
                // The error body is never read, so BadRequestException and UnauthorizedException
                // carry no statusCode or message from the server.
                400 -> throw BadRequestException()
                401 -> throw UnauthorizedException()
                else -> throw (BridaviaApiException(cause = Exception(), statusCode = response.code()))
            }
        } catch (e: SocketTimeoutException) {
            throw BridaviaApiException(statusMessage = "API timeout")
        } catch (e: Exception) {
            // BadRequestException and UnauthorizedException are thrown inside this try. If they do
            // not extend BridaviaApiException, they are wrapped here as its cause.
            when (e) {
                is BridaviaApiException -> throw e
                else -> throw BridaviaApiException(cause = e)
            }
        }
    }
}
