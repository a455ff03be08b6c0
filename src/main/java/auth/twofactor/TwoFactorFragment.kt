/*
 * Hosts the two-factor authentication flow: it reads a FlowState from its arguments, starts the
 * flow in TwoFactorAuthMainViewModel, and redraws itself from the UiEvents that view model emits.
 * Each event type goes to one private helper, which swaps the step fragment, sets the title and
 * buttons, moves the progress bar, shows a popup or finishes the activity. navigateBack ends the
 * flow on each flow's first step and otherwise pops one step off the back stack. The host activity
 * must be the login activity, since many calls cast to it. While the fragment is resumed, a logout
 * broadcast logs out and restarts that activity.
 */
package auth.twofactor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.jalvalor.android.core.ui.BaseActivity
import com.jalvalor.android.login.MyAegeanLoginActivity
import com.jalvalor.android.view.TwoFAPopUpDialog
import com.jalvalor.android.webview.WebViewActivity

import net.orandja.shadowlayout.ShadowLayout

import account.AccountRepository
import app.analytics.AnalyticsTracker.AnalyticsEvent
import app.core.DefaultBaseComponents
import app.core.NotificationsHelper
import app.core.SessionCallbacks
import app.core.SettingsHelper
import app.core.blurImage
import app.core.registerActivityReceiver
import app.core.setMarginsDp
import app.core.toSpannedHtml
import app.res.BookingBools
import app.res.LayoutIds
import app.res.StringIds
import app.res.ViewIds
import app.biometric.BiometricChecker
import loading.DialogConstants
import app.api.AegeanUrls

class TwoFactorFragment : Fragment(), DialogCallback, SessionCallbacks {

    /**
     * Read from the arguments in onCreateView; reading it before then, for example in
     * navigateBack, throws because it is lateinit.
     */
    private lateinit var flowState: FlowState

    /**
     * True when the last popup was shown blocking, with the content hidden; closing such a popup
     * then finishes the activity instead of hiding it.
     */
    private var dialogShown = false

    /**
     * Set only by a SetBackDisabled event whose disabled value is true, and never cleared in this
     * class; while it is set, navigateBack does nothing.
     */
    private var locked = false

    /**
     * Scoped to this fragment, so step fragments reach the same instance through viewModelOf; it
     * is created on first use.
     */
    private val viewModel: TwoFactorAuthMainViewModel by lazy {
        ViewModelProvider(this)[TwoFactorAuthMainViewModel::class.java]
    }

    /**
     * Called for SetBackDisabled events: it hides the back image in every case and locks back
     * navigation only when disable is true.
     */
    private fun hideLogo(disable: Boolean) {
        requireView().findViewById<ImageView>(ViewIds.back_2fa_image)!!.visibility = View.GONE

        if (disable) {
            locked = true
        }
    }

    /**
     * Runs on ShowLoadingDone and when 2FA is globally disabled. Flight tracking is updated and
     * the web view client is shown before the URL is read, so both happen even when there is no
     * onSuccessUrl argument.
     */
    private fun openSuccessUrl() {

        NotificationsHelper.getInstance().updateFlightTracking(
            SettingsHelper.getInstance().isPromoNotificationsEnabled
        )

        DefaultBaseComponents.createWebViewClient(requireContext()).onShow()

        val url = arguments?.getString("onSuccessUrl") ?: return

        BaseActivity.openWebView(
            WebViewActivity::class.java,
            Uri.parse(url),
            null,
            null,
            false
        )
    }

    /**
     * Wired to the use-PIN button: PIN is set as the quick login method before the flow advances.
     */
    private fun submitPin() {
        viewModel.setQuickLoginMethod(AuthMethod.PIN)
        viewModel.proceedToNextStep()
    }

    /**
     * Skipping is allowed exactly when the device can use biometrics.
     */
    private fun loadDeviceInfo() {
        viewModel.setSkipAllowed(
            BiometricChecker.canUseBiometrics(requireContext()))
    }

