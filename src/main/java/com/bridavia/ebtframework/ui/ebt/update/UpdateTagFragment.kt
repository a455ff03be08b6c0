/*
 * Drives the screen that updates or clears an electronic bag tag, turning LiveData events from an
 * activity-scoped BridaviaViewModel into UI. Status events go through renderUpdateStatus. It fills
 * the first progress indicator after a 780 ms delay, fills more with timed coroutines while
 * sending and during the final delay, and ends in renderUpdateResult for success or error. The
 * timed fills share lastFilledIndicator, amountOfIndicatorsForSending and top-level timing values
 * from the util package, which resetProgressBarVariables zeroes. Scanning starts in onStart when
 * updating, or after a successful check-in when clearing, and stops in onStop. The NFC instruction
 * panel and the barcode panel fade opposite each other, and areNfcInstructionsShowing decides what
 * back does.
 */
package com.bridavia.ebtframework.ui.ebt.update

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
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bridavia.ebtframework.BridaviaEbtFramework
import com.bridavia.ebtframework.R
import com.bridavia.ebtframework.databinding.BridaviaFragmentUpdateEbtBinding
import com.bridavia.ebtframework.di.injection
import com.bridavia.ebtframework.model.ActivationPreference
import com.bridavia.ebtframework.model.BagCheckInState
import com.bridavia.ebtframework.model.UpdateStatus
import com.bridavia.ebtframework.model.analytics.ActionEvent
import com.bridavia.ebtframework.model.analytics.StateEvent
import com.bridavia.ebtframework.model.analytics.ViewAppearEvent
import com.bridavia.ebtframework.ui.BridaviaFragment
import com.bridavia.ebtframework.ui.BridaviaUpdateEbtActivity
import com.bridavia.ebtframework.ui.BridaviaViewModel
import com.bridavia.ebtframework.ui.ebt.AnalyticsStates
import com.bridavia.ebtframework.util.countOfReadCommands
import com.bridavia.ebtframework.util.countOfWriteCommands
import com.bridavia.ebtframework.util.delaysExceptFinalDelayInMs
import com.bridavia.ebtframework.util.finalDelayInMs
import com.bridavia.ebtframework.util.timeForCommandsInMs
import com.bridavia.ebtframework.util.ext.dayInYearToDateString
import com.bridavia.ebtframework.util.ext.fadeIn
import com.bridavia.ebtframework.util.ext.safeLaunch
import com.bridavia.ebtframework.util.ext.setUnderLineText
import com.bridavia.ebtframework.util.ext.toIsClearingBundle
import com.bridavia.ebtframework.util.mvvm.EventObserver
import com.bridavia.ebtlibrary.BridaviaEbtLibrary
import com.bridavia.ebtlibrary.model.DecodedLabelData
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import timber.log.Timber
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import kotlin.math.roundToLong

class UpdateTagFragment : BridaviaFragment() {

    /**
     * Navigation arguments: isClearingTag switches texts, the scanning start and toolbar buttons
     * between updating and clearing, while isClearingTagWithinOtherFlow only affects the toolbar.
     */
    private val args: UpdateTagFragmentArgs by navArgs()

    /**
     * May be null; every use goes through a safe call, so with no listener no analytics events are
     * sent.
     */
    private val analyticsListener = BridaviaEbtFramework.getInstance().analyticsListener

    /**
     * Runs the 780 ms delayed fill of the first indicator; it is cleared before each new post, on
     * SENDING and in onDestroy.
     */
    private val initAndConnectHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the 3 s no-connection timeout started after the first NFC indicator fills; every
     * renderUpdateStatus call clears it, so any later status cancels the timeout.
     */
    private val noConnectAfterNfcDetectionHandler = Handler(Looper.getMainLooper())

    /**
     * True while the NFC instruction panel is shown; both back handlers use it to close the panel
     * instead of leaving the screen.
     */
    private var areNfcInstructionsShowing: Boolean = false
    /**
     * System short animation time in ms, read in onCreate and used for every panel fade.
     */
    private var animationDuration: Int = 0
    private lateinit var viewModel: BridaviaViewModel
    private lateinit var bridaviaEbtLibrary: BridaviaEbtLibrary
    /**
     * Copied from the view model's LiveData; when true, a successful result doesn't offer the
     * button for checking in more bags.
     */
    private var canCheckInOnlyOneBag: Boolean = false
    /**
     * The coroutine currently filling indicators, either the sending one or the final-delay one;
     * FINAL_DELAY replaces it, and showVerifying and renderUpdateResult cancel it.
     */
    private var progressBarRepeaterJob: Job? = null
    /**
     * Assigned in onCreateView; as a lateinit property, reading it earlier throws.
     */
    internal lateinit var binding: BridaviaFragmentUpdateEbtBinding
    /**
     * Countdown shown during the final delay; cancelled on verifying, on any result and in
     * onDestroy.
     */
    private var finalDelayTimer: CountDownTimer? = null

    /**
     * Set once an error result is shown, so that later errors (NFC lost, no connection) don't replace it.
     */
    private var isShowingError: Boolean = false

