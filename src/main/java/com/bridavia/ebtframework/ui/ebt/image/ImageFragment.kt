/*
 * Runs the screen that pushes an image update to a device, turning status events from an
 * activity-scoped view model into a ten-slot indicator row, animated status text and a final
 * success or error view. LiveData observers feed renderUpdateStatus, which moves through
 * connecting, sending, final delay, verifying and result states. Each state cancels or replaces
 * the timers left by the one before. The sending and final-delay phases share lastFilledIndicator
 * and amountOfIndicatorsForSending, and read timing counters from the util package that
 * resetProgressBarVariables zeroes once a result is shown. The user can also open an NFC
 * instruction overlay, which the back button closes before it leaves the screen.
 */
package com.bridavia.ebtframework.ui.ebt.image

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
import com.bridavia.ebtframework.BridaviaEbtFramework
import com.bridavia.ebtframework.R
import com.bridavia.ebtframework.databinding.BridaviaFragmentImageEbtBinding
import com.bridavia.ebtframework.di.injection
import com.bridavia.ebtframework.model.ActivationPreference
import com.bridavia.ebtframework.model.BagCheckInState
import com.bridavia.ebtframework.model.UpdateStatus
import com.bridavia.ebtframework.model.analytics.ActionEvent
import com.bridavia.ebtframework.model.analytics.StateEvent
import com.bridavia.ebtframework.model.analytics.ViewAppearEvent
import com.bridavia.ebtframework.ui.BridaviaEbtViewModel
import com.bridavia.ebtframework.ui.BridaviaFragment
import com.bridavia.ebtframework.ui.BridaviaImageEbtActivity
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
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import timber.log.Timber

internal class ImageFragment : BridaviaFragment() {

    /**
     * Nullable, so every analytics call below is made with ?. and is skipped when no listener is
     * registered.
     */
    private val analyticsListener = BridaviaEbtFramework.getInstance().analyticsListener

    lateinit var binding: BridaviaFragmentImageEbtBinding

    private lateinit var viewModel: BridaviaEbtViewModel
    /**
     * Filled from the system short animation time in onCreate and used for both fading the NFC
     * instructions in and fading them out.
     */
    private var animationDuration = 0
    /**
     * Runs the 780 ms "first indicator" step after NFC detection or connecting. SENDING and each
     * new NFC_DETECTED or CONNECTING clear it, so a late step cannot overwrite newer progress.
     */
    private val initAndConnectHandler = Handler(Looper.getMainLooper())
    /**
     * Holds only the 3 s watchdog armed after NFC detection. It is separate from
     * initAndConnectHandler so clearing one never drops the other's callback.
     */
    private val noConnectAfterNfcDetectionHandler = Handler(Looper.getMainLooper())
    /**
     * The coroutine that fills indicators during SENDING or FINAL_DELAY. It is replaced on each of
     * those states and cancelled by verifying and by every result.
     */
    private var progressBarRepeaterJob: Job? = null
    private var finalDelayTimer: CountDownTimer? = null
    /**
     * Set when a failure is shown and cleared at the start of each status render. The NFC watchdog
     * and the nfcLost observer check it so they do not replace an error already on screen.
     */
    private var isShowingError = false
    /**
     * Number of indicators currently filled, from 0 to 10. The sending coroutine increments it,
     * and the final-delay loop counts onward from it.
     */
    internal var lastFilledIndicator = 0
    /**
     * Computed in SENDING and read in FINAL_DELAY, which fills the remaining 7 -
     * amountOfIndicatorsForSending indicators.
     */
    internal var amountOfIndicatorsForSending = 0
    /**
     * Set on NFC detection and cleared by resetProgressBarVariables. While true, the subtitle
     * shows the NFC "keep steady" texts.
     */
    internal var isUpdatingViaNfc = false

    private val onBackPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(
            true // default to enabled
        ) {
            // While the NFC overlay is open, back only closes it and records BUTTON as the
            // activation preference. Otherwise the screen's normal back action runs.
            override fun handleOnBackPressed() {
                if (viewModel.areNfcInstructionsShowing) {
                    hideNfcInstructions()
                    viewModel.setUserActivationPreference(ActivationPreference.BUTTON)
                } else {
                    onBackPressed.invoke()
                }
            }
        }