    private fun applyFlowState() {
        viewModel.updateFlowState(flowState)
    }

    /**
     * Called for ShowDialog events. With backgroundDim true the popup is blocking: the content
     * group is hidden, the popup root loses its background, and dialogShown makes closing it
     * finish the activity. In both cases the host is told that a popup is visible.
     */
    private fun showTwoFaPopUp(
        title: Int,
        text: Int,
        action: DialogAction,
        backgroundDim: Boolean
    ) {

        requireView().findViewById<TwoFAPopUpDialog>(ViewIds.twofa_popup_dialog)!!.show(
            getString(title),
            getString(text).toSpannedHtml(),
            action,
            this
        )

        requireView().findViewById<TwoFAPopUpDialog>(ViewIds.twofa_popup_dialog)!!.visibility = View.VISIBLE

        if (backgroundDim) {

            requireView().findViewById<Group>(ViewIds.twofa_content_group)!!.visibility = View.GONE
            requireView().findViewById<TwoFAPopUpDialog>(ViewIds.twofa_popup_dialog)!!
                .findViewById<ConstraintLayout>(ViewIds.popup_root_layout)!!
                .background = null

            dialogShown = true
        } else {
            dialogShown = false
        }

        (activity as MyAegeanLoginActivity).popupVisible = true
    }

    /**
     * Finishes the activity, then starts it again from its own launch intent, so it opens afresh
     * after a logout.
     */
    private fun finishAndRestart() {
        activity?.finish()
        activity?.startActivity(requireActivity().intent)
    }

    /**
     * Called from onReset after the view model has been switched to FORGOT_PIN.
     */
    private fun finishWithResult() {
        // Result code reported to the caller when the PIN is being reset
        activity?.setResult(521)
        activity?.finish()
    }

    /**
     * Called for ShowNoNetwork events. It sets the top container's margins with setMarginsDp,
     * passing 0, 127, 0, 300 on tablets and 0, -10, 0, 0 otherwise.
     */
    private fun adjustLayoutForTablet() {

        // A null context or null resources counts as not a tablet, because the comparison is with
        // true.
        val isTablet =
            context?.resources?.getBoolean(BookingBools.is_tablet) == true

        if (isTablet) {

            val params = requireView().findViewById<ConstraintLayout>(
                ViewIds.twofa_top_container
            )!!.layoutParams as ConstraintLayout.LayoutParams

            params.setMarginsDp(
                0F,
                127F,
                0F,
                300F,
                requireContext()
            )

        } else {

            val params = requireView().findViewById<ConstraintLayout>(
                ViewIds.twofa_top_container
            )!!.layoutParams as ConstraintLayout.LayoutParams

            params.setMarginsDp(
                0F,
                -10F,
                0F,
                0F,
                requireContext()
            )
        }
    }

    /**
     * The listener is attached only when the button is shown; a tap finishes the activity at once
     * through finishDelayed(0).
     */
    private fun setCloseButton(visible: Boolean) {

        if (visible) {

            requireView().findViewById<Button>(ViewIds.close_2fa_button)!!
                .setOnClickListener {
                    finishDelayed(0L)
                }

            requireView().findViewById<Button>(ViewIds.close_2fa_button)!!
                .visibility = View.VISIBLE

        } else {

            requireView().findViewById<Button>(ViewIds.close_2fa_button)!!
                .visibility = View.GONE
        }
    }

    private fun setupImageClick() {

        requireView().findViewById<ImageView>(ViewIds.back_2fa_image)!!
            .setOnClickListener {
                navigateBack()
            }
    }

    /**
     * Visibility is switched on the shadow wrapper, not on the button itself; while the button is
     * visible, its clicks go to the view model.
     */
    private fun setupPrimaryButton(
        visible: Boolean,
        text: Int,
        enabled: Boolean
    ) {

        if (visible) {

            requireView().findViewById<ShadowLayout>(ViewIds.continue_button_shadow)!!
                .visibility = View.VISIBLE

            requireView().findViewById<Button>(ViewIds.continue_button)!!
                .text = getString(text)

            requireView().findViewById<Button>(ViewIds.continue_button)!!
                .isEnabled = enabled

            requireView().findViewById<Button>(ViewIds.continue_button)!!
                .setOnClickListener {
                    viewModel.onContinueClicked()
                }

        } else {

            requireView().findViewById<ShadowLayout>(ViewIds.continue_button_shadow)!!
                .visibility = View.GONE
        }
    }

