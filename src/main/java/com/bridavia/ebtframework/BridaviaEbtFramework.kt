/*
 * A single framework instance is created by init, and the host app uses it to launch the EBT
 * screens. Every flow method first resets the library and the injection container and registers
 * that flow's callbacks, then starts an activity with values taken from FrameworkOptions. The
 * start overloads differ only in where the callbacks come from: the caller passes them, an
 * ImmediateCheckInCallback is built from label data, or DCS-backed callbacks are built over a new
 * RestClient. flowState and locale are mutable internal fields on the instance and are overwritten
 * by later calls.
 */
package com.bridavia.ebtframework

import android.app.Activity
import android.content.Intent
import com.bridavia.ebtframework.data.callback.BridaviaCheckInCallback
import com.bridavia.ebtframework.data.callback.BridaviaCheckInCrewCallback
import com.bridavia.ebtframework.data.callback.BridaviaEligibleCallback
import com.bridavia.ebtframework.data.callback.BridaviaEligibleCrewCallback
import com.bridavia.ebtframework.data.callback.NotImplementedEligibleCallback
import com.bridavia.ebtframework.data.callback.NotImplementedEligibleCrewCallback
import com.bridavia.ebtframework.data.network.DcsApiCrewService
import com.bridavia.ebtframework.data.network.DcsApiService
import com.bridavia.ebtframework.data.network.RestClient
import com.bridavia.ebtframework.di.Injection
import com.bridavia.ebtframework.model.ActivationPreference
import com.bridavia.ebtframework.model.FrameWorkFlowState
import com.bridavia.ebtframework.ui.BridaviaDeregisterEbtActivity
import com.bridavia.ebtframework.ui.BridaviaFirmwareEbtActivity
import com.bridavia.ebtframework.ui.BridaviaImageEbtActivity
import com.bridavia.ebtframework.ui.BridaviaRegisterEbtActivity
import com.bridavia.ebtframework.ui.BridaviaUpdateEbtActivity
import com.bridavia.ebtlibrary.BridaviaEbtLibrary
import timber.log.Timber
import java.util.Locale