    /**
     * Maps each analytics state to the event it sends. Lookups use ?.invoke(), so a missing key
     * just sends nothing.
     */
    private val analyticsValues = mapOf<AnalyticsStates, () -> Unit>(
        AnalyticsStates.ON_APPEAR to {
            analyticsListener?.onViewAppear(ViewAppearEvent.UPDATE_IMAGE_EBT)
        },
        AnalyticsStates.EBT_CLOSE to {
            analyticsListener?.onAction(
                actionEvent = ActionEvent.UPDATE_IMAGE_EBT_CLOSE
            )
        },
        AnalyticsStates.TRY_AGAIN to {
            analyticsListener?.onAction(
                actionEvent = ActionEvent.UPDATE_IMAGE_EBT_BRIDAVIA_ERROR_TRY_AGAIN
            )
        },
        AnalyticsStates.ACTIVATE_NFC to {
            analyticsListener?.onAction(
                actionEvent = ActionEvent.UPDATE_IMAGE_EBT_ACTIVATE_NFC
            )
        },
        AnalyticsStates.CONNECTING to {
            analyticsListener?.onStateChange(
                stateEvent = StateEvent.EBT_UPDATE_IMAGE_CONNECTING
            )
        },
        AnalyticsStates.DEVICE_FOUND to {
            analyticsListener?.onStateChange(
                stateEvent = StateEvent.EBT_UPDATE_IMAGE_DEVICE_FOUND
            )
        },
        AnalyticsStates.SENDING to {
            analyticsListener?.onStateChange(
                stateEvent = StateEvent.EBT_UPDATE_IMAGE_SENDING
            )
        },
        AnalyticsStates.VERIFYING to {
            analyticsListener?.onStateChange(
                stateEvent = StateEvent.EBT_UPDATE_IMAGE_VERIFYING
            )
        },
        AnalyticsStates.SUCCESS to {
            analyticsListener?.onStateChange(
                stateEvent = StateEvent.EBT_UPDATE_IMAGE_SUCCESS
            )
        },
        AnalyticsStates.ERROR to {
            analyticsListener?.onStateChange(
                stateEvent = StateEvent.EBT_UPDATE_IMAGE_ERROR
            )
        },
    )

    /**
     * withDefault makes getValue return the error title for any TextStates key not listed here,
     * instead of throwing.
     */
    private val textValues = mapOf<TextStates, Int>(
        TextStates.DEVICE_FOUND to R.string.bridavia_update_image_device_found,
        TextStates.CONNECTING to R.string.bridavia_update_image_connecting,
        TextStates.UPDATING to R.string.bridavia_update_image_updating,
        TextStates.VERIFYING to R.string.bridavia_update_image_verify,
        TextStates.SUCCESS to R.string.bridavia_update_image_success_title,
        TextStates.ERROR to R.string.bridavia_update_image_error_title
    ).withDefault { R.string.bridavia_update_image_error_title }

    private lateinit var bridaviaEbtLibrary: BridaviaEbtLibrary