    private fun setPrimaryEnabled(enabled: Boolean) {

        requireView().findViewById<Button>(ViewIds.continue_button)!!
            .isEnabled = enabled
    }

    /**
     * Sets only the maximum; incrementProgress and decrementProgress then move progress one step
     * at a time.
     */
    private fun setProgressMax(max: Int) {

        requireView().findViewById<ProgressBar>(ViewIds.twofa_progress_bar)!!
            .max = max
    }

    /**
     * When visible, the use-PIN button submits PIN as the quick login method.
     */
    private fun setSecondaryButton(
        visible: Boolean
    ) {

        if (visible) {

            requireView().findViewById<Button>(ViewIds.use_pin_button)!!
                .setOnClickListener {
                    submitPin()
                }

            requireView().findViewById<Button>(ViewIds.use_pin_button)!!
                .visibility = View.VISIBLE

        } else {

            requireView().findViewById<Button>(ViewIds.use_pin_button)!!
                .visibility = View.GONE
        }
    }

    /**
     * Applies a ShowScreenState event: first the title, then the close, secondary and primary
     * buttons.
     */
    private fun showState(
        titleResId: Int,
        closeVisible: Boolean,
        secondaryVisible: Boolean,
        primaryVisible: Boolean,
        primaryTextResId: Int,
        primaryEnabled: Boolean
    ) {

        requireView()
            .findViewById<TextView>(ViewIds.twofa_title_text)!!
            .text = getString(titleResId)

        setCloseButton(closeVisible)

        setSecondaryButton(secondaryVisible)

        setupPrimaryButton(
            primaryVisible,
            primaryTextResId,
            primaryEnabled
        )
    }

    /**
     * Called for ShowLoginHeader events: it hides the progress bar and the step title and sets the
     * header to the login text.
     */
    private fun showLoading() {

        requireView().findViewById<ProgressBar>(ViewIds.twofa_progress_bar)!!
            .visibility = View.GONE

        requireView().findViewById<TextView>(ViewIds.twofa_title_text)!!
            .visibility = View.GONE

        requireView().findViewById<TextView>(ViewIds.twofa_header_text)!!
            .text = getString(StringIds.login_header_title)
    }

    /**
     * Blurs the top image, passing 4.0f to blurImage.
     */
    private fun scaleTopImage() {

        val image = requireView().findViewById<ImageView>(ViewIds.top_2fa_image)!!

        image.blurImage(4.0f)
    }

    /**
     * Replaces the step container through the activity's fragment manager. With add true, the step
     * goes on the back stack so that navigateBack can pop it. The view model is told in either
     * case, after the commit is requested.
     */
    private fun showFragment(fragment: Fragment, add: Boolean) {

        val transaction = activity
            ?.supportFragmentManager
            ?.beginTransaction()
            ?.replace(
                ViewIds.twofa_fragment_container,
                fragment
            )

        if (add) {

            transaction
                ?.addToBackStack(null)
                ?.commit()

        } else {

            transaction?.commit()
        }

        viewModel.showProgressIfNeeded()
    }

    /**
     * Called for HideLoading events: it shows the host's app-scope loading with a callback that
     * finishes the activity.
     */
    private fun showExitDialog() {

        (activity as MyAegeanLoginActivity)
            .showLoading(DialogConstants.DialogScope.APP) {
                requireActivity().finish()
            }
    }

