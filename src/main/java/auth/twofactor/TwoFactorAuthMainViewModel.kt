/*
 * Runs a multi-screen two-factor authentication flow and turns each step into UI events that the
 * hosting screen observes. Two values drive it: flowState, the kind of flow, and screenState, the
 * step on screen. proceedToNextStep sends control to one handler per flow, and that handler
 * switches on the current step to post the next fragment, a dialog, or the final profile fetch.
 * The fragments get this view model and call back into it. OTP sending, OTP validation and the
 * profile fetch run in viewModelScope and report on separate SingleLiveEvent streams. The next
 * flow, the quick-login method, the PIN and the attempt count persist through AccountRepository,
 * and updateFlowState must run before flowState is read.
 */
package auth.twofactor

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import account.AccountRepository
import app.analytics.AnalyticsTracker
import app.biometric.BiometricChecker
import app.core.DefaultBaseComponents
import app.core.SingleLiveEvent
import app.core.NetworkLogger
import app.core.isNotNullOrEmpty
import app.core.maskAccountNumber
import app.core.maskEmail
import app.res.StringIds
import app.twofactor.screen.BiometricSetupFragment
import app.twofactor.screen.OtpFragment
import app.twofactor.screen.OtpPreferenceFragment
import app.twofactor.screen.PinSetupFragment
import app.twofactor.screen.QuickLoginFragment
import app.twofactor.screen.SendIntentTask
import com.jalvalor.android.twofactorauth.data.TwoFactorAuthSendOTPResponse
import com.jalvalor.android.twofactorauth.data.TwoFactorAuthValidateOtpResponse
import kotlinx.coroutines.launch

class TwoFactorAuthMainViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Assigned only by updateFlowState; setFlowState writes the repository value instead and
     * leaves this field as it is. Reading it before updateFlowState throws
     * UninitializedPropertyAccessException.
     */
    lateinit var flowState: FlowState
        private set
    /**
     * Null means no step has been shown yet, and every flow handler treats null as the entry point
     * of its flow.
     */
    var screenState: AuthStep? = null
        private set
    /**
     * Guards showProgressIfNeeded. Nothing in this class resets it, so the progress event fires at
     * most once per view model instance.
     */
    private var progressReminderShown = false

    /**
     * return value must be one of the following: EMAIL or SMS
     */
    lateinit var selectedOtpSendMethod: OtpDeliveryMethod

    /**
     * emailText and phoneNoText are assigned only in initContactFields; reading them earlier
     * throws.
     */
    lateinit var emailText: String
    lateinit var phoneNoText: String
    /**
     * Set in initContactFields and read by showInitialSetupDialog to choose between the two
     * closing dialogs; stays false if contact fields were never initialised.
     */
    private var phoneNumberAvailable = false
    /**
     * Decides whether the biometric setup screen follows PIN setup, and adds one step to the
     * progress count in showProgressIfNeeded.
     */
    private var skipAllowed = false

    /**
     * Each fragment field is created on first use by its getter and kept, so returning to that
     * step reuses the same fragment instance.
     */
    private var otpChannelFragment: OtpPreferenceFragment? = null
    private var submitOtpFragment: OtpFragment? = null

    /**
     * Each stream carries one concern: screen chrome and navigation, contact/OTP-send results, PIN
     * confirmation, flow signals, remaining attempts, and OTP resend/validation results.
     */
    val screenEvents = SingleLiveEvent<UiEvent>()
    val otpEvents = SingleLiveEvent<ContactEvent>()
    val pinEvents = SingleLiveEvent<PinEvent>()
    val flowEvents = SingleLiveEvent<FlowEvent>()
    val attemptsEvents = SingleLiveEvent<AttemptsEvent>()
    val otpFetchEvents = SingleLiveEvent<OtpEvent>()

    /**
     * Declared before quickLoginMethod because that initializer reads from this repository, and
     * property initializers run top to bottom.
     */
    private val loginRepository: AccountRepository = DefaultBaseComponents.createDefaultConfig()

    /**
     * Lazy, so the OTP repository is built only when the first send or validate call needs it.
     */
    private val otpRepository: OtpRepository by lazy {
        OtpRepository(application)
    }

    /**
     * Holds the first PIN entry until confirmSetupPin compares the confirmation against it;
     * cleared after each comparison.
     */
    private lateinit var setupProcessEnteredPIN: String
    /**
     * Read by onOtpEntered through toString, so whatever is in the builder at that moment is what
     * gets validated.
     */
    val otpValueEntered = StringBuilder()
    /**
     * The repository stores the method as an ordinal index into AuthMethod.values(); for example,
     * a stored 0 selects the first declared constant. An index outside the enum's range throws at
     * construction.
     */
    private var quickLoginMethod: AuthMethod = AuthMethod.values()[
        loginRepository.twoFAPreferredQuickLoginMethod
    ]
    /**
     * Overwritten with the send response's value after each successful OTP send.
     */
    var durationInSeconds: Int? = 0

    sealed class PinEvent {
        object PinSetupNone : PinEvent()
        object PinMismatch : PinEvent()
        object PinMatch : PinEvent()
    }

    sealed class FlowEvent {
        object FlowEventNone : FlowEvent()
    }

    sealed class AttemptsEvent {
        class ShowRemainingAttempts(val remainingAttempts: Int) : AttemptsEvent()
    }

    /**
     * ShowContactInfo reports masked contact texts with availability flags, and NoContactEvent is
     * set before a new send so the stream no longer holds an earlier result.
     */
    sealed class ContactEvent {
        object NoContactEvent : ContactEvent()
        class ShowContactInfo(
            val emailText: String,
            val emailAvailable: Boolean,
            val phoneNoText: String,
            val phoneNoAvailable: Boolean
        ) : ContactEvent()

        /**
         * represents ui action which should happen when we get error for selected OTP.
         * @property receivedErrorText represents error text which is coming from api.
         * @property fallbackErrorTextResId use this when api is throwing empty message.
         * @property selectedOtpSendMethodResId string resId of the selected OTP send method
         */
        class ShowOtpError(
            val receivedErrorText: String?,
            val fallbackErrorTextResId: Int,
            val selectedOtpSendMethodResId: Int
        ) : ContactEvent()
    }

    sealed class UiEvent {
        class SetBackDisabled(
            val disabled: Boolean
        ) : UiEvent()

        class ShowDelay(val delay: Long) : UiEvent()
        object ShowStep : UiEvent()
        object NoPinAction : UiEvent()
        object ShowPinAction : UiEvent()
        /**
         * handleWrongPin uses the defaults (1500 ms, no toast), while the profile-fetch failures
         * pass 0 ms with a toast.
         */
        class ShowFetchProfileFailure(
            val delayMillis: Long = 1500L,
            val showToast: Boolean = false
        ) : UiEvent()

        object ShowLoadingDone : UiEvent()
        object ShowNetworkError : UiEvent()
        object ShowNoNetwork : UiEvent()
        class SetBackEnabled(val enabled: Boolean) : UiEvent()
        class ShowProgressStep(val max: Int) : UiEvent()
        /**
         * Built only in publishScreenState, which fills each flag from the isNot…/isQuick… helpers
         * further down.
         */
        class ShowScreenState(
            val titleResId: Int,
            val closeButtonVisible: Boolean,
            val secondaryVisible: Boolean,
            val primaryVisible: Boolean,
            val primaryTextResId: Int,
            val primaryEnabled: Boolean
        ) : UiEvent()

        object ShowLoginHeader : UiEvent()
        /**
         * Entry screens of a flow pass false so they are not placed on the back stack; later steps
         * use the default true.
         */
        class ShowFragment(
            val fragment: Fragment,
            val addToBackStack: Boolean = true
        ) : UiEvent()

        object HideLoading : UiEvent()
        object ResendRequested : UiEvent()
        /**
         * blocking is filled from showDialog's finishActivity argument.
         */
        class ShowDialog(
            val titleResId: Int,
            val mainTextResId: Int,
            val action: DialogAction,
            val blocking: Boolean
        ) : UiEvent()
    }

    /**
     * Unlike ContactEvent.ShowOtpError, the method res id is optional here, because validation
     * errors carry no delivery channel and leave it null.
     */
    sealed class OtpEvent {
        object NoOtpEvent : OtpEvent()
        object ShowOtpSent: OtpEvent()
        class ShowOtpErrorMessage(
            val receivedErrorText: String?,
            val fallbackErrorTextResId: Int,
            val selectedOtpSendMethodResId: Int? = null
        ) : OtpEvent()
    }

    /**
     * Creates the channel-preference fragment on first call and returns that same cached instance
     * afterwards.
     */
    private fun getOtpChannelFragment(): OtpPreferenceFragment {
        if (otpChannelFragment == null) {
            otpChannelFragment = OtpPreferenceFragment(this)
        }
        return otpChannelFragment!!
    }

    private fun getSubmitOtpFragment(): OtpFragment {
        if (submitOtpFragment == null) {
            submitOtpFragment = OtpFragment(this)
        }
        return submitOtpFragment!!
    }

    /**
     * Reading selectedOtpSendMethod throws if selectOtpMethod has not run yet, so every send path
     * depends on a prior selection.
     */
    private fun selectedOtpMethodTitleResId(): Int {
        return when (selectedOtpSendMethod) {
            OtpDeliveryMethod.EMAIL -> StringIds.otpChannelEmail
            OtpDeliveryMethod.SMS -> StringIds.otpChannelSms
        }
    }

    /**
     * Only code "605" gets its own message; any other code, including null, falls back to the
     * generic validation message.
     */
    private fun mapErrorCodeToResId(responseErrorCode: String?): Int {
        return when (responseErrorCode) {
            "605" -> StringIds.otpErrorCode605Message
            else -> StringIds.otpValidationErrorMessage
        }
    }

    /**
     * finishActivity is forwarded as the event's blocking flag; the flow-ending dialogs in this
     * class pass true.
     */
    fun showDialog(
        headerTextResId: Int,
        mainTextResId: Int,
        buttonAction: DialogAction,
        finishActivity: Boolean = false
    ) {
        screenEvents.postValue(
            UiEvent.ShowDialog(headerTextResId, mainTextResId, buttonAction, finishActivity)
        )
    }
    /**
     * Marks setup as in progress in the repository, then picks the screen that follows the current
     * step, and always finishes by emitting ShowPinAction.
     */
    private fun navigateFromInitialSetup() {
        loginRepository.isTwoFASetupFlowInProgress = true
        // Initial setup order: null → SendIntentTask (not on the back stack), SECURITY_INFO →
        // channel preference (plus setup-started analytics), channel preference → OTP entry, OTP
        // entry → PIN setup, PIN → biometric setup when skipAllowed or else profile fetch,
        // fingerprint → profile fetch.
        when (screenState) {
            null -> {
                screenEvents.postValue(
                    UiEvent.ShowFragment(
                        SendIntentTask(this),
                        false
                    )
                )
            }

            AuthStep.SECURITY_INFO -> {
                screenEvents.postValue(
                    UiEvent.ShowFragment(
                        getOtpChannelFragment()
                    )
                )
                DefaultBaseComponents.getAnalytics().reportEvent(AnalyticsTracker.AnalyticsEvent.factory.twoFaSetupStarted())
            }

            AuthStep.OTP_CHANNEL_PREFERENCE -> {
                screenEvents.postValue(
                    UiEvent.ShowFragment(
                        getSubmitOtpFragment()
                    )
                )
            }

            AuthStep.OTP_SUBMIT -> {
                screenEvents.postValue(
                    UiEvent.ShowFragment(
                        PinSetupFragment(this)
                    )
                )
            }

            AuthStep.QUICK_LOGIN_PIN -> {
                if (skipAllowed) {
                    screenEvents.postValue(
                        UiEvent.ShowFragment(
                            BiometricSetupFragment(this)
                        )
                    )
                } else {
                    fetchProfileAndFinalizeLogin()
                }
            }

            AuthStep.QUICK_LOGIN_FINGERPRINT -> {
                fetchProfileAndFinalizeLogin()
            }

            else -> {}
        }
        screenEvents.setValue(UiEvent.ShowPinAction)
    }

    /**
     * Reached only after a successful profile fetch. It enables native login and stores
     * QUICK_LOGIN as the next login flow in the repository, then branches on the in-memory
     * flowState, which that call does not change.
     */
    private fun navigateFromForgotPin() {
        loginRepository.setNativeLogin(true)
        screenEvents.setValue(UiEvent.ShowLoadingDone)
        setFlowState(FlowState.QUICK_LOGIN)
        when (flowState) {
            FlowState.QUICK_LOGIN -> {
            }

            // Forgot-PIN and initial-setup flows end with a blocking dialog, and two-factor
            // verification ends with a zero delay event; QUICK_LOGIN posts nothing further here.
            FlowState.FORGOT_PIN -> {
                showForgotPinDialog()
            }

            FlowState.INITIAL_SETUP -> {
                showInitialSetupDialog()
            }

            FlowState.TWO_FACTOR_VERIFICATION -> {
                screenEvents.postValue(
                    UiEvent.ShowDelay(0)
                )
            }
            else -> {}
        }
    }

    /**
     * Clears the in-progress flag and hides loading before the network calls start. A missing
     * token, a null profile or any Exception each post the same failure event (0 ms, with toast),
     * and only a non-null profile continues into navigateFromForgotPin.
     */
    private fun fetchProfileAndFinalizeLogin() {
        loginRepository.isTwoFASetupFlowInProgress = false
        screenEvents.setValue(UiEvent.HideLoading)
        viewModelScope.launch {
            try {
                val token = loginRepository.getLoginToken()
                if (token == null) {
                    screenEvents.postValue(UiEvent.ShowFetchProfileFailure(0L, true))
                } else {
                    val profile = loginRepository.fetchProfile(token)
                    if (profile == null) {
                        screenEvents.postValue(UiEvent.ShowFetchProfileFailure(0L, true))
                    } else {
                        navigateFromForgotPin()
                    }
                }
            } catch (e: Exception){
                screenEvents.postValue(UiEvent.ShowFetchProfileFailure(0L, true))
            }
            // Runs after every outcome, success or failure. setValue is usable inside the
            // coroutine because viewModelScope dispatches on the main thread.
            screenEvents.setValue(UiEvent.ShowStep)
        }
    }

    /**
     * Runs ensurePinSaved first, so a device without fingerprint is downgraded to PIN before the
     * quick-login fragment is chosen. The boolean argument is true only for the fingerprint
     * variant.
     */
    private fun navigateFromQuickLogin() {
        ensurePinSaved()
        DefaultBaseComponents.getAnalytics().reportEvent(AnalyticsTracker.AnalyticsEvent.factory.twoFaQuickLoginStarted())
        when (quickLoginMethod) {
            AuthMethod.FINGERPRINT -> {
                screenEvents.postValue(
                    UiEvent.ShowFragment(
                        QuickLoginFragment(this, AuthStep.QUICK_LOGIN_FINGERPRINT, true),
                        false
                    )
                )
            }
            AuthMethod.PIN -> {
                screenEvents.postValue(
                    UiEvent.ShowFragment(
                        QuickLoginFragment(this, AuthStep.QUICK_LOGIN_PIN, false),
                        false
                    )
                )
            }
        }
    }

    /**
     * Called after either quick-login step completes; it posts a 250 ms delay and turns on native
     * login in the repository.
     */
    private fun navigateFromQuickLoginPin() {
        screenEvents.setValue(UiEvent.ShowLoadingDone)
        screenEvents.postValue(UiEvent.ShowDelay(250L))
        loginRepository.setNativeLogin(true)
    }

    /**
     * Each wrong PIN consumes one attempt before the remaining count is read, so the count shown
     * already includes this attempt. For example, 3 remaining becomes 2 with no failure event, and
     * 1 becomes 0, which also posts the failure event.
     */
    private fun handleWrongPin() {
        loginRepository.consumeQuickLoginAttempt()
        val remainingAttempts = loginRepository.twoFARemainingQuickLoginAttempts
        attemptsEvents.postValue(AttemptsEvent.ShowRemainingAttempts(remainingAttempts))
        if (remainingAttempts == 0) {
            screenEvents.postValue(UiEvent.ShowFetchProfileFailure())
        }
    }

    /**
     * Advances from the current step first, then resets the attempt counter and starts loading
     * profile data.
     */
    fun onPinVerified() {
        proceedToNextStep()
        loginRepository.resetQuickLoginAttempts()
        loginRepository.loadInitialProfileData()
    }

    // Falls back to PIN login when fingerprint is not available on the device.
    private fun ensurePinSaved() {
        if (!BiometricChecker.instance.isFingerprintAvailable(getApplication<Application>())) {
            quickLoginMethod = AuthMethod.PIN
            // Persisting the ordinal means later view model instances also start with PIN through
            // the quickLoginMethod initializer.
            loginRepository.twoFAPreferredQuickLoginMethod = AuthMethod.PIN.ordinal
        }
    }

    /**
     * Feeds primaryEnabled: true on every step except channel preference and OTP entry.
     */
    private fun isNotOtpScreen() =
        screenState != AuthStep.OTP_CHANNEL_PREFERENCE && screenState != AuthStep.OTP_SUBMIT

    /**
     * Feeds primaryVisible: true only when the flow is not QUICK_LOGIN and the step is not the PIN
     * quick-login step.
     */
    private fun isNotQuickLoginPin() =
        flowState != FlowState.QUICK_LOGIN && screenState != AuthStep.QUICK_LOGIN_PIN

    /**
     * Feeds closeButtonVisible, and the next helper feeds secondaryVisible. In FORGOT_PIN on
     * QUICK_LOGIN_FINGERPRINT the close button is hidden and the secondary is shown; on any other
     * step in that flow it is the reverse.
     */
    private fun isQuickLoginFingerprintFlow() = flowState != FlowState.QUICK_LOGIN && screenState != AuthStep.QUICK_LOGIN_FINGERPRINT
    private fun isQuickLoginFingerprint() =
        flowState != FlowState.QUICK_LOGIN && screenState == AuthStep.QUICK_LOGIN_FINGERPRINT


    /**
     * Same as initial setup without the SecurityInfo and SendIntentTask steps: null → channel
     * preference (not on the back stack), then OTP entry with forgot-password analytics, PIN
     * setup, optional biometric setup, profile fetch.
     */
    private fun handleForgotPinFlow() {
        loginRepository.isTwoFASetupFlowInProgress = true
        screenEvents.setValue(UiEvent.ShowPinAction)
        when (screenState) {
            null -> {
                screenEvents.postValue(
                    UiEvent.ShowFragment(
                        getOtpChannelFragment(),
                        false
                    )
                )
            }

            AuthStep.OTP_CHANNEL_PREFERENCE -> {
                screenEvents.postValue(
                    UiEvent.ShowFragment(
                        getSubmitOtpFragment()
                    )
                )
                DefaultBaseComponents.getAnalytics().reportEvent(AnalyticsTracker.AnalyticsEvent.factory.twoFaForgotPasswordStarted())
            }

            AuthStep.OTP_SUBMIT -> {
                screenEvents.postValue(
                    UiEvent.ShowFragment(
                        PinSetupFragment(this)
                    )
                )
            }

            AuthStep.QUICK_LOGIN_FINGERPRINT -> {
                fetchProfileAndFinalizeLogin()
            }

            AuthStep.QUICK_LOGIN_PIN -> {
                if (skipAllowed) {
                    screenEvents.postValue(
                        UiEvent.ShowFragment(
                            BiometricSetupFragment(
                                this
                            )
                        )
                    )
                } else {
                    fetchProfileAndFinalizeLogin()
                }
            }
            else -> {}
        }
    }

    /**
     * Verification stops after the OTP: a successful OTP step goes straight to the profile fetch,
     * with no PIN or biometric setup.
     */
    private fun handleTwoFactorFlow() {
        loginRepository.isTwoFASetupFlowInProgress = true
        screenEvents.setValue(UiEvent.ShowPinAction)
        when (screenState) {
            null -> {
                screenEvents.postValue(
                    UiEvent.ShowFragment(
                        getOtpChannelFragment(),
                        false
                    )
                )
            }

            AuthStep.OTP_CHANNEL_PREFERENCE -> {
                screenEvents.postValue(
                    UiEvent.ShowFragment(
                        getSubmitOtpFragment()
                    )
                )
                DefaultBaseComponents.getAnalytics().reportEvent(AnalyticsTracker.AnalyticsEvent.factory.twoFaVerifyStarted())
            }

            AuthStep.OTP_SUBMIT -> {
                fetchProfileAndFinalizeLogin()
            }
            else -> {}
        }
    }

    /**
     * null opens the quick-login screen, and either quick-login step finishes through
     * navigateFromQuickLoginPin; other steps are ignored in this flow.
     */
    private fun handleQuickLoginFlow() {
        screenEvents.setValue(UiEvent.ShowLoginHeader)
        when (screenState) {
            null -> {
                navigateFromQuickLogin()
            }

            AuthStep.QUICK_LOGIN_PIN, AuthStep.QUICK_LOGIN_FINGERPRINT -> {
                navigateFromQuickLoginPin()
            }
            else -> {}
        }
    }

    /**
     * With a null screenState the let yields null, and that null is what gets set on the stream.
     */
    private fun publishScreenState() {
        screenEvents.setValue(
            screenState?.let {
                UiEvent.ShowScreenState(
                    it.titleFor(flowState),
                    isQuickLoginFingerprintFlow(),
                    isQuickLoginFingerprint(),
                    isNotQuickLoginPin(),
                    mapScreenToTitleResId(),
                    isNotOtpScreen()
                )
            }
        )
    }

    private fun showForgotPinDialog() {
        showDialog(StringIds.forgotPinDialogHeader, StringIds.forgotPinDialogText, DialogAction.CLOSE_DIALOG, true)
    }

    private fun showInitialSetupDialog() {
        // Without a known phone number the dialog's action is OPEN_MY_PROFILE instead of only
        // closing.
        if (phoneNumberAvailable) {
            showDialog(StringIds.initialSetupDoneDialogHeader, StringIds.initialSetupDoneDialogText, DialogAction.CLOSE_DIALOG, true)
        } else {
            showDialog(StringIds.initialSetupNoPhoneDialogHeader, StringIds.initialSetupNoPhoneDialogText, DialogAction.OPEN_MY_PROFILE, true)
        }
    }

    /**
     * Returns the message when it is non-empty and null otherwise, so consumers fall back to the
     * event's fallback res id; e.g. an empty errorMessage yields null.
     */
    private fun validPhoneOrNull(responseErrorMessage: String?) =
        if (isNotNullOrEmpty(responseErrorMessage)) responseErrorMessage else null;

    /**
     * Steps other than the three listed, including null, use the default button text.
     */
    private fun mapScreenToTitleResId(): Int = when (screenState) {
        AuthStep.SECURITY_INFO -> StringIds.securityInfoButtonText
        AuthStep.OTP_CHANNEL_PREFERENCE -> StringIds.otpChannelButtonText
        AuthStep.OTP_SUBMIT -> StringIds.otpSubmitButtonText
        else -> StringIds.defaultButtonText
    }

    fun onResendRequested() {
        screenEvents.setValue(UiEvent.ResendRequested)
    }

    /**
     * When offline, only the network error is shown and no request starts. Otherwise loading is
     * hidden and the send runs in viewModelScope. A null username is sent as the text "null",
     * because toString on a null receiver returns that.
     */
    fun sendOtpCall(fromOtpVerification: Boolean = false) {
        if (!NetworkLogger.isNetworkAvailable()) {
            screenEvents.setValue(UiEvent.ShowNetworkError);
        } else {
            screenEvents.setValue(UiEvent.HideLoading);
            viewModelScope.launch {
                try {
                    val response: TwoFactorAuthSendOTPResponse = otpRepository.sendOtp(
                        selectedOtpSendMethod.apiValue(),
                        loginRepository.username.toString()
                    );
                    // result is compared with true, so a null result takes the error path just
                    // like false.
                    if (response.result == true) {
                        durationInSeconds = response.durationInSeconds
                        // fromOtpVerification selects the audience: a resend from the OTP screen
                        // reports on otpFetchEvents and stays put, while the first send from the
                        // channel screen advances to the next step.
                        if (fromOtpVerification) {
                            otpFetchEvents.setValue(OtpEvent.ShowOtpSent);
                        } else {
                            proceedToNextStep();
                        }
                    } else {
                        if (fromOtpVerification) {
                            otpFetchEvents.postValue(
                                OtpEvent.ShowOtpErrorMessage(
                                    receivedErrorText = validPhoneOrNull(response.errorMessage),
                                    fallbackErrorTextResId = StringIds.otpSendErrorMessage,
                                    selectedOtpSendMethodResId = selectedOtpMethodTitleResId()
                                )
                            )
                        } else {
                            otpEvents.postValue(
                                ContactEvent.ShowOtpError(
                                    receivedErrorText = validPhoneOrNull(response.errorMessage),
                                    fallbackErrorTextResId = StringIds.otpSendErrorMessage,
                                    selectedOtpSendMethodResId = selectedOtpMethodTitleResId()
                                )
                            )
                        }
                    }
                } catch (e: Throwable) {
                    if (fromOtpVerification) {
                        otpFetchEvents.postValue(
                            OtpEvent.ShowOtpErrorMessage(
                                receivedErrorText = null,
                                fallbackErrorTextResId = StringIds.otpSendErrorMessage,
                                selectedOtpSendMethodResId = selectedOtpMethodTitleResId()
                            )
                        )
                    } else {
                        otpEvents.postValue(
                            ContactEvent.ShowOtpError(
                                receivedErrorText = null,
                                fallbackErrorTextResId = StringIds.otpSendErrorMessage,
                                selectedOtpSendMethodResId = selectedOtpMethodTitleResId()
                            )
                        )
                    }
                }
                // ShowStep is emitted after every outcome of the send, whether success, error
                // response or exception.
                screenEvents.setValue(UiEvent.ShowStep)
            }
        }
    }

    /**
     * Persists only the next flow for a later login; the running flow in flowState is unaffected.
     */
    fun setFlowState(flowState: FlowState) {
        loginRepository.twoFANextLoginFlow = flowState.ordinal
    }

    /**
     * Updates both the persisted ordinal and the in-memory value used by navigateFromQuickLogin.
     */
    fun setQuickLoginMethod(quickLoginMethod: AuthMethod) {
        loginRepository.twoFAPreferredQuickLoginMethod = quickLoginMethod.ordinal
        this.quickLoginMethod = quickLoginMethod
    }

    /**
     * Every step change republishes the title, button visibility and enabled state through
     * publishScreenState.
     */
    fun setScreenState(screenState: AuthStep) {
        this.screenState = screenState
        publishScreenState()
    }

    fun setSkipAllowed(skipAllowed: Boolean) {
        this.skipAllowed = skipAllowed
    }

    fun setBackEnabled(includeActionBarDisable: Boolean) {
        screenEvents.postValue(UiEvent.SetBackEnabled(includeActionBarDisable))
    }

    // Shows the number of setup steps once per flow.
    fun showProgressIfNeeded() {
        if (!progressReminderShown) {
            // Step count: FORGOT_PIN has 3, or 4 when skipAllowed; INITIAL_SETUP has 4, or 5 when
            // skipAllowed. Other flows get 0 and emit NoPinAction instead of a progress event.
            val progressValue = when (flowState) {
                FlowState.FORGOT_PIN -> if (!skipAllowed) 3 else 4
                FlowState.INITIAL_SETUP -> if (!skipAllowed) 4 else 5
                else -> 0
            }
            if (progressValue > 0) {
                screenEvents.postValue(UiEvent.ShowProgressStep(progressValue))
            } else {
                screenEvents.setValue(UiEvent.NoPinAction)
            }
            // Set after either branch, so a flow with no progress bar also suppresses any later
            // call.
            progressReminderShown = true
        }
    }

    fun selectOtpMethod(otpMethod: OtpDeliveryMethod) {
        selectedOtpSendMethod = otpMethod
    }

    /**
     * Resets pinEvents so a previous match or mismatch result is not left as the stream's value.
     */
    fun setEnteredPin(enteredPIN: String) {
        setupProcessEnteredPIN = enteredPIN
        pinEvents.setValue(PinEvent.PinSetupNone)
    }

    fun updateFlowState(currentFlowState: FlowState) {
        flowState = currentFlowState
        proceedToNextStep()
    }

    /**
     * On a match, the first entry is saved as the quick-login PIN and the flow advances; a
     * mismatch only emits PinMismatch. The stored entry is cleared in both cases.
     */
    fun confirmSetupPin(confirmationPIN: String) {
        if (confirmationPIN == setupProcessEnteredPIN) {
            loginRepository.saveQuickLoginPin(setupProcessEnteredPIN)
            pinEvents.setValue(PinEvent.PinMatch)
            proceedToNextStep()
        } else {
            pinEvents.setValue(PinEvent.PinMismatch)
        }
        setupProcessEnteredPIN = ""
    }

    /**
     * Repository values take priority over the supplied placeholder texts and are masked before
     * display. Both availability flags restart at false on each call, so a value removed from the
     * repository is reported as unavailable.
     */
    fun initContactFields(initialEmailText: String, initialPhoneNoText: String) {
        val emailRaw = loginRepository.email
        val phoneRaw = loginRepository.mobileNumber
        var emailAvailable = false
        phoneNumberAvailable = false

        emailText = if (emailRaw.isNullOrEmpty()) {
            initialEmailText
        } else {
            emailAvailable = true
            maskEmail(emailRaw)
        }

        phoneNoText = if (phoneRaw.isNullOrEmpty()) {
            initialPhoneNoText
        } else {
            phoneNumberAvailable = true
            maskAccountNumber(phoneRaw)
        }

        otpEvents.postValue(
            ContactEvent.ShowContactInfo(
                emailText = emailText,
                emailAvailable = emailAvailable,
                phoneNoText = phoneNoText,
                phoneNoAvailable = phoneNumberAvailable
            )
        )

    }

    /**
     * Posts SetBackDisabled carrying the argument, which defaults to true.
     */
    fun setBackEnabledEvent(onBackPressed: Boolean = true) {
        screenEvents.postValue(UiEvent.SetBackDisabled(onBackPressed))
    }

    /**
     * Central dispatch used after each completed step; flow values not listed do nothing.
     */
    fun proceedToNextStep() {
        when (flowState) {
            FlowState.INITIAL_SETUP -> {
                navigateFromInitialSetup()
            }

            FlowState.FORGOT_PIN -> {
                handleForgotPinFlow()
            }

            FlowState.QUICK_LOGIN -> {
                handleQuickLoginFlow()
            }

            FlowState.TWO_FACTOR_VERIFICATION -> {
                handleTwoFactorFlow()
            }
            else -> {}
        }
    }

    /**
     * Validates the current OTP text; the repository's long-term-token flag is passed along. A
     * token is stored only when the response contains one, but a true result advances either way.
     * A false result maps the response error code to a message, and an exception shows the generic
     * validation message.
     */
    fun onOtpEntered() {
        if (!NetworkLogger.isNetworkAvailable()) {
            screenEvents.setValue(UiEvent.ShowNetworkError);
        } else {
            screenEvents.setValue(UiEvent.HideLoading);
            viewModelScope.launch {
                try {
                    val response: TwoFactorAuthValidateOtpResponse = otpRepository.validateOtp(
                        otpValueEntered.toString(),
                        loginRepository.username.toString(),
                        loginRepository.hasLongTermToken()
                    )
                    if (response.result == true) {
                        response.token?.let {
                            loginRepository.storeLoginTokenAndFrequentFlyer(
                                it, response.frequentFlyerId
                            )
                        }
                        proceedToNextStep()
                    } else {
                        otpFetchEvents.postValue(OtpEvent.ShowOtpErrorMessage(
                            validPhoneOrNull(response.errorMessage),
                            mapErrorCodeToResId(response.errorCode)
                        ))
                    }
                } catch (e: Throwable) {
                    otpFetchEvents.postValue(OtpEvent.ShowOtpErrorMessage(null, fallbackErrorTextResId = StringIds.otpValidationErrorMessage))
                }
                // ShowStep follows every validation outcome, as in sendOtpCall.
                screenEvents.setValue(UiEvent.ShowStep)
            }
        }
    }

    /**
     * The OTP steps first reset their result stream to a neutral event, so the screen stops
     * showing an earlier error, and then start the network call. Steps without a case emit
     * FlowEventNone unless the flow is QUICK_LOGIN.
     */
    fun onContinueClicked() {
        when (screenState) {
            AuthStep.SECURITY_INFO -> {
                proceedToNextStep()
            }

            AuthStep.OTP_CHANNEL_PREFERENCE -> {
                otpEvents.setValue(ContactEvent.NoContactEvent);
                sendOtpCall(false);
            }

            AuthStep.OTP_SUBMIT -> {
                otpFetchEvents.setValue(OtpEvent.NoOtpEvent);
                onOtpEntered();
            }

            else -> {
                if (flowState != FlowState.QUICK_LOGIN) {
                    flowEvents.setValue(FlowEvent.FlowEventNone)
                }
            }
        }
    }

    /**
     * A correct PIN advances the flow and then reports quick-login success to analytics; a wrong
     * PIN consumes an attempt through handleWrongPin.
     */
    fun onPinEntered(pin: String) {
        if (loginRepository.verifyQuickLoginPin(pin)) {
            onPinVerified()
            DefaultBaseComponents.getAnalytics().reportEvent(AnalyticsTracker.AnalyticsEvent.factory.twoFaQuickLoginPinSucceeded())
        } else {
            handleWrongPin()
        }
    }
}
