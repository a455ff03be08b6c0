/*
 * Drives the screen that registers an EBT device: it starts a scan once the view model reports a
 * successful bag state, then turns each update status into a ten-indicator progress bar, animated
 * status text, a countdown and a final success or error view. Updates flow from view model
 * LiveData through setupLiveData into renderUpdateStatus, which resets the shared views and then
 * handles one status. Indicator 1 fills on connect, 2 on sending, 3 to 9 during the final delay
 * and 10 on verifying. Two main-thread handlers, a coroutine job and a CountDownTimer hold pending
 * work, and later statuses or onDestroy cancel them. An optional NFC instructions overlay fades in
 * and out and records the user's activation preference.
 */
package com.bridavia.ebtframework.ui.ebt.register

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bridavia.ebtframework.AnalyticsListener
import com.bridavia.ebtframework.BridaviaEbtFramework
import com.bridavia.ebtframework.R
import com.bridavia.ebtframework.databinding.BridaviaFragmentRegisterEbtBinding
import com.bridavia.ebtframework.di.injection
import com.bridavia.ebtframework.model.ActivationPreference
import com.bridavia.ebtframework.model.BagCheckInState
import com.bridavia.ebtframework.model.UpdateStatus
import com.bridavia.ebtframework.model.analytics.ActionEvent
import com.bridavia.ebtframework.model.analytics.StateEvent
import com.bridavia.ebtframework.model.analytics.ViewAppearEvent
import com.bridavia.ebtframework.ui.BridaviaEbtViewModel
import com.bridavia.ebtframework.ui.BridaviaFragment
import com.bridavia.ebtframework.ui.BridaviaRegisterEbtActivity
import com.bridavia.ebtframework.ui.ebt.AnalyticsStates
import com.bridavia.ebtframework.ui.ebt.TextStates
import com.bridavia.ebtframework.util.ext.fadeIn
import com.bridavia.ebtframework.util.ext.safeLaunch
import com.bridavia.ebtframework.util.ext.setUnderLineText
import com.bridavia.ebtframework.util.countOfReadCommands
import com.bridavia.ebtframework.util.countOfWriteCommands
import com.bridavia.ebtframework.util.delaysExceptFinalDelayInMs
import com.bridavia.ebtframework.util.finalDelayInMs
import com.bridavia.ebtframework.util.timeForCommandsInMs
import com.bridavia.ebtframework.util.mvvm.EventObserver
import com.bridavia.ebtlibrary.BridaviaEbtLibrary
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import timber.log.Timber

/**
 * Each listener call is written as analyticsListener?.something, which yields Unit? and so gives
 * this return type.
 */
private typealias RegisteringAnalyticsEvents = () -> Unit?

internal class RegisterEbtFragment : BridaviaFragment() {

    // Fade length for the NFC instructions overlay, read in onCreate from the platform's short
    // animation time.
    private var animationDuration: Int = 0

    // Taken from the activity's ViewModelStore in onCreate, so it is shared with anything else in
    // that activity using the same store.
    private lateinit var viewModel: BridaviaEbtViewModel
    private lateinit var bridaviaEbtLibrary: BridaviaEbtLibrary
    // Read once from the framework singleton when the fragment is built; it may be null, and every
    // call uses ?. so a missing listener skips the event.
    private val analyticsListener = BridaviaEbtFramework.getInstance().analyticsListener

    internal lateinit var binding: BridaviaFragmentRegisterEbtBinding

    // Coroutine that paces indicator filling during sending and the final delay; kept so a later
    // status can cancel it before starting a new one.
    private var progressBarRepeaterJob: Job? = null
    private var finalDelayTimer: CountDownTimer? = null

    // Set only when a failure result is on screen and cleared at the start of every status render;
    // the NFC timeout and the NFC-lost observer check it so a second error does not replace the
    // first.
    private var isShowingError: Boolean = false

