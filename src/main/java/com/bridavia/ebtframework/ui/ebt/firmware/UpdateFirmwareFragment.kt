/*
 * Runs the firmware update screen for a tag. It observes the view model's LiveData and turns each
 * UpdateStatus into layout changes, analytics callbacks and a row of ten progress indicators.
 * renderUpdateStatus is the one entry point. CONNECTING or NFC_DETECTED fill the first indicator
 * after a delay. SENDING fills the second and then more over time in a coroutine. FINAL_DELAY
 * fills the rest of seven while a countdown runs. VERIFYING fills the row, and SUCCESS or ERROR
 * end in renderUpdateResult. SENDING and FINAL_DELAY share state: lastFilledIndicator,
 * amountOfIndicatorsForSending and the timing counters imported from util. The NFC instruction
 * panel is shown and hidden separately, and the back press can close it.
 */
package com.bridavia.ebtframework.ui.ebt.firmware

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
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bridavia.ebtframework.AnalyticsListener
import com.bridavia.ebtframework.BridaviaEbtFramework
import com.bridavia.ebtframework.R
import com.bridavia.ebtframework.databinding.BridaviaFragmentFirmwareEbtBinding
import com.bridavia.ebtframework.di.injection
import com.bridavia.ebtframework.model.ActivationPreference
import com.bridavia.ebtframework.model.BagCheckInState
import com.bridavia.ebtframework.model.UpdateStatus
import com.bridavia.ebtframework.model.analytics.ActionEvent
import com.bridavia.ebtframework.model.analytics.StateEvent
import com.bridavia.ebtframework.model.analytics.ViewAppearEvent
import com.bridavia.ebtframework.ui.BridaviaEbtViewModel
import com.bridavia.ebtframework.ui.BridaviaFirmwareEbtActivity
import com.bridavia.ebtframework.ui.BridaviaFragment
import com.bridavia.ebtframework.ui.ebt.AnalyticsStates
import com.bridavia.ebtframework.ui.ebt.TextStates
import com.bridavia.ebtframework.util.countOfReadCommands
import com.bridavia.ebtframework.util.countOfWriteCommands
import com.bridavia.ebtframework.util.delaysExceptFinalDelayInMs
import com.bridavia.ebtframework.util.finalDelayInMs
import com.bridavia.ebtframework.util.timeForCommandsInMs
import com.bridavia.ebtframework.util.ext.fadeIn
import com.bridavia.ebtframework.util.ext.safeLaunch
import com.bridavia.ebtframework.util.ext.setUnderLineText
import com.bridavia.ebtframework.util.mvvm.EventObserver
import com.bridavia.ebtlibrary.BridaviaEbtLibrary
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import timber.log.Timber

class UpdateFirmwareFragment : BridaviaFragment() {
    /**
     * These are lateinit: onCreate sets viewModel and bridaviaEbtLibrary, and onCreateView sets
     * binding, so touching them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: BridaviaFragmentFirmwareEbtBinding
    private lateinit var viewModel: BridaviaEbtViewModel
    private lateinit var bridaviaEbtLibrary: BridaviaEbtLibrary

    /**
     * This is read once, when the fragment instance is constructed. When it is null, every
     * analytics lambda below calls nothing.
     */
    private val analyticsListener: AnalyticsListener? = BridaviaEbtFramework.getInstance().analyticsListener
    /**
     * Each key maps to a lambda that callers run with ?.invoke(), so a key missing from the map is
     * skipped without an error.
     */
    private val analyticsValues = mapOf(
        AnalyticsStates.ON_APPEAR to { analyticsListener?.onViewAppear(ViewAppearEvent.UPDATE_FIRMWARE_EBT) },
        AnalyticsStates.EBT_CLOSE to { analyticsListener?.onAction(ActionEvent.UPDATE_FIRMWARE_EBT_CLOSE) },
        AnalyticsStates.TRY_AGAIN to { analyticsListener?.onAction(ActionEvent.UPDATE_FIRMWARE_EBT_BRIDAVIA_ERROR_TRY_AGAIN) },
        AnalyticsStates.ACTIVATE_NFC to { analyticsListener?.onAction(ActionEvent.UPDATE_FIRMWARE_EBT_ACTIVATE_NFC) },
        AnalyticsStates.CONNECTING to { analyticsListener?.onStateChange(StateEvent.EBT_UPDATE_FIRMWARE_CONNECTING) },
        AnalyticsStates.DEVICE_FOUND to { analyticsListener?.onStateChange(StateEvent.EBT_UPDATE_FIRMWARE_DEVICE_FOUND) },
        AnalyticsStates.SENDING to { analyticsListener?.onStateChange(StateEvent.EBT_UPDATE_FIRMWARE_SENDING) },
        AnalyticsStates.VERIFYING to { analyticsListener?.onStateChange(StateEvent.EBT_UPDATE_FIRMWARE_VERIFYING) },
        AnalyticsStates.SUCCESS to { analyticsListener?.onStateChange(StateEvent.EBT_UPDATE_FIRMWARE_SUCCESS) },
        AnalyticsStates.ERROR to { analyticsListener?.onStateChange(StateEvent.EBT_UPDATE_FIRMWARE_ERROR) }
    )

