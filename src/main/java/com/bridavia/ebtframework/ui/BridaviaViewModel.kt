/*
 * Holds the state of one check-in flow across its screens. The host's extras arrive first through
 * the provide and set methods. Each screen then calls getEmailAddress and proceed, eligible,
 * selectBag and checkIn, and finally startScanning. Results go out only through LiveData, and
 * one-shot outcomes such as navigation, errors and status steps are wrapped in Event so each is
 * handled once. checkIn must run before startScanning, because it sets isClearingTag and hands the
 * library the label data that the update uses. Some library callbacks arrive on worker threads, so
 * those callbacks post their values.
 */
package com.bridavia.ebtframework.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bridavia.ebtframework.BridaviaEbtFramework
import com.bridavia.ebtframework.R
import com.bridavia.ebtframework.data.repository.DcsCrewRepository
import com.bridavia.ebtframework.data.repository.DcsRepository
import com.bridavia.ebtframework.model.ActivationPreference
import com.bridavia.ebtframework.model.Bag
import com.bridavia.ebtframework.model.BagCheckInState
import com.bridavia.ebtframework.model.EligibleState
import com.bridavia.ebtframework.model.FrameWorkFlowState
import com.bridavia.ebtframework.model.UpdateStatus
import com.bridavia.ebtframework.model.analytics.EventValue
import com.bridavia.ebtframework.model.analytics.StateEvent
import com.bridavia.ebtframework.util.ext.safeLaunch
import com.bridavia.ebtframework.util.helper.BluetoothHelper
import com.bridavia.ebtframework.util.helper.throttleFirst
import com.bridavia.ebtframework.util.mvvm.Event
import com.bridavia.ebtlibrary.BridaviaEbtLibrary
import com.bridavia.ebtlibrary.exception.BridaviaApiException
import com.bridavia.ebtlibrary.exception.NoDevicesFoundException
import com.bridavia.ebtlibrary.model.DecodedLabelData
import com.bridavia.ebtlibrary.model.UpdateProgress
import com.bridavia.ebtlibrary.util.JwtDecoder
import timber.log.Timber

/**
 * Drives the check-in flow shared by the screens of BridaviaUpdateEbtActivity: login and terms,
 * eligibility of the passengers' bags, the DCS check-in of the chosen bag, and the update (or
 * clearing) of the first tag found with the label data it returned.
 */