    // Posts the 780 ms step that fills indicator 1 after connecting or NFC detection; SENDING
    // removes it so it cannot fire late.
    private val initAndConnectHandler = Handler(Looper.getMainLooper())
    // Holds the 3 s no-connection timeout posted after NFC detection; renderUpdateStatus clears it
    // first, so any later status cancels the timeout.
    private val noConnectAfterNfcDetectionHandler = Handler(Looper.getMainLooper())

    // Shared across statuses: NFC_DETECTED sets it and FINAL_DELAY reads it to choose the NFC
    // subtitle text.
    internal var isUpdatingViaNfc: Boolean = false
    // Number of the seven middle indicators (3 to 9) given to the sending phase; FINAL_DELAY fills
    // the remaining 7 minus this value.
    internal var amountOfIndicatorsForSending: Int = 0
    // Highest indicator filled so far; FINAL_DELAY adds its loop index to this to know which
    // indicator comes next.
    internal var lastFilledIndicator: Int = 0

    // Maps each screen state to its analytics event, so callers fire events by state with
    // analyticsValues[state]?.invoke().
    private val analyticsValues: Map<AnalyticsStates?, RegisteringAnalyticsEvents?> = mapOf(
        AnalyticsStates.ON_APPEAR to { analyticsListener?.onViewAppear(ViewAppearEvent.REGISTER_EBT) },
        AnalyticsStates.EBT_CLOSE to { analyticsListener?.onAction(ActionEvent.REGISTER_EBT_CLOSE) },
        AnalyticsStates.TRY_AGAIN to { analyticsListener?.onAction(ActionEvent.REGISTER_EBT_BRIDAVIA_ERROR_TRY_AGAIN) },
        AnalyticsStates.ACTIVATE_NFC to { analyticsListener?.onAction(ActionEvent.REGISTER_EBT_ACTIVATE_NFC) },
        AnalyticsStates.CONNECTING to { analyticsListener?.onStateChange(StateEvent.EBT_REGISTER_CONNECTING) },
        AnalyticsStates.DEVICE_FOUND to { analyticsListener?.onStateChange(StateEvent.EBT_REGISTER_DEVICE_FOUND) },
        AnalyticsStates.SENDING to { analyticsListener?.onStateChange(StateEvent.EBT_REGISTER_SENDING) },
        AnalyticsStates.VERIFYING to { analyticsListener?.onStateChange(StateEvent.EBT_REGISTER_VERIFYING) },
        AnalyticsStates.SUCCESS to { analyticsListener?.onStateChange(StateEvent.EBT_REGISTER_SUCCESS) },
        AnalyticsStates.ERROR to { analyticsListener?.onStateChange(StateEvent.EBT_REGISTER_ERROR) }
    )

    // Status text resources; withDefault makes getValue return 0 for a key missing from the map
    // instead of throwing.
    private val textValues = mapOf(
        TextStates.DEVICE_FOUND to R.string.bridavia_register_device_found,
        TextStates.CONNECTING to R.string.bridavia_register_connecting,
        TextStates.UPDATING to R.string.bridavia_register_registering,
        TextStates.VERIFYING to R.string.bridavia_register_verify,
        TextStates.SUCCESS to R.string.bridavia_register_success_title,
        TextStates.ERROR to R.string.bridavia_register_error_title,
    ).withDefault { 0 }

