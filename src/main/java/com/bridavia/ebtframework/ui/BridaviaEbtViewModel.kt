/*
 * Turns callbacks from BridaviaEbtLibrary into LiveData that the EBT screens observe. preflight
 * posts a Loading, Success or Error check-in state and reports to the analytics listener. The four
 * startScanning methods each start one library operation (deregister, firmware update, register,
 * image update) with the same set of callbacks. Those callbacks share one gate, made of
 * updateFinished and the nfcLost value: progress and errors pass only while no final result and no
 * NFC loss has been seen. An NFC tag detection, throttled through onNfcDetect, restarts the same
 * operation and reopens the gate.
 */
package com.bridavia.ebtframework.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bridavia.ebtframework.BridaviaEbtFramework
import com.bridavia.ebtframework.R
import com.bridavia.ebtframework.model.ActivationPreference
import com.bridavia.ebtframework.model.BagCheckInState
import com.bridavia.ebtframework.model.UpdateStatus
import com.bridavia.ebtframework.model.analytics.EventValue
import com.bridavia.ebtframework.model.analytics.StateEvent
import com.bridavia.ebtframework.ui.ebt.DeviceType
import com.bridavia.ebtframework.util.ext.deviceType
import com.bridavia.ebtframework.util.ext.safeLaunch
import com.bridavia.ebtframework.util.helper.throttleFirst
import com.bridavia.ebtframework.util.mvvm.EmptyEvent
import com.bridavia.ebtframework.util.mvvm.Event
import com.bridavia.ebtlibrary.BridaviaEbtLibrary
import com.bridavia.ebtlibrary.exception.BridaviaApiException
import com.bridavia.ebtlibrary.model.DeviceInfo
import com.bridavia.ebtlibrary.model.UpdateProgress
import timber.log.Timber

/**
 * Takes the library as a constructor dependency and keeps all screen state. A ViewModel outlives
 * configuration changes, so the LiveData values below survive when the activity is recreated.
 */