    /**
     * Because of withDefault, getValue returns the error title for any TextStates key not listed
     * here. A plain get would still return null.
     */
    private val textValues = mapOf(
        TextStates.DEVICE_FOUND to R.string.bridavia_update_firmware_device_found,
        TextStates.CONNECTING to R.string.bridavia_update_firmware_connecting,
        TextStates.UPDATING to R.string.bridavia_update_firmware_updating,
        TextStates.VERIFYING to R.string.bridavia_update_firmware_verify,
        TextStates.SUCCESS to R.string.bridavia_update_firmware_success_title,
        TextStates.ERROR to R.string.bridavia_update_firmware_error_title,
    ).withDefault { R.string.bridavia_update_firmware_error_title }

    /**
     * FINAL_DELAY creates this timer. showVerifying, renderUpdateResult and onDestroy cancel it so
     * no tick writes text afterwards.
     */
    private var finalDelayTimer: CountDownTimer? = null
    /**
     * Holds whichever coroutine is filling indicators at the moment. SENDING and FINAL_DELAY each
     * reassign it, and FINAL_DELAY cancels the running job before starting its own.
     */
    private var progressBarRepeaterJob: Job? = null
    /**
     * Both handlers post to the main looper, so their callbacks may touch views.
     * renderUpdateStatus clears both on every status, so a pending delayed fill or the NFC timeout
     * never fires after the status has moved on.
     */
    private val initAndConnectHandler = Handler(Looper.getMainLooper())
    private val noConnectAfterNfcDetectionHandler = Handler(Looper.getMainLooper())

    /**
     * Set in onCreate from the platform's short animation time and used as the fade duration for
     * the instruction panel.
     */
    private var animationDuration = 0

    /**
     * The 1-based number of the last indicator filled by the counting paths. The FINAL_DELAY loop
     * computes which indicators to fill from it.
     */
    private var lastFilledIndicator = 0
    /**
     * Computed in SENDING as a value from 0 to 7. FINAL_DELAY reads it to know how many of the
     * seven timed indicators are left.
     */
    private var amountOfIndicatorsForSending = 0
    /**
     * Becomes true only in NFC_DETECTED and selects the NFC subtitles. resetProgressBarVariables
     * clears it.
     */
    private var isUpdatingViaNfc = false
    /**
     * renderUpdateResult sets this on failure, and each renderUpdateStatus call clears it first.
     * The NFC timeout and nfcLost check it so they do not replace an error that is already shown.
     */
    private var isShowingError = false


