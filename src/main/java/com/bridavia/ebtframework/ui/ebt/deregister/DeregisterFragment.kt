/*
 * Runs the screen that de-registers an EBT. It shows the info and NFC instruction panels, then
 * turns each UpdateStatus from the shared BridaviaEbtViewModel into a ten-indicator progress bar,
 * a countdown and a final success or error result. Status and error events flow from the view
 * model's LiveData through setupLiveData into renderUpdateStatus. That method fills indicators
 * with delayed Handler posts and coroutine jobs, sized from the shared util timing counters, and
 * hands terminal states to renderUpdateResult. Every new status clears the handler posts; the
 * final-delay, verifying and result paths cancel the fill job and the countdown. Lifecycle order
 * matters: onCreate obtains the view model and library, onCreateView binds views and listeners,
 * onViewCreated starts observing, and onStart/onStop run preflight and stop scanning.
 */
package com.bridavia.ebtframework.ui.ebt.deregister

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
import androidx.lifecycle.get
import androidx.lifecycle.lifecycleScope
import com.bridavia.ebtframework.AnalyticsListener
import com.bridavia.ebtframework.BridaviaEbtFramework
import com.bridavia.ebtframework.R
import com.bridavia.ebtframework.databinding.BridaviaFragmentDeregisterEbtBinding
import com.bridavia.ebtframework.di.injection
import com.bridavia.ebtframework.model.ActivationPreference
import com.bridavia.ebtframework.model.BagCheckInState
import com.bridavia.ebtframework.model.UpdateStatus
import com.bridavia.ebtframework.model.analytics.ActionEvent
import com.bridavia.ebtframework.model.analytics.StateEvent
import com.bridavia.ebtframework.model.analytics.ViewAppearEvent
import com.bridavia.ebtframework.ui.BridaviaDeregisterEbtActivity
import com.bridavia.ebtframework.ui.BridaviaEbtViewModel
import com.bridavia.ebtframework.ui.BridaviaFragment
import com.bridavia.ebtframework.ui.ebt.AnalyticsStates
import com.bridavia.ebtframework.ui.ebt.TextStates
import com.bridavia.ebtframework.util.countOfReadCommands
import com.bridavia.ebtframework.util.countOfWriteCommands
import com.bridavia.ebtframework.util.delaysExceptFinalDelayInMs
import com.bridavia.ebtframework.util.ext.fadeIn
import com.bridavia.ebtframework.util.ext.safeLaunch
import com.bridavia.ebtframework.util.ext.setUnderLineText
import com.bridavia.ebtframework.util.finalDelayInMs
import com.bridavia.ebtframework.util.mvvm.EventObserver
import com.bridavia.ebtframework.util.timeForCommandsInMs
import com.bridavia.ebtlibrary.BridaviaEbtLibrary
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import timber.log.Timber
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * Hosts the de-register flow and calls closeFramework on its host activity when that activity is a
 * BridaviaDeregisterEbtActivity.
 */
class DeregisterFragment : BridaviaFragment() {
    /**
     * Main-thread handler holding the delayed fill of the first indicator after CONNECTING or
     * NFC_DETECTED. Every renderUpdateStatus call and onDestroy clear it, so a status that arrives
     * within 780 ms stops that fill.
     */
    private val initAndConnectHandler = Handler(Looper.getMainLooper())

    /**
     * Holds the NFC watchdog that reports a no-connection error 3000 ms after the first indicator
     * fills. Any later status clears it first, so it fires only when nothing follows NFC_DETECTED
     * for about 3780 ms.
     */
    private val noConnectAfterNfcDetectionHandler = Handler(Looper.getMainLooper())

    /** Duration of the NFC instructions fade animation **/
    private var animationDuration: Int = 0

    /**
     * Set only by NFC_DETECTED and cleared by resetProgressBarVariables. It decides whether the
     * subtitle shows the keep-steady hints.
     */
    var isUpdatingViaNfc = false

