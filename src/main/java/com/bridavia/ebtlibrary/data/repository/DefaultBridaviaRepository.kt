/*
 * Sends the library's EBT preflight, register, update, clear and confirm calls and its login call
 * through the data sources. It keeps the local session state in settingsDataSource: the cached
 * protocol, token, user and sub UUID. Each call first assembles a ClientInfo from the app,
 * location, connectivity and settings providers, plus the in-memory sessionUuid. Login writes the
 * sub UUID that later ClientInfo builds read, so calls made after login carry it. Preflight
 * compares the cached protocol with the one the server returns and refreshes the cache.
 */
package com.bridavia.ebtlibrary.data.repository

import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64
import com.bridavia.ebtlibrary.data.datasource.BridaviaDataSource
import com.bridavia.ebtlibrary.data.datasource.EbtDataSource
import com.bridavia.ebtlibrary.data.datasource.SettingsDataSource
import com.bridavia.ebtlibrary.data.provider.appinfo.AppInfoProvider
import com.bridavia.ebtlibrary.data.provider.connectivity.ConnectivityProvider
import com.bridavia.ebtlibrary.data.provider.location.LocationProvider
import com.bridavia.ebtlibrary.exception.BridaviaApiException
import com.bridavia.ebtlibrary.exception.BridaviaException
import com.bridavia.ebtlibrary.model.ClientInfo
import com.bridavia.ebtlibrary.model.Payload
import com.bridavia.ebtlibrary.model.PreflightData
import com.bridavia.ebtlibrary.model.ProtocolDescription
import com.bridavia.ebtlibrary.model.UpdateData
import com.bridavia.ebtlibrary.model.User
import com.bridavia.ebtlibrary.model.VerifyData
import com.bridavia.ebtlibrary.model.ebt_request.EbtRequest
import com.bridavia.ebtlibrary.util.JwtDecoder
import com.bridavia.ebtlibrary.util.ext.toIsoString
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.nio.charset.Charset
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Repository that sends every EBT and login call with a fresh ClientInfo, runs the suspend calls
 * on defaultDispatcher, and rethrows failures as BridaviaException, leaving BridaviaApiException as
 * is.
 */