    private fun showErrorToast() {

        Toast.makeText(
            context,
            StringIds.network_error_message,
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * Active only between onResume and onPause.
     */
    private val logoutReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            // The flow's own logout sends this broadcast too: a finishing screen must not log out again (a loop).
            if ("USER_LOGGED_OUT" == intent.action && activity?.isFinishing == false) {
                // With zero delay and no toast, the logout and restart run on the next main-loop
                // pass.
                finishWithToast(
                    0L,
                    false
                )
            }
        }
    }

    /**
     * Reports the start event of the flow held by the view model; QUICK_LOGIN reports nothing.
     */
    private fun sendFlowAnalytics() {

        when (viewModel.flowState) {

            FlowState.INITIAL_SETUP ->
                DefaultBaseComponents.localRepository.reportEvent(AnalyticsEvent.factory.twoFaSetupStarted())

            FlowState.FORGOT_PIN ->
                DefaultBaseComponents.localRepository.reportEvent(AnalyticsEvent.factory.twoFaForgotPasswordStarted())

            FlowState.TWO_FACTOR_VERIFICATION ->
                DefaultBaseComponents.localRepository.reportEvent(AnalyticsEvent.factory.twoFaVerifyStarted())

            else -> Unit
        }
    }

    private val stateObserver = Observer<TwoFactorAuthMainViewModel.UiEvent> {
        handleViewState(it)
    }

    /**
     * Bound to the view lifecycle, so events stop when the view is destroyed and are observed
     * again for a new view.
     */
    private fun setObserver() {

        viewModel.screenEvents
            .observe(viewLifecycleOwner, stateObserver)
    }

    /**
     * Raises progress by one for each ShowPinAction event; ProgressBar keeps the value at or below
     * max, so extra steps leave it there.
     */
    private fun incrementProgress() {

        val progressBar = requireView().findViewById<ProgressBar>(ViewIds.twofa_progress_bar)!!

        progressBar.progress = progressBar.progress + 1
    }

    /**
     * Unlike incrementProgress, this tolerates a missing view. It lowers progress by one, so 2
     * becomes 1, and ProgressBar keeps the value at or above 0.
     */
    private fun decrementProgress() {

        if (view?.findViewById<ProgressBar>(ViewIds.twofa_progress_bar) != null) {

            val progressBar = view?.findViewById<ProgressBar>(ViewIds.twofa_progress_bar)

            progressBar?.progress = progressBar?.progress?.minus(1) ?: 0
        }
    }

    /**
     * Each event type goes to exactly one helper, in the pairings the code sets: for example,
     * ShowNoNetwork adjusts the layout, ShowStep dismisses the login overlay and SetBackEnabled
     * toggles the primary button. Event types not listed here are ignored.
     */
    private fun handleViewState(event: TwoFactorAuthMainViewModel.UiEvent) {

        if (event is TwoFactorAuthMainViewModel.UiEvent.ShowFragment) {
            showFragment(event.fragment, event.addToBackStack)

        } else if (event is TwoFactorAuthMainViewModel.UiEvent.ShowScreenState) {
            showState(
                event.titleResId,
                event.closeButtonVisible,
                event.secondaryVisible,
                event.primaryVisible,
                event.primaryTextResId,
                event.primaryEnabled
            )

        } else if (event is TwoFactorAuthMainViewModel.UiEvent.ShowProgressStep) {
            setProgressMax(event.max)

        } else if (event is TwoFactorAuthMainViewModel.UiEvent.NoPinAction) {
            hideProgress()

        } else if (event is TwoFactorAuthMainViewModel.UiEvent.ShowPinAction) {
            incrementProgress()

        } else if (event is TwoFactorAuthMainViewModel.UiEvent.ShowDialog) {
            showTwoFaPopUp(
                event.titleResId,
                event.mainTextResId,
                event.action,
                event.blocking
            )

        } else if (event is TwoFactorAuthMainViewModel.UiEvent.ShowLoginHeader) {
            showLoading()

        } else if (event is TwoFactorAuthMainViewModel.UiEvent.ShowDelay) {
            finishDelayed(event.delay)

        } else if (event is TwoFactorAuthMainViewModel.UiEvent.ShowLoadingDone) {
            openSuccessUrl()

        } else if (event is TwoFactorAuthMainViewModel.UiEvent.ShowNoNetwork) {
            adjustLayoutForTablet()

        } else if (event is TwoFactorAuthMainViewModel.UiEvent.HideLoading) {
            showExitDialog()

        } else if (event is TwoFactorAuthMainViewModel.UiEvent.ShowStep) {
            dismissLoginOverlay()

        } else if (event is TwoFactorAuthMainViewModel.UiEvent.ShowNetworkError) {
            showErrorToast()

        } else if (event is TwoFactorAuthMainViewModel.UiEvent.SetBackDisabled) {
            hideLogo(event.disabled)

        } else if (event is TwoFactorAuthMainViewModel.UiEvent.SetBackEnabled) {
            setPrimaryEnabled(event.enabled)

        } else if (event is TwoFactorAuthMainViewModel.UiEvent.ShowFetchProfileFailure) {
            finishWithToast(event.delayMillis, event.showToast)
        }
    }