@Suppress("unused")
class BridaviaEbtFramework private constructor(
    private val activity: Activity,
    val appUuid: String,
    private val emailAddress: String?,
    internal val frameworkCloseListener: FrameworkCloseListener?,
    internal val analyticsListener: AnalyticsListener?
) {
    /**
     * There is one static slot, so the activity, email and listeners in use always come from the
     * latest init call.
     */
    companion object {
        private var instance: BridaviaEbtFramework? = null

        @JvmStatic
        @JvmOverloads
        fun init(
            activity: Activity,
            appUuid: String,
            emailAddress: String? = null,
            frameworkCloseListener: FrameworkCloseListener? = null,
            analyticsListener: AnalyticsListener? = null
        ): BridaviaEbtFramework {
            // Each init builds a new object and replaces the old one; references obtained earlier
            // through getInstance still point at the old instance and its activity.
            instance = BridaviaEbtFramework(activity, appUuid, emailAddress, frameworkCloseListener, analyticsListener)
            return instance!!
        }

        @JvmStatic
        fun getInstance(): BridaviaEbtFramework {
            // Calling this before init throws instead of returning null.
            if (instance == null) {
                throw IllegalStateException("Framework must first be initialised before you can get the instance.")
            }
            return instance!!
        }
    }

    /**
     * Stays null until setLocale is called; passing null to setLocale clears it again.
     */
    internal var locale: Locale? = null

    /**
     * startInternal and startInternalCrew overwrite this on every start, and clear sets
     * CLEAR_EBT_FLOW; deregister, firmwareUpdate, register and updateImage leave the previous
     * value in place.
     */
    internal var flowState: FrameWorkFlowState = FrameWorkFlowState.BOARDING_PASSES_FLOW

    /**
     * A new client is built on every call; the system property bridavia.dcs.base (set by the stand-in backend)
     * replaces the DCS server. useMockApi only switches the path suffix between
     * "mockapi/" and "api/"; shouldBuildMock is always true here.
     */
    private fun buildRestClient(useMockApi: Boolean) =
        RestClient(
            baseUrl = System.getProperty("bridavia.dcs.base", "https://dcs-api-js.example/") + if (useMockApi) "mockapi/" else "api/",
            enableLogging = true
        )

    // Moves a dangerous goods URL given as a separate argument into the options when the options have none.
    private fun getFrameworkOptionsDeprecatedValueSupport(
        frameworkOptions: FrameworkOptions?,
        dangerousGoodsUrl: String?
    ): FrameworkOptions? {

        // When nothing has to move, the given options are returned as they are, which may be null.
        var newFrameworkOptions = frameworkOptions

        // An argument URL is moved only when it is non-empty and the options have none, so a URL
        // already in the options wins. Example: options URL "a" with argument "b" keeps "a"; null
        // options with "b" gives new options (false, BUTTON, "b").
        if (!dangerousGoodsUrl.isNullOrEmpty() &&
            frameworkOptions?.dangerousGoodsUrl.isNullOrEmpty()
        ) {
            // Only these three values are carried over; other settings of the given options, such
            // as nfcExplanationUrl, are not passed to the new object.
            newFrameworkOptions = FrameworkOptions(
                frameworkOptions?.canCheckInOnlyOneBag ?: false,
                frameworkOptions?.activationPreference ?: ActivationPreference.BUTTON,
                dangerousGoodsUrl
            )
        }

        return newFrameworkOptions
    }

    private fun setupLogging() {
        // Timber.forest() returns the trees that are currently planted.
        val forest = Timber.forest()

        // The DebugTree is planted only when no tree is, so repeated flow starts do not
        // add it a second time.
        if (forest.isEmpty()) {
            Timber.plant(Timber.DebugTree())
        }
    }

    private fun startBridaviaUpdateActivity(
        accessToken: String? = null,
        dangerousGoodsUrl: String? = null,
        checkInOnlyOneBag: Boolean? = false,
        activationPreference: ActivationPreference? = ActivationPreference.BUTTON,
        nfcExplanationUrl: String? = null,
    ) {
        // Each extra is added only when its value is non-null, so the activity sees a missing key
        // rather than a null. The false and BUTTON defaults apply only when an argument is
        // omitted; startInternal passes the option fields explicitly, so null options leave those
        // extras out.
        val intent = Intent(activity, BridaviaUpdateEbtActivity::class.java)

        // The email address comes from init and is sent on every flow that goes through this
        // method.
        emailAddress?.let {
            intent.putExtra("extra_email_address", it)
        }

        if (accessToken != null) {
            intent.putExtra("extra_access_token", accessToken)
        }

        if (dangerousGoodsUrl != null) {
            intent.putExtra("extra_show_dangerous_goods", dangerousGoodsUrl)
        }

        if (checkInOnlyOneBag != null) {
            intent.putExtra("extra_can_check_in_only_one_bag", checkInOnlyOneBag)
        }

        if (activationPreference != null) {
            intent.putExtra("extra_activation_preference", activationPreference)
        }

        if (nfcExplanationUrl != null) {
            intent.putExtra("extra_nfc_explanation_url", nfcExplanationUrl)
        }

        // The activity is launched from the Activity given to init, not from the one that calls
        // start.
        activity.startActivity(intent)
    }

    private fun startInternal(
        eligibleCallback: EligibleCallback?,
        checkInCallback: CheckInCallback?,
        accessToken: String?,
        frameworkOptions: FrameworkOptions? = null
    ) {
        // A non-null eligible callback selects the boarding-passes flow. Example: start(labelData)
        // passes null, so the flow becomes CHECK_IN_FLOW.
        flowState = if (eligibleCallback != null) {
            FrameWorkFlowState.BOARDING_PASSES_FLOW
        } else {
            FrameWorkFlowState.CHECK_IN_FLOW
        }

        // The library reset and the injection set-up happen before the activity is launched.
        verifyInitialisation(eligibleCallback, checkInCallback)
        startBridaviaUpdateActivity(
            accessToken = accessToken,
            dangerousGoodsUrl = frameworkOptions?.dangerousGoodsUrl,
            checkInOnlyOneBag = frameworkOptions?.canCheckInOnlyOneBag,
            activationPreference = frameworkOptions?.activationPreference,
            nfcExplanationUrl = frameworkOptions?.nfcExplanationUrl
        )
    }

    private fun startInternalCrew(
        eligibleCallback: EligibleCrewCallback?,
        checkInCallback: CheckInCrewCallback?,
        accessToken: String?,
        frameworkOptions: FrameworkOptions? = null
    ) {
        // Same rule as startInternal, but it uses the crew callback types and the crew
        // initialisation.
        flowState = if (eligibleCallback != null) {
            FrameWorkFlowState.BOARDING_PASSES_FLOW
        } else {
            FrameWorkFlowState.CHECK_IN_FLOW
        }

        verifyInitialisationCrew(eligibleCallback, checkInCallback)
        startBridaviaUpdateActivity(
            accessToken,
            dangerousGoodsUrl = frameworkOptions?.dangerousGoodsUrl,
            checkInOnlyOneBag = frameworkOptions?.canCheckInOnlyOneBag,
            activationPreference = frameworkOptions?.activationPreference,
            nfcExplanationUrl = frameworkOptions?.nfcExplanationUrl
        )
    }

    /**
     * The library state and the injection container are cleared and then set up again with the
     * application context. A null eligible callback is replaced by NotImplementedEligibleCallback,
     * while the check-in callback is passed on even when it is null.
     */
    private fun verifyInitialisation(eligibleCallback: EligibleCallback?, checkInCallback: CheckInCallback?) {
        BridaviaEbtLibrary.reset()
        Injection.clear()

        Injection.init(activity.applicationContext, eligibleCallback ?: NotImplementedEligibleCallback, checkInCallback)
        setupLogging()
    }

    private fun verifyInitialisationCrew(eligibleCallback: EligibleCrewCallback?, checkInCallback: CheckInCrewCallback?) {
        BridaviaEbtLibrary.reset()
        Injection.clear()

        // A missing crew eligible callback becomes NotImplementedEligibleCrewCallback, matching
        // the non-crew path.
        Injection.init(activity.applicationContext, eligibleCallback ?: NotImplementedEligibleCrewCallback, checkInCallback)
        setupLogging()
    }

    /**
     * This is the only maintenance flow whose access token is optional; it reuses the update
     * activity with its boolean argument set to true.
     */
    fun clear(accessToken: String? = null, frameworkOptions: FrameworkOptions? = null) {
        flowState = FrameWorkFlowState.CLEAR_EBT_FLOW
        verifyInitialisation(null, null)
        BridaviaUpdateEbtActivity.startActivity(activity, accessToken, true, frameworkOptions?.nfcExplanationUrl)
    }

    /**
     * Like firmwareUpdate, register and updateImage, this resets the injection container with no
     * callbacks and starts its own activity. Only nfcExplanationUrl is read from the options.
     */
    fun deregister(accessToken: String, frameworkOptions: FrameworkOptions? = null) {
        verifyInitialisation(null, null)
        BridaviaDeregisterEbtActivity.startActivity(activity, accessToken, frameworkOptions?.nfcExplanationUrl)
    }

    fun firmwareUpdate(accessToken: String, frameworkOptions: FrameworkOptions? = null) {
        verifyInitialisation(null, null)
        BridaviaFirmwareEbtActivity.startActivity(activity, accessToken, frameworkOptions?.nfcExplanationUrl)
    }

    fun register(accessToken: String, frameworkOptions: FrameworkOptions? = null) {
        verifyInitialisation(null, null)
        BridaviaRegisterEbtActivity.startActivity(activity, accessToken, frameworkOptions?.nfcExplanationUrl)
    }

    fun updateImage(accessToken: String, base64: String, frameworkOptions: FrameworkOptions? = null) {
        verifyInitialisation(null, null)
        // The base64 string is passed through to the image activity without any change.
        BridaviaImageEbtActivity.startActivity(activity, accessToken, base64, frameworkOptions?.nfcExplanationUrl)
    }

    fun setLocale(locale: Locale?) {
        this.locale = locale
    }

    @JvmOverloads
    fun start(
        checkInCallback: CheckInCallback,
        accessToken: String? = null,
        dangerousGoodsUrl: String? = null,
        frameworkOptions: FrameworkOptions? = null
    ) {
        var newFrameworkOptions = frameworkOptions
        // The separate dangerousGoodsUrl argument is merged into the options before they reach
        // startInternal.
        newFrameworkOptions = getFrameworkOptionsDeprecatedValueSupport(newFrameworkOptions, dangerousGoodsUrl)
        startInternal(null, checkInCallback, accessToken, newFrameworkOptions)
    }

    fun start(
        checkInCallback: CheckInCallback,
        accessToken: String? = null,
        frameworkOptions: FrameworkOptions? = null
    ) {
        // The options are used as given; no separate dangerous goods URL is merged here.
        startInternal(null, checkInCallback, accessToken, frameworkOptions)
    }

    @JvmOverloads
    fun start(
        labelData: String,
        accessToken: String? = null,
        dangerousGoodsUrl: String? = null,
        frameworkOptions: FrameworkOptions? = null
    ) {
        var newFrameworkOptions = frameworkOptions
        newFrameworkOptions = getFrameworkOptionsDeprecatedValueSupport(newFrameworkOptions, dangerousGoodsUrl)
        // The label data is wrapped in an ImmediateCheckInCallback, and with no eligible callback
        // this runs as CHECK_IN_FLOW.
        startInternal(null, ImmediateCheckInCallback(labelData), accessToken, newFrameworkOptions)
    }

    fun start(
        labelData: String,
        accessToken: String? = null,
        frameworkOptions: FrameworkOptions? = null
    ) {
        startInternal(null, ImmediateCheckInCallback(labelData), accessToken, frameworkOptions)
    }

    @JvmOverloads
    fun start(
        eligibleCallback: EligibleCallback,
        checkInCallback: CheckInCallback,
        accessToken: String? = null,
        dangerousGoodsUrl: String? = null,
        frameworkOptions: FrameworkOptions? = null
    ) {
        var newFrameworkOptions = frameworkOptions
        newFrameworkOptions = getFrameworkOptionsDeprecatedValueSupport(newFrameworkOptions, dangerousGoodsUrl)
        // Passing an eligible callback runs this as BOARDING_PASSES_FLOW.
        startInternal(eligibleCallback, checkInCallback, accessToken, newFrameworkOptions)
    }

    fun start(
        eligibleCallback: EligibleCallback,
        checkInCallback: CheckInCallback,
        accessToken: String? = null,
        frameworkOptions: FrameworkOptions? = null
    ) {
        startInternal(eligibleCallback, checkInCallback, accessToken, frameworkOptions)
    }

    @JvmOverloads
    fun start(
        bcbps: List<String>,
        useMockApi: Boolean = false,
        accessToken: String? = null,
        dangerousGoodsUrl: String? = null,
        frameworkOptions: FrameworkOptions? = null
    ) {
        var newFrameworkOptions = frameworkOptions
        newFrameworkOptions = getFrameworkOptionsDeprecatedValueSupport(newFrameworkOptions, dangerousGoodsUrl)
        // A new client is built on every call, and one service object is shared by both callbacks;
        // bcbps goes only to the eligible callback.
        val dcsApiService: DcsApiService = buildRestClient(useMockApi).dcsApiService
        startInternal(BridaviaEligibleCallback(dcsApiService, bcbps), BridaviaCheckInCallback(dcsApiService), accessToken, newFrameworkOptions)
    }

    fun start(
        bcbps: List<String>,
        useMockApi: Boolean = false,
        accessToken: String? = null,
        frameworkOptions: FrameworkOptions? = null
    ) {
        val dcsApiService: DcsApiService = buildRestClient(useMockApi).dcsApiService
        startInternal(BridaviaEligibleCallback(dcsApiService, bcbps), BridaviaCheckInCallback(dcsApiService), accessToken, frameworkOptions)
    }

    @JvmOverloads
    fun startCrew(
        signedCrewData: String,
        useMockApi: Boolean = false,
        isSignedCrewData: Boolean,
        accessToken: String? = null,
        frameworkOptions: FrameworkOptions? = null
    ) {
        // The crew service comes from a new client built for this call, and useMockApi selects its
        // path suffix.
        val dcsApiCrewService: DcsApiCrewService = buildRestClient(useMockApi).dcsApiCrewService
        // When isSignedCrewData is true, the eligible callback gets the data and the check-in
        // callback gets null. When it is false, the eligible callback is null (so the flow is
        // CHECK_IN_FLOW and NotImplementedEligibleCrewCallback is used), and the check-in callback
        // gets the data.
        startInternalCrew(
            if (isSignedCrewData) BridaviaEligibleCrewCallback(dcsApiCrewService, signedCrewData) else null,
            BridaviaCheckInCrewCallback(dcsApiCrewService, if (isSignedCrewData) null else signedCrewData),
            accessToken,
            frameworkOptions
        )
    }
}