    private fun hideNfcInstructions() {
        // Already hidden: returning here avoids starting a fade on an invisible view and
        // re-sending the preference.
        if (binding.layoutEbtInstructions.root.visibility == View.GONE) return

        binding.layoutEbtInstructions.root.run {
            // Fades to transparent and sets GONE only when the animation ends. The flags below
            // change at once, without waiting for the fade.
            animate()
                .alpha(0f)
                .setDuration(animationDuration.toLong())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        visibility = View.GONE
                    }
                })
        }
        viewModel.areNfcInstructionsShowing = false
        viewModel.setUserActivationPreference(ActivationPreference.BUTTON)
    }

    private fun openInstructionWebsite() {
        // When the view model has no URL yet, a fixed fallback page is opened instead.
        val url = viewModel.nfcExplanationUrl.value ?: "https://ebt-vendor.example/nfc-instructions/"
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri) // NFC activation instructions page
        startActivity(intent)
    }

    /**
     * Ends any update attempt. It stops both progress timers, hides the progress UI, and resets
     * the indicators and shared counters, then shows the check or cross icon and either Close
     * (success) or Try again (failure).
     */
    private fun renderUpdateResult(success: Boolean, errorMessage: String? = null) {
        Timber.d("Progress bar: renderUpdateResult, so now cancelling progressBarRepeaterJob and finalDelayTimer")
        progressBarRepeaterJob?.cancel()
        finalDelayTimer?.cancel()

        binding.holderProgress.visibility = View.GONE
        binding.tvImageSubtitle.visibility = View.GONE
        // Turns off the NFC animation only if it was running; a null value is left unchanged.
        if (binding.showNfcInstructionAnimation == true) {
            binding.showNfcInstructionAnimation = false
        }
        binding.ivRegisterResult.visibility = View.VISIBLE
        stopAnimatingLoadingDots()

        // Fills the progress bar to 100 before resetting the counters, so the bar looks complete
        // behind the result icon.
        showProgress(100)
        resetProgressBarVariables()

        if (success) {
            binding.btnCloseFramework.visibility = View.VISIBLE
            binding.btnCloseFramework.fadeIn()
            binding.btnTryAgain.visibility = View.GONE
            binding.ivRegisterResult.setImageResource(R.drawable.bridavia_ic_check)
            binding.tvImageProgress.text = getString(textValues.getValue(TextStates.SUCCESS))
        } else {
            // Marked before the error text is shown so that later NFC-loss or watchdog callbacks
            // leave this message alone.
            isShowingError = true
            binding.btnTryAgain.visibility = View.VISIBLE
            binding.btnTryAgain.fadeIn()
            binding.ivRegisterResult.setImageResource(R.drawable.bridavia_bt_cross)
            // A message from the library or the watchdog takes priority over the generic error
            // title.
            binding.tvImageProgress.text =
                errorMessage ?: getString(textValues.getValue(TextStates.ERROR))
        }
    }

    /**
     * Every status call first returns the screen to the progress layout: it hides the info,
     * instructions, result icon, retry button and toolbar buttons, and shows the progress group.
     */
    private fun renderUpdateStatus(updateStatus: UpdateStatus, errorMessage: String? = null) {
        // Any new status cancels the NFC watchdog, so it only fires if no status at all arrives
        // within its 3 s window.
        noConnectAfterNfcDetectionHandler.removeCallbacksAndMessages(null)
        isShowingError = false
        hideNfcInstructions()
        binding.ivRegisterResult.visibility = View.GONE
        binding.layoutImageEbtInfo.root.visibility = View.GONE
        binding.layoutEbtText.root.visibility = View.GONE
        binding.btnTryAgain.visibility = View.GONE
        binding.toolbar.btnBack.visibility = View.GONE
        binding.toolbar.btnClose.visibility = View.GONE
        binding.updateProgressGroup.visibility = View.VISIBLE

        when (updateStatus) {

            // NFC tag found: the row is reset and NFC mode turned on. After 780 ms the first
            // indicator fills and a 3 s watchdog starts; if no further status arrives, it shows a
            // Bluetooth no-connection error.
            UpdateStatus.NFC_DETECTED -> {
                Timber.d(
                    "Progress bar (NFC): 0 filled indicators - Connecting " +
                            "(780ms until next filled indicator)"
                )
                showProgress(0)
                resetProgressBarVariables()
                isUpdatingViaNfc = true
                analyticsValues[AnalyticsStates.DEVICE_FOUND]?.invoke()
                startAnimatingLoadingDots(
                    binding.tvImageProgress,
                    getString(textValues.getValue(TextStates.DEVICE_FOUND))
                )
                if (isUpdatingViaNfc) {
                    binding.tvImageSubtitle.text =
                        getString(R.string.bridavia_nfc_phone_steady)
                }
                binding.showNfcInstructionAnimation = true
                initAndConnectHandler.removeCallbacksAndMessages(null)
                initAndConnectHandler.postDelayed({
                    Timber.d("Progress bar (NFC): 1 filled indicator")
                    binding.ivProgress1.setImageResource(R.drawable.ic_progress_indicator_filled)
                    lastFilledIndicator = 1
                    noConnectAfterNfcDetectionHandler.removeCallbacksAndMessages(null)
                    noConnectAfterNfcDetectionHandler.postDelayed({
                        Timber.d("Progress bar (NFC): there was no connection established after NFC detection, so showing error")
                        // The watchdog stays quiet if an error is already displayed, for example
                        // after nfcLost reported first.
                        if (!isShowingError) {
                            renderUpdateStatus(
                                UpdateStatus.ERROR,
                                getString(R.string.bridavia_error_bluetooth_no_connection)
                            )
                        }
                    }, 3000)
                }, 780)
            }

            // Bluetooth path: the same 780 ms first indicator as NFC, but with no watchdog and
            // without resetting the counters.
            UpdateStatus.CONNECTING -> {
                Timber.d(
                    "Progress bar (non-NFC): 0 filled indicators - Connecting " +
                            "(780ms until next filled indicator)"
                )
                showProgress(0)
                analyticsValues[AnalyticsStates.CONNECTING]?.invoke()
                startAnimatingLoadingDots(
                    binding.tvImageProgress,
                    getString(textValues.getValue(TextStates.CONNECTING))
                )
                initAndConnectHandler.removeCallbacksAndMessages(null)
                initAndConnectHandler.postDelayed({
                    Timber.d("Progress bar (non-NFC): 1 filled indicator")
                    binding.ivProgress1.setImageResource(R.drawable.ic_progress_indicator_filled)
                    lastFilledIndicator = 1
                }, 780)
            }

            UpdateStatus.SENDING -> {
                // Drops a pending 780 ms callback so it cannot run after indicators 1 and 2 are
                // already filled here.
                initAndConnectHandler.removeCallbacksAndMessages(null)
                Timber.d("Progress bar: 2 filled indicators, text: Starting transfer...")
                binding.ivProgress1.setImageResource(R.drawable.ic_progress_indicator_filled)
                binding.ivProgress2.setImageResource(R.drawable.ic_progress_indicator_filled)
                lastFilledIndicator = 2

                analyticsValues[AnalyticsStates.SENDING]?.invoke()
                startAnimatingLoadingDots(
                    binding.tvImageProgress,
                    getString(R.string.bridavia_starting_transfer)
                )
                // Splits the 7 indicators between 3 and 9 over sending time plus final delay.
                // Example: commands 2000 ms, final delay 8000 ms gives a total of 10000. Then
                // delayInMs is 10000/7, rounded to 1429, and the sending share is
                // 2000/10000*100*0.07 = 1.4, which truncates to 1 indicator.
                val totalDurationInMs = timeForCommandsInMs + finalDelayInMs

                val delayInMs = (totalDurationInMs / 7f).roundToLong()
                // share of the 7 remaining indicators that belongs to sending the commands
                val maxAmountOfIndicatorsBeforeFinalDelayBegins =
                    timeForCommandsInMs / totalDurationInMs.toFloat() * 100 * 0.07f

                // toInt truncates, so the remainder goes to the final delay. If both durations are
                // 0 the ratio is NaN, which converts to 0, and nothing fills while sending.
                amountOfIndicatorsForSending =
                    maxAmountOfIndicatorsBeforeFinalDelayBegins.toInt()
                Timber.d("Progress bar, total duration (timeForCommandsInMs + finalDelayInMs): ${totalDurationInMs}ms, which means filling one indicator per every ${delayInMs}ms and timeForCommandsInMs is ${maxAmountOfIndicatorsBeforeFinalDelayBegins}/7.0, so filling ${amountOfIndicatorsForSending} indicator(s) in total for sending")
                // Each step waits first and then fills the next indicator, so the fill lags the
                // start of sending by one delay. Because lastFilledIndicator starts at 2, the
                // first fill is indicator 3.
                progressBarRepeaterJob = lifecycleScope.safeLaunch {
                    repeat(amountOfIndicatorsForSending) {
                        delay(delayInMs)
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

            // Sending is over: the sending coroutine stops, a seconds countdown starts, and the
            // remaining indicators are spread across the final delay.
            UpdateStatus.FINAL_DELAY -> {
                Timber.d("Progress bar, arrived in UpdateStatus.FINAL_DELAY with lastFilledIndicator: $lastFilledIndicator and amountOfIndicatorsForSending: $amountOfIndicatorsForSending, so now filling ${7 - amountOfIndicatorsForSending} indicator(s) in total while counting down")
                progressBarRepeaterJob?.cancel()
                startFinalDelayTimer()
                // Continuing the example: 7 - 1 = 6 indicators over 8000 ms gives 8000/6, rounded
                // to 1333 ms each.
                val delayInMs: Long =
                    ((finalDelayInMs) / ((7 - amountOfIndicatorsForSending).toFloat())).roundToLong()
                Timber.d("Progress bar, total duration (finalDelayInMs): ${finalDelayInMs}ms, which means filling one indicator per every ${delayInMs}ms")
                progressBarRepeaterJob = lifecycleScope.safeLaunch {
                    // Unlike sending, each indicator fills before its delay. In the example,
                    // lastFilledIndicator is 3, so the loop fills 4 through 9.
                    for (i in 0 until (7 - amountOfIndicatorsForSending)) {
                        Timber.d("Progress bar: ${lastFilledIndicator + (i + 1)} filled indicators in UpdateStatus.FINAL_DELAY")
                        // lastFilledIndicator is not advanced here; positions are computed as its
                        // value plus i + 1.
                        when (lastFilledIndicator + (i + 1)) {
                            3 -> binding.ivProgress3.setImageResource(R.drawable.ic_progress_indicator_filled)
                            4 -> binding.ivProgress4.setImageResource(R.drawable.ic_progress_indicator_filled)
                            5 -> binding.ivProgress5.setImageResource(R.drawable.ic_progress_indicator_filled)
                            6 -> binding.ivProgress6.setImageResource(R.drawable.ic_progress_indicator_filled)
                            7 -> {
                                binding.ivProgress7.setImageResource(R.drawable.ic_progress_indicator_filled)
                                // When indicator 7 is reached during an NFC update, the subtitle
                                // changes to the "almost there" text.
                                if (isUpdatingViaNfc) {
                                    binding.tvImageSubtitle.text =
                                        getString(R.string.bridavia_nfc_almost_there_keep_steady)
                                }
                            }

                            8 -> binding.ivProgress8.setImageResource(R.drawable.ic_progress_indicator_filled)
                            9 -> binding.ivProgress9.setImageResource(R.drawable.ic_progress_indicator_filled)
                        }
                        delay(delayInMs)
                    }
                }
            }

            UpdateStatus.VERIFYING -> {
                showVerifying()
            }

            UpdateStatus.SUCCESS -> {
                Timber.d("Progress bar: success, so now hiding progress bar")
                analyticsValues[AnalyticsStates.SUCCESS]?.invoke()
                renderUpdateResult(true)
                // NFC detection stops only on success. The error branch leaves it running so the
                // user can try again.
                viewModel.stopNfcDetection()
            }

            UpdateStatus.ERROR -> {
                Timber.e("Progress bar: error, so now hiding progress bar")
                renderUpdateResult(false, errorMessage)

            }

            else -> {
            }
        }
    }

    /**
     * Zeroes the top-level timing and command counters imported from util, along with the local
     * NFC and indicator state, and empties all ten indicators. The next attempt therefore starts
     * its calculations from zero.
     */
    private fun resetProgressBarVariables() {
        countOfReadCommands = 0
        countOfWriteCommands = 0
        delaysExceptFinalDelayInMs = 0
        finalDelayInMs = 0
        timeForCommandsInMs = 0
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
        // Tied to the view lifecycle, so the callback is removed when the view is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }

    private fun setupClickListeners() {
        binding.btnCloseFramework.setOnClickListener {
            analyticsValues[AnalyticsStates.EBT_CLOSE]?.invoke()
            (activity as? BridaviaImageEbtActivity)?.closeFramework()
        }

        binding.btnTryAgain.setOnClickListener { tryAgain() }

        binding.layoutImageEbtInfo.btnActivateWithNfc.setOnClickListener {
            // Without NFC on the phone, the disabled notice is shown and no analytics event is
            // sent.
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
        // Only a successful bag check-in leads to scanning, and only once Bluetooth prerequisites
        // pass.
        viewModel.bagEbtState.observe(viewLifecycleOwner, EventObserver { state ->
            when (state) {
                BagCheckInState.Success -> {
                    if (checkBluetoothPrerequisites()) {
                        viewModel.startScanningUpdateImage(requireActivity() as AppCompatActivity)
                    }
                }
                else -> {
                }
            }
        })

        viewModel.deviceImage.observe(viewLifecycleOwner) { resId ->
            binding.ivDeviceType.setImageResource(resId)
        }

        viewModel.updateStatus.observe(viewLifecycleOwner, EventObserver {
            renderUpdateStatus(it)
        })

        viewModel.libraryError.observe(viewLifecycleOwner, EventObserver {
            renderUpdateStatus(UpdateStatus.ERROR, it)
        })

        viewModel.nfcSupported.observe(viewLifecycleOwner) { nfcSupported ->
            binding.layoutImageEbtInfo.setNfcSupportedByPhone(nfcSupported)
            // The phone's NFC support comes from LiveData, while the EBT's support is read from
            // the library each time the value changes.
            binding.layoutImageEbtInfo.setNfcSupportedByEbt(bridaviaEbtLibrary.doesEbtSupportNfc())
        }

        // Only an explicit true triggers the NFC-loss error, and only when no error is already
        // showing.
        viewModel.nfcLost.observe(viewLifecycleOwner) { lost ->
            if (lost == true && !isShowingError) {
                renderUpdateResult(false, getString(R.string.bridavia_nfc_update_error_title))
            }
        }

        viewModel.showNfcInstructions.observe(viewLifecycleOwner) { showInstructions ->
            if (showInstructions == true) {
                // Waits 1 s before showing the overlay. The handler is local, so the callback is
                // not among those cleared in onDestroy.
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    showNfcInstructions()
                }, 1000)
            }
        }
    }

    private fun showNfcInstructions() {
        // An EBT without NFC support never shows the overlay, regardless of the phone.
        if (!bridaviaEbtLibrary.doesEbtSupportNfc()) return

        // An overlay that is already visible is left alone, so a repeated request neither restarts
        // the fade nor re-sends the event.
        if (binding.layoutEbtInstructions.root.visibility != View.VISIBLE) {
            if (bridaviaEbtLibrary.isNfcAvailable) {
                analyticsListener?.onAction(
                    actionEvent = ActionEvent.UPDATE_IMAGE_EBT_ACTIVATE_NFC
                )
                with(binding.layoutEbtInstructions) {
                    // Rewinds the Lottie animation so it plays from the start each time the
                    // overlay appears.
                    lottieInstructions.progress = 0f
                    root.apply {
                        // Sets alpha to 0 before making the view visible, so the fade-in starts
                        // from transparent rather than flashing at full opacity.
                        alpha = 0f
                        visibility = View.VISIBLE
                        animate()
                            .alpha(1f)
                            .setDuration(animationDuration.toLong())
                            .setListener(null)
                    }
                }
                viewModel.areNfcInstructionsShowing = true
                viewModel.setUserActivationPreference(ActivationPreference.NFC)
            } else {
                showNfcDisabled()
            }
        }
    }

    private fun showProgress(progress: Int) {
        // The second argument animates the bar to the new value.
        binding.pbUpdatingTag.setProgress(progress, true)
    }

    /**
     * Verifying fills indicators 2 to 10 at once, whatever the timers had reached, and stops both
     * timers so they cannot overwrite the full row or the text.
     */
    private fun showVerifying() {
        Timber.d("Progress bar: 10 filled indicators, so now cancelling progressBarRepeaterJob and finalDelayTimer - text: verifying...")
        progressBarRepeaterJob?.cancel()
        finalDelayTimer?.cancel()

        analyticsValues[AnalyticsStates.VERIFYING]?.invoke()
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
        startAnimatingLoadingDots(
            binding.tvImageProgress,
            getString(R.string.bridavia_update_verify)
        )
        // Clears any NFC "keep steady" subtitle left from earlier phases.
        binding.tvImageSubtitle.text = ""
    }

    private fun startFinalDelayTimer() {
        val countDownInterval = TimeUnit.SECONDS.toMillis(1)
        // Ticks once per second over finalDelayInMs. Each tick stops the dot animation so the
        // countdown text is not replaced.
        finalDelayTimer = object : CountDownTimer(finalDelayInMs, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds to the nearest second. For example, 4600 ms left shows 5 and 1400 ms
                // shows 1, which picks the singular string.
                val secondsLeft =
                    (millisUntilFinished.toDouble() / TimeUnit.SECONDS.toMillis(1)).roundToInt()
                Timber.d("Progress bar, text: Updating, $secondsLeft seconds left...")
                stopAnimatingLoadingDots()
                binding.tvImageProgress.text = getString(
                    if (secondsLeft == 1) R.string.bridavia_count_down_singular else R.string.bridavia_count_down_plural,
                    secondsLeft
                )
            }

            override fun onFinish() {
                Timber.d("Progress bar, text: Updating, 0 seconds left...")
                binding.tvImageProgress.text =
                    getString(R.string.bridavia_count_down_plural, 0)
            }
        }.apply { start() }
    }

    private fun tryAgain() {
        // Starts scanning again and passes a block that restores the start layout: info and text
        // visible, progress hidden, close button shown and bar at 0. The retry analytics event is
        // sent after the call.
        viewModel.startScanningUpdateImage(requireActivity() as AppCompatActivity) {
            binding.ivRegisterResult.visibility = View.GONE
            binding.layoutEbtText.root.visibility = View.VISIBLE
            binding.layoutImageEbtInfo.root.visibility = View.VISIBLE
            binding.updateProgressGroup.visibility = View.GONE
            binding.toolbar.btnBack.visibility = View.GONE
            binding.toolbar.btnClose.visibility = View.VISIBLE
            showProgress(0)
        }
        analyticsValues[AnalyticsStates.TRY_AGAIN]?.invoke()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModelFactory = injection().viewModelFactory
        // Scoped to the activity's ViewModelStore, so this fragment shares state with anything
        // else in the same activity that requests this view model.
        viewModel = ViewModelProvider(
            requireActivity().viewModelStore,
            viewModelFactory
        )[BridaviaEbtViewModel::class.java]

        bridaviaEbtLibrary = injection().bridaviaEbtLibrary
        // Read once here and reused for every overlay fade.
        animationDuration = resources.getInteger(android.R.integer.config_shortAnimTime)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Data binding uses the fragment as lifecycle owner so bound expressions like
        // showNfcInstructionAnimation update the views.
        binding = BridaviaFragmentImageEbtBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = this

        setupClickListeners()
        setOnBackListener()

        setupToolbar(binding.toolbar, true, false)

        binding.layoutEbtInstructions.labelLink.setUnderLineText()

        // Loads the stored activation preference from the view model before the screen appears.
        viewModel.getActivationPreference()
        analyticsValues[AnalyticsStates.ON_APPEAR]?.invoke()
        // Gives the view model the host app's UUID and the framework version string.
        viewModel.setAppUuidAndFrameworkVersion(BridaviaEbtFramework.getInstance().appUuid, "1.26.1")
        return binding.root
    }

    /**
     * Stops the pending handler steps and the countdown so they do not touch the binding after the
     * fragment is gone. Coroutines in lifecycleScope are cancelled with the lifecycle.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Remove any pending callbacks
        initAndConnectHandler.removeCallbacksAndMessages(null)
        noConnectAfterNfcDetectionHandler.removeCallbacksAndMessages(null)
        finalDelayTimer?.cancel()
    }

    override fun onStart() {
        super.onStart()
        // Runs the view model's preflight each time the screen becomes visible.
        viewModel.preflight()
    }

    /**
     * Scanning and NFC detection stop whenever the screen leaves the foreground, and preflight
     * runs again on return.
     */
    override fun onStop() {
        super.onStop()
        viewModel.stopScanning()
        viewModel.stopNfcDetection()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers are registered here, after the view exists, because they use
        // viewLifecycleOwner and write to the binding.
        setupLiveData()
    }
}
