/*
 * Acts as the single entry point that drives EBT devices found over NFC or Bluetooth through
 * register, deregister, firmware, image, update and clear operations. Callers first call init, set
 * account values and label data, and run preflight so that PreflightData is cached before any
 * discovery starts. Each operation wrapper starts discovery through startEbtDiscovery, takes the
 * first EBT it reports, stops discovery and launches a job on the main scope that runs the
 * matching run* routine. Preflight data, label data and the updated-EBT map live in the companion
 * object, so they are shared by every call and outlast any activity. The class observes the
 * caller's activity lifecycle so that ON_STOP stops discovery and NFC.
 */
package com.bridavia.ebtlibrary

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import android.util.Patterns
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.bridavia.ebtframework.model.ActivationPreference
import com.bridavia.ebtframework.util.ext.safeLaunch
import com.bridavia.ebtlibrary.data.bluetooth.EbtManager
import com.bridavia.ebtlibrary.data.repository.AccountRepository
import com.bridavia.ebtlibrary.data.repository.BridaviaRepository
import com.bridavia.ebtlibrary.di.Injection
import com.bridavia.ebtlibrary.exception.BridaviaApiException
import com.bridavia.ebtlibrary.exception.BluetoothUnavailableException
import com.bridavia.ebtlibrary.exception.NfcUnavailableException
import com.bridavia.ebtlibrary.model.ClientInfo
import com.bridavia.ebtlibrary.model.DecodedLabelData
import com.bridavia.ebtlibrary.model.DeviceInfo
import com.bridavia.ebtlibrary.model.DiscoveredEbt
import com.bridavia.ebtlibrary.model.PreflightData
import com.bridavia.ebtlibrary.model.UpdateProgress
import com.bridavia.ebtlibrary.model.UpdatedEbtInfo
import com.bridavia.ebtlibrary.model.ebt_request.DeregisterEbtRequest
import com.bridavia.ebtlibrary.model.ebt_request.EbtRequest
import com.bridavia.ebtlibrary.model.ebt_request.FirmwareUpdateEbtRequest
import com.bridavia.ebtlibrary.model.ebt_request.ImageEbtRequest
import com.bridavia.ebtlibrary.model.ebt_request.RegisterEbtRequest
import com.bridavia.ebtlibrary.util.JwtDecoder
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import logging.ErrorLogger
import org.koin.core.component.inject
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref
import java.nio.charset.Charset

/**
 * The constructor is private, so instances come only from the companion init, which passes the
 * application context; mainDispatcher backs the scope used for jobs and callbacks, and
 * defaultDispatcher runs the preflight fetch.
 */