internal class BridaviaEbtViewModel(
    private val bridaviaEbtLibrary: BridaviaEbtLibrary
) : ViewModel() {

    var areNfcInstructionsShowing = false

    /**
     * Set on the first SUCCESS progress or the first error of a run, and cleared when a run
     * starts. While it is true, later progress and error callbacks from that run are ignored, so
     * one run reports at most one final outcome.
     */
    private var updateFinished = false

    /**
     * One-shot wrappers for check-in state, status and error text. The scan callbacks read the
     * current status with peekContent to drop repeats.
     */
    private val _bagEbtState = MutableLiveData<Event<BagCheckInState>>()
    private val _updateStatus = MutableLiveData<Event<UpdateStatus>>()
    private val _libraryError = MutableLiveData<Event<String>>()
    /**
     * Holds a drawable resource id taken from deviceTypes.
     */
    private val _deviceImage = MutableLiveData<Int>()
    private val _nfcSupported = MutableLiveData<Boolean>()
    private val _nfcTagDetected = MutableLiveData<EmptyEvent>()
    /**
     * Both indicator fields hold color resource ids (detected, lost or inactive), not resolved
     * color values.
     */
    private val _bluetoothIndicatorColor = MutableLiveData<Int>()
    private val _nfcIndicatorColor = MutableLiveData<Int>()
    /**
     * Starts at false rather than null, so isNfcNotLost is true before any loss is reported.
     */
    private val _nfcLost = MutableLiveData(false)
    private val _showNfcInstructions = MutableLiveData<Boolean>()
    private val _nfcExplanationUrl = MutableLiveData<String>()

    val bagEbtState: LiveData<Event<BagCheckInState>> = _bagEbtState
    val deviceImage: LiveData<Int> = _deviceImage
    val libraryError: LiveData<Event<String>> = _libraryError
    val updateStatus: LiveData<Event<UpdateStatus>> = _updateStatus
    val nfcExplanationUrl: LiveData<String> = _nfcExplanationUrl
    val nfcTagDetected: LiveData<EmptyEvent> = _nfcTagDetected
    val bluetoothIndicatorColor: LiveData<Int> = _bluetoothIndicatorColor
    val nfcIndicatorColor: LiveData<Int> = _nfcIndicatorColor
    val nfcLost: LiveData<Boolean> = _nfcLost
    val showNfcInstructions: LiveData<Boolean> = _showNfcInstructions
    val nfcSupported: LiveData<Boolean> = _nfcSupported


    /**
     * Each scan call reads these when it starts. Call provideAccessToken and provideBase64Image
     * before the scan they are meant for. Only the image update uses base64Image.
     */
    private var accessToken = ""
    private var base64Image = ""

    /**
     * Uses postValue, which works from any thread. Every scan runs this at its start, so the flag
     * is refreshed each time.
     */
    private fun checkNfcSupported() {
        _nfcSupported.postValue(
            bridaviaEbtLibrary.isNfcSupported()
        )
    }

    /**
     * Compares with false explicitly, so a null value would count as lost and close the callback
     * gate.
     */
    private fun isNfcNotLost() = _nfcLost.value == false

    /**
     * Returns nothing despite its name. A stored NFC preference shows the instructions; BUTTON, or
     * no stored preference, hides them. It uses setValue, so it must be called on the main thread.
     */
    fun getActivationPreference() {
        when (bridaviaEbtLibrary.getActivationPreference() ?: ActivationPreference.BUTTON) {
            ActivationPreference.NFC -> _showNfcInstructions.value = true
            ActivationPreference.BUTTON -> _showNfcInstructions.value = false
        }
    }

    /**
     * Posts Loading at once, then runs the library preflight in viewModelScope, which is cancelled
     * when the ViewModel is cleared. Both the success and error callbacks report to the analytics
     * listener, when one is set, before they post the final state.
     */
    fun preflight() {
        _bagEbtState.postValue(Event(BagCheckInState.Loading))
        viewModelScope.safeLaunch {
            try {
                bridaviaEbtLibrary.preflight(
                    onSuccess = {
                        BridaviaEbtFramework.getInstance().analyticsListener?.onStateChange(StateEvent.CHECK_IN_SUCCESS)
                        _bagEbtState.postValue(Event(BagCheckInState.Success))
                    },
                    onError = { error ->
                        val eventValues = when (error) {
                            is BridaviaApiException -> {
                                // Only API exceptions carry analytics values. Each entry is added
                                // only when its field is non-null, so the map can be empty. For
                                // example, a status code of 404 with no status message gives a map
                                // holding just RESPONSE_STATUS_CODE mapped to "404".
                                mutableMapOf<EventValue, String>().apply {
                                    error.statusMessage?.let { this[EventValue.RESPONSE_MESSAGE] = it }
                                    error.statusCode?.let {
                                        this[EventValue.RESPONSE_STATUS_CODE] = it.toString()
                                    }
                                }
                            }
                            else -> null
                        }
                        BridaviaEbtFramework.getInstance().analyticsListener?.onStateChange(
                            StateEvent.CHECK_IN_ERROR,
                            eventValues
                        )
                        _bagEbtState.postValue(Event(BagCheckInState.Error))
                    }
                )
            } catch (e: Exception) {
                // An exception thrown by the preflight call itself posts Error without calling the
                // analytics listener, unlike the onError path.
                _bagEbtState.postValue(Event(BagCheckInState.Error))
            }
        }
    }

    fun provideAccessToken(accessToken: String) {
        this.accessToken = accessToken
    }

    fun provideBase64Image(base64: String) {
        this.base64Image = base64
    }

    /**
     * An empty argument skips its setter, so one value can be set without the other.
     */
    fun setAppUuidAndFrameworkVersion(appUuid: String, frameworkVersion: String) {
        if (appUuid.isNotEmpty()) bridaviaEbtLibrary.setAppUuid(appUuid)
        if (frameworkVersion.isNotEmpty()) bridaviaEbtLibrary.setFrameworkVersion(frameworkVersion)
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    fun setNfcExplanationUrl(nfcExplanationUrl: String) {
        _nfcExplanationUrl.value = nfcExplanationUrl
    }

    fun setUserActivationPreference(activationPreference: ActivationPreference) {
        bridaviaEbtLibrary.setActivationPreference(activationPreference)
    }

    /**
     * resetUi runs first. updateFinished is then cleared so the new run can report again. This
     * method is also called from its own NFC-detection callback, so each detected tag restarts
     * deregistration with the same activity and resetUi.
     */
    fun startScanningDeregister(
        activity: AppCompatActivity,
        resetUi: (() -> Unit)? = null,
    ) {
        resetUi?.invoke()
        updateFinished = false
        checkNfcSupported()
        bridaviaEbtLibrary.deregisterEbt(
            accessToken = accessToken,
            activity = activity,
            onUpdateProgress = { newStatus, _ ->
                if (!updateFinished && isNfcNotLost()) {
                    // A SUCCESS value closes the gate for later callbacks, but it is still posted
                    // by the check below, because the gate was tested before the flag was set.
                    if (newStatus == UpdateProgress.SUCCESS) {
                        updateFinished = true
                    }
                    // Compares enum names across the two types, so a status is only emitted when
                    // it changes. Repeated progress callbacks with the same value are dropped.
                    // The library reports the sending steps from its worker thread: posted to the main thread.
                    if ((newStatus.name != _updateStatus.value?.peekContent()?.name)) {
                        _updateStatus.postValue(Event(UpdateStatus.fromProgress(newStatus)))
                    }
                }
            },
            onNfcDetected = {
                onNfcDetect {
                    // The restart runs first: it re-runs resetUi and clears updateFinished.
                    // nfcLost is cleared afterwards so that callbacks of the new run pass
                    // isNfcNotLost. NFC_DETECTED is then posted as the current status.
                    startScanningDeregister(
                        activity = activity,
                        resetUi = resetUi
                    )
                    _nfcLost.value = false
                    _nfcTagDetected.postValue(EmptyEvent())
                    _updateStatus.postValue(Event(UpdateStatus.NFC_DETECTED))
                    _nfcIndicatorColor.value = R.color.backgroundIndicatorDetected
                }
            },
            onEbtFound = { deviceInfo ->
                _deviceImage.value = deviceTypes.getValue(deviceInfo.deviceType.deviceType)
            },
            onError = { throwable ->
                if (!updateFinished && isNfcNotLost()) {
                    // Set before logging and disconnecting, so a second error from the same run is
                    // ignored. The gate stays closed until a new scan or tag detection restarts
                    // the run.
                    updateFinished = true
                    Timber.d(throwable, "Update EBT failed")

                    // Fallback order is the exception's own message, then the API status message,
                    // then the cause's message, then the generic string resource. For example, a
                    // BridaviaApiException with no message but with a status message shows the
                    // status message.
                    val errorMessage = throwable.message
                        ?: (throwable as? BridaviaApiException)?.statusMessage
                        ?: throwable.cause?.message
                        ?: activity.getString(R.string.bridavia_error_api)

                    // setValue requires this callback to arrive on the main thread, while the
                    // progress callback posts instead. The Event wrapper delivers the message
                    // once.
                    _libraryError.value = Event(errorMessage)
                    // This class disconnects Bluetooth only after a reported error and makes no
                    // disconnect call on success.
                    bridaviaEbtLibrary.disconnectBluetooth()
                }
            },
            timeout = SCAN_TIMEOUT_MILLIS,
            onNfcLost = {
                _nfcLost.value = true
                _nfcIndicatorColor.value = R.color.backgroundIndicatorLost
            },
            onBluetoothDetected = { _bluetoothIndicatorColor.value = R.color.backgroundIndicatorDetected },
            onBluetoothLost = { _bluetoothIndicatorColor.value = R.color.backgroundIndicatorLost },
            onBluetoothInactive = { _bluetoothIndicatorColor.value = R.color.backgroundIndicatorInactive }
        )
    }

    /**
     * Same wiring as startScanningDeregister, but calls updateFirmwareEbt, and onEbtFound
     * tolerates a null deviceInfo.
     */
    fun startScanningFirmware(
        activity: AppCompatActivity,
        resetUi: (() -> Unit)? = null,
    ) {
        resetUi?.invoke()
        updateFinished = false
        checkNfcSupported()
        bridaviaEbtLibrary.updateFirmwareEbt(
            accessToken = accessToken,
            activity = activity,
            onUpdateProgress = { newStatus, _ ->
                if (!updateFinished && isNfcNotLost()) {
                    if (newStatus == UpdateProgress.SUCCESS) {
                        updateFinished = true
                    }
                    // Only consecutive equal statuses are dropped. A sequence A, A, B, A posts A,
                    // B, A, because the earlier value is compared only with the latest one.
                    if ((newStatus.name != _updateStatus.value?.peekContent()?.name)) {
                        _updateStatus.postValue(Event(UpdateStatus.fromProgress(newStatus)))
                    }
                }
            },
            onNfcDetected = {
                onNfcDetect {
                    // Restarts the firmware operation itself, so a retry after a tag detection
                    // keeps the same kind of operation.
                    startScanningFirmware(
                        activity = activity,
                        resetUi = resetUi
                    )
                    _nfcLost.value = false
                    _nfcTagDetected.postValue(EmptyEvent())
                    _updateStatus.postValue(Event(UpdateStatus.NFC_DETECTED))
                    _nfcIndicatorColor.value = R.color.backgroundIndicatorDetected
                }
            },
            onEbtFound = { deviceInfo ->
                deviceInfo?.let {
                    // Runs inside the null check, so a null deviceInfo leaves the previous image
                    // showing.
                    _deviceImage.value = deviceTypes.getValue(deviceInfo.deviceType.deviceType)
                }
            },
            onError = { throwable ->
                if (!updateFinished && isNfcNotLost()) {
                    // Same single-error gate and message fallback as in the deregister flow.
                    updateFinished = true
                    Timber.d(throwable, "Update EBT failed")

                    val errorMessage = throwable.message
                        ?: (throwable as? BridaviaApiException)?.statusMessage
                        ?: throwable.cause?.message
                        ?: activity.getString(R.string.bridavia_error_api)

                    _libraryError.value = Event(errorMessage)
                    bridaviaEbtLibrary.disconnectBluetooth()
                }
            },
            timeout = SCAN_TIMEOUT_MILLIS,
            onNfcLost = {
                _nfcLost.value = true
                _nfcIndicatorColor.value = R.color.backgroundIndicatorLost
            },
            onBluetoothDetected = { _bluetoothIndicatorColor.value = R.color.backgroundIndicatorDetected },
            onBluetoothLost = { _bluetoothIndicatorColor.value = R.color.backgroundIndicatorLost },
            onBluetoothInactive = { _bluetoothIndicatorColor.value = R.color.backgroundIndicatorInactive }
        )
    }

    /**
     * Registration flow with the same callback wiring as deregister. A tag detection restarts
     * registration.
     */
    fun startScanningRegister(
        activity: AppCompatActivity,
        resetUi: (() -> Unit)? = null,
    ) {
        resetUi?.invoke()
        updateFinished = false
        checkNfcSupported()
        bridaviaEbtLibrary.registerEbt(
            accessToken = accessToken,
            activity = activity,
            onUpdateProgress = { newStatus, _ ->
                if (!updateFinished && isNfcNotLost()) {
                    if (newStatus == UpdateProgress.SUCCESS) {
                        updateFinished = true
                    }
                    if ((newStatus.name != _updateStatus.value?.peekContent()?.name)) {
                        _updateStatus.postValue(Event(UpdateStatus.fromProgress(newStatus)))
                    }
                }
            },
            onNfcDetected = {
                onNfcDetect {
                    // Recursion goes through the throttled callback, not directly, so each restart
                    // needs a new tag detection.
                    startScanningRegister(
                        activity = activity,
                        resetUi = resetUi
                    )
                    _nfcLost.value = false
                    _nfcTagDetected.postValue(EmptyEvent())
                    _updateStatus.postValue(Event(UpdateStatus.NFC_DETECTED))
                    _nfcIndicatorColor.value = R.color.backgroundIndicatorDetected
                }
            },
            onEbtFound = { deviceInfo ->
                _deviceImage.value = deviceTypes.getValue(deviceInfo.deviceType.deviceType)
            },
            onError = { throwable ->
                if (!updateFinished && isNfcNotLost()) {
                    updateFinished = true
                    Timber.d(throwable, "Update EBT failed")

                    val errorMessage = throwable.message
                        ?: (throwable as? BridaviaApiException)?.statusMessage
                        ?: throwable.cause?.message
                        ?: activity.getString(R.string.bridavia_error_api)

                    _libraryError.value = Event(errorMessage)
                    bridaviaEbtLibrary.disconnectBluetooth()
                }
            },
            timeout = SCAN_TIMEOUT_MILLIS,
            onNfcLost = {
                _nfcLost.value = true
                _nfcIndicatorColor.value = R.color.backgroundIndicatorLost
            },
            onBluetoothDetected = { _bluetoothIndicatorColor.value = R.color.backgroundIndicatorDetected },
            onBluetoothLost = { _bluetoothIndicatorColor.value = R.color.backgroundIndicatorLost },
            onBluetoothInactive = { _bluetoothIndicatorColor.value = R.color.backgroundIndicatorInactive }
        )
    }

    /**
     * The only flow that also sends base64Image. The value is read when this method is called, so
     * a later provideBase64Image affects only the next run.
     */
    fun startScanningUpdateImage(
        activity: AppCompatActivity,
        resetUi: (() -> Unit)? = null,
    ) {
        resetUi?.invoke()
        updateFinished = false
        checkNfcSupported()
        bridaviaEbtLibrary.updateImageEbt(
            accessToken = accessToken,
            base64Image = base64Image,
            activity = activity,
            onUpdateProgress = { newStatus, _ ->
                if (!updateFinished && isNfcNotLost()) {
                    if (newStatus == UpdateProgress.SUCCESS) {
                        updateFinished = true
                    }
                    if ((newStatus.name != _updateStatus.value?.peekContent()?.name)) {
                        _updateStatus.postValue(Event(UpdateStatus.fromProgress(newStatus)))
                    }
                }
            },
            onNfcDetected = {
                onNfcDetect {
                    // Restarts the image update, which re-reads the current base64Image and
                    // accessToken.
                    startScanningUpdateImage(
                        activity = activity,
                        resetUi = resetUi
                    )
                    _nfcLost.value = false
                    _nfcTagDetected.postValue(EmptyEvent())
                    _updateStatus.postValue(Event(UpdateStatus.NFC_DETECTED))
                    _nfcIndicatorColor.value = R.color.backgroundIndicatorDetected
                }
            },
            onEbtFound = { deviceInfo ->
                _deviceImage.value = deviceTypes.getValue(deviceInfo.deviceType.deviceType)
            },
            onError = { throwable ->
                if (!updateFinished && isNfcNotLost()) {
                    // Same gate as the other flows: only the first error of a run is logged, shown
                    // and followed by a Bluetooth disconnect.
                    updateFinished = true
                    Timber.d(throwable, "Update EBT failed")

                    val errorMessage = throwable.message
                        ?: (throwable as? BridaviaApiException)?.statusMessage
                        ?: throwable.cause?.message
                        ?: activity.getString(R.string.bridavia_error_api)

                    _libraryError.value = Event(errorMessage)
                    bridaviaEbtLibrary.disconnectBluetooth()
                }
            },
            timeout = SCAN_TIMEOUT_MILLIS,
            onNfcLost = {
                _nfcLost.value = true
                _nfcIndicatorColor.value = R.color.backgroundIndicatorLost
            },
            onBluetoothDetected = { _bluetoothIndicatorColor.value = R.color.backgroundIndicatorDetected },
            onBluetoothLost = { _bluetoothIndicatorColor.value = R.color.backgroundIndicatorLost },
            onBluetoothInactive = { _bluetoothIndicatorColor.value = R.color.backgroundIndicatorInactive }
        )
    }

    /**
     * Calls disableNfc only and does not call stopEbtDiscovery; stopScanning below is the separate
     * call for that.
     */
    fun stopNfcDetection() {
        bridaviaEbtLibrary.disableNfc()
    }

    /**
     * Calls stopEbtDiscovery only. It does not clear updateFinished, nfcLost or any LiveData; the
     * next startScanning call resets updateFinished and the NFC support flag.
     */
    fun stopScanning() {
        bridaviaEbtLibrary.stopEbtDiscovery()
    }

    // Throttles handling of 'tag discovered'
    private val onNfcDetect = throttleFirst(
        skipMs = 500L,
        delegateScope = viewModelScope,
        operation = { onDebounced -> onDebounced() }
    )

    /**
     * getValue falls back to the BRIDAVIA image for any device type not listed, so lookups here
     * never throw.
     */
    private val deviceTypes = mapOf(
        DeviceType.RIMOWA to R.drawable.bridavia_device_img_rimowa,
        DeviceType.BRIDAVIA to R.drawable.bridavia_device_img_bridavia,
        DeviceType.BRIDAVIA_FLEX to R.drawable.bridavia_device_img_bridavia_label
    ).withDefault { R.drawable.bridavia_device_img_bridavia }

}