    /**
     * Posts the finish to the main looper after delayMs; the fragment may be detached by then, so
     * the activity is read null-safely.
     */
    private fun finishDelayed(delayMs: Long) {

        Handler(Looper.getMainLooper())
            .postDelayed({
                activity?.finish()
            }, delayMs)
    }

    /**
     * Called for ShowStep events; it hides the host's app-scope loading only while the fragment is
     * attached.
     */
    private fun dismissLoginOverlay() {

        if (activity != null) {

            (activity as MyAegeanLoginActivity)
                .hideLoading(DialogConstants.DialogScope.APP)
        }
    }

    /**
     * Called for NoPinAction events.
     */
    private fun hideProgress() {

        requireView().findViewById<ProgressBar>(ViewIds.twofa_progress_bar)!!
            .visibility = View.GONE
    }

    /**
     * Closing a blocking popup finishes the activity, while a non-blocking one is only hidden. In
     * both cases the host's popup flag is cleared.
     */
    override fun onDialogClosed() {

        if (dialogShown) {
            activity?.finish()
        } else {
            requireView().findViewById<TwoFAPopUpDialog>(ViewIds.twofa_popup_dialog)!!
                .visibility = View.GONE
        }

        (activity as MyAegeanLoginActivity).popupVisible = false
    }

    /**
     * Passes this fragment to the host as its flow callback.
     */
    private fun attachToActivity() {

        (activity as MyAegeanLoginActivity)
            .setFlowCallback(this)
    }

    /**
     * The 2fa_current_flow_state argument must hold a FlowState; a missing argument fails the
     * non-null cast.
     */
    private fun readFlowState() {

        flowState =
            arguments?.getSerializable("2fa_current_flow_state") as FlowState
    }

    /**
     * The global 2FA switch is checked before the state is read, so a disabled flow opens the
     * success URL and finishes while the layout is still being inflated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        autoCompleteIfLoggedIn()

        readFlowState()

        return inflater.inflate(
            LayoutIds.fragment_two_factor_auth,
            container,
            false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Undoes what onResume set: back presses go back to the activity.
     */
    override fun onDetach() {
        super.onDetach()
        (activity as MyAegeanLoginActivity).fragmentHandlesBack = false
    }

    /**
     * Logout broadcasts stop reaching this fragment until onResume registers the receiver again, so
     * it is never registered twice.
     */
    override fun onPause() {
        super.onPause()
        (activity as MyAegeanLoginActivity).unregisterReceiver(logoutReceiver)
    }

    override fun onResume() {
        super.onResume()
        (activity as MyAegeanLoginActivity).fragmentHandlesBack = true

        // Uses the same action that the receiver checks.
        val filter = IntentFilter("USER_LOGGED_OUT")
        (activity as MyAegeanLoginActivity).registerActivityReceiver(logoutReceiver, filter)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupImageClick()

        setObserver()

        attachToActivity()

        // skipAllowed must be set before applyFlowState starts the flow. Recreated after a turn, the
        // screen keeps its view model and its step, so the flow starts only while no step was shown.
        loadDeviceInfo()

        if (viewModel.screenState == null) applyFlowState()

        scaleTopImage()
    }