    // Registered against the view lifecycle in setOnBackListener. Back closes the NFC instructions
    // overlay first and only falls through to the base onBackPressed when the overlay is not
    // showing.
    private val onBackPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (viewModel.areNfcInstructionsShowing) {
                hideNfcInstructions()
                viewModel.setUserActivationPreference(ActivationPreference.BUTTON)
            } else {
                onBackPressed.invoke()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(
            requireActivity().viewModelStore,
            injection().viewModelFactory
        )[BridaviaEbtViewModel::class.java]
        bridaviaEbtLibrary = injection().bridaviaEbtLibrary

        // Same duration for fade-in and fade-out of the instructions overlay.
        animationDuration = resources.getInteger(android.R.integer.config_shortAnimTime).toInt()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = BridaviaFragmentRegisterEbtBinding.inflate(inflater, container, false)
        // Lets data-binding expressions in the layout observe LiveData, such as the
        // showNfcInstructionAnimation and NFC-support variables set later.
        binding.lifecycleOwner = this

        setupClickListeners()
        setOnBackListener()

        setupToolbar(binding.toolbar, true, false)

        binding.layoutEbtInstructions.labelLink.setUnderLineText()

        // Asks the view model to load the stored activation preference, which can later drive
        // showNfcInstructions.
        viewModel.getActivationPreference()
        analyticsValues[AnalyticsStates.ON_APPEAR]?.invoke()

        val frameworkVersion = "1.26.1"
        // Passes the app UUID from the framework singleton and this framework version string to
        // the view model.
        viewModel.setAppUuidAndFrameworkVersion(BridaviaEbtFramework.getInstance().appUuid, frameworkVersion)

        return binding.root
    }

    // Removes posted handler callbacks and cancels the countdown so none of them touch the binding
    // after the fragment is gone; the progress job runs in lifecycleScope, which is cancelled on
    // destroy.
    override fun onDestroy() {
        super.onDestroy()
        initAndConnectHandler.removeCallbacksAndMessages(null)
        noConnectAfterNfcDetectionHandler.removeCallbacksAndMessages(null)
        finalDelayTimer?.cancel()
    }

    override fun onStart() {
        super.onStart()
        // Runs the view model's preflight each time the fragment becomes visible; onStop stops
        // scanning and NFC detection, so a screen left in the background does not keep scanning.
        viewModel.preflight()
    }

    override fun onStop() {
        super.onStop()
        viewModel.stopScanning()
        viewModel.stopNfcDetection()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupLiveData()
    }

    private fun setOnBackListener() {
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }

    // Close reports the close event before asking the activity to close the framework; the NFC
    // button shows instructions only when the library reports NFC available, otherwise the
    // disabled notice.
    private fun setupClickListeners() = with(binding) {
        btnCloseFramework.setOnClickListener {
            analyticsValues[AnalyticsStates.EBT_CLOSE]?.invoke()
            (activity as? BridaviaRegisterEbtActivity)?.closeFramework()
        }
        btnTryAgain.setOnClickListener { tryAgain() }

        layoutRegisterEbtInfo.btnActivateWithNfc.setOnClickListener {
            if (bridaviaEbtLibrary.isNfcAvailable) {
                analyticsValues[AnalyticsStates.ACTIVATE_NFC]?.invoke()
                showNfcInstructions()
            } else {
                showNfcDisabled()
            }
        }
        layoutEbtInstructions.labelLink.setOnClickListener { openInstructionWebsite() }
    }