    /**
     * Highest of the ten indicators filled so far. It becomes 1 after the 780 ms post and 2 on
     * SENDING, the sending job raises it, and VERIFYING sets it to 10. FINAL_DELAY continues
     * numbering from it.
     */
    var lastFilledIndicator: Int = 0

    /**
     * How many of the seven timed indicators (3 to 9) the SENDING job fills; FINAL_DELAY fills the
     * remaining 7 minus this value.
     */
    var amountOfIndicatorsForSending = 0

    /**
     * True while an error result is shown. It stops the watchdog and the nfcLost observer from
     * rendering a second error, and every renderUpdateStatus call clears it.
     */
    private var isShowingError = false

    /** Job that fills the progress bar indicators over time **/
    private var progressBarRepeaterJob: Job? = null

    /** Timer for the Final Delay state **/
    private var finalDelayTimer: CountDownTimer? = null

    /**
     * May be null, so each analytics lambda below does nothing when no listener is registered.
     */
    private val analyticsListener = BridaviaEbtFramework.getInstance().analyticsListener

    /**
     * Obtained in onCreate from the activity's store, so it must not be read before onCreate.
     */
    private lateinit var viewModel: BridaviaEbtViewModel

    /**
     * Injected in onCreate; reports phone NFC availability and whether the EBT supports NFC.
     */
    private lateinit var bridaviaEbtLibrary: BridaviaEbtLibrary

    /**
     * Assigned in onCreateView; every render method reads it, so they may run only while the view
     * exists.
     */
    lateinit var binding: BridaviaFragmentDeregisterEbtBinding

    /**
     * Maps each analytics state to a deferred listener call. Callers use get plus ?.invoke, so a
     * state missing from the map sends nothing.
     */
    private val analyticsValues = mapOf(
        AnalyticsStates.ON_APPEAR to { analyticsListener?.onViewAppear(ViewAppearEvent.DEREGISTER_EBT) },
        AnalyticsStates.EBT_CLOSE to { analyticsListener?.onAction(ActionEvent.DEREGISTER_EBT_CLOSE) },
        AnalyticsStates.TRY_AGAIN to { analyticsListener?.onAction(ActionEvent.DEREGISTER_EBT_BRIDAVIA_ERROR_TRY_AGAIN) },
        AnalyticsStates.ACTIVATE_NFC to { analyticsListener?.onAction(ActionEvent.DEREGISTER_EBT_ACTIVATE_NFC) },
        AnalyticsStates.CONNECTING to { analyticsListener?.onStateChange(StateEvent.EBT_DEREGISTER_CONNECTING) },
        AnalyticsStates.DEVICE_FOUND to { analyticsListener?.onStateChange(StateEvent.EBT_DEREGISTER_DEVICE_FOUND) },
        AnalyticsStates.SENDING to { analyticsListener?.onStateChange(StateEvent.EBT_DEREGISTER_SENDING) },
        AnalyticsStates.VERIFYING to { analyticsListener?.onStateChange(StateEvent.EBT_DEREGISTER_VERIFYING) },
        AnalyticsStates.SUCCESS to { analyticsListener?.onStateChange(StateEvent.EBT_DEREGISTER_SUCCESS) },
        AnalyticsStates.ERROR to { analyticsListener?.onStateChange(StateEvent.EBT_DEREGISTER_ERROR) },
    )

    /**
     * withDefault makes getValue return 0 instead of throwing for an unlisted key; every key read
     * in this class is listed here.
     */
    private val textValues: Map<TextStates, Int> = mapOf(
        TextStates.DEVICE_FOUND to R.string.bridavia_deregister_device_found,
        TextStates.CONNECTING to R.string.bridavia_deregister_connecting,
        TextStates.UPDATING to R.string.bridavia_deregister_deregistering,
        TextStates.VERIFYING to R.string.bridavia_deregister_verify,
        TextStates.SUCCESS to R.string.bridavia_deregister_success_title,
        TextStates.ERROR to R.string.bridavia_deregister_error_title,
    ).withDefault { 0 }