internal class DefaultBridaviaRepository(
    private val remoteBridaviaDataSource: BridaviaDataSource,
    private val ebtDataSource: EbtDataSource,
    private val settingsDataSource: SettingsDataSource,
    private val appInfoProvider: AppInfoProvider,
    private val connectivityProvider: ConnectivityProvider,
    private val locationProvider: LocationProvider,
    private val jwtDecoder: JwtDecoder,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) : BridaviaRepository {

    /**
     *  UUID for all actions done in one lifetime of the sdk caller. The sdk caller can create a new sessionUuid by using
     *  [createSessionUuid]
     */
    private var sessionUuid = UUID.randomUUID().toString()

    /**
     * Reads the cached protocol, sends its version with a new ClientInfo, stores any protocol the
     * server returns, then returns the server protocol or, failing that, the cached one. Example:
     * cached version 3 and no protocol in the response returns the cached version 3. No cache and
     * a returned protocol stores that protocol and returns it.
     */
    @Throws(BridaviaException::class)
    override suspend fun getPreflightData(): PreflightData =
        withContext(defaultDispatcher) {
            try {
                val protocol = settingsDataSource.getProtocol()
                val clientInfo = buildClientInfo()
                // 0 is sent when no protocol is cached, telling the server the client has nothing
                // yet.
                val protocolVersion = protocol?.version ?: 0
                val ebtMethodResult = ebtDataSource.preflight(clientInfo, protocolVersion)

                // The returned protocol is stored before returning, so the next preflight sends
                // its version instead of the old one.
                ebtMethodResult.protocol?.let { settingsDataSource.setProtocol(it) }

                // With nothing cached, the request went out as version 0 and the server answered
                // without a protocol, so there is nothing to return.
                if (protocolVersion == 0 && ebtMethodResult.protocol == null) {
                    throw BridaviaApiException(Exception("protocolVersion: 0 was sent but no protocol was returned in the response"))
                }

                if (protocol == null && ebtMethodResult.protocol == null) {
                    throw BridaviaApiException(Exception("No cached or response protocol"))
                }

                // The checks above guarantee that one of the two is non-null here. The response's
                // protocol wins over the cached one.
                PreflightData(protocol = ebtMethodResult.protocol ?: protocol!!)
            } catch (e: Exception) {
                // Bridavia exceptions pass through unchanged; any other failure is wrapped so
                // callers only see Bridavia types.
                throw if (e is BridaviaException || e is BridaviaApiException) {
                    e
                } else {
                    // The original exception is kept as the cause, so the underlying error stays
                    // available to callers.
                    BridaviaException(cause = e)
                }
            }
        }

    /**
     * Build the client info from current values.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    override suspend fun buildClientInfo(): ClientInfo {
        // Every value is read fresh on each call, so changes to location, network, settings or
        // session show up in the next request.
        val appInfo = appInfoProvider.getAppInfo()
        val location = locationProvider.getCurrentLocation()
        // The environment UUID is created once on first use and reused afterwards, unlike
        // callUuid, which changes on every call.
        val environmentUuid = settingsDataSource.getOrCreateEnvironmentUuid()
        val subUuid = settingsDataSource.getSubUuid()
        // A new random UUID per ClientInfo gives each request its own callUuid, while sessionUuid
        // stays shared between calls.
        val actionUuid = UUID.randomUUID().toString()
        // The time is taken on the device clock when the info is built, not when the request is
        // sent.
        val sentAt = Date().toIsoString()
        val frameworkVersion = settingsDataSource.getFrameworkVersion()

        // osVersion is the numeric API level as text, for example "34". language is a BCP 47 tag
        // such as "en-US". latitude, longitude and accuracy are null when no location is
        // available.
        return ClientInfo(
            envUuid = environmentUuid,
            sessionUuid = sessionUuid,
            subUuid = subUuid,
            callUuid = actionUuid,
            localTime = sentAt,
            libType = "EBT",
            libVersion = frameworkVersion,
            osType = "Android",
            osVersion = Build.VERSION.SDK_INT.toString(),
            appName = appInfo.appName,
            appVersion = appInfo.appVersion,
            language = Locale.getDefault().toLanguageTag(),
            connectionType = connectivityProvider.getNetworkName(),
            latitude = location?.latitude,
            longitude = location?.longitude,
            accuracy = location?.accuracy,
            appUuid = settingsDataSource.getAppUuid()
        )
    }

    /**
     * Sends a register request using the deviceType and protocol version from protocolDescription
     * and returns the data source's UpdateData.
     */
    override suspend fun getRegisterData(
        protocolDescription: ProtocolDescription,
        verifyData: VerifyData,
        ebtRequest: EbtRequest
    ): UpdateData = withContext(defaultDispatcher) {
        try {
            // buildClientInfo runs inside the try, so a failure while gathering client info is
            // wrapped the same way as a failed request.
            return@withContext ebtDataSource.register(
                clientInfo = buildClientInfo(),
                deviceType = protocolDescription.deviceType,
                protocolVersion = protocolDescription.protocolVersion,
                verifyData = verifyData,
                ebtRequest = ebtRequest
            )

        } catch (e: Exception) {
            // As in the other calls, a BridaviaException or BridaviaApiException passes through
            // unchanged, keeping its type, status and message.
            throw if (e is BridaviaException || e is BridaviaApiException) {
                e
            } else {
                BridaviaException(cause = e)
            }
        }
    }

    /**
     * Sends an update for the given email and label data, taking deviceType and protocol version
     * from protocolDescription.
     */
    override suspend fun getUpdateData(
        email: String,
        protocolDescription: ProtocolDescription,
        labelData: String,
        verifyData: VerifyData
    ): UpdateData =
        withContext(defaultDispatcher) {
            try {
                return@withContext ebtDataSource.update(
                    clientInfo = buildClientInfo(),
                    deviceType = protocolDescription.deviceType,
                    protocolVersion = protocolDescription.protocolVersion,
                    email = email,
                    labelData = labelData,
                    verifyData = verifyData
                )
            } catch (e: Exception) {
                throw if (e is BridaviaException || e is BridaviaApiException) {
                    e
                } else {
                    BridaviaException(cause = e)
                }
            }
        }

    /**
     * Same flow as getUpdateData, but calls the clear endpoint with the same arguments.
     */
    override suspend fun getClearData(
        email: String, protocolDescription: ProtocolDescription, labelData: String, verifyData: VerifyData
    ): UpdateData =
        withContext(defaultDispatcher) {
            try {
                return@withContext ebtDataSource.clear(
                    clientInfo = buildClientInfo(),
                    deviceType = protocolDescription.deviceType,
                    protocolVersion = protocolDescription.protocolVersion,
                    email = email,
                    labelData = labelData,
                    verifyData = verifyData
                )
            } catch (e: Exception) {
                throw if (e is BridaviaException || e is BridaviaApiException) {
                    e
                } else {
                    BridaviaException(cause = e)
                }
            }
        }

    /**
     * Unlike the get calls, deviceType comes from the parameter rather than from
     * protocolDescription. Only the protocol version is read from protocolDescription.
     */
    override suspend fun confirmClear(
        deviceType: String,
        protocolDescription: ProtocolDescription,
        verifyData: VerifyData,
        labelId: String
    ) = withContext(defaultDispatcher) {
        try {
            ebtDataSource.confirmClear(
                clientInfo = buildClientInfo(),
                deviceType = deviceType,
                protocolVersion = protocolDescription.protocolVersion,
                verifyData = verifyData,
                labelId = labelId
            )
        } catch (e: Exception) {
            throw if (e is BridaviaException || e is BridaviaApiException) {
                e
            } else {
                BridaviaException(cause = e)
            }
        }
    }

    /**
     * Confirms a registration for labelId, passing the same ebtRequest type used in
     * getRegisterData along with verifyData.
     */
    override suspend fun confirmRegister(
        deviceType: String,
        protocolDescription: ProtocolDescription,
        verifyData: VerifyData,
        ebtRequest: EbtRequest,
        labelId: String
    ) = withContext(defaultDispatcher) {
        try {
            ebtDataSource.confirmRegister(
                clientInfo = buildClientInfo(),
                deviceType = deviceType,
                protocolVersion = protocolDescription.protocolVersion,
                verifyData = verifyData,
                ebtRequest = ebtRequest,
                labelId = labelId
            )
        } catch (e: Exception) {
            throw if (e is BridaviaException || e is BridaviaApiException) {
                e
            } else {
                BridaviaException(cause = e)
            }
        }
    }

    /**
     * Confirms an update for labelId, taking deviceType from the parameter and only the protocol
     * version from protocolDescription.
     */
    override suspend fun confirmUpdate(
        deviceType: String,
        protocolDescription: ProtocolDescription,
        verifyData: VerifyData,
        labelId: String
    ) = withContext(defaultDispatcher) {
        try {
            ebtDataSource.confirmUpdate(
                clientInfo = buildClientInfo(),
                deviceType = deviceType,
                protocolVersion = protocolDescription.protocolVersion,
                verifyData = verifyData,
                labelId = labelId
            )
        } catch (e: Exception) {
            throw if (e is BridaviaException || e is BridaviaApiException) {
                e
            } else {
                BridaviaException(cause = e)
            }
        }
    }

    /**
     * Only ClientInfo built after this call carries the new UUID. Requests that already built
     * theirs keep the old one.
     */
    override fun createSessionUuid() {
        sessionUuid = UUID.randomUUID().toString()
    }

    /**
     * Read from settings on every access, so it reflects the latest setUser from login or logout.
     */
    override val user: User?
        get() = settingsDataSource.getUser()

    /**
     * Both a stored token and a stored user are required. After logout both are null, so this
     * returns false.
     */
    override val isLoggedIn: Boolean
        get() = settingsDataSource.getToken() != null && user != null

    @Throws(BridaviaException::class)
    override suspend fun login(username: String, password: String) =
        withContext(defaultDispatcher) {
            try {
                // The token is stored before the JWT is decoded. If decoding below throws, the
                // token stays stored while sub and user keep their previous values, and the error
                // is wrapped.
                val token = remoteBridaviaDataSource.login(buildClientInfo(), username, password)

                settingsDataSource.setToken(token)


                // get sub and user from jwt
                jwtDecoder.gson.fromJson(
                    String(
                        Base64.decode(
                            token.accessToken.split(".")[1], Base64.URL_SAFE
                        ),
                        Charset.defaultCharset()
                    ), Payload::class.java
                )
                    .let {
                        // The payload decoded above is the second dot-separated JWT segment,
                        // base64url-decoded; for "aaa.bbb.ccc" it is "bbb". A token without a dot
                        // throws an index exception, which is wrapped. Its sub becomes the subUuid
                        // that later buildClientInfo calls send.
                        settingsDataSource.setSubUuid(it.sub)
                        settingsDataSource.setUser(it.getUser())
                    }
            } catch (e: Exception) {
                throw if (e is BridaviaException || e is BridaviaApiException) {
                    e
                } else {
                    BridaviaException(cause = e)
                }
            }
        }

    @Throws(BridaviaException::class)
    override fun logout() {
        // Clears the token before the user. Either step failing is rethrown with the same wrapping
        // rule as the suspend calls, though this method runs on the caller's thread.
        try {
            settingsDataSource.setToken(null)
            settingsDataSource.setUser(null)
        } catch (e: Exception) {
            throw if (e is BridaviaException || e is BridaviaApiException) {
                e
            } else {
                BridaviaException(cause = e)
            }
        }
    }
}