    /**
     * After delayMs on the main looper, it logs out, finishes and restarts the activity, then
     * shows the logout toast only if showToast is true.
     */
    private fun finishWithToast(
        delayMs: Long,
        showToast: Boolean
    ) {

        Handler(Looper.getMainLooper())
            .postDelayed({

                DefaultBaseComponents
                    .createDefaultConfig()
                    .unsubMabAndLogOut()

                finishAndRestart()

                if (showToast) {

                    Toast.makeText(
                        requireContext(),
                        StringIds.logout_toast_message,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }, delayMs)
    }

    /**
     * Used when backing out of a flow's first step: it logs out, reports the flow's start event,
     * then finishes.
     */
    private fun completeFlow() {

        DefaultBaseComponents
            .createDefaultConfig()
            .unsubMabAndLogOut()

        sendFlowAnalytics()

        activity?.finish()
    }

    /**
     * When 2FA is globally disabled, the whole flow is skipped: the success URL opens and the
     * activity finishes.
     */
    private fun autoCompleteIfLoggedIn() {

        if (AccountRepository.instance.isTwoFAGlobalDisable) {

            openSuccessUrl()

            activity?.finish()
        }
    }

    /**
     * Also wired to the back image. A flow's first step ends it: INITIAL_SETUP on SECURITY_INFO,
     * and TWO_FACTOR_VERIFICATION or FORGOT_PIN on OTP_CHANNEL_PREFERENCE, call completeFlow.
     * QUICK_LOGIN on QUICK_LOGIN_PIN finishes this activity and those below it with the same
     * affinity. Any other pair pops one step, and progress drops by one in every case that is not
     * locked.
     */
    fun navigateBack() {

        if (locked) return

        // flowState here is the value read from the arguments, not the view model's.
        val state = viewModel.screenState

        when {

            flowState == FlowState.INITIAL_SETUP &&
                    state == AuthStep.SECURITY_INFO -> {

                completeFlow()
            }

            (flowState == FlowState.TWO_FACTOR_VERIFICATION ||
                    flowState == FlowState.FORGOT_PIN) &&
                    state == AuthStep.OTP_CHANNEL_PREFERENCE -> {

                completeFlow()
            }

            flowState == FlowState.QUICK_LOGIN &&
                    state == AuthStep.QUICK_LOGIN_PIN -> {

                activity?.finishAffinity()
            }

            else -> {

                activity?.supportFragmentManager?.popBackStack()
            }
        }

        decrementProgress()
    }

    /**
     * Finishes the activity, then opens the profile page in the web view.
     */
    override fun onOpenProfile() {

        activity?.finish()

        BaseActivity.openWebView(WebViewActivity::class.java,
            AegeanUrls.WebPageUrl(getString(StringIds._path_myaegean_profile_)).build(), null, null, false)
    }

    /**
     * Handled the same way as onDialogClosed, whether or not the popup is blocking.
     */
    override fun onDismissRequested() {
        onDialogClosed()
    }

    /**
     * Logs out passing false, switches the view model to FORGOT_PIN and reports the abort;
     * finishWithResult then returns 521 and finishes.
     */
    override fun onReset() {

        DefaultBaseComponents
            .createDefaultConfig()
            .unsubMabAndLogOut(false)

        viewModel.setFlowState(FlowState.FORGOT_PIN)

        DefaultBaseComponents
            .localRepository
            .reportEvent(AnalyticsEvent.factory.twoFaQuickLoginForgotAborted())

        finishWithResult()
    }

    companion object {
        /** The view model of the flow that [step] is a screen of. */
        fun viewModelOf(step: Fragment): TwoFactorAuthMainViewModel =
            step.parentFragmentManager.fragments.filterIsInstance<TwoFactorFragment>().first().viewModel
    }
}