    /**
     * Set in NFC_DETECTED right after resetProgressBarVariables clears it; selects the subtitles
     * that ask the user to hold the phone steady.
     */
    internal var isUpdatingViaNfc: Boolean = false

    /**
     * Last filled progress indicator; UpdateStatus.FINAL_DELAY continues filling from here.
     */
    internal var lastFilledIndicator: Int = 0

    /** Number of the 7 shared indicators filled while sending, based on timeForCommandsInMs relative to timeForCommandsInMs + finalDelayInMs.
     * Usage: if amountOfIndicatorsForSending== 2, then 2 indicators are filled and afterwards, for UpdateStatus.FINAL_DELAY, 5 (7 minus 2) should be filled.
     * */
    internal var amountOfIndicatorsForSending: Int = 0

    /**
     * Maps each analytics state to the listener call it fires; looking up an absent key returns
     * null and the safe invoke then skips the event.
     */
    private val analyticsValues = mapOf<AnalyticsStates, () -> Unit>(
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

    /**
     * The getter builds a new lambda on each read, and that lambda reads areNfcInstructionsShowing
     * when it runs.
     */
    override val onBackPressed: () -> Unit
        get() {
            return {
                // With the panel open, back only closes it and records BUTTON as the activation
                // preference; otherwise the colour indicators go back to inactive before the
                // default back behaviour runs.
                if (areNfcInstructionsShowing) {
                    hideNfcInstructions()
                    viewModel.setUserActivationPreference(ActivationPreference.BUTTON)
                } else {
                    resetColorIndicators()
                    super.onBackPressed.invoke()
                }
            }
        }

    /**
     * Fades the NFC instructions out and, unless a tag is being cleared, fades the barcode panel
     * back in. The GONE check makes repeated calls do nothing, which matters because
     * renderUpdateStatus calls this on every status.
     */
    private fun hideNfcInstructions() {

        if (binding.layoutEbtInstructions.root.visibility == View.GONE) return

        // When clearing, the barcode panel stays hidden, in line with onCreateView making it
        // invisible for that mode.
        if (args.isClearingTag) {
            binding.layoutBarcode.root.visibility = View.GONE
        } else {
            binding.layoutBarcode.root.visibility = View.VISIBLE
            binding.layoutBarcode.root.apply {
                // Starting from alpha 0 lets the fade show even though showNfcInstructions left
                // the panel INVISIBLE at alpha 0.
                alpha = 0f
                visibility = View.VISIBLE
                animate()
                        .alpha(1f)
                        .setDuration(animationDuration.toLong())
                        .setListener(null)
            }
        }

        // The panel only becomes GONE when its fade ends, so during the fade it still counts as
        // VISIBLE and showNfcInstructions skips it.
        binding.layoutEbtInstructions.root.animate()
                .alpha(0f)
                .setDuration(animationDuration.toLong())
                .setListener(
                        object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                binding.layoutEbtInstructions.root.visibility = View.GONE
                            }
                        }
                )

        // Cleared at once rather than at animation end, so a back press during the fade leaves the
        // screen.
        areNfcInstructionsShowing = false
        viewModel.setUserActivationPreference(ActivationPreference.BUTTON)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val viewModelFactory = injection().viewModelFactory
        val activity = requireActivity()
        // The view model comes from the activity's ViewModelStore, so this fragment shares one
        // instance, and its LiveData, with other fragments of the same activity.
        viewModel = ViewModelProvider(
                activity.viewModelStore,
                viewModelFactory
        ).get(BridaviaViewModel::class.java)
        bridaviaEbtLibrary = injection().bridaviaEbtLibrary

        // Retrieve and cache the system's default "short" animation time.
        animationDuration = resources.getInteger(android.R.integer.config_shortAnimTime)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Giving the binding a lifecycle owner lets layout expressions observe LiveData; the state
        // indicators start hidden.
        binding = BridaviaFragmentUpdateEbtBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = this
        binding.showStateIndicators = false

        setupClickListeners()
        // showClose and showBack are exact opposites: close appears only when clearing a tag
        // outside another flow, back in every other case.
        setupToolbar(
                binding = binding.toolbar,
                showProfile = false,
                showClose = (args.isClearingTag && !args.isClearingTagWithinOtherFlow),
                showBack = (!args.isClearingTag || args.isClearingTagWithinOtherFlow),
                onBackPressed = {
                    when {
                        // Toolbar back mirrors onBackPressed, but navigates up directly and
                        // doesn't reset the colour indicators.
                        areNfcInstructionsShowing -> hideNfcInstructions()
                        else -> findNavController().navigateUp()
                    }
                }
        )

        binding.layoutEbtInstructions.labelLink.setUnderLineText()
        // When clearing and the prerequisites hold, a single-bag check-in runs with updateEbt set;
        // scanning then waits for the Success event observed in setupLiveData, and the barcode
        // panel turns INVISIBLE so it keeps its space.
        val preRequisitesMet = checkBluetoothPrerequisites(isClearingTag = args.isClearingTag)
        if (preRequisitesMet && args.isClearingTag) {
            viewModel.setCanCheckInOnlyOneBag(true)
            viewModel.checkIn(updateEbt = true)
            binding.layoutBarcode.root.visibility = View.INVISIBLE
        }
        viewModel.getActivationPreference()
        analyticsListener?.onViewAppear(ViewAppearEvent.UPDATE_EBT)