    /**
     * This callback is enabled from construction. setOnBackListener binds it to the view
     * lifecycle, so the dispatcher drops it when the view is destroyed.
     */
    private var onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // While the instruction panel is open, a back press only closes it and sets the
            // preference to BUTTON. Otherwise the press goes to the base class's onBackPressed
            // action.
            if (viewModel.areNfcInstructionsShowing) {
                hideNfcInstructions()
                viewModel.setUserActivationPreference(ActivationPreference.BUTTON)
            } else {
                onBackPressed.invoke()
            }
        }
    }

    private fun hideNfcInstructions() {
        // A panel that is already gone returns here, so the preference changes only when a visible
        // panel is actually hidden.
        if (binding.layoutEbtInstructions.root.visibility == View.GONE) {
            return
        }
        // The panel fades to transparent and becomes GONE only when the animation ends. During the
        // fade it is still VISIBLE, so a showNfcInstructions call in that window does nothing.
        binding.layoutEbtInstructions.root.also { root ->
            root.animate()?.alpha(0f)?.setDuration(animationDuration.toLong())
                ?.setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        root.visibility = View.GONE
                    }
                })
        }
        // The flag and the preference change at once, not when the fade ends.
        viewModel.areNfcInstructionsShowing = false
        viewModel.setUserActivationPreference(ActivationPreference.BUTTON)
    }

    private fun openInstructionWebsite() {
        // When the LiveData holds no URL, a fixed fallback is used. ACTION_VIEW leaves the choice
        // of app to the system.
        val url = viewModel.nfcExplanationUrl.value ?: "https://vendor.example/nfc-instructions/"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }

    /**
     * This is the final rendering step, shared by SUCCESS, ERROR and nfcLost. The job and timer
     * are cancelled first so no late indicator fill or countdown tick overwrites the result text.
     */
    private fun renderUpdateResult(isSuccess: Boolean, errorMessage: String? = null) {
        Timber.d("Progress bar: renderUpdateResult, so now cancelling progressBarRepeaterJob and finalDelayTimer")

        progressBarRepeaterJob?.cancel()
        finalDelayTimer?.cancel()
        binding.holderProgress.visibility = View.GONE // Hide the progress bar

        binding.tvFirmwareUpdateSubtitle.visibility = View.GONE
        // This data binding variable drives the NFC animation. It is switched off only if it was
        // on.
        if (binding.showNfcInstructionAnimation == true) {
            binding.showNfcInstructionAnimation = false
        }

        binding.ivRegisterResult.visibility = View.VISIBLE

        // The dot animation started by the status renders is stopped before the static result text
        // is set. The bar jumps to 100 on failure as well as on success.
        stopAnimatingLoadingDots()
        showProgress(100)
        if (isSuccess) {
            binding.btnCloseFramework.visibility = View.VISIBLE
            binding.btnCloseFramework.fadeIn()
            binding.btnTryAgain.visibility = View.GONE
            binding.ivRegisterResult.setImageResource(R.drawable.bridavia_ic_check)
            binding.tvFirmwareUpdateProgress.text = getString(textValues.getValue(TextStates.SUCCESS))
        } else {
            // This makes the NFC timeout and nfcLost skip their own error rendering while this one
            // is shown.
            isShowingError = true
            binding.btnTryAgain.visibility = View.VISIBLE
            binding.btnTryAgain.fadeIn()
            binding.ivRegisterResult.setImageResource(R.drawable.bridavia_bt_cross)
            // A message from the library or the NFC timeout wins. A null message falls back to the
            // generic error title.
            binding.tvFirmwareUpdateProgress.text =
                errorMessage ?: getString(textValues.getValue(TextStates.ERROR))
        }
    }


    /**
     * Every status from the view model, every library error and the NFC timeout arrive here.
     * Before branching, it clears both handlers, resets isShowingError, hides the instruction
     * panel and switches from the info layout to the progress layout.
     */
    private fun renderUpdateStatus(status: UpdateStatus, errorMessage: String? = null) {
        noConnectAfterNfcDetectionHandler.removeCallbacksAndMessages(null)
        initAndConnectHandler.removeCallbacksAndMessages(null)
        isShowingError = false

        hideNfcInstructions()

        binding.ivRegisterResult.visibility = View.GONE
        binding.layoutRegisterEbtInfo.root.visibility = View.GONE
        binding.layoutEbtText.root.visibility = View.GONE
        binding.btnTryAgain.visibility = View.GONE
        binding.toolbar.btnBack.visibility = View.GONE
        binding.toolbar.btnClose.visibility = View.GONE
        binding.updateProgressGroup.visibility = View.VISIBLE

        when (status) {
            // The NFC path starts a new run. 780 ms after detection it fills the first indicator,
            // then waits 3000 ms more for a following status. Any status clears the handlers and
            // cancels that wait.
            UpdateStatus.NFC_DETECTED -> {
                val lastFilledText = "Connecting"
                val delay = 780L // ms
                Timber.d("Progress bar (NFC): 0 filled indicators - $lastFilledText (${delay}ms until next filled indicator)")

                showProgress(0)
                // The reset must come before the flag is set, because resetProgressBarVariables
                // sets isUpdatingViaNfc back to false.
                resetProgressBarVariables()

                isUpdatingViaNfc = true
                binding.showNfcInstructionAnimation = true

                analyticsValues[AnalyticsStates.DEVICE_FOUND]?.invoke()
                val text = getString(textValues.getValue(TextStates.DEVICE_FOUND))
                startAnimatingLoadingDots(binding.tvFirmwareUpdateProgress, text)

                if (isUpdatingViaNfc) {
                    binding.tvFirmwareUpdateSubtitle.setText(R.string.bridavia_nfc_phone_steady)
                }

                initAndConnectHandler.removeCallbacksAndMessages(null)
                initAndConnectHandler.postDelayed({
                    val lastFilledText2 = "1 filled indicator"
                    Timber.d("Progress bar (NFC): $lastFilledText2")

                    binding.ivProgress1.setImageResource(R.drawable.ic_progress_indicator_filled)
                    lastFilledIndicator = 1
                    noConnectAfterNfcDetectionHandler.removeCallbacksAndMessages(null)

                    // If nothing else arrives within 3000 ms, 3780 ms after detection in total,
                    // the screen shows the bluetooth no-connection error through the ERROR branch.
                    noConnectAfterNfcDetectionHandler.postDelayed({
                        // If there was no connection to the device, then error
                        val lastActionError = "there was no connection established after NFC detection, so showing error"
                        Timber.d("Progress bar (NFC): $lastActionError")

                        // This skips the timeout's error if an error result is already on screen.
                        if (!isShowingError) {
                            renderUpdateStatus(UpdateStatus.ERROR, getString(R.string.bridavia_error_bluetooth_no_connection))
                        }
                    }, 3000) // 3secs after error will be shown
                }, delay)
            }
            // Unlike NFC_DETECTED, this path neither resets the counters and indicators nor arms
            // the no-connection timeout. It only fills the first indicator after 780 ms.
            UpdateStatus.CONNECTING -> {
                val lastFilledText = "Connecting"
                val delay = 780L // ms
                Timber.d("Progress bar (non-NFC): 0 filled indicators - $lastFilledText (${delay}ms until next filled indicator)")
                showProgress(0)

                analyticsValues[AnalyticsStates.CONNECTING]?.invoke()
                val text = getString(textValues.getValue(TextStates.CONNECTING))
                startAnimatingLoadingDots(binding.tvFirmwareUpdateProgress, text)

                initAndConnectHandler.removeCallbacksAndMessages(null)
                initAndConnectHandler.postDelayed({
                    val lastFilledText2 = "1 filled indicator"
                    Timber.d("Progress bar (non-NFC): $lastFilledText2")
                    binding.ivProgress1.setImageResource(R.drawable.ic_progress_indicator_filled)
                    lastFilledIndicator = 1
                }, delay)
            }

            // Indicators one and two are filled at once. The rest of the sending share is then
            // spread over the expected command time.
            UpdateStatus.SENDING -> {
                val lastFilledText = "2 filled indicators"
                Timber.d("Progress bar: $lastFilledText, text: Updating...")
                binding.ivProgress1.setImageResource(R.drawable.ic_progress_indicator_filled)
                binding.ivProgress2.setImageResource(R.drawable.ic_progress_indicator_filled)
                lastFilledIndicator = 2

                analyticsValues[AnalyticsStates.SENDING]?.invoke()
                val text = getString(textValues.getValue(TextStates.UPDATING))
                startAnimatingLoadingDots(binding.tvFirmwareUpdateProgress, text)

                // Example: timeForCommandsInMs 6000 and finalDelayInMs 4000 give a total of 10000.
                // Each indicator then takes 10000 / 7 ≈ 1429 ms, and 0.6 × 100 × 0.07 = 4.2
                // truncates to 4 indicators for sending. The count is seven times the command
                // share, rounded down.
                val totalDurationOfDelaysAndCommands = timeForCommandsInMs + finalDelayInMs
                val durationPerIndicator = (totalDurationOfDelaysAndCommands / 7f).roundToLong()
                amountOfIndicatorsForSending =
                    ((timeForCommandsInMs / (timeForCommandsInMs + finalDelayInMs).toFloat()) * 100 * 0.07f).toInt()

                Timber.d("Progress bar, total duration (timeForCommandsInMs + finalDelayInMs): ${timeForCommandsInMs + finalDelayInMs}ms, which means filling one indicator per every ${durationPerIndicator}ms and timeForCommandsInMs is ${((timeForCommandsInMs / (timeForCommandsInMs + finalDelayInMs).toFloat()) * 100 * 0.07f)}/7.0, so filling ${((timeForCommandsInMs / (timeForCommandsInMs + finalDelayInMs).toFloat()) * 100 * 0.07f).toInt()} indicator(s) in total for sending")

                // Each step waits before it fills, so with the example above indicators 3 to 6
                // fill at about 1.4, 2.9, 4.3 and 5.7 s. A count past 9 matches no branch.
                // lifecycleScope cancels the job when the fragment is destroyed.
                progressBarRepeaterJob = lifecycleScope.safeLaunch {
                    repeat(amountOfIndicatorsForSending) {
                        delay(durationPerIndicator)
                        lastFilledIndicator++
                        when (lastFilledIndicator) {
                            3 -> binding.ivProgress3.setImageResource(R.drawable.ic_progress_indicator_filled)
                            4 -> binding.ivProgress4.setImageResource(R.drawable.ic_progress_indicator_filled)
                            5 -> binding.ivProgress5.setImageResource(R.drawable.ic_progress_indicator_filled)
                            6 -> binding.ivProgress6.setImageResource(R.drawable.ic_progress_indicator_filled)
                            7 -> binding.ivProgress7.setImageResource(R.drawable.ic_progress_indicator_filled)
                            8 -> binding.ivProgress8.setImageResource(R.drawable.ic_progress_indicator_filled)
                            9 -> binding.ivProgress9.setImageResource(R.drawable.ic_progress_indicator_filled)
                        }
                    }
                }
            }
            // The sending job is stopped wherever it got to, and the countdown starts. The number
            // left is always 7 minus the planned sending count, however many sending actually
            // filled.
            UpdateStatus.FINAL_DELAY -> {
                Timber.d("Progress bar, arrived in UpdateStatus.FINAL_DELAY with lastFilledIndicator: $lastFilledIndicator and amountOfIndicatorsForSending: $amountOfIndicatorsForSending, so now filling ${7 - amountOfIndicatorsForSending} indicator(s) in total while counting down")
                progressBarRepeaterJob?.cancel()
                startFinalDelayTimer()

                // The guard avoids dividing by zero when sending already planned all seven.
                // Example: 4000 ms over 3 remaining indicators gives 1333 ms each.
                val durationPerIndicator = if (amountOfIndicatorsForSending >= 7) 0L else ((finalDelayInMs.toFloat()) / (7 - amountOfIndicatorsForSending)).roundToLong()
                Timber.d("Progress bar, total duration (finalDelayInMs): ${finalDelayInMs}ms, so filling one indicator per every ${durationPerIndicator}ms")


                val indicatorsToFill = 7 - amountOfIndicatorsForSending

                // This loop fills first and then waits, unlike the sending loop. Positions are
                // lastFilledIndicator + i + 1, and lastFilledIndicator is not changed here. With 6
                // it fills 7, 8 and 9. If sending stopped at 5, it fills 6, 7 and 8. A count of
                // zero or less runs no iterations.
                progressBarRepeaterJob = lifecycleScope.safeLaunch {
                    repeat(indicatorsToFill) { i ->
                        Timber.d("Progress bar: ${lastFilledIndicator + (i + 1)} filled indicators in UpdateStatus.FINAL_DELAY")

                        when (i + 1 + lastFilledIndicator) {
                            3 -> binding.ivProgress3.setImageResource(R.drawable.ic_progress_indicator_filled)
                            4 -> binding.ivProgress4.setImageResource(R.drawable.ic_progress_indicator_filled)
                            5 -> binding.ivProgress5.setImageResource(R.drawable.ic_progress_indicator_filled)
                            6 -> binding.ivProgress6.setImageResource(R.drawable.ic_progress_indicator_filled)
                            7 -> {
                                binding.ivProgress7.setImageResource(R.drawable.ic_progress_indicator_filled)
                                if (isUpdatingViaNfc) {
                                    binding.tvFirmwareUpdateSubtitle.setText(R.string.bridavia_nfc_almost_there_keep_steady)
                                }
                            }

                            8 -> binding.ivProgress8.setImageResource(R.drawable.ic_progress_indicator_filled)
                            9 -> binding.ivProgress9.setImageResource(R.drawable.ic_progress_indicator_filled)
                        }
                        delay(durationPerIndicator)
                    }
                }

            }

            // showVerifying cancels both the job and the timer before filling the row.
            UpdateStatus.VERIFYING -> {
                showVerifying()
            }

            // NFC detection is stopped after the success result is drawn.
            UpdateStatus.SUCCESS -> {
                Timber.d("Progress bar: success, so now hiding progress bar")
                analyticsValues[AnalyticsStates.SUCCESS]?.invoke()
                renderUpdateResult(true)

                viewModel.stopNfcDetection()
            }

            // From the updateStatus observer, errorMessage is null, so the generic error title is
            // shown. libraryError and the NFC timeout pass their own text.
            UpdateStatus.ERROR -> {
                Timber.e("Progress bar: error, so now hiding progress bar")
                analyticsValues[AnalyticsStates.ERROR]?.invoke()
                renderUpdateResult(false, errorMessage)

            }

            else -> {}
        }
    }

    /**
     * This zeroes the util-level timing counters that SENDING and FINAL_DELAY read, so they must
     * be filled again before SENDING arrives. It also empties all ten indicators.
     */
    private fun resetProgressBarVariables() {
        countOfReadCommands = 0L
        countOfWriteCommands = 0L
        delaysExceptFinalDelayInMs = 0L
        finalDelayInMs = 0L
        timeForCommandsInMs = 0L

        lastFilledIndicator = 0
        isUpdatingViaNfc = false

        binding.ivProgress1.setImageResource(R.drawable.ic_progress_indicator_empty)
        binding.ivProgress2.setImageResource(R.drawable.ic_progress_indicator_empty)
        binding.ivProgress3.setImageResource(R.drawable.ic_progress_indicator_empty)
        binding.ivProgress4.setImageResource(R.drawable.ic_progress_indicator_empty)
        binding.ivProgress5.setImageResource(R.drawable.ic_progress_indicator_empty)
        binding.ivProgress6.setImageResource(R.drawable.ic_progress_indicator_empty)
        binding.ivProgress7.setImageResource(R.drawable.ic_progress_indicator_empty)
        binding.ivProgress8.setImageResource(R.drawable.ic_progress_indicator_empty)
        binding.ivProgress9.setImageResource(R.drawable.ic_progress_indicator_empty)
        binding.ivProgress10.setImageResource(R.drawable.ic_progress_indicator_empty)
    }

    private fun setOnBackListener() {
        // The callback is bound to viewLifecycleOwner, so this can run only once the view exists,
        // as it does from onCreateView.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }

    private fun setupClickListeners() {
        // The safe cast means that if the host is some other activity, only the analytics call
        // happens.
        binding.btnCloseFramework.setOnClickListener {
            analyticsValues[AnalyticsStates.EBT_CLOSE]?.invoke()
            (activity as? BridaviaFirmwareEbtActivity)?.closeFramework()
        }
        binding.btnTryAgain.setOnClickListener {
            tryAgain()
        }

        // When phone NFC is available, the tap reports analytics and shows the instructions.
        // Otherwise it shows the disabled notice.
        binding.layoutRegisterEbtInfo.btnActivateWithNfc.setOnClickListener {
            if (bridaviaEbtLibrary.isNfcAvailable) {
                analyticsValues[AnalyticsStates.ACTIVATE_NFC]?.invoke()

                showNfcInstructions()
            } else {
                showNfcDisabled()
            }
        }

        binding.layoutEbtInstructions.labelLink.setOnClickListener {
            openInstructionWebsite()
        }
    }

    private fun setupLiveData() {
        viewModel.bagEbtState.observe(
            viewLifecycleOwner,
            EventObserver { state ->
                when (state) {
                    // Only Success starts the firmware scan, and only when
                    // checkBluetoothPrerequisites returns true. Other states are ignored.
                    BagCheckInState.Success -> {
                        if (checkBluetoothPrerequisites()) {
                            // Connect for Firmware Update
                            viewModel.startScanningFirmware(requireActivity() as AppCompatActivity)
                        }
                    }

                    else -> {}
                }
            }
        )

        viewModel.deviceImage.observe(viewLifecycleOwner) { imageRes ->
            binding.ivDeviceType.setImageResource(imageRes)
        }

        // Status events and library errors both go through renderUpdateStatus, so they get the
        // same reset of handlers, flags and layout.
        viewModel.updateStatus.observe(viewLifecycleOwner, EventObserver { status: UpdateStatus ->
            renderUpdateStatus(status)
        })

        viewModel.libraryError.observe(viewLifecycleOwner, EventObserver { message ->
            renderUpdateStatus(UpdateStatus.ERROR, message)
        })

        // Phone support comes from the LiveData, while tag support is asked of the library again
        // on each emission.
        viewModel.nfcSupported.observe(viewLifecycleOwner) { nfcSupported ->
            binding.layoutRegisterEbtInfo.nfcSupportedByPhone = nfcSupported
            binding.layoutRegisterEbtInfo.nfcSupportedByEbt = bridaviaEbtLibrary.doesEbtSupportNfc()
        }

        // Only a true value acts, and only when no error is already displayed.
        viewModel.nfcLost.observe(viewLifecycleOwner) { lost ->
            if (!lost) return@observe
            if (!isShowingError) {
                renderUpdateResult(false, getString(R.string.bridavia_nfc_update_error_title))
            }
        }

        viewModel.showNfcInstructions.observe(viewLifecycleOwner) { show ->
            if (!show) return@observe

            // This is posted one second later on its own Handler, separate from the two fields, so
            // renderUpdateStatus does not cancel it.
            Handler(Looper.getMainLooper()).postDelayed({
                showNfcInstructions()
            }, 1000)
        }
    }

    /**
     * Does nothing when the tag lacks NFC or the panel is already visible. When phone NFC is off,
     * it shows the disabled notice instead.
     */
    private fun showNfcInstructions() {
        if (!bridaviaEbtLibrary.doesEbtSupportNfc()) return
        binding.layoutEbtInstructions.root.also { root ->
            if (root.visibility != View.VISIBLE) {
                if (bridaviaEbtLibrary.isNfcAvailable) {
                    analyticsListener?.onAction(ActionEvent.UPDATE_FIRMWARE_EBT_ACTIVATE_NFC)
                    // The Lottie animation is rewound and alpha set to 0 before the panel becomes
                    // visible, so the fade starts from transparent. setListener(null) removes the
                    // listener hideNfcInstructions installed, which would otherwise set GONE when
                    // this fade ends.
                    binding.layoutEbtInstructions.lottieInstructions.progress = 0f
                    root.alpha = 0f
                    root.visibility = View.VISIBLE
                    root.animate()?.alpha(1f)?.setDuration(animationDuration.toLong())
                        ?.setListener(null)
                    viewModel.areNfcInstructionsShowing = true
                    viewModel.setUserActivationPreference(ActivationPreference.NFC)
                } else {
                    showNfcDisabled()
                }
            }
        }
    }

    private fun showProgress(progress: Int) {
        // The bar animates to the given value.
        binding.pbUpdatingTag.setProgress(progress, true)
    }

    /**
     * Cancelling the job and timer first stops any late fill or tick from changing the row or
     * text. Indicators 2 to 10 are filled and lastFilledIndicator becomes 10. Indicator 1 keeps
     * whatever state it had.
     */
    private fun showVerifying() {
        val lastFilledText = "10 filled indicators, so now cancelling progressBarRepeaterJob and finalDelayTimer"
        Timber.d("Progress bar: $lastFilledText - text: verifying...")

        progressBarRepeaterJob?.cancel()
        finalDelayTimer?.cancel()

        analyticsValues[AnalyticsStates.VERIFYING]?.invoke()
        val text = getString(textValues.getValue(TextStates.VERIFYING))
        startAnimatingLoadingDots(binding.tvFirmwareUpdateProgress, text)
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
        val text2 = getString(textValues.getValue(TextStates.VERIFYING))
        startAnimatingLoadingDots(binding.tvFirmwareUpdateProgress, text2)

        // The NFC "keep steady" subtitle is cleared, since the tag is no longer being written.
        binding.tvFirmwareUpdateSubtitle.text = ""
    }

    /**
     * Counts finalDelayInMs down in one-second ticks, replacing the dot animation with the seconds
     * left. Example: 4000 ms shows about 4, 3, 2 and then 1 with the singular string. onFinish
     * shows 0 with the plural string. 3600 ms remaining rounds to 4.
     */
    private fun startFinalDelayTimer() {
        finalDelayTimer = object : CountDownTimer(finalDelayInMs, TimeUnit.SECONDS.toMillis(1)) {
            override fun onFinish() {
                val lastActionText = "0 seconds left"
                Timber.d("Progress bar, text: Updating, $lastActionText...")
                binding.tvFirmwareUpdateProgress.text = getString(R.string.bridavia_count_down_plural, 0)
            }

            override fun onTick(millisUntilFinished: Long) {
                val countDown = (millisUntilFinished.toDouble() / TimeUnit.SECONDS.toMillis(1)).roundToInt()
                Timber.d("Progress bar, text: Updating, $countDown seconds left...")
                stopAnimatingLoadingDots()
                val t = (if (countDown == 1) R.string.bridavia_count_down_singular else R.string.bridavia_count_down_plural)
                binding.tvFirmwareUpdateProgress.text = getString(t, countDown)
            }
        }.start()
    }

    private fun tryAgain() {
        // The reset runs first so the counters and indicators from the failed run do not carry
        // over.
        resetProgressBarVariables()
        // The lambda restores the info layout with only the close button. When it runs depends on
        // startScanningFirmware. The retry analytics fire after the scan has been requested.
        viewModel.startScanningFirmware(requireActivity() as AppCompatActivity) {
            binding.ivRegisterResult.visibility = View.GONE
            binding.layoutEbtText.root.visibility = View.VISIBLE
            binding.layoutRegisterEbtInfo.root.visibility = View.VISIBLE
            binding.updateProgressGroup.visibility = View.GONE
            binding.toolbar.btnBack.visibility = View.GONE
            binding.toolbar.btnClose.visibility = View.VISIBLE
            showProgress(0)
        }
        analyticsValues[AnalyticsStates.TRY_AGAIN]?.invoke()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val factory = injection().viewModelFactory
        val activity = requireActivity()
        // The ViewModel comes from the activity's store, so any fragment asking that store with
        // the same factory gets the same instance and its state.
        viewModel = ViewModelProvider(activity.viewModelStore, factory).get(BridaviaEbtViewModel::class.java)
        bridaviaEbtLibrary = injection().bridaviaEbtLibrary
        animationDuration =
            resources.getInteger(android.R.integer.config_shortAnimTime)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BridaviaFragmentFirmwareEbtBinding.inflate(inflater, container, false)
        // Makes LiveData bound in the layout update with this fragment's lifecycle.
        binding.lifecycleOwner = this
        setupClickListeners()
        setOnBackListener()
        setupToolbar(binding.toolbar, true, false)

        binding.layoutEbtInstructions.labelLink.setUnderLineText()

        viewModel.getActivationPreference()
        // ON_APPEAR fires each time the view is created, for example when returning from the back
        // stack.
        analyticsValues[AnalyticsStates.ON_APPEAR]?.invoke()
        // Passes the host app's UUID and this framework's version string to the view model.
        viewModel.setAppUuidAndFrameworkVersion(BridaviaEbtFramework.getInstance().appUuid, "1.26.1")

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Handlers and the CountDownTimer are not tied to any lifecycle, so they are cleared here.
        // The coroutine job ends with lifecycleScope.
        initAndConnectHandler.removeCallbacksAndMessages(null)
        noConnectAfterNfcDetectionHandler.removeCallbacksAndMessages(null)
        finalDelayTimer?.cancel()
    }

    override fun onStart() {
        super.onStart()
        // preflight runs on every start, so it also runs again when the screen returns from the
        // background.
        viewModel.preflight()
    }

    override fun onStop() {
        super.onStop()
        // Scanning and NFC detection stop on every stop, including when the app goes to the
        // background.
        viewModel.stopScanning()
        viewModel.stopNfcDetection()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers use viewLifecycleOwner and the binding, so they are registered only once the
        // view exists.
        setupLiveData()
    }
}