    /**
     * Enabled from creation and registered against the view lifecycle in setOnBackListener.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Back first dismisses the NFC instructions and falls back to the button preference;
            // only a later back goes to the fragment's onBackPressed.
            if (viewModel.areNfcInstructionsShowing) {
                hideNfcInstructions()
                viewModel.setUserActivationPreference(ActivationPreference.BUTTON)
            } else {
                onBackPressed()
            }
        }
    }

    /**
     * Fades the instruction panel out over animationDuration and sets it GONE only when the fade
     * ends. The early return skips the call when the panel is already GONE.
     */
    private fun hideNfcInstructions() {
        if (binding.layoutEbtInstructions.root.visibility == View.GONE) return

        val layout = binding.layoutEbtInstructions.root
        layout.animate()
            .alpha(0f)
            .setDuration(animationDuration.toLong())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    layout.visibility = View.GONE
                }
            })

        // Flag and preference change at once rather than at the end of the fade, so a back press
        // during the fade already goes to onBackPressed.
        viewModel.areNfcInstructionsShowing = false
        viewModel.setUserActivationPreference(ActivationPreference.BUTTON)
    }

    /**
     * Uses the view model's explanation URL, or NFC_INSTRUCTIONS_DEFAULT_URL while that LiveData
     * holds no value.
     */
    private fun openInstructionWebsite() {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(viewModel.nfcExplanationUrl.value ?: NFC_INSTRUCTIONS_DEFAULT_URL)
        )
        startActivity(intent)
    }

    /**
     * Puts the screen into its success or error end state; called for SUCCESS and ERROR, and
     * directly by the nfcLost observer.
     */
    private fun renderUpdateResult(success: Boolean, errorMessage: String? = null) {
        Timber.i("Progress bar: renderUpdateResult, so now cancelling progressBarRepeaterJob and finalDelayTimer")
        // Cancelling the fill job and countdown first keeps them from later overwriting the result
        // text or indicators.
        progressBarRepeaterJob?.cancel()
        finalDelayTimer?.cancel()

        binding.holderProgress.visibility = View.GONE
        binding.tvDeregisterSubtitle.visibility = View.GONE
        if (binding.showNfcInstructionAnimation == true) {
            binding.showNfcInstructionAnimation = false
        }
        binding.ivDeregisterResult.visibility = View.VISIBLE
        stopAnimatingLoadingDots()
        // The bar jumps to 100 for both outcomes.
        showProgress(100)

        if (success) {
            binding.btnCloseFramework.visibility = View.VISIBLE
            binding.btnCloseFramework.fadeIn()
            binding.btnTryAgain.visibility = View.GONE
            binding.ivDeregisterResult.setImageResource(R.drawable.bridavia_ic_check)
            binding.tvDeregisterProgress.text =
                getString(textValues.getValue(TextStates.SUCCESS))
        } else {
            // Set before the text is shown, so the watchdog and the nfcLost observer skip
            // rendering another error.
            isShowingError = true
            binding.btnTryAgain.visibility = View.VISIBLE
            binding.btnTryAgain.fadeIn()
            binding.ivDeregisterResult.setImageResource(R.drawable.bridavia_bt_cross)
            // A library or watchdog message takes priority over the generic error title.
            binding.tvDeregisterProgress.text = errorMessage
                ?: getString(textValues.getValue(TextStates.ERROR))
        }
    }

    /**
     * Renders updating state of update process
     *
     * @param updateStatus current update status
     * @param errorMessage optional error message, only used w/ [UpdateStatus.ERROR] status
     */
    private fun renderUpdateStatus(updateStatus: UpdateStatus, errorMessage: String? = null) {
        // Every status, including the ERROR posted by the watchdog itself, first cancels the
        // pending first-indicator fill and the pending no-connection watchdog.
        initAndConnectHandler.removeCallbacksAndMessages(null)
        noConnectAfterNfcDetectionHandler.removeCallbacksAndMessages(null)
        // Cleared here and set again only by renderUpdateResult(false), so the ERROR branch ends
        // with it true.
        isShowingError = false

        // Every status hides the pre-update panels and toolbar buttons and shows the progress
        // group before its branch-specific work.
        hideNfcInstructions()
        binding.ivDeregisterResult.visibility = View.GONE
        binding.layoutDeregisterEbtInfo.root.visibility = View.GONE
        binding.layoutEbtText.root.visibility = View.GONE
        binding.btnTryAgain.visibility = View.GONE
        binding.toolbar.btnBack.visibility = View.GONE
        binding.toolbar.btnClose.visibility = View.GONE
        binding.updateProgressGroup.visibility = View.VISIBLE

        when (updateStatus) {
            // NFC path: resets the bar and shared counters, fills indicator 1 after 780 ms, and
            // then arms the no-connection watchdog.
            UpdateStatus.NFC_DETECTED -> {
                Timber.i("Progress bar (NFC): 0 filled indicators - Connecting (780ms until next filled indicator)")
                showProgress(0)
                // Zeroes the shared timing counters and isUpdatingViaNfc, so the flag must be set
                // after this call.
                resetProgressBarVariables()
                isUpdatingViaNfc = true
                binding.showNfcInstructionAnimation = true
                analyticsValues[AnalyticsStates.DEVICE_FOUND]
                    ?.invoke()
                textValues.getValue(TextStates.DEVICE_FOUND)
                    .let {
                        binding.tvDeregisterProgress.startAnimatingLoadingDots(
                            getString(
                                it
                            )
                        )
                    }
                if (isUpdatingViaNfc) {
                    binding.tvDeregisterSubtitle.setText(R.string.bridavia_nfc_phone_steady)
                }

                initAndConnectHandler.removeCallbacksAndMessages(null)
                // The posts are nested, so the 3000 ms watchdog is armed only once indicator 1
                // fills; a status within 780 ms cancels both.
                initAndConnectHandler.postDelayed({
                    Timber.i("Progress bar (NFC): 1 filled indicator")
                    binding.ivProgress1.setImageResource(R.drawable.ic_progress_indicator_filled)
                    lastFilledIndicator = 1

                    noConnectAfterNfcDetectionHandler.removeCallbacksAndMessages(null)
                    noConnectAfterNfcDetectionHandler.postDelayed({
                        Timber.i("Progress bar (NFC): there was no connection established after NFC detection, so showing error")
                        // Skipped when an error is already visible. The recursive call clears both
                        // handlers and renders the error result.
                        if (!isShowingError) {
                            renderUpdateStatus(
                                UpdateStatus.ERROR,
                                getString(R.string.bridavia_error_bluetooth_no_connection)
                            )
                        }
                    }, 3000L)
                }, 780L)
            }
            // Non-NFC path: the same first-indicator fill, but no reset and no watchdog.
            UpdateStatus.CONNECTING -> {
                Timber.i("Progress bar (non-NFC): 0 filled indicators - Connecting (780ms until next filled indicator)")
                showProgress(0)
                analyticsValues[AnalyticsStates.CONNECTING]
                    ?.invoke()
                textValues.getValue(TextStates.CONNECTING)
                    .let {
                        binding.tvDeregisterProgress.startAnimatingLoadingDots(
                            getString(
                                it
                            )
                        )
                    }

                initAndConnectHandler.removeCallbacksAndMessages(null)
                initAndConnectHandler.postDelayed({
                    Timber.i("Progress bar (non-NFC): 1 filled indicator")
                    binding.ivProgress1.setImageResource(R.drawable.ic_progress_indicator_filled)
                    lastFilledIndicator = 1
                }, 780L)
            }
            // Indicators 1 and 2 are set directly in case the 780 ms fill never ran.
            UpdateStatus.SENDING -> {
                Timber.i("Progress bar: 2 filled indicators, text: De-registering...")
                binding.ivProgress1.setImageResource(R.drawable.ic_progress_indicator_filled)
                binding.ivProgress2.setImageResource(R.drawable.ic_progress_indicator_filled)
                lastFilledIndicator = 2

                analyticsValues[AnalyticsStates.SENDING]
                    ?.invoke()
                textValues.getValue(TextStates.UPDATING)
                    .let {
                        binding.tvDeregisterProgress.startAnimatingLoadingDots(
                            getString(
                                it
                            )
                        )
                    }
                // Splits the seven timed indicators by share of time; multiplying by 100 and then
                // 0.07 equals multiplying by 7. Example: 4500 ms of commands and a 2500 ms final
                // delay give 7000 ms in total, one indicator per 1000 ms, and 4500/7000*7 = 4.5.
                val totalDuration = timeForCommandsInMs + finalDelayInMs
                val filledIndicatorIntervalInMs = (totalDuration / 7f).roundToLong()
                val indicatorsForSending = timeForCommandsInMs / totalDuration.toFloat() * 100 * 0.07f
                // toInt truncates, so 4.5 becomes 4. When both counters are 0 the quotient is NaN,
                // which converts to 0, so no sending indicators fill.
                amountOfIndicatorsForSending = indicatorsForSending.toInt()
                Timber.i("Progress bar, total duration (timeForCommandsInMs + finalDelayInMs): ${totalDuration}ms, which means filling one indicator per every ${filledIndicatorIntervalInMs}ms and timeForCommandsInMs is ${indicatorsForSending}/7.0, so filling $amountOfIndicatorsForSending indicator(s) in total for sending")

                // Runs in the fragment's lifecycleScope, so destruction cancels it; FINAL_DELAY,
                // VERIFYING and the results cancel it earlier. In the example it fills indicators
                // 3 to 6, one per second.
                progressBarRepeaterJob = lifecycleScope.safeLaunch {
                    repeat(amountOfIndicatorsForSending) {
                        delay(filledIndicatorIntervalInMs)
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
            // Stops the sending job wherever it got to and starts the countdown; the rest of the
            // seven indicators then fill over finalDelayInMs.
            UpdateStatus.FINAL_DELAY -> {
                Timber.i("Progress bar, arrived in UpdateStatus.FINAL_DELAY with lastFilledIndicator: $lastFilledIndicator and amountOfIndicatorsForSending: $amountOfIndicatorsForSending, so now filling ${7 - amountOfIndicatorsForSending} indicator(s) in total while counting down")
                progressBarRepeaterJob?.cancel()
                startFinalDelayTimer()

                // Example: 2500 ms spread over 7 - 4 = 3 indicators gives 833 ms each.
                val indicatorDuration =
                    (finalDelayInMs.toFloat() / (7 - amountOfIndicatorsForSending)).roundToLong()
                Timber.i("Progress bar, total duration (finalDelayInMs): ${finalDelayInMs}ms, so filling one indicator per every ${indicatorDuration}ms")

                progressBarRepeaterJob = lifecycleScope.safeLaunch {
                    // Fills first and then waits, so the first remaining indicator appears at
                    // once. Numbering continues from lastFilledIndicator, so with 6 it fills 7, 8
                    // and 9.
                    for (index in 0 until 7 - amountOfIndicatorsForSending) {
                        Timber.i("Progress bar: ${index + 1 + lastFilledIndicator} filled indicators in UpdateStatus.FINAL_DELAY")
                        when (index + 1 + lastFilledIndicator) {
                            3 -> binding.ivProgress3.setImageResource(R.drawable.ic_progress_indicator_filled)
                            4 -> binding.ivProgress4.setImageResource(R.drawable.ic_progress_indicator_filled)
                            5 -> binding.ivProgress5.setImageResource(R.drawable.ic_progress_indicator_filled)
                            6 -> binding.ivProgress6.setImageResource(R.drawable.ic_progress_indicator_filled)
                            // Reaching indicator 7 switches the NFC subtitle to the almost-there
                            // hint.
                            7 -> {
                                binding.ivProgress7.setImageResource(R.drawable.ic_progress_indicator_filled)
                                if (isUpdatingViaNfc) {
                                    binding.tvDeregisterSubtitle.setText(R.string.bridavia_nfc_almost_there_keep_steady)
                                }
                            }
                            8 -> binding.ivProgress8.setImageResource(R.drawable.ic_progress_indicator_filled)
                            9 -> binding.ivProgress9.setImageResource(R.drawable.ic_progress_indicator_filled)
                        }
                        delay(indicatorDuration)
                    }
                }
            }
            UpdateStatus.VERIFYING -> showVerifying()
            UpdateStatus.SUCCESS -> {
                Timber.i("Progress bar: success, so now hiding progress bar")
                analyticsValues[AnalyticsStates.SUCCESS]
                    ?.invoke()
                renderUpdateResult(true)
                // Only success stops NFC detection here; onStop stops it in every case.
                viewModel.stopNfcDetection()
            }
            UpdateStatus.ERROR -> {
                Timber.e("Progress bar: error, so now hiding progress bar")
                analyticsValues[AnalyticsStates.ERROR]
                    ?.invoke()
                renderUpdateResult(false, errorMessage)
            }
            else -> {
            }
        }
    }

    /**
     * Returns the bar to empty before a new run. It zeroes the shared util counters that SENDING
     * and FINAL_DELAY read, clears the NFC flag and empties all ten indicators. Called on
     * NFC_DETECTED and by tryAgain.
     */
    private fun resetProgressBarVariables() {
        timeForCommandsInMs = 0L
        countOfReadCommands = 0L
        countOfWriteCommands = 0L
        delaysExceptFinalDelayInMs = 0L
        finalDelayInMs = 0L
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
        // Tied to viewLifecycleOwner, so the callback is removed with the view and added again for
        // each new view.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }

    private fun setupClickListeners() {
        binding.btnCloseFramework.setOnClickListener {
            analyticsValues[AnalyticsStates.EBT_CLOSE]
                ?.invoke()
            (activity as? BridaviaDeregisterEbtActivity)?.closeFramework()
        }
        binding.btnTryAgain.setOnClickListener { tryAgain() }
        // NFC availability is checked here to decide on the analytics event; showNfcInstructions
        // checks it again itself.
        binding.layoutDeregisterEbtInfo.btnActivateWithNfc.setOnClickListener {
            // Show NFC instructions only if NFC is available
            if (bridaviaEbtLibrary.isNfcAvailable) {
                analyticsValues[AnalyticsStates.ACTIVATE_NFC]
                    ?.invoke()
                showNfcInstructions()
            } else {
                showNfcDisabled()
            }
        }
        binding.layoutEbtInstructions.labelLink.setOnClickListener {
            openInstructionWebsite()
        }
    }

    /**
     * Every observer uses viewLifecycleOwner, so it stops with the view and is registered again on
     * the next onViewCreated.
     */
    private fun setupLiveData() {
        viewModel.bagEbtState.observe(viewLifecycleOwner, EventObserver {
            when (it) {
                // A successful bag state starts the de-register scan only when the inherited
                // Bluetooth check passes.
                BagCheckInState.Success -> {
                    // Begin scan if the bluetooth prerequisites are met
                    if (checkBluetoothPrerequisites()) {
                        viewModel.startScanningDeregister(requireActivity() as AppCompatActivity)
                    }
                }
                else -> {
                }
            }
        })
        viewModel.deviceImage.observe(viewLifecycleOwner) { binding.ivDeviceType.setImageResource(it) }
        // Status events reach renderUpdateStatus without a message, while library errors go
        // through its ERROR branch with their text.
        viewModel.updateStatus.observe(viewLifecycleOwner, EventObserver { updateStatus ->
            renderUpdateStatus(updateStatus)
        })
        viewModel.libraryError.observe(viewLifecycleOwner, EventObserver {
            renderUpdateStatus(UpdateStatus.ERROR, it)
        })
        viewModel.nfcSupported.observe(viewLifecycleOwner) {
            binding.layoutDeregisterEbtInfo.setNfcSupportedByPhone(it)
            // Phone support comes from the LiveData value; EBT support is read from the library
            // again on each change.
            binding.layoutDeregisterEbtInfo.setNfcSupportedByEbt(bridaviaEbtLibrary.doesEbtSupportNfc())
        }
        viewModel.nfcLost.observe(viewLifecycleOwner) {
            // Shows the NFC-lost error only for a true value with no error on screen. It calls
            // renderUpdateResult directly, so the status handlers are not cleared.
            if (it && !isShowingError) {
                renderUpdateResult(false, getString(R.string.bridavia_nfc_update_error_title))
            }
        }
        viewModel.showNfcInstructions.observe(viewLifecycleOwner) {
            if (it) {
                // Shown after one second on a new main-thread handler that renderUpdateStatus does
                // not clear.
                Handler(Looper.getMainLooper()).postDelayed({
                    showNfcInstructions()
                }, 1000L)
            }
        }
    }

    /**
     * Fades the instruction panel in and records NFC as the preference. Returns early when the EBT
     * lacks NFC or the panel is already visible, and shows the disabled state when phone NFC is
     * off.
     */
    private fun showNfcInstructions() {
        if (!bridaviaEbtLibrary.doesEbtSupportNfc()) return
        if (binding.layoutEbtInstructions.root.visibility == View.VISIBLE) return

        if (bridaviaEbtLibrary.isNfcAvailable) {
            analyticsListener?.onAction(ActionEvent.DEREGISTER_EBT_ACTIVATE_NFC)
            // Restarts the instruction animation from its first frame.
            binding.layoutEbtInstructions.lottieInstructions.progress = 0f
            val layout = binding.layoutEbtInstructions.root
            layout.alpha = 0f
            layout.visibility = View.VISIBLE

            // Clearing the listener matters: hideNfcInstructions leaves its GONE-on-end listener
            // on this view's animator, which would otherwise hide the panel when the fade-in ends.
            layout.animate()
                .alpha(1f)
                .setDuration(animationDuration.toLong())
                .setListener(null)

            viewModel.areNfcInstructionsShowing = true
            viewModel.setUserActivationPreference(ActivationPreference.NFC)
        } else {
            showNfcDisabled()
        }
    }

    private fun showProgress(amount: Int) {
        // Animates the bar to amount; the callers here pass 0 or 100.
        binding.pbUpdatingTag.setProgress(amount, true)
    }

    /**
     * Jumps straight to full. It cancels the timed fills and countdown so they cannot change the
     * indicators or text afterwards, fills indicators 2 to 10 and shows the verifying text.
     */
    private fun showVerifying() {
        Timber.i("Progress bar: 10 filled indicators, so now cancelling progressBarRepeaterJob and finalDelayTimer - text: verifying...")
        progressBarRepeaterJob?.cancel()
        finalDelayTimer?.cancel()

        analyticsValues[AnalyticsStates.VERIFYING]
            ?.invoke()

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

        textValues.getValue(TextStates.VERIFYING)
            .let {
                binding.tvDeregisterProgress.startAnimatingLoadingDots(
                    getString(
                        it
                    )
                )
            }
        // Removes any NFC hint left in the subtitle.
        binding.tvDeregisterSubtitle.setText("")
    }

    private fun startFinalDelayTimer() {
        val second = TimeUnit.SECONDS.toMillis(1)
        // Counts down over finalDelayInMs with a tick about once a second.
        finalDelayTimer = object : CountDownTimer(finalDelayInMs, second) {
            // onFinish shows 0 with the plural string.
            override fun onFinish() {
                Timber.i("Progress bar, text: Updating, 0 seconds left...")
                binding.tvDeregisterProgress.text =
                    getString(R.string.bridavia_count_down_plural, 0)
            }

            override fun onTick(millisUntilFinished: Long) {
                // Rounds to the nearest second: 2980 ms left shows 3, and 1400 ms shows 1 with the
                // singular string.
                val seconds = (millisUntilFinished / second.toDouble()).roundToInt()
                Timber.i("Progress bar, text: Updating, $seconds seconds left...")
                // Stops the loading-dots animation started by SENDING before the countdown text is
                // written.
                stopAnimatingLoadingDots()
                binding.tvDeregisterProgress.text = if (seconds == 1) {
                    getString(R.string.bridavia_count_down_singular, seconds)
                } else {
                    getString(R.string.bridavia_count_down_plural, seconds)
                }
            }
        }.start()
    }

    /**
     * Resets the bar and restarts scanning, passing startScanningDeregister a block that restores
     * the info screen, hides the progress group and zeroes the bar.
     */
    private fun tryAgain() {
        resetProgressBarVariables()
        // Start scanning again & update UI
        viewModel.startScanningDeregister(requireActivity() as AppCompatActivity) {
            binding.ivDeregisterResult.visibility = View.GONE
            binding.layoutEbtText.root.visibility = View.VISIBLE
            binding.layoutDeregisterEbtInfo.root.visibility = View.VISIBLE
            binding.updateProgressGroup.visibility = View.GONE
            binding.toolbar.btnBack.visibility = View.GONE
            binding.toolbar.btnClose.visibility = View.VISIBLE
            showProgress(0)
        }

        // Track try again
        analyticsValues[AnalyticsStates.TRY_AGAIN]
            ?.invoke()
    }

    /* ---- LIFECYCLE METHODS ---- */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Init view model
        val viewModelFactory = injection().viewModelFactory
        // Scoped to the activity's ViewModelStore, so the view model and its state are shared with
        // the activity and outlive this fragment's view.
        viewModel = ViewModelProvider(requireActivity().viewModelStore, viewModelFactory).get()

        // Init library
        bridaviaEbtLibrary = injection().bridaviaEbtLibrary

        // Duration of the NFC instructions fade animation
        animationDuration = resources.getInteger(android.R.integer.config_shortAnimTime)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Setting lifecycleOwner lets data-binding expressions observe LiveData.
        binding = BridaviaFragmentDeregisterEbtBinding.inflate(inflater, container, false).apply {
            lifecycleOwner = this@DeregisterFragment
        }

        // Click listeners and the back callback are installed here, before setupLiveData runs in
        // onViewCreated.
        setupClickListeners()
        setOnBackListener()

        setupToolbar(binding.toolbar, true, false)
        binding.layoutEbtInstructions.labelLink.setUnderLineText()

        // Load the stored activation preference
        viewModel.getActivationPreference()
        // The appear event is sent every time the view is created.
        analyticsValues[AnalyticsStates.ON_APPEAR]
            ?.invoke()

        // Passes the framework's app UUID and the version literal to the view model.
        viewModel.setAppUuidAndFrameworkVersion(
            BridaviaEbtFramework.getInstance().appUuid,
            "1.26.1"
        )

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observers are registered here, after the binding exists and viewLifecycleOwner is
        // available.
        super.onViewCreated(view, savedInstanceState)

        // Start listening after layout
        setupLiveData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears pending handler posts and the countdown; the fill job ends with lifecycleScope.
        initAndConnectHandler.removeCallbacksAndMessages(null)
        noConnectAfterNfcDetectionHandler.removeCallbacksAndMessages(null)
        finalDelayTimer?.cancel()
    }

    override fun onStart() {
        super.onStart()
        // Preflight runs on every start and pairs with the shutdown of scanning and NFC detection
        // in onStop.
        viewModel.preflight()
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen stops scanning and NFC detection; onStart runs preflight again on
        // return.
        viewModel.stopScanning()
        viewModel.stopNfcDetection()
    }

    private companion object {
        /**
         * Fallback used when the view model provides no NFC explanation URL.
         */
        const val NFC_INSTRUCTIONS_DEFAULT_URL = "https://nfc-help.example/nfc-instructions/"
    }
}