class BridaviaEbtLibrary private constructor(
    context: Context,
    mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    internal val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) : LifecycleObserver {

    /**
     * Every operation job and every caller callback forwarded from ebtManager is launched on this
     * scope, so callbacks reach the caller on the main dispatcher.
     */
    private val mainScope = CoroutineScope(mainDispatcher)
    private val defaultScope = CoroutineScope(defaultDispatcher)

    /**
     * The repositories below use Koin's lazy inject delegate, so each one is resolved from this
     * Injection the first time it is read.
     */
    private val injection = Injection(context)

    private val accountRepository: AccountRepository by injection.inject()
    internal val bridaviaRepository: BridaviaRepository by injection.inject()
    internal val ebtManager: EbtManager by injection.inject()
    private val jwtDecoder: JwtDecoder by injection.inject()

    /**
     * Set by startEbtDiscovery; held weakly so the singleton does not keep a finished activity
     * alive, and enableNfc and disableNfc return false once it has been collected.
     */
    private var activityReference: WeakReference<AppCompatActivity>? = null

    /**
     * Each job holds the last launched operation of its kind; its entry point cancels it before
     * launching again, and NFC loss during a first-EBT flow also cancels it.
     */
    internal var registerJob: Job? = null
    internal var updateJob: Job? = null
    internal var clearJob: Job? = null

    /**
     * Records whether NFC was started through this class; set by startEbtDiscovery and enableNfc,
     * and cleared by disableNfc and by a failed enableNfc.
     */
    private var nfcEnabled = false

    /**
     * Writes into the companion field, so the cached data is seen by every later call and is not
     * cleared by reset.
     */
    private fun cachePreflightData(data: PreflightData) {
        preflightData = data
    }

    @Throws(
        IllegalArgumentException::class,
        IllegalStateException::class,
        BluetoothUnavailableException::class
    )
    /**
     * Needs cached preflight data and label data, and throws IllegalStateException synchronously
     * without either; when no email address is stored, a fixed fallback address is used rather
     * than throwing as updateEbt does.
     */
    fun clearEbt(
        discoveredEbt: DiscoveredEbt,
        onUpdateProgress: (UpdateProgress, Float?) -> Unit,
        onError: (Exception) -> Unit,
        onEbtFound: (DeviceInfo) -> Unit = { }

    ) {
        clearJob?.cancel()

        // All async preflight tasks must be completed at this point.
        preflightData ?: throw IllegalStateException("You must retrieve preflight data before you can discover EBT devices.")

        val emailAddress = accountRepository.getEmailAddress() ?: "confirmation@ebt.example"
        val labelData = labelData ?: throw IllegalStateException("You must provide LabelData to the library before an EBT can be updated.")

        // Treats labelData as a JWT: the second dot-separated segment is URL-safe Base64 decoded
        // and parsed as JSON into DecodedLabelData. For "a.b.c" only "b" is decoded; a string with
        // no dot makes split()[1] throw IndexOutOfBoundsException.
        val decodedLabelData = jwtDecoder.gson.fromJson(
            Base64.decode(labelData.split(".")[1], Base64.URL_SAFE).toString(Charset.defaultCharset()),
            DecodedLabelData::class.java
        )

        // Discovery is stopped before the clear job launches, so it no longer runs alongside the
        // clear.
        stopEbtDiscovery()

        // A new Ref.ObjectRef is passed on each run, so nothing held in it carries over from an
        // earlier clear.
        clearJob = mainScope.safeLaunch {
            runClearEbt(Ref.ObjectRef(), labelData, decodedLabelData, onError, onEbtFound, discoveredEbt, emailAddress, onUpdateProgress)
        }
    }

    @Throws(
        IllegalArgumentException::class,
        IllegalStateException::class,
        BluetoothUnavailableException::class,
        BridaviaApiException::class
    )
    /**
     * Same flow as registerEbt; only the DeregisterEbtRequest built from the token differs, since
     * every token-based operation goes through registerFirstEbt.
     */
    fun deregisterEbt(
        accessToken: String,
        activity: AppCompatActivity,
        onUpdateProgress: (UpdateProgress, Float?) -> Unit,
        onNfcDetected: () -> Unit,
        onEbtFound: (DeviceInfo) -> Unit = { },
        onError: (Exception) -> Unit,
        timeout: Long? = null,
        onNfcLost: (() -> Unit)? = null,
        onBluetoothDetected: (() -> Unit)? = null,
        onBluetoothLost: (() -> Unit)? = null,
        onBluetoothInactive: (() -> Unit)? = null
    ) {
        registerFirstEbt(
            activity,
            onUpdateProgress,
            onNfcDetected,
            onEbtFound,
            onError,
            timeout,
            DeregisterEbtRequest(accessToken),
            onNfcLost,
            onBluetoothDetected,
            onBluetoothLost,
            onBluetoothInactive
        )
    }

    /**
     * Disable NFC on the activity
     * @return Returns <code>true</code> if operation was successful. <code>false</code> otherwise
     */
    fun disableNfc(): Boolean {
        // Returns false when discovery never stored an activity or the activity has been garbage
        // collected.
        val activity = activityReference?.get() ?: return false
        // Only an enable done through this class is undone here. The nfcEnabled flag is
        // cleared so a later enableNfc starts NFC again.
        if (!nfcEnabled) return false
        nfcEnabled = false
        return ebtManager.stopNfc(activity)
    }

    /**
     * Stops the BLE connection with the EBT device
     */
    fun disconnectBluetooth() {
        ebtManager.disconnectBluetooth()
    }

    /**
     * True when any device in the cached protocol has an NFC discovery entry that is not both
     * power "none" and data "none". An entry of power "none" with any other data value counts, and
     * so does a null entry, because its null power is not "none". No preflight data, no protocol
     * or an empty device list gives false.
     */
    fun doesEbtSupportNfc(): Boolean {
        val preflightData = preflightData ?: return false  // return false if preflightData is null
        val devices = preflightData.protocol?.devices ?: return false  // return false if protocol or devices are null
        return devices.map { it.discovery.nfc }.any {
            !(it?.power == "none" && it.data == "none")
        }
    }

    /**
     * Enable NFC on the activity
     * @throws NfcUnavailableException if NFC is not supported or not available on this device
     * @return Returns <code>true</code> if operation was successful. <code>false</code> otherwise
     */
    @Throws(NfcUnavailableException::class)
    fun enableNfc(): Boolean {
        // Throws when NFC is unsupported or currently unavailable, and resets the flag first.
        // nfcEnabled is set even when startNfc reports failure, so a second call then returns true
        // without calling startNfc.
        if (!isNfcSupported() || !isNfcAvailable) {
            nfcEnabled = false
            throw NfcUnavailableException("NFC is not available. Please check if this device supports NFC before starting the NFC discovery.")
        } else {
            if (nfcEnabled) return true
            val activity = activityReference?.get() ?: return false
            val success =  ebtManager.startNfc(activity)
            nfcEnabled = true
            return success
        }
    }

    /**
     * Activation preference is read from and written to the account repository without caching
     * here.
     */
    fun getActivationPreference(): ActivationPreference? = accountRepository.getActivationPreference()

    fun setActivationPreference(value: ActivationPreference) {
        accountRepository.setActivationPreference(value)
    }

    /**
     * Suspends while the repository builds the client info; a missing package lookup surfaces as
     * NameNotFoundException.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    suspend fun getBuildClientInfo(): ClientInfo {
        return bridaviaRepository.buildClientInfo()
    }

    /**
     * Null until setEmailAddress stores a value; updateEbt throws when it is null, while clearEbt
     * falls back to a fixed address.
     */
    val emailAddress: String?
        get() = accountRepository.getEmailAddress()

    /**
     * toList copies the map values, so later registerUpdateEbtInfo calls do not change a list
     * already returned; order follows HashMap iteration, not insertion.
     */
    val updatedEbtInfoList: List<UpdatedEbtInfo>
        get() {
            return updatedEbtInfoMap.values.toList()
        }

    /**
     * Reflects whether NFC can be used now; enableNfc needs both this and isNfcSupported, while
     * startEbtDiscovery checks only this.
     */
    val isNfcAvailable: Boolean
        get() = ebtManager.isNfcAvailable()

    fun isNfcSupported(): Boolean = ebtManager.isNfcSupported()

    /**
     * With data already cached, onSuccess runs at once on the caller's thread. Otherwise the fetch
     * runs on defaultDispatcher and onSuccess runs on the main scope afterwards. Two calls made
     * before the first fetch ends both fetch, and the later result replaces the earlier.
     */
    fun preflight(
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        // Fetch the preflight data asynchronously unless it is already cached.
        if (preflightData == null) {
            mainScope.safeLaunch {
                try {
                    withContext(defaultDispatcher) {
                        // The fetched data is cached before onSuccess runs, so discovery started
                        // from onSuccess sees it.
                        fetchPreflightData()
                    }.also { cachePreflightData(it) }

                    onSuccess()
                } catch (exception: Exception) {
                    // Every failure in fetching or caching, and any exception thrown by onSuccess
                    // itself, is reported to ErrorLogger and then passed to onError.
                    ErrorLogger.report(exception)
                    onError(exception)
                }
            }
        } else {
            //preflight is ready
            onSuccess()
        }
    }

    @Throws(
        IllegalArgumentException::class,
        IllegalStateException::class,
        BluetoothUnavailableException::class,
        BridaviaApiException::class
    )
    /**
     * Wraps the token in a RegisterEbtRequest and follows the shared first-EBT flow.
     */
    fun registerEbt(
        accessToken: String,
        activity: AppCompatActivity,
        onUpdateProgress: (UpdateProgress, Float?) -> Unit,
        onNfcDetected: () -> Unit,
        onEbtFound: (DeviceInfo) -> Unit = { },
        onError: (Exception) -> Unit,
        timeout: Long? = null,
        onNfcLost: (() -> Unit)? = null,
        onBluetoothDetected: (() -> Unit)? = null,
        onBluetoothLost: (() -> Unit)? = null,
        onBluetoothInactive: (() -> Unit)? = null
    ) {
        registerFirstEbt(
            activity,
            onUpdateProgress,
            onNfcDetected,
            onEbtFound,
            onError,
            timeout,
            RegisterEbtRequest(accessToken),
            onNfcLost,
            onBluetoothDetected,
            onBluetoothLost,
            onBluetoothInactive
        )
    }

    /**
     * JvmOverloads gives Java callers overloads for the trailing default parameters.
     */
    @JvmOverloads
    @Throws(
        IllegalArgumentException::class,
        IllegalStateException::class,
        BluetoothUnavailableException::class,
        BridaviaApiException::class
    )
    /**
     * Each discovery batch that holds at least one EBT hands its first entry to updateRegisterEbt;
     * empty batches are ignored. On NFC loss the caller's onNfcLost runs and the register job is
     * cancelled, and the handler in startEbtDiscovery then starts discovery again with the same
     * arguments.
     */
    fun registerFirstEbt(
        activity: AppCompatActivity,
        onUpdateProgress: (UpdateProgress, Float?) -> Unit,
        onNfcDetected: () -> Unit,
        onEbtFound: (DeviceInfo) -> Unit = { },
        onError: (Exception) -> Unit,
        timeout: Long? = null,
        ebtRequest: EbtRequest,
        onNfcLost: (() -> Unit)? = null,
        onBluetoothDetected: (() -> Unit)? = null,
        onBluetoothLost: (() -> Unit)? = null,
        onBluetoothInactive: (() -> Unit)? = null
    ) {
        startEbtDiscovery(
            activity,
            onNext = { discoveredEbts ->
                discoveredEbts.firstOrNull()?.let { discoveredEbt ->
                    updateRegisterEbt(
                        discoveredEbt,
                        onUpdateProgress,
                        onError,
                        onEbtFound,
                        ebtRequest
                    )
                }
            },
            onNfcDetected = {
                onNfcDetected()
            },
            onError = {
                onError(it)
            },
            timeout = timeout,
            onNfcLost = {
                onNfcLost?.invoke()
                registerJob?.cancel()
            },
            onBluetoothDetected = onBluetoothDetected,
            onBluetoothLost = onBluetoothLost,
            onBluetoothInactive = onBluetoothInactive
        )
    }

    /**
     * Cancels the previous register job, checks preflight data, stops discovery and launches the
     * request on the main scope; the library instance is passed in, so the run routine works on
     * this instance's repositories and state.
     */
    private fun updateRegisterEbt(
        discoveredEbt: DiscoveredEbt,
        onUpdateProgress: (UpdateProgress, Float?) -> Unit,
        onError: (Exception) -> Unit,
        onEbtFound: (DeviceInfo) -> Unit = { },
        ebtRequest: EbtRequest
    ) {
        registerJob?.cancel()

        // All async preflight tasks must be completed at this point.
        preflightData ?: throw IllegalStateException("You must retrieve preflight data before you can discover EBT devices.")

        stopEbtDiscovery()

        registerJob = mainScope.safeLaunch {
            runUpdateRegisterEbt(this@BridaviaEbtLibrary, discoveredEbt, ebtRequest, onUpdateProgress, Ref.ObjectRef(), onError, onEbtFound)
        }
    }

    /**
     * Only an empty string is rejected; a whitespace-only value is stored as given.
     */
    fun setAppUuid(appUuid: String) {
        appUuid.isEmpty().also { if (it) throw IllegalArgumentException("AppUuid is empty.") }
        accountRepository.setAppUuid(appUuid)
    }

    /**
     * The input is trimmed before validation, and the trimmed value is stored, so surrounding
     * spaces never reach the repository; it must match Android's Patterns.EMAIL_ADDRESS.
     */
    fun setEmailAddress(emailAddress: String) {
        val email = emailAddress.trim()

        (email.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email)
            .matches()).also { if (!it) throw IllegalArgumentException("Email is not an valid email address.") }
        accountRepository.setEmailAddress(email)
    }

    /**
     * Rejects only the empty string, the same rule setAppUuid uses.
     */
    fun setFrameworkVersion(frameworkVersion: String) {
        frameworkVersion.isEmpty().also { if (it) throw IllegalArgumentException("frameworkVersion is empty.") }
        accountRepository.setFrameworkVersion(frameworkVersion)
    }

    /**
     * Stored in the companion without validation, so a malformed token fails only when updateEbt
     * or clearEbt decodes it; reset leaves it in place.
     */
    fun setLabelData(labelData: String) {
        BridaviaEbtLibrary.labelData = labelData
    }

    /**
     * Starts the EBT discovery on the given activity.
     * @param activity The activity to observe the lifecycle events. In order to comply with all
     * devices security constraints, the lifecycle needs to be observed so we can stop the device
     * discovery when the activity is not on the foreground.
     * @param onNext a closure that is called for each device obtained from the device discovery
     * @param onNfcDetected a closure that is called when a device is detected over NFC
     */
    @JvmOverloads
    @Throws(
        IllegalArgumentException::class,
        IllegalStateException::class,
        BluetoothUnavailableException::class,
        BridaviaApiException::class
    )
    /**
     * A null timeout is allowed; zero or a negative value fails before the preflight check. The
     * cached protocol must be non-null, since it is read with !! when discovery starts. The return
     * value comes straight from ebtManager.
     */
    fun startEbtDiscovery(
        activity: AppCompatActivity,
        onNext: ((List<DiscoveredEbt>) -> Unit),
        onNfcDetected: () -> Unit,
        onError: (Exception) -> Unit,
        timeout: Long? = null,
        onNfcLost: (() -> Unit)? = null,
        onBluetoothDetected: (() -> Unit)? = null,
        onBluetoothLost: (() -> Unit)? = null,
        onBluetoothInactive: (() -> Unit)? = null
    ): Boolean {

        if (timeout != null && timeout <= 0) throw IllegalArgumentException("Timeout cannot be lower or equal to zero")

        // All async preflight tasks must be completed at this point.
        preflightData ?: throw IllegalStateException("You must retrieve preflight data before you can discover EBT devices.")

        // Library setup
        activity.lifecycle.addObserver(this)
        // Replaced on every call, so enableNfc and disableNfc act on the most recent activity.
        activityReference = WeakReference(activity)
        // NFC starts only when available now; otherwise discovery continues over Bluetooth alone
        // and nfcEnabled keeps its earlier value.
        if (isNfcAvailable) {
            ebtManager.startNfc(activity)
            nfcEnabled = true
        }
        // Every callback from ebtManager is relaunched on the main scope, so the caller's closures
        // run on the main dispatcher whatever thread ebtManager reports on.
        ebtManager.setNfcDetectedCallback {
            mainScope.safeLaunch { onNfcDetected() }
        }
        ebtManager.setBluetoothDetectedCallback {
            mainScope.safeLaunch { onBluetoothDetected?.invoke() }
        }
        ebtManager.setBluetoothLostCallback {
            mainScope.safeLaunch { onBluetoothLost?.invoke() }
        }
        ebtManager.setBluetoothInactiveCallback {
            mainScope.safeLaunch { onBluetoothInactive?.invoke() }
        }
        // After NFC loss the caller's handler runs and discovery is started again with the same
        // arguments, which sets up all callbacks afresh.
        ebtManager.setNfcLostCallback {
            mainScope.safeLaunch {
                onNfcLost?.invoke()
                startEbtDiscovery(
                    activity, onNext, onNfcDetected,
                    onError, timeout, onNfcLost, onBluetoothDetected,
                    onBluetoothLost, onBluetoothInactive
                )
            }
        }

        // Start device discovery and pass callbacks for each success and error
        return ebtManager.startEbtDiscovery(
            protocol = preflightData!!.protocol!!,
            timeout = timeout,
            onNext = onNext,
            onError = onError
        )
    }

    /**
     * Runs when the observed activity reaches ON_STOP; disableNfc is a no-op unless NFC was
     * enabled through this class.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        stopEbtDiscovery()
        disableNfc()
    }

    /**
     * Stops the current device discovery process
     */
    fun stopEbtDiscovery(): Boolean {
        return ebtManager.stopEbtDiscovery()
    }

    @Throws(
        IllegalArgumentException::class,
        IllegalStateException::class,
        BluetoothUnavailableException::class
    )
    /**
     * Same steps as clearEbt, except that a missing email address throws IllegalStateException
     * instead of using a fallback.
     */
    fun updateEbt(
        discoveredEbt: DiscoveredEbt,
        onUpdateProgress: (UpdateProgress, Float?) -> Unit,
        onError: (Exception) -> Unit,
        onEbtFound: (DeviceInfo) -> Unit = { }
    ) {
        updateJob?.cancel()

        // All async preflight tasks must be completed at this point.
        preflightData ?: throw IllegalStateException("You must retrieve preflight data before you can discover EBT devices.")

        val emailAddress = accountRepository.getEmailAddress() ?: throw IllegalStateException(
            "You need to set a valid email address in order to update the EBT.")
        val labelData = labelData ?: throw IllegalStateException(
            "You must provide LabelData to the library before an EBT can be updated.")

        // Decoded the same way as in clearEbt, from the second dot-separated segment of labelData.
        val decodedLabelData = jwtDecoder.gson.fromJson(
            Base64.decode(labelData.split(".")[1], Base64.URL_SAFE).toString(Charset.defaultCharset()),
            DecodedLabelData::class.java
        )

        stopEbtDiscovery()

        updateJob = mainScope.safeLaunch {
            runUpdateEbt(labelData, decodedLabelData, onEbtFound, onError, onUpdateProgress, discoveredEbt, emailAddress)
        }
    }

    @Throws(
        IllegalArgumentException::class,
        IllegalStateException::class,
        BluetoothUnavailableException::class,
        BridaviaApiException::class
    )
    /**
     * Wraps the token in a FirmwareUpdateEbtRequest and follows the shared first-EBT flow.
     */
    fun updateFirmwareEbt(
        accessToken: String,
        activity: AppCompatActivity,
        onUpdateProgress: (UpdateProgress, Float?) -> Unit,
        onNfcDetected: () -> Unit,
        onEbtFound: (DeviceInfo) -> Unit = { },
        onError: (Exception) -> Unit,
        timeout: Long? = null,
        onNfcLost: (() -> Unit)? = null,
        onBluetoothDetected: (() -> Unit)? = null,
        onBluetoothLost: (() -> Unit)? = null,
        onBluetoothInactive: (() -> Unit)? = null
    ) {
        registerFirstEbt(
            activity,
            onUpdateProgress,
            onNfcDetected,
            onEbtFound,
            onError,
            timeout,
            FirmwareUpdateEbtRequest(accessToken),
            onNfcLost,
            onBluetoothDetected,
            onBluetoothLost,
            onBluetoothInactive
        )
    }

    @JvmOverloads
    @Throws(
        IllegalArgumentException::class,
        IllegalStateException::class,
        BluetoothUnavailableException::class,
        BridaviaApiException::class
    )
    /**
     * isClearing chooses clearEbt or updateEbt for the first EBT of each non-empty batch.
     */
    fun updateFirstEbt(
        activity: AppCompatActivity,
        onUpdateProgress: (UpdateProgress, Float?) -> Unit,
        onNfcDetected: () -> Unit,
        onEbtFound: (DeviceInfo) -> Unit = { },
        onError: (Exception) -> Unit,
        timeout: Long? = null,
        onNfcLost: (() -> Unit)? = null,
        onBluetoothDetected: (() -> Unit)? = null,
        onBluetoothLost: (() -> Unit)? = null,
        onBluetoothInactive: (() -> Unit)? = null,
        isClearing: Boolean
    ) {
        startEbtDiscovery(
            activity,
            onNext = { discoveredEbts ->
                discoveredEbts.firstOrNull()?.let { discoveredEbt ->
                    try {
                        // clearEbt and updateEbt throw synchronously when preflight data, label
                        // data or an email address is missing, or when decoding fails; the catch
                        // sends these to onError, since they are raised inside the discovery
                        // callback.
                        if (isClearing) {
                            clearEbt(
                                discoveredEbt,
                                onUpdateProgress,
                                onError,
                                onEbtFound
                            )
                        } else {
                            updateEbt(discoveredEbt, onUpdateProgress, onError, onEbtFound)
                        }
                    } catch (exception: Exception) {
                        onError(exception)
                    }
                }

            },
            onNfcDetected = {
                onNfcDetected()
            },
            onError = {
                onError(it)
            }, timeout = timeout,
            onNfcLost = {
                onNfcLost?.invoke()
                if (isClearing) {
                    // Only the job matching isClearing is cancelled; discovery is then restarted
                    // by the NFC lost handler in startEbtDiscovery.
                    clearJob?.cancel()
                } else {
                    updateJob?.cancel()
                }
            },
            onBluetoothDetected,
            onBluetoothLost,
            onBluetoothInactive
        )
    }

    @Throws(
        IllegalArgumentException::class,
        IllegalStateException::class,
        BluetoothUnavailableException::class,
        BridaviaApiException::class
    )
    /**
     * The ImageEbtRequest carries both the token and the Base64 image to the shared first-EBT
     * flow.
     */
    fun updateImageEbt(
        accessToken: String,
        base64Image: String,
        activity: AppCompatActivity,
        onUpdateProgress: (UpdateProgress, Float?) -> Unit,
        onNfcDetected: () -> Unit,
        onEbtFound: (DeviceInfo) -> Unit = { },
        onError: (Exception) -> Unit,
        timeout: Long? = null,
        onNfcLost: (() -> Unit)? = null,
        onBluetoothDetected: (() -> Unit)? = null,
        onBluetoothLost: (() -> Unit)? = null,
        onBluetoothInactive: (() -> Unit)? = null
    ) {
        registerFirstEbt(
            activity,
            onUpdateProgress,
            onNfcDetected,
            onEbtFound,
            onError,
            timeout,
            ImageEbtRequest(accessToken, base64Image),
            onNfcLost,
            onBluetoothDetected,
            onBluetoothLost,
            onBluetoothInactive
        )
    }

    /**
     * Stores the outcome of an operation in the shared map; a later call with the same key
     * replaces the earlier entry, so uid "A" recorded twice leaves one entry holding the later
     * status.
     */
    internal fun registerUpdateEbtInfo(uid: String? = null, data: DecodedLabelData? = null, operation: String, info: DeviceInfo? = null) {
        if (uid.isNullOrEmpty()) {
            // Without an explicit uid the entry is keyed by the device uid, or an empty key.
            updatedEbtInfoMap[info?.uid ?: ""] = UpdatedEbtInfo(labelData = data, deviceInfo = info, status = operation)
        } else {
            updatedEbtInfoMap[uid] = UpdatedEbtInfo(uid, data, info, operation)
        }
    }
    /**
     * State here is shared across the process and is not tied to any activity.
     */
    companion object {
        internal var preflightData: PreflightData? = null
        private var labelData: String? = null
        private val updatedEbtInfoMap = HashMap<String, UpdatedEbtInfo>()

        private var instance: BridaviaEbtLibrary? = null

        /**
         * Builds the singleton only on the first call, from the application context so no activity
         * is retained; contexts passed later are ignored. Every call, including repeats, makes the
         * repository create a new session uuid.
         */
        @JvmStatic
        fun init(context: Context): BridaviaEbtLibrary {
            if (null == instance)
                instance = BridaviaEbtLibrary(context.applicationContext)
            if ( null != instance ) {
                instance!!.bridaviaRepository.createSessionUuid()
            }

            return instance!!
        }

        @JvmStatic
        fun instance(): BridaviaEbtLibrary {
            if (instance == null) {
                throw IllegalStateException("You must initialise the library before you can use it.")
            } else {
                return instance as BridaviaEbtLibrary
            }
        }

        @JvmStatic
        fun reset() {
            updatedEbtInfoMap.clear()
        }
    }
}