internal class BridaviaViewModel(
    private val bridaviaEbtLibrary: BridaviaEbtLibrary,
    private val dcsRepository: DcsRepository?,
    private val dcsCrewRepository: DcsCrewRepository?,
    private val jwtDecoder: JwtDecoder
) : ViewModel() {

    /**
     * Fallback for the e-mail field; getEmailAddress uses it only when the library has no stored
     * address.
     */
    private var providedEmailAddress: String? = null
    private var accessToken = ""
    /**
     * Set by selectBag and sent unchanged by checkIn; it stays null if no bag was chosen.
     */
    private var selectedBag: Bag? = null
    /**
     * Gate for library callbacks: once a scan reports SUCCESS or an error, later progress and
     * error reports are ignored until startScanning resets it.
     */
    private var updateFinished = false
    /**
     * Written by checkIn and read by startScanning, which passes it to the library as isClearing
     * together with the clear flow state.
     */
    private var isClearingTag = false

    private val _email = MutableLiveData<String>()
    private val _acceptedTermsOfService = MutableLiveData<Event<Unit>>()
    private val _emailIsInvalid = MutableLiveData<Event<Unit>>()
    private val _proceed = MutableLiveData<Event<Unit>>()
    private val _skipLogin = MutableLiveData<Boolean?>()
    private val _eligibleState = MutableLiveData<EligibleState>()
    private val _dangerousGoodsUrl = MutableLiveData<String>()
    private val _canCheckInOnlyOneBag = MutableLiveData<Boolean>()
    private val _bagCheckInState = MutableLiveData<Event<BagCheckInState>>()
    private val _decodedLabelData = MutableLiveData<DecodedLabelData>()
    private val _updateStatus = MutableLiveData<Event<UpdateStatus>>()
    private val _libraryError = MutableLiveData<Event<String>>()
    private val _noDevicesFound = MutableLiveData<Event<Unit>>()
    private val _nfcSupported = MutableLiveData<Boolean>()
    /**
     * Starts as false rather than null because isNfcNotLost treats anything other than false as
     * lost; a null start would block all progress before the first NFC event.
     */
    private val _nfcLost = MutableLiveData(false)
    private val _showNfcInstructions = MutableLiveData<Boolean>()
    /**
     * The three indicator values are color resource ids, such as R.color.backgroundIndicatorLost,
     * which the screen resolves.
     */
    private val _bluetoothIndicatorColor = MutableLiveData<Int>()
    private val _nfcIndicatorColor = MutableLiveData<Int>()
    private val _nfcExplanationUrl = MutableLiveData<String>()

    val email: LiveData<String> = _email
    val acceptedTermsOfService: LiveData<Event<Unit>> = _acceptedTermsOfService
    val emailIsInvalid: LiveData<Event<Unit>> = _emailIsInvalid
    val proceed: LiveData<Event<Unit>> = _proceed
    val skipLogin: LiveData<Boolean?> = _skipLogin
    val eligibleState: LiveData<EligibleState> = _eligibleState
    val dangerousGoodsUrl: LiveData<String> = _dangerousGoodsUrl
    val canCheckInOnlyOneBag: LiveData<Boolean> = _canCheckInOnlyOneBag
    val bagCheckInState: LiveData<Event<BagCheckInState>> = _bagCheckInState
    val decodedLabelData: LiveData<DecodedLabelData> = _decodedLabelData
    val updateStatus: LiveData<Event<UpdateStatus>> = _updateStatus
    val libraryError: LiveData<Event<String>> = _libraryError
    val noDevicesFound: LiveData<Event<Unit>> = _noDevicesFound
    val nfcSupported: LiveData<Boolean> = _nfcSupported
    val nfcLost: LiveData<Boolean> = _nfcLost
    val showNfcInstructions: LiveData<Boolean> = _showNfcInstructions
    val bluetoothIndicatorColor: LiveData<Int> = _bluetoothIndicatorColor
    val nfcIndicatorColor: LiveData<Int> = _nfcIndicatorColor
    val nfcExplanationUrl: LiveData<String> = _nfcExplanationUrl

    /**
     * A getter rather than a stored value, so each event reads the framework's current listener;
     * with no listener set, the null-safe calls drop the events.
     */
    private val analyticsListener
        get() = BridaviaEbtFramework.getInstance().analyticsListener

    /*
     * Input from the host, through the activity's extras
     */

    /** An address the host knows; it fills the e-mail field when none is stored yet. */
    fun provideEmailAddress(emailAddress: String) {
        providedEmailAddress = emailAddress
    }

    fun provideAccessToken(accessToken: String) {
        this.accessToken = accessToken
    }

    fun setDangerousGoodsUrl(dangerousGoodsUrl: String) {
        _dangerousGoodsUrl.value = dangerousGoodsUrl
    }

    fun setCanCheckInOnlyOneBag(canCheckInOnlyOneBag: Boolean) {
        _canCheckInOnlyOneBag.value = canCheckInOnlyOneBag
    }

    fun provideActivationPreference(activationPreference: ActivationPreference) {
        bridaviaEbtLibrary.setActivationPreference(activationPreference)
    }

    fun setNfcExplanationUrl(nfcExplanationUrl: String) {
        _nfcExplanationUrl.value = nfcExplanationUrl
    }

    fun setAppUuidAndFrameworkVersion(appUuid: String, frameworkVersion: String) {
        // Empty values are skipped, so whatever the library already holds is kept.
        if (appUuid.isNotEmpty()) bridaviaEbtLibrary.setAppUuid(appUuid)
        if (frameworkVersion.isNotEmpty()) bridaviaEbtLibrary.setFrameworkVersion(frameworkVersion)
    }

    /*
     * Login and terms of service
     */

    /**
     * An address stored by an earlier login means the terms were accepted then, which the start
     * screen takes as leave to skip the login.
     */
    fun getEmailAddress() {
        // When the library holds an address, the host-provided one is never used, even if the two
        // differ.
        val storedEmailAddress = bridaviaEbtLibrary.emailAddress
        if (storedEmailAddress != null) {
            _email.value = storedEmailAddress
            _acceptedTermsOfService.value = Event(Unit)
        } else {
            // No terms event is fired here, because only a stored address counts as accepted
            // terms.
            providedEmailAddress?.let { _email.value = it }
        }
    }

    fun setHasSkippedLogin(hasSkippedLogin: Boolean?) {
        _skipLogin.value = hasSkippedLogin
    }

    /**
     * Stores the address (the library checks it) with the app's UUID and the framework version,
     * then lets the start screen go on; an address the library rejects is reported instead.
     */
    fun proceed(email: String, appUuid: String, frameworkVersion: String) {
        // The library signals a rejected address with IllegalArgumentException. Returning early
        // means the UUID and version are not stored and proceed does not fire.
        try {
            bridaviaEbtLibrary.setEmailAddress(email)
        } catch (e: IllegalArgumentException) {
            _emailIsInvalid.value = Event(Unit)
            return
        }
        setAppUuidAndFrameworkVersion(appUuid, frameworkVersion)
        _proceed.value = Event(Unit)
    }

    /*
     * Eligibility and check-in
     */

    fun eligible() {
        // Loading is set synchronously before the launch, so an observer sees it before any
        // result.
        _eligibleState.value = EligibleState.Loading
        viewModelScope.safeLaunch {
            try {
                val clientInfo = bridaviaEbtLibrary.getBuildClientInfo()
                // The passenger repository wins. The crew one is asked only when the first is
                // absent or returns null, and with neither the result is an empty list.
                val eligibleResponses = dcsRepository?.eligible(clientInfo)
                    ?: dcsCrewRepository?.eligible(clientInfo)
                    ?: emptyList()
                // Plain value assignment works here because viewModelScope runs its coroutines on
                // the main thread.
                _eligibleState.value = EligibleState.Success(eligibleResponses)
            } catch (e: Exception) {
                Timber.d(e, "Eligibility failed")
                // Any failure, including one while building the client info, collapses into the
                // single Error state; the cause is only logged.
                _eligibleState.value = EligibleState.Error
            }
        }
    }

    fun selectBag(bag: Bag) {
        selectedBag = bag
    }

    /**
     * Checks the selected bag in with the DCS (for a check-in without a selected bag, the host's
     * callback gets no properties), hands the label data to the library and fetches the
     * library's preflight data. With updateEbt the tag is only updated (cleared) with the label
     * data the library holds, so only the preflight runs.
     */
    fun checkIn(updateEbt: Boolean = false) {
        _bagCheckInState.value = Event(BagCheckInState.Loading)
        // Clearing a tag (the clear flow, or "clear tag" from the profile menu of another flow) checks in with updateEbt.
        isClearingTag = updateEbt
        viewModelScope.safeLaunch {
            try {
                // With updateEbt the library keeps the label data from an earlier check-in, and
                // decodedLabelData keeps its old value.
                if (!updateEbt) {
                    val clientInfo = bridaviaEbtLibrary.getBuildClientInfo()
                    // Same fallback as in eligible: the passenger repository, then the crew one,
                    // then an empty string that the next line turns into an error.
                    val labelData = dcsRepository?.checkIn(selectedBag, clientInfo)
                        ?: dcsCrewRepository?.checkIn(selectedBag, clientInfo)
                        ?: ""
                    // Throwing routes the empty result through onCheckInError, so the preflight
                    // never starts without label data.
                    if (labelData.isEmpty()) throw IllegalStateException("The check-in returned no label data.")
                    bridaviaEbtLibrary.setLabelData(labelData)
                    // The library gets the raw token and the screens get its decoded payload.
                    // setLabelData comes first so that the preflight below sees the new data.
                    _decodedLabelData.value = jwtDecoder.decode<DecodedLabelData>(labelData)
                }
                // The preflight callbacks use postValue, which works from whichever thread the
                // library calls them on.
                bridaviaEbtLibrary.preflight(
                    onSuccess = {
                        analyticsListener?.onStateChange(StateEvent.CHECK_IN_SUCCESS)
                        _bagCheckInState.postValue(Event(BagCheckInState.Success))
                    },
                    onError = { error -> onCheckInError(error) }
                )
            } catch (e: Exception) {
                onCheckInError(e)
            }
        }
    }

    /**
     * Shared by both failure paths: exceptions thrown in the coroutine and errors that the
     * preflight reports.
     */
    private fun onCheckInError(error: Exception) {
        Timber.d(error, "Check-in failed")
        // Only API exceptions carry details. For example, status 404 with message "Not found"
        // gives RESPONSE_MESSAGE "Not found" and RESPONSE_STATUS_CODE "404". A missing field is
        // left out, and any other exception sends a null map.
        val eventValues = (error as? BridaviaApiException)?.let {
            mutableMapOf<EventValue, String>().apply {
                it.statusMessage?.let { message -> this[EventValue.RESPONSE_MESSAGE] = message }
                it.statusCode?.let { code -> this[EventValue.RESPONSE_STATUS_CODE] = code.toString() }
            }
        }
        analyticsListener?.onStateChange(StateEvent.CHECK_IN_ERROR, eventValues)
        _bagCheckInState.postValue(Event(BagCheckInState.Error))
    }

    /*
     * Activation preference
     */

    /** Shows the NFC instructions when the user prefers to activate the tag by NFC. */
    fun getActivationPreference() {
        // No stored preference counts as BUTTON, so the NFC instructions stay hidden.
        when (bridaviaEbtLibrary.getActivationPreference() ?: ActivationPreference.BUTTON) {
            ActivationPreference.NFC -> _showNfcInstructions.value = true
            ActivationPreference.BUTTON -> _showNfcInstructions.value = false
        }
    }

    fun setUserActivationPreference(activationPreference: ActivationPreference) {
        bridaviaEbtLibrary.setActivationPreference(activationPreference)
    }

    /*
     * Updating (or, in the clear flow, clearing) the first tag found
     */

    private fun isNfcNotLost() = _nfcLost.value == false

    /**
     * With shouldPerformAdapterCheck, a switched-off Bluetooth adapter is reported as an error
     * instead of starting a scan that cannot find the tag.
     */
    fun startScanning(
        activity: AppCompatActivity,
        shouldPerformAdapterCheck: Boolean = false,
        resetUi: (() -> Unit)? = null
    ) {
        // The caller's UI reset runs first, before any callback of the new scan can update the
        // screen.
        resetUi?.invoke()
        // Reopens the callback gate that the previous scan's success or error closed.
        updateFinished = false
        // Refreshed on every scan and posted, so observers receive it on the main thread later.
        _nfcSupported.postValue(bridaviaEbtLibrary.isNfcSupported())
        // The check runs only when asked for. On failure the error is reported, no scan starts and
        // the gate stays open.
        if (shouldPerformAdapterCheck && !BluetoothHelper().isBluetoothEnabled(activity)) {
            _libraryError.value = Event(activity.getString(R.string.bridavia_error_bluetooth_no_connection))
            return
        }
        try {
            bridaviaEbtLibrary.updateFirstEbt(
                activity = activity,
                onUpdateProgress = { newStatus, _ ->
                    if (!updateFinished && isNfcNotLost()) {
                        // SUCCESS closes the gate but is still posted below, so it is the last
                        // status this scan shows.
                        if (newStatus == UpdateProgress.SUCCESS) {
                            updateFinished = true
                        }
                        // The library reports the sending steps from its worker thread: posted to the main thread.
                        if (newStatus.name != _updateStatus.value?.peekContent()?.name) {
                            _updateStatus.postValue(Event(UpdateStatus.fromProgress(newStatus)))
                        }
                    }
                },
                onNfcDetected = {
                    onNfcDetect {
                        // Reached at most once per 500 ms through onNfcDetect. A detected tag
                        // restarts the whole scan with the same arguments, then marks NFC as
                        // present again.
                        startScanning(activity, shouldPerformAdapterCheck, resetUi)
                        _nfcLost.value = false
                        _updateStatus.postValue(Event(UpdateStatus.NFC_DETECTED))
                        _nfcIndicatorColor.value = R.color.backgroundIndicatorDetected
                    }
                },
                onError = { throwable ->
                    if (!updateFinished && isNfcNotLost()) {
                        // The first error closes the gate, so a later error or progress report
                        // from the same scan is ignored.
                        updateFinished = true
                        Timber.d(throwable, "Update EBT failed")
                        // No device found gets its own event; every other failure becomes a
                        // message through errorMessage.
                        if (throwable is NoDevicesFoundException) {
                            _noDevicesFound.value = Event(Unit)
                        } else {
                            _libraryError.value = Event(errorMessage(activity, throwable))
                        }
                        // Bluetooth is disconnected after either kind of error, once the gate is
                        // closed.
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
                onBluetoothInactive = { _bluetoothIndicatorColor.value = R.color.backgroundIndicatorInactive },
                isClearing = isClearingTag || BridaviaEbtFramework.getInstance().flowState == FrameWorkFlowState.CLEAR_EBT_FLOW
            )
        } catch (e: Exception) {
            // A synchronous failure to start closes the gate too, so any late callback of this
            // attempt is ignored.
            updateFinished = true
            Timber.d(e, "Update EBT could not start")
            _libraryError.value = Event(errorMessage(activity, e))
        }
    }

    /**
     * Uses the first non-null of: the exception's message, the API status message, the cause's
     * message, then a generic string. For example, an exception with no message whose cause says
     * "timeout" shows "timeout".
     */
    private fun errorMessage(activity: AppCompatActivity, throwable: Throwable) =
        throwable.message
            ?: (throwable as? BridaviaApiException)?.statusMessage
            ?: throwable.cause?.message
            ?: activity.getString(R.string.bridavia_error_api)

    fun stopNfcDetection() {
        bridaviaEbtLibrary.disableNfc()
    }

    fun stopScanning() {
        bridaviaEbtLibrary.stopEbtDiscovery()
    }

    // Throttles handling of 'tag discovered'
    private val onNfcDetect = throttleFirst(
        skipMs = 500L,
        delegateScope = viewModelScope,
        operation = { onDebounced -> onDebounced() }
    )
}