        if (args.isClearingTag) {
            // Clearing hands the app UUID and a fixed framework version string to the view model.
            viewModel.setAppUuidAndFrameworkVersion(
                    BridaviaEbtFramework.getInstance().appUuid,
                    "1.26.1"
            )
        }

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending handler runnables and the countdown so none of them touch the binding
        // after the fragment is destroyed.
        initAndConnectHandler.removeCallbacksAndMessages(null)
        noConnectAfterNfcDetectionHandler.removeCallbacksAndMessages(null)
        finalDelayTimer?.cancel()
    }

    override fun onStart() {
        super.onStart()
        // Updating starts scanning every time the fragment starts, if the Bluetooth prerequisites
        // hold; clearing starts scanning from the check-in observer instead.
        if (!args.isClearingTag && checkBluetoothPrerequisites()) {
            viewModel.startScanning(activity = requireActivity() as AppCompatActivity)
        }
    }

    override fun onStop() {
        super.onStop()
        // Both scanning and NFC detection stop here; for updates onStart scans again, while
        // clearing does not restart scanning in onStart.
        viewModel.stopScanning()
        viewModel.stopNfcDetection()
    }

    private fun openInstructionWebsite() {
        // Falls back to a fixed instructions page when the view model holds no explanation URL;
        // the page opens in whatever app handles ACTION_VIEW.
        val url = viewModel.nfcExplanationUrl.value ?: "https://ebt-vendor.example/nfc-instructions/"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }

    /**
     * Fills the barcode panel with name, booking reference and one row per flight leg taken from
     * the decoded label data.
     */
    private fun renderLabelDataBarcode(data: DecodedLabelData) {

        binding.layoutBarcode.tvName.text = data.passengerNameData
        binding.layoutBarcode.tvBookingProvider.text = data.pnr

        // flightData splits on commas into one segment per leg, read by position: characters 0–5
        // are the flight code, 6–8 the day of year passed with flightDate and flightDateYear to
        // dayInYearToDateString, and 13–15 the destination. Each segment must be at least 16
        // characters or substring throws. With more than three segments no branch matches and the
        // rows keep their previous text.
        data.flightData.split(",").apply {
            with(binding.layoutBarcode) {
                when (size) {
                    // One leg: the first row shows the issuing station as origin, the second the
                    // destination, and the third row is hidden.
                    1 -> {

                        labelFirst.text = getString(R.string.bridavia_destination_from)
                        tvFirstDestination.text = data.issuingStation

                        labelSecond.text = getString(R.string.bridavia_destination_to)
                        tvSecondFlightCode.text = this@apply[0].substring(0, 6)
                        tvSecondDestination.text = this@apply[0].substring(13, 16)
                        tvSecondFlightDate.text = dayInYearToDateString(this@apply[0].substring(6, 9), data.flightDate, data.flightDateYear)

                        layoutThird.visibility = View.GONE

                    }
                    // Two legs: the issuing station again fills the first row with its flight code
                    // hidden, the first segment fills the "to" row and the second segment a "via"
                    // row.
                    2 -> {
                        labelFirst.text = getString(R.string.bridavia_destination_from)
                        tvFirstFlightCode.visibility = View.GONE
                        tvFirstDestination.text = data.issuingStation

                        labelSecond.text = getString(R.string.bridavia_destination_to)
                        tvSecondFlightCode.text = this@apply[0].substring(0, 6)
                        tvSecondDestination.text = this@apply[0].substring(13, 16)
                        tvSecondFlightDate.text = dayInYearToDateString(this@apply[0].substring(6, 9), data.flightDate, data.flightDateYear)

                        labelThird.text = getString(R.string.bridavia_destination_via)
                        tvThirdFlightCode.text = this@apply[1].substring(0, 6)
                        tvThirdDestination.text = this@apply[1].substring(13, 16)
                        tvThirdFlightDate.text = dayInYearToDateString(this@apply[1].substring(6, 9), data.flightDate, data.flightDateYear)

                        layoutThird.visibility = View.VISIBLE

                    }
                    // Three legs: the issuing station isn't shown; the first segment becomes the
                    // "to" row and the other two "via" rows, and the first flight code is made
                    // visible again after a two-leg render may have hidden it.
                    3 -> {
                        labelFirst.text = getString(R.string.bridavia_destination_to)
                        tvFirstFlightCode.visibility = View.VISIBLE
                        tvFirstFlightCode.text = this@apply[0].substring(0, 6)
                        tvFirstDestination.text = this@apply[0].substring(13, 16)
                        tvFirstFlightDate.text = dayInYearToDateString(this@apply[0].substring(6, 9), data.flightDate, data.flightDateYear)

                        labelSecond.text = getString(R.string.bridavia_destination_via)
                        tvSecondFlightCode.text = this@apply[1].substring(0, 6)
                        tvSecondDestination.text = this@apply[1].substring(13, 16)
                        tvSecondFlightDate.text = dayInYearToDateString(this@apply[1].substring(6, 9), data.flightDate, data.flightDateYear)

                        labelThird.text = getString(R.string.bridavia_destination_via)
                        tvThirdFlightCode.text = this@apply[2].substring(0, 6)
                        tvThirdDestination.text = this@apply[2].substring(13, 16)
                        tvThirdFlightDate.text = dayInYearToDateString(this@apply[2].substring(6, 9), data.flightDate, data.flightDateYear)

                        layoutThird.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are registered here because they use viewLifecycleOwner and the binding, which
        // exist only once the view is created.
        setupLiveData()
    }

    /**
     * Ends the progress display: stops both fill mechanisms, hides the progress holder and
     * subtitle, shows the result icon, then the buttons and text for success or failure.
     * resetProgressBarVariables also zeroes the shared timing counters and empties the indicators,
     * so the next attempt starts from zero.
     */
    private fun renderUpdateResult(isSuccess: Boolean, errorMessage: String? = null) {
        Timber.d("Progress bar: renderUpdateResult, so now cancelling progressBarRepeaterJob and finalDelayTimer")
        progressBarRepeaterJob?.cancel()
        finalDelayTimer?.cancel()
        binding.let {
            it.holderProgress.visibility = View.GONE
            it.tvUpdateSubtitle.visibility = View.GONE
            it.ivUpdateResult.visibility = View.VISIBLE
            stopAnimatingLoadingDots()
            showProgress(100)
            resetProgressBarVariables()
            when {
                isSuccess -> {
                    // More bags are offered only when several bags are allowed; closing is always
                    // offered after success.
                    if (!canCheckInOnlyOneBag) {
                        it.btnCheckInMoreBags.apply {
                            visibility = View.VISIBLE
                            fadeIn()
                        }
                    }
                    it.btnCloseFramework.apply {
                        visibility = View.VISIBLE
                        fadeIn()
                    }
                    it.btnTryAgain.visibility = View.GONE
                    it.ivUpdateResult.setImageResource(R.drawable.bridavia_ic_check)
                    val successMessage = when {
                        args.isClearingTag -> getString(com.bridavia.ebtframework.R.string.bridavia_ebt_clear_success_title)
                        else -> getString(R.string.bridavia_update_success_title)
                    }
                    it.tvUpdateProgress.text = successMessage
                }
                else -> {
                    // Marks the error as on screen so the NFC-lost observer and the no-connection
                    // timeout don't overwrite it; the next renderUpdateStatus clears the flag.
                    isShowingError = true
                    it.btnCheckInMoreBags.visibility = View.GONE
                    it.btnTryAgain.apply {
                        visibility = View.VISIBLE
                        fadeIn()
                    }
                    it.ivUpdateResult.setImageResource(R.drawable.bridavia_bt_cross)
                    val updateErrorMessage = when {
                        args.isClearingTag -> getString(com.bridavia.ebtframework.R.string.bridavia_ebt_clear_error_title)
                        else -> getString(R.string.bridavia_update_error_title)
                    }

                    // A message from the caller, such as a library error, takes precedence over
                    // the generic update or clear error title.
                    it.tvUpdateProgress.text = errorMessage
                            ?: updateErrorMessage
                }
            }
        }
    }

    /**
     * Before branching it cancels the NFC no-connection timeout, clears isShowingError, hides the
     * instructions, info and retry views and shows the progress group, so every status starts from
     * the same layout. Indicators 1 and 2 are filled by the timer or directly, 3 to 9 by
     * coroutines while sending and during the final delay, and 10 only by showVerifying.
     */
    private fun renderUpdateStatus(status: UpdateStatus, errorMessage: String? = null) {
        noConnectAfterNfcDetectionHandler.removeCallbacksAndMessages(null)
        isShowingError = false
        hideNfcInstructions()
        binding.let {
            it.layoutEbtInstructions.root.visibility = View.GONE
            it.ivUpdateResult.visibility = View.GONE
            it.layoutUpdateEbtInfo.root.visibility = View.GONE
            it.btnTryAgain.visibility = View.GONE
            it.updateProgressGroup.visibility = View.VISIBLE
        }
        binding.apply {
            when (status) {
                UpdateStatus.NFC_DETECTED -> {
                    Timber.d("Progress bar (NFC): 0 filled indicators - Connecting (780ms until next filled indicator)")
                    showProgress(0)
                    resetProgressBarVariables()
                    // resetProgressBarVariables clears this flag, so it has to be set after that
                    // call and not before.
                    isUpdatingViaNfc = true
                    analyticsListener?.onStateChange(StateEvent.EBT_UPDATE_DEVICE_FOUND)

                    val connectingMessage = getString(R.string.bridavia_update_nfc_detected)
                    tvUpdateProgress.startAnimatingLoadingDots(connectingMessage)
                    if (isUpdatingViaNfc) tvUpdateSubtitle.setText(R.string.bridavia_nfc_phone_steady)
                    initAndConnectHandler.removeCallbacksAndMessages(null)

                    /*
                    * After 780 ms the first indicator is filled
                    * */
                    initAndConnectHandler.postDelayed({
                        Timber.d("Progress bar (NFC): 1 filled indicator")

                        ivProgress1.setImageResource(R.drawable.ic_progress_indicator_filled)
                        lastFilledIndicator = 1
                        /**
                         * If no connection follows the NFC detection within 3 seconds,
                         * an error is rendered. */

                        noConnectAfterNfcDetectionHandler.removeCallbacksAndMessages(null)
                        noConnectAfterNfcDetectionHandler.postDelayed({
                            Timber.d("Progress bar (NFC): there was no connection established after NFC detection, so showing error")

                            // Keeps an error already on screen, such as the NFC-lost message, from
                            // being replaced.
                            if (!isShowingError) {
                                renderUpdateStatus(UpdateStatus.ERROR, getString(R.string.bridavia_error_bluetooth_no_connection))
                            }

                        }, 3_000)
                    }, 780)
                }
                // Bluetooth path: same 780 ms first fill as NFC but with no no-connection timeout
                // afterwards.
                UpdateStatus.CONNECTING -> {
                    Timber.d("Progress bar (non-NFC): 0 filled indicators - Connecting (780ms until next filled indicator)")
                    showProgress(0)
                    val connectingMessage = when {
                        args.isClearingTag -> getString(com.bridavia.ebtframework.R.string.bridavia_ebt_clear_connecting)
                        else -> getString(R.string.bridavia_update_connecting)
                    }
                    analyticsListener?.onStateChange(StateEvent.EBT_UPDATE_CONNECTING)
                    tvUpdateProgress.startAnimatingLoadingDots(connectingMessage)

                    /*
                    * After 780 ms the first indicator is filled
                    * */
                    initAndConnectHandler.removeCallbacksAndMessages(null)
                    initAndConnectHandler.postDelayed({
                        Timber.d("Progress bar (non-NFC): 1 filled indicator")

                        ivProgress1.setImageResource(R.drawable.ic_progress_indicator_filled)
                        lastFilledIndicator = 1
                    }, 780)

                }
                UpdateStatus.SENDING -> {
                    // Removing the pending first fill stops it from running later and setting
                    // lastFilledIndicator back to 1 after this sets 2.
                    initAndConnectHandler.removeCallbacksAndMessages(null)
                    ivProgress1.setImageResource(R.drawable.ic_progress_indicator_filled)
                    ivProgress2.setImageResource(R.drawable.ic_progress_indicator_filled)
                    lastFilledIndicator = 2

                    analyticsListener?.onStateChange(StateEvent.EBT_UPDATE_SENDING)

                    val transferMessage = when {
                        args.isClearingTag -> {
                            Timber.d("Progress bar, text: Clearing display...")
                            getString(com.bridavia.ebtframework.R.string.bridavia_ebt_clear_updating)
                        }
                        else -> {
                            Timber.d("Progress bar, text: Starting transfer...")
                            getString(R.string.bridavia_starting_transfer)
                        }
                    }
                    tvUpdateProgress.startAnimatingLoadingDots(transferMessage)

                    /**
                     * Seven indicators are shared between sending and the final delay, in
                     * proportion to timeForCommandsInMs and finalDelayInMs.
                     */

                    val durationOfCommandsAndTargetFilledIndicators = ((timeForCommandsInMs + finalDelayInMs).toFloat() / 7f).roundToLong()
                    // Worked example with timeForCommandsInMs 4000 and finalDelayInMs 6000: 10000
                    // ms over 7 gives one fill every 1429 ms; the ratio 0.4 times 100 times 0.07
                    // is 2.8, which toInt truncates to 2, so sending fills indicators 3 and 4 and
                    // FINAL_DELAY gets the other 5. If both times are zero the ratio is NaN and
                    // toInt yields 0.
                    amountOfIndicatorsForSending = (((timeForCommandsInMs.toFloat() / (timeForCommandsInMs + finalDelayInMs).toFloat()) * 100) * 0.07f).toInt()
                    Timber.d("Progress bar, total duration (timeForCommandsInMs + finalDelayInMs): ${timeForCommandsInMs + finalDelayInMs}ms, which means filling one indicator per every ${durationOfCommandsAndTargetFilledIndicators}ms " +
                            "and timeForCommandsInMs is ${((timeForCommandsInMs.toFloat() / (timeForCommandsInMs + finalDelayInMs).toFloat()) * 100) * 0.07f}/7.0, so filling $amountOfIndicatorsForSending indicator(s) in total for sending")
                    // Each pass fills the next indicator before waiting, so the first fill comes
                    // as soon as SENDING arrives; starting from 2, at most seven passes reach
                    // indicator 9.
                    progressBarRepeaterJob = lifecycleScope.safeLaunch {
                        repeat(amountOfIndicatorsForSending) {
                            lastFilledIndicator++
                            Timber.d("Progress bar: $lastFilledIndicator filled indicators in UpdateStatus.SENDING")
                            when (lastFilledIndicator) {
                                3 -> ivProgress3.setImageResource(R.drawable.ic_progress_indicator_filled)
                                4 -> ivProgress4.setImageResource(R.drawable.ic_progress_indicator_filled)
                                5 -> ivProgress5.setImageResource(R.drawable.ic_progress_indicator_filled)
                                6 -> ivProgress6.setImageResource(R.drawable.ic_progress_indicator_filled)
                                7 -> ivProgress7.setImageResource(R.drawable.ic_progress_indicator_filled)
                                8 -> ivProgress8.setImageResource(R.drawable.ic_progress_indicator_filled)
                                9 -> ivProgress9.setImageResource(R.drawable.ic_progress_indicator_filled)
                            }
                            delay(durationOfCommandsAndTargetFilledIndicators)
                        }
                    }
                }
                UpdateStatus.FINAL_DELAY -> {
                    /**
                     * Fills the indicators left over after sending while the final delay
                     * counts down. */

                    Timber.d("Progress bar, arrived in UpdateStatus.FINAL_DELAY with lastFilledIndicator: $lastFilledIndicator and amountOfIndicatorsForSending: $amountOfIndicatorsForSending, so now filling ${7 - amountOfIndicatorsForSending} indicator(s) in total while counting down")

                    // Cancelling first keeps the sending coroutine from advancing
                    // lastFilledIndicator while this loop reads it.
                    progressBarRepeaterJob?.cancel()

                    startFinalDelayTimer()
                    // Continuing the example: 6000 ms over the 5 remaining indicators is 1200 ms
                    // each, and with lastFilledIndicator at 4 the loop fills indicators 5 to 9. If
                    // sending was cut short, lastFilledIndicator is lower and the fills stop short
                    // of 9 by the same amount.
                    val finalDelayInMsPerIndicator = (finalDelayInMs.toFloat() / (7 - amountOfIndicatorsForSending).toFloat()).roundToLong()
                    Timber.d("Progress bar, total duration (finalDelayInMs): $finalDelayInMs" +
                            "ms, so filling one indicator per every ${finalDelayInMsPerIndicator}ms")
                    progressBarRepeaterJob = lifecycleScope.safeLaunch {
                        // Unlike the sending loop, this one adds its index to lastFilledIndicator
                        // without changing it, so the value stays where sending left it until
                        // showVerifying sets 10.
                        repeat(7 - amountOfIndicatorsForSending) {
                            val currentFilledIndicator = it + 1
                            Timber.d("Progress bar: ${lastFilledIndicator + currentFilledIndicator} filled indicators in UpdateStatus.FINAL_DELAY")
                            when ((lastFilledIndicator + currentFilledIndicator)) {
                                3 -> ivProgress3.setImageResource(R.drawable.ic_progress_indicator_filled)
                                4 -> ivProgress4.setImageResource(R.drawable.ic_progress_indicator_filled)
                                5 -> ivProgress5.setImageResource(R.drawable.ic_progress_indicator_filled)
                                6 -> ivProgress6.setImageResource(R.drawable.ic_progress_indicator_filled)
                                7 -> {
                                    ivProgress7.setImageResource(R.drawable.ic_progress_indicator_filled)
                                    // Reaching indicator 7 swaps the NFC subtitle for the
                                    // almost-there message.
                                    if (isUpdatingViaNfc) tvUpdateSubtitle.setText(R.string.bridavia_nfc_almost_there_keep_steady)
                                }
                                8 -> ivProgress8.setImageResource(R.drawable.ic_progress_indicator_filled)
                                9 -> ivProgress9.setImageResource(R.drawable.ic_progress_indicator_filled)
                            }
                            delay(finalDelayInMsPerIndicator)
                        }
                    }

                }
                UpdateStatus.VERIFYING -> showVerifying()
                // On success the colour indicators reset, the result shows, and NFC detection
                // stops.
                UpdateStatus.SUCCESS -> {
                    Timber.d("Progress bar: success, so now hiding progress bar")

                    analyticsListener?.onStateChange(StateEvent.EBT_UPDATE_SUCCESS)

                    resetColorIndicators()
                    renderUpdateResult(true)
                    viewModel.stopNfcDetection()
                }
                UpdateStatus.ERROR -> {
                    Timber.e("Progress bar: error, so now hiding progress bar")
                    // The error branch shows the result but stops neither scanning nor NFC
                    // detection.
                    renderUpdateResult(false, errorMessage)
                }
                else -> {}
            }
        }
    }

    /**
     * Sets the NFC, Bluetooth and combined indicators back to the inactive colour; called on back,
     * retry, more bags and success.
     */
    private fun resetColorIndicators() {
        binding.colorIndicatorNfc.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.backgroundIndicatorInactive))
        binding.colorIndicatorBluetooth.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.backgroundIndicatorInactive))
        binding.colorIndicatorNfcAndBluetooth.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.backgroundIndicatorInactive))
    }

    /**
     * Zeroes the top-level read and write command counts and delay and command times from the util
     * package that feed the indicator maths, clears the NFC flag, then empties all ten indicators.
     */
    private fun resetProgressBarVariables() {
        countOfReadCommands = 0L
        countOfWriteCommands = 0L
        delaysExceptFinalDelayInMs = 0L
        finalDelayInMs = 0L
        timeForCommandsInMs = 0L
        lastFilledIndicator = 0
        isUpdatingViaNfc = false
        binding.let {
            it.ivProgress1.setImageResource(R.drawable.ic_progress_indicator_empty)
            it.ivProgress2.setImageResource(R.drawable.ic_progress_indicator_empty)
            it.ivProgress3.setImageResource(R.drawable.ic_progress_indicator_empty)
            it.ivProgress4.setImageResource(R.drawable.ic_progress_indicator_empty)
            it.ivProgress5.setImageResource(R.drawable.ic_progress_indicator_empty)
            it.ivProgress6.setImageResource(R.drawable.ic_progress_indicator_empty)
            it.ivProgress7.setImageResource(R.drawable.ic_progress_indicator_empty)
            it.ivProgress8.setImageResource(R.drawable.ic_progress_indicator_empty)
            it.ivProgress9.setImageResource(R.drawable.ic_progress_indicator_empty)
            it.ivProgress10.setImageResource(R.drawable.ic_progress_indicator_empty)
        }
    }

    private fun setupClickListeners() {
        with(binding) {
            btnCheckInMoreBags.setOnClickListener {
                resetColorIndicators()
                // The next destination depends on the framework's current flow state, and
                // isClearingTag is passed on so the next screen keeps the same mode.
                val actionId = getActionIdForFlow(BridaviaEbtFramework.getInstance().flowState)
                findNavController().navigate(actionId, args.isClearingTag.toIsClearingBundle())
                analyticsListener?.onAction(ActionEvent.UPDATE_EBT_CHECK_IN_MORE)
            }

            btnCloseFramework.setOnClickListener {
                analyticsListener?.onAction(ActionEvent.UPDATE_EBT_CLOSE)
                (activity as? BridaviaUpdateEbtActivity)?.closeFramework()
            }

            btnTryAgain.setOnClickListener {
                resetColorIndicators()
                tryAgain()
            }

            with(layoutUpdateEbtInfo) {
                btnActivateWithNfc.setOnClickListener {
                    // Instructions appear only when the library reports NFC available; otherwise
                    // the disabled hint is shown.
                    if (bridaviaEbtLibrary.isNfcAvailable) {
                        analyticsValues[AnalyticsStates.ACTIVATE_NFC]?.invoke()
                        showNfcInstructions()
                    } else {
                        showNfcDisabled()
                    }
                }
            }

            with(layoutEbtInstructions) {
                labelLink.setOnClickListener { openInstructionWebsite() }
            }

        }
    }

    private fun setupLiveData() {

        viewModel.canCheckInOnlyOneBag.observe(viewLifecycleOwner) {
            canCheckInOnlyOneBag = it
        }

        if (args.isClearingTag) {
            // When clearing, scanning starts only once check-in reports Success, and this time
            // with the adapter check enabled.
            viewModel.bagCheckInState.observe(viewLifecycleOwner, EventObserver {
                if (it == BagCheckInState.Success) {
                    viewModel.startScanning(activity = requireActivity() as AppCompatActivity, shouldPerformAdapterCheck = true)
                }
            })
        }

        viewModel.decodedLabelData.observe(viewLifecycleOwner) {
            renderLabelDataBarcode(data = it)
        }

        // Status events and library errors both go through renderUpdateStatus; a library error
        // carries its own message into the error view.
        viewModel.updateStatus.observe(viewLifecycleOwner, EventObserver { renderUpdateStatus(it) })
        viewModel.libraryError.observe(viewLifecycleOwner, EventObserver { renderUpdateStatus(UpdateStatus.ERROR, errorMessage = it) })
        viewModel.noDevicesFound.observe(viewLifecycleOwner, EventObserver {
            findNavController().navigate(R.id.action_destination_update_ebt_to_destination_no_devices_found)
        })

        viewModel.nfcSupported.observe(viewLifecycleOwner) { bridaviaSupportsNfc ->
            binding.layoutUpdateEbtInfo.setNfcSupportedByPhone(bridaviaSupportsNfc)
            binding.layoutUpdateEbtInfo.setNfcSupportedByEbt(bridaviaEbtLibrary.doesEbtSupportNfc())
        }

        viewModel.nfcLost.observe(viewLifecycleOwner) {
            // NFC loss shows the NFC error result directly, bypassing renderUpdateStatus, unless
            // an error is already on screen.
            if (it && !isShowingError) renderUpdateResult(false, errorMessage = getString(R.string.bridavia_nfc_update_error_title))
        }

        viewModel.showNfcInstructions.observe(viewLifecycleOwner) {
            if (it) {
                val handler = Handler(Looper.getMainLooper())
                // The panel appears after 1 s; showNfcInstructions itself skips when the panel is
                // already visible or the EBT lacks NFC.
                handler.postDelayed({ showNfcInstructions() }, 1_000)
            }
        }

        viewModel.bluetoothIndicatorColor.observe(viewLifecycleOwner) {
            binding.colorIndicatorBluetooth.setBackgroundColor(ContextCompat.getColor(requireContext(), it))
            // The combined indicator changes only when both colours are equal and are either
            // Detected or Lost; any other mix leaves it at its previous colour. Example: Bluetooth
            // Detected with NFC Lost only updates the Bluetooth indicator.
            if (
                    (
                            viewModel.nfcIndicatorColor.value == it
                                    && it == R.color.backgroundIndicatorDetected
                            ) ||
                    (
                            viewModel.nfcIndicatorColor.value == it
                                    && it == R.color.backgroundIndicatorLost
                            )
            ) {
                binding.colorIndicatorNfcAndBluetooth.setBackgroundColor(ContextCompat.getColor(requireContext(), it))
            }
        }

        viewModel.nfcIndicatorColor.observe(viewLifecycleOwner) {
            binding.colorIndicatorNfc.setBackgroundColor(ContextCompat.getColor(requireContext(), it))
            // Mirror of the Bluetooth observer, so the combined check runs whichever of the two
            // colours changes last.
            if (
                    (
                            viewModel.bluetoothIndicatorColor.value == it
                                    && it == R.color.backgroundIndicatorDetected
                            ) ||
                    (
                            viewModel.bluetoothIndicatorColor.value == it
                                    && it == R.color.backgroundIndicatorLost
                            )
            ) {
                binding.colorIndicatorNfcAndBluetooth.setBackgroundColor(ContextCompat.getColor(requireContext(), it))
            }
        }
    }

    private fun showNfcInstructions() {
        // Needs an NFC-capable EBT and a panel not yet VISIBLE; if the phone's NFC isn't available
        // the disabled hint shows instead. The barcode fades to INVISIBLE rather than GONE,
        // keeping its space in the layout.
        if (bridaviaEbtLibrary.doesEbtSupportNfc() && binding.layoutEbtInstructions.root.visibility != View.VISIBLE) {

            if (bridaviaEbtLibrary.isNfcAvailable) {
                analyticsListener?.onAction(ActionEvent.UPDATE_EBT_ACTIVATE_NFC)
                binding.layoutEbtInstructions.root.apply {
                    alpha = 0f
                    visibility = View.VISIBLE
                    animate()
                            .alpha(1f)
                            .setDuration(animationDuration.toLong())
                            .setListener(null)
                }
                binding.layoutBarcode.root.animate()
                        .alpha(0f)
                        .setDuration(animationDuration.toLong())
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                binding.layoutBarcode.root.visibility = View.INVISIBLE
                            }
                        })
                areNfcInstructionsShowing = true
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

    private fun showVerifying() {
        // Stops both fill mechanisms and fills indicators 2 to 10 at once, however far the timed
        // fills got; indicator 1 isn't touched here.
        Timber.d("Progress bar: 10 filled indicators, so now cancelling progressBarRepeaterJob and finalDelayTimer - text: verifying...")
        progressBarRepeaterJob?.cancel()
        finalDelayTimer?.cancel()
        analyticsListener?.onStateChange(StateEvent.EBT_UPDATE_VERIFYING)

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

        val message = when {
            args.isClearingTag -> getString(com.bridavia.ebtframework.R.string.bridavia_ebt_clear_verify)
            else -> getString(R.string.bridavia_update_verify)
        }
        binding.tvUpdateProgress.startAnimatingLoadingDots(message)
        // The NFC steady-phone hints no longer apply once verifying starts.
        binding.tvUpdateSubtitle.text = ""
    }

    private fun startFinalDelayTimer() {
        /**
         * Counts the final delay down in whole seconds on tvUpdateProgress.
         * */

        val duration = finalDelayInMs
        val unit = TimeUnit.SECONDS.toMillis(1)
        // Counts finalDelayInMs down with a tick every 1000 ms.
        finalDelayTimer = object : CountDownTimer(duration, unit) {

            override fun onTick(millisUntilFinished: Long) {
                // Rounding to the nearest second copes with ticks that arrive a little late; for
                // example 4997 ms left shows 5, and only exactly 1 picks the singular text.
                val secondsRemaining = (millisUntilFinished.toDouble() / TimeUnit.SECONDS.toMillis(1)).roundToInt()
                Timber.d("Progress bar, text: Updating, $secondsRemaining seconds left...")
                // Stops the animated dots so they don't overwrite the countdown text.
                stopAnimatingLoadingDots()
                binding.tvUpdateProgress.text =
                        when (secondsRemaining) {
                            1 -> getString(R.string.bridavia_count_down_singular, secondsRemaining)
                            else -> getString(R.string.bridavia_count_down_plural, secondsRemaining)
                        }
            }

            override fun onFinish() {
                Timber.d("Progress bar, text: Updating, 0 seconds left...")
                // At the end the plural text shows 0 seconds.
                binding.tvUpdateProgress.text = getString(R.string.bridavia_count_down_plural, 0)
            }

        }
        finalDelayTimer?.start()
    }

    /**
     * Passes startScanning a block that hides the result icon and progress group, shows the info
     * layout and sets progress to 0; the retry analytics event fires once startScanning returns.
     */
    private fun tryAgain() = viewModel.startScanning(requireActivity() as AppCompatActivity) {
        binding.let {
            it.ivUpdateResult.visibility = View.GONE
            it.layoutUpdateEbtInfo.root.visibility = View.VISIBLE
            it.updateProgressGroup.visibility = View.GONE
            showProgress(0)
        }
    }.also {
        analyticsListener?.onAction(ActionEvent.UPDATE_EBT_BRIDAVIA_ERROR_TRY_AGAIN)
    }
}