    // Returns early when already GONE, because renderUpdateStatus calls this on every status. The
    // view stays visible until the fade ends, and the listener then sets GONE; the flag and the
    // BUTTON preference change right away.
    private fun hideNfcInstructions() {
        val instructionsView = binding.layoutEbtInstructions.root

        if (instructionsView.visibility == View.GONE) {
            return
        }

        instructionsView.animate()
            .alpha(0f)
            .setDuration(animationDuration.toLong())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    instructionsView.visibility = View.GONE
                }
            })

        viewModel.areNfcInstructionsShowing = false
        viewModel.setUserActivationPreference(ActivationPreference.BUTTON)
    }

    // Opens the explanation URL from the view model in a browser via ACTION_VIEW, falling back to
    // a fixed address while the LiveData has no value.
    private fun openInstructionWebsite() {
        val url = viewModel.nfcExplanationUrl.value ?: "https://ebt.example/nfc-instructions/"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }

    // Ends the progress display: it stops the pacing job and countdown, hides the progress holder
    // and subtitle, and jumps the progress bar to 100. Success shows the check icon and the close
    // button. Failure marks isShowingError, shows the cross icon and try again, and uses the given
    // message or the default error title.
    private fun renderUpdateResult(isSuccess: Boolean, error: String? = null) {
        Timber.d("Progress bar: renderUpdateResult, so now cancelling progressBarRepeaterJob and finalDelayTimer")
        progressBarRepeaterJob?.cancel()
        finalDelayTimer?.cancel()
        binding.holderProgress.isVisible = false
        binding.tvRegisterSubtitle.isVisible = false

        // The binding variable is a nullable Boolean, so it is compared with true and cleared only
        // when set.
        if (binding.showNfcInstructionAnimation == true) {
            binding.showNfcInstructionAnimation = false
        }

        binding.ivRegisterResult.isVisible = true
        stopAnimatingLoadingDots()
        showProgress(100)

        if (isSuccess) {
            with(binding.btnCloseFramework) {
                isVisible = true
                fadeIn()
            }
            binding.btnTryAgain.isVisible = false
            binding.ivRegisterResult.setImageResource(R.drawable.bridavia_ic_check)
            binding.tvRegisterProgress.text = getString(textValues.getValue(TextStates.SUCCESS))
        } else {
            isShowingError = true
            with(binding.btnTryAgain) {
                isVisible = true
                fadeIn()
            }
            binding.ivRegisterResult.setImageResource(R.drawable.bridavia_bt_cross)
            binding.tvRegisterProgress.text = error ?: getString(textValues.getValue(TextStates.ERROR))
        }
    }

    // Every status first cancels the NFC no-connection timeout, clears the error flag, hides the
    // instructions overlay and the intro layouts, and shows the progress group; the when then
    // applies that status's own steps.
    private fun renderUpdateStatus(status: UpdateStatus, error: String? = null) {
        // reset values that might come from previous state
        noConnectAfterNfcDetectionHandler.removeCallbacksAndMessages(null)
        isShowingError = false

        hideNfcInstructions()

        with(binding) {
            ivRegisterResult.isVisible = false
            layoutRegisterEbtInfo.root.isVisible = false
            layoutEbtText.root.isVisible = false
            btnTryAgain.isVisible = false
            toolbar.btnBack.isGone = true
            toolbar.btnClose.isGone = true
            updateProgressGroup.isVisible = true
        }

        when (status) {
            // Starts a fresh NFC run. The order matters: resetProgressBarVariables sets
            // isUpdatingViaNfc to false, so the flag is set to true only after the reset.
            UpdateStatus.NFC_DETECTED -> {
                Timber.d("Progress bar (NFC): 0 filled indicators - Connecting (780ms until next filled indicator)")
                showProgress(0)
                resetProgressBarVariables()
                isUpdatingViaNfc = true
                binding.showNfcInstructionAnimation = true
                analyticsValues[AnalyticsStates.DEVICE_FOUND]?.invoke()
                binding.tvRegisterProgress.startAnimatingLoadingDots(getString(textValues.getValue(TextStates.DEVICE_FOUND)))

                if (isUpdatingViaNfc) {
                    binding.tvRegisterSubtitle.setText(R.string.bridavia_nfc_phone_steady)
                }

                // After 780 ms indicator 1 fills and a 3 s timeout is armed. If no other status
                // arrives within that time (about 3.78 s after detection), the timeout renders an
                // error unless an error is already showing.
                initAndConnectHandler.removeCallbacksAndMessages(null)
                initAndConnectHandler.postDelayed(
                    {
                        Timber.d("Progress bar (NFC): 1 filled indicator")
                        binding.ivProgress1.setImageResource(R.drawable.ic_progress_indicator_filled)
                        lastFilledIndicator = 1

                        noConnectAfterNfcDetectionHandler.removeCallbacksAndMessages(null)
                        noConnectAfterNfcDetectionHandler.postDelayed({
                            Timber.d("Progress bar (NFC): there was no connection established after NFC detection, so showing error")

                            if (!isShowingError) {
                                renderUpdateStatus(
                                    status = UpdateStatus.ERROR,
                                    error = getString(R.string.bridavia_error_bluetooth_no_connection)
                                )
                            }
                        }, 3000L)
                    },
                    780L
                )
            }

            // Same 780 ms step as the NFC branch, but with no reset and no no-connection timeout.
            UpdateStatus.CONNECTING -> {
                Timber.d("Progress bar (non-NFC): 0 filled indicators - Connecting (780ms until next filled indicator)")
                showProgress(0)
                analyticsValues[AnalyticsStates.CONNECTING]?.invoke()
                binding.tvRegisterProgress.startAnimatingLoadingDots(getString(textValues.getValue(TextStates.CONNECTING)))

                initAndConnectHandler.removeCallbacksAndMessages(null)
                initAndConnectHandler.postDelayed(
                    {
                        Timber.d("Progress bar (non-NFC): 1 filled indicator")
                        binding.ivProgress1.setImageResource(R.drawable.ic_progress_indicator_filled)
                        lastFilledIndicator = 1
                    },
                    780L
                )
            }

            // Cancels the pending 780 ms step and fills indicators 1 and 2 directly, so both are
            // filled even if sending arrives before the step runs.
            UpdateStatus.SENDING -> {
                initAndConnectHandler.removeCallbacksAndMessages(null)
                Timber.d("Progress bar: 2 filled indicators, text: Registering...")
                binding.ivProgress1.setImageResource(R.drawable.ic_progress_indicator_filled)
                binding.ivProgress2.setImageResource(R.drawable.ic_progress_indicator_filled)
                lastFilledIndicator = 2

                analyticsValues[AnalyticsStates.SENDING]?.invoke()
                binding.tvRegisterProgress.startAnimatingLoadingDots(getString(textValues.getValue(TextStates.UPDATING)))

                val totalDurationOfFillingIndicators: Long = timeForCommandsInMs + finalDelayInMs
                // Example: timeForCommandsInMs 5000 and finalDelayInMs 5000 give a total of 10000,
                // a filling speed of round(10000 / 7) = 1429 ms, and 5000 / 10000 × 100 × 0.07 =
                // 3.5, which truncates to 3 indicators for sending.
                val fillingSpeedInMs = (totalDurationOfFillingIndicators / 7f).roundToLong()
                // share of the 7 remaining indicators that belongs to sending the commands
                val indicatorsForSending = timeForCommandsInMs / totalDurationOfFillingIndicators.toFloat() * 100 * 0.07f
                amountOfIndicatorsForSending = indicatorsForSending.toInt()
                Timber.d("Progress bar, total duration (timeForCommandsInMs + finalDelayInMs): ${totalDurationOfFillingIndicators}ms, which means filling one indicator per every ${fillingSpeedInMs}ms and timeForCommandsInMs is $indicatorsForSending/7.0, so filling ${amountOfIndicatorsForSending} indicator(s) in total for sending")

                // Stored in progressBarRepeaterJob so FINAL_DELAY, verifying or a result can
                // cancel it; the loop only suspends for amountOfIndicatorsForSending steps of
                // fillingSpeedInMs.
                progressBarRepeaterJob = lifecycleScope.safeLaunch {
                    repeat(amountOfIndicatorsForSending) {
                        delay(fillingSpeedInMs)
                    }
                }
            }

            // Cancels the sending job, starts the seconds countdown and fills the remaining 7 −
            // amountOfIndicatorsForSending indicators evenly across finalDelayInMs.
            UpdateStatus.FINAL_DELAY -> {
                Timber.d("Progress bar, arrived in UpdateStatus.FINAL_DELAY with lastFilledIndicator: $lastFilledIndicator and amountOfIndicatorsForSending: $amountOfIndicatorsForSending, so now filling ${7 - amountOfIndicatorsForSending} indicator(s) in total while counting down")

                progressBarRepeaterJob?.cancel()
                startFinalDelayTimer()

                // Continuing the example, 7 − 3 = 4 indicators over 5000 ms gives one every 1250
                // ms.
                val fillingSpeedInMs = (finalDelayInMs / (7 - amountOfIndicatorsForSending).toFloat()).roundToLong()
                Timber.d("Progress bar, total duration (finalDelayInMs): ${finalDelayInMs}ms, so filling one indicator per every ${fillingSpeedInMs}ms")

                // Each iteration fills first and then waits, so the first indicator appears at
                // once. With lastFilledIndicator 2 and four iterations, indices 1 to 4 fill
                // indicators 3 to 6. With amountOfIndicatorsForSending 0, seven iterations fill
                // indicators 3 to 9.
                progressBarRepeaterJob = lifecycleScope.safeLaunch {
                    repeat(7 - amountOfIndicatorsForSending) {
                        val currentIndex = it + 1
                        Timber.d("Progress bar: ${lastFilledIndicator + currentIndex} filled indicators in UpdateStatus.FINAL_DELAY")

                        // lastFilledIndicator is not changed inside the loop, so the target is
                        // always the starting value plus the iteration number. Values outside 3 to
                        // 9 match no branch and fill nothing.
                        when (currentIndex + lastFilledIndicator) {
                            3 -> binding.ivProgress3.setImageResource(R.drawable.ic_progress_indicator_filled)
                            4 -> binding.ivProgress4.setImageResource(R.drawable.ic_progress_indicator_filled)
                            5 -> binding.ivProgress5.setImageResource(R.drawable.ic_progress_indicator_filled)
                            6 -> binding.ivProgress6.setImageResource(R.drawable.ic_progress_indicator_filled)
                            7 -> {
                                binding.ivProgress7.setImageResource(R.drawable.ic_progress_indicator_filled)

                                if (isUpdatingViaNfc) {
                                    binding.tvRegisterSubtitle.setText(R.string.bridavia_nfc_almost_there_keep_steady)
                                }
                            }
                            8 -> binding.ivProgress8.setImageResource(R.drawable.ic_progress_indicator_filled)
                            9 -> binding.ivProgress9.setImageResource(R.drawable.ic_progress_indicator_filled)
                        }

                        delay(fillingSpeedInMs)
                    }
                }
            }

            UpdateStatus.VERIFYING -> showVerifying()

            // Renders the success view before stopping NFC detection.
            UpdateStatus.SUCCESS -> {
                Timber.d("Progress bar: success, so now hiding progress bar")
                analyticsValues[AnalyticsStates.SUCCESS]?.invoke()
                renderUpdateResult(true)
                viewModel.stopNfcDetection()
            }

            // error is the library message when the status came from libraryError or the timeout,
            // and null otherwise, which makes renderUpdateResult show the default title.
            UpdateStatus.ERROR -> {
                Timber.e("Progress bar: error, so now hiding progress bar")
                analyticsValues[AnalyticsStates.ERROR]?.invoke()
                renderUpdateResult(false, error)
            }

            else -> {
                // do nothing
            }

        }
    }

    // Zeroes the shared command counts and timings in util, along with this fragment's indicator
    // count and NFC flag, and empties all ten indicators. It is called at NFC detection and on try
    // again, so a new run never inherits values from the previous one.
    private fun resetProgressBarVariables() {
        countOfReadCommands = 0
        countOfWriteCommands = 0

        delaysExceptFinalDelayInMs = 0
        finalDelayInMs = 0
        timeForCommandsInMs = 0

        lastFilledIndicator = 0
        isUpdatingViaNfc = false

        binding.apply {
            ivProgress1.setImageResource(R.drawable.ic_progress_indicator_empty)
            ivProgress2.setImageResource(R.drawable.ic_progress_indicator_empty)
            ivProgress3.setImageResource(R.drawable.ic_progress_indicator_empty)
            ivProgress4.setImageResource(R.drawable.ic_progress_indicator_empty)
            ivProgress5.setImageResource(R.drawable.ic_progress_indicator_empty)
            ivProgress6.setImageResource(R.drawable.ic_progress_indicator_empty)
            ivProgress7.setImageResource(R.drawable.ic_progress_indicator_empty)
            ivProgress8.setImageResource(R.drawable.ic_progress_indicator_empty)
            ivProgress9.setImageResource(R.drawable.ic_progress_indicator_empty)
            ivProgress10.setImageResource(R.drawable.ic_progress_indicator_empty)
        }
    }

    // All observers are bound to viewLifecycleOwner, so they stop with the view. bagEbtState,
    // updateStatus and libraryError are wrapped in EventObserver. updateStatus and libraryError
    // both go through renderUpdateStatus.
    private fun setupLiveData(): Unit = with(viewModel) {
        bagEbtState.observe(
            viewLifecycleOwner,
            EventObserver {
                when (it) {
                    BagCheckInState.Success -> {
                        // Scanning starts only after the bag state reports success and the
                        // Bluetooth prerequisite check passes.
                        if (checkBluetoothPrerequisites()) {
                            startScanningRegister(requireActivity() as AppCompatActivity)
                        }
                    }

                    else -> {
                        // do nothing
                    }
                }
            }
        )

        deviceImage.observe(
            viewLifecycleOwner,
            { res ->
                binding.ivDeviceType.setImageResource(res)
            }
        )

        updateStatus.observe(
            viewLifecycleOwner,
            EventObserver { status ->
                renderUpdateStatus(status)
            }
        )

        libraryError.observe(
            viewLifecycleOwner,
            EventObserver { error ->
                renderUpdateStatus(UpdateStatus.ERROR, error)
            }
        )

        nfcSupported.observe(
            viewLifecycleOwner,
            { isSupported ->
                binding.layoutRegisterEbtInfo.setNfcSupportedByPhone(isSupported)
                // Phone support comes from the LiveData value, while EBT support is queried from
                // the library each time the value changes.
                binding.layoutRegisterEbtInfo.setNfcSupportedByEbt(bridaviaEbtLibrary.doesEbtSupportNfc())
            }
        )

        // Goes straight to the failure result without the renderUpdateStatus reset, and only when
        // no error is already shown, so it does not replace an earlier error message.
        nfcLost.observe(viewLifecycleOwner) { hasLost ->
            if (hasLost) {
                if (!isShowingError) {
                    renderUpdateResult(
                        isSuccess = false,
                        error = getString(R.string.bridavia_nfc_update_error_title)
                    )
                }
            }
        }

        // Waits one second before showing the overlay, using a separate handler created here for
        // each true value.
        showNfcInstructions.observe(viewLifecycleOwner) { show ->
            if (show) {
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({ showNfcInstructions() }, 1000L)
            }
        }
    }

    // Only acts when the EBT supports NFC and the overlay is not already visible, so repeated
    // calls do not restart the fade. If NFC is unavailable on the phone, the disabled notice is
    // shown instead.
    private fun showNfcInstructions() {
        if (bridaviaEbtLibrary.doesEbtSupportNfc() &&
            binding.layoutEbtInstructions.root.isVisible != true
        ) {
            if (bridaviaEbtLibrary.isNfcAvailable) {
                analyticsListener?.onAction(ActionEvent.REGISTER_EBT_ACTIVATE_NFC)
                // Rewinds the Lottie animation so it plays from the start each time the overlay
                // opens.
                binding.layoutEbtInstructions.lottieInstructions.progress = 0.toFloat()
                binding.layoutEbtInstructions.root.apply {
                    alpha = 0f
                    isVisible = true
                    // setListener(null) matters because a ViewPropertyAnimator keeps its listener
                    // between animations; without it, the GONE listener from hideNfcInstructions
                    // would hide the view at the end of this fade-in.
                    animate()
                        .alpha(1f)
                        .setDuration(animationDuration.toLong())
                        .setListener(null)
                }

                viewModel.areNfcInstructionsShowing = true

                // Records NFC as the preferred way to activate, which hideNfcInstructions and the
                // back callback switch back to BUTTON.
                viewModel.setUserActivationPreference(ActivationPreference.NFC)
            } else {
                showNfcDisabled()
            }
        }
    }

    // Sets the separate progress bar with animation; only 0 and 100 are passed in this code.
    private fun showProgress(value: Int) {
        binding.pbUpdatingTag.setProgress(value, true)
    }

    // Stops pacing and the countdown, then fills indicators 2 to 10 at once and sets
    // lastFilledIndicator to 10. Indicator 1 is left as it is, and the subtitle is cleared.
    private fun showVerifying() {
        Timber.d("Progress bar: 10 filled indicators, so now cancelling progressBarRepeaterJob and finalDelayTimer - text: verifying...")
        progressBarRepeaterJob?.cancel()
        finalDelayTimer?.cancel()

        analyticsValues[AnalyticsStates.VERIFYING]?.invoke()

        binding.tvRegisterProgress.startAnimatingLoadingDots(getString(textValues.getValue(TextStates.VERIFYING)))

        binding.ivProgress2.setImageResource(R.drawable.ic_progress_indicator_filled)
        binding.ivProgress3.setImageResource(R.drawable.ic_progress_indicator_filled)
        binding.ivProgress4.setImageResource(R.drawable.ic_progress_indicator_filled)
        binding.ivProgress5.setImageResource(R.drawable.ic_progress_indicator_filled)
        binding.ivProgress6.setImageResource(R.drawable.ic_progress_indicator_filled)
        binding.ivProgress7.setImageResource(R.drawable.ic_progress_indicator_filled)
        binding.ivProgress8.setImageResource(R.drawable.ic_progress_indicator_filled)
        binding.ivProgress9.setImageResource(R.drawable.ic_progress_indicator_filled)
        binding.ivProgress10.setImageResource(R.drawable.ic_progress_indicator_filled)
        lastFilledIndicator = 10

        binding.tvRegisterProgress.startAnimatingLoadingDots(getString(textValues.getValue(TextStates.VERIFYING)))

        binding.tvRegisterSubtitle.setText("")
    }

    // Counts down finalDelayInMs in one-second ticks and replaces the animated dots with a
    // seconds-left message. The timer is kept in finalDelayTimer so verifying, a result or
    // onDestroy can cancel it.
    private fun startFinalDelayTimer() {
        val countDownTimeInMs = finalDelayInMs
        val coundDownIntervalInMs = TimeUnit.SECONDS.toMillis(1)
        finalDelayTimer = object : CountDownTimer(countDownTimeInMs, coundDownIntervalInMs) {
            override fun onTick(millisUntilFinished: Long) {
                val secondsUnit = TimeUnit.SECONDS.toMillis(1)
                // Rounds to the nearest second: 1400 ms shows 1 with the singular string, and 2600
                // ms shows 3 with the plural one.
                val seconds = (millisUntilFinished.toDouble() / secondsUnit).roundToInt()
                Timber.d("Progress bar, text: Updating, $seconds seconds left...")

                with(binding.tvRegisterProgress) {
                    stopAnimatingLoadingDots()
                    binding.tvRegisterProgress.text = getString(
                        if (seconds == 1) {
                            R.string.bridavia_count_down_singular
                        } else {
                            R.string.bridavia_count_down_plural
                        },
                        seconds

                    )
                }
            }

            // Always shows 0 with the plural string once the countdown runs out.
            override fun onFinish() {
                Timber.d("Progress bar, text: Updating, 0 seconds left...")
                binding.tvRegisterProgress.text = getString(
                    R.string.bridavia_count_down_plural,
                    0

                )
            }
        }.start()
    }

    // Clears the progress state, then asks the view model to scan again and passes a block that
    // restores the intro layouts, hides the progress group and result icon, shows the toolbar
    // close button and sets the progress bar back to 0. The try-again analytics event fires after
    // the call returns.
    private fun tryAgain() {
        resetProgressBarVariables()
        viewModel.startScanningRegister(requireActivity() as AppCompatActivity) {
            with(binding) {
                ivRegisterResult.isGone = true
                layoutEbtText.root.isVisible = true
                layoutRegisterEbtInfo.root.isVisible = true
                updateProgressGroup.isGone = true
                toolbar.btnBack.isGone = true
                toolbar.btnClose.isVisible = true

                showProgress(0)
            }
        }
        analyticsValues[AnalyticsStates.TRY_AGAIN]?.invoke()
    }
}
