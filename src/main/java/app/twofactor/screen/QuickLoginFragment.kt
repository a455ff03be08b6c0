/*
 * Runs quick login, offering a fingerprint dialog or PIN entry and switching between them. The
 * initial mode and whether fingerprint is allowed travel in the fragment arguments and are read
 * lazily. The view model's screenState tracks the mode currently shown, while the local
 * screenState stays the initial one. Every fingerprint callback except help falls back to PIN
 * entry. PINs go to the view model, and each ShowRemainingAttempts event shows an error 250 ms
 * later and clears the field. The switch text toggles modes, the fullscreen flag follows the mode,
 * and forgot-PIN opens the reset flow.
 */
package app.twofactor.screen

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.analytics.AnalyticsTracker
import app.base.BaseActivity
import app.core.DefaultBaseComponents
import app.core.getPinErrorMessage
import app.res.R
import auth.twofactor.AuthStep
import auth.twofactor.DialogAction
import auth.twofactor.TwoFactorAuthMainViewModel
import auth.twofactor.TwoFactorFragment
import auth.twofactor.TwoFactorAuthMainViewModel.AttemptsEvent
import com.jalvalor.android.core.AegeanApp
import com.jalvalor.android.login.MyAegeanLoginActivity
import com.jalvalor.android.twofactorauth.utilities.CustomPinView
import fingerprint.FingerprintDialog
import fingerprint.FingerprintListener
import app.pin.PinListener

class QuickLoginFragment(
    viewmodel: TwoFactorAuthMainViewModel? = null,
    screenState: AuthStep? = null,
    fingerprintEnabled: Boolean = false
) : Fragment(), PinListener,
    FingerprintListener {

    /**
     * screenState must be given when the fragment is first created in code; the lazy readers below
     * call requireArguments and need these two entries.
     */
    init {
        // Kept in the arguments for the fragment the framework rebuilds (no-argument constructor, after a turn).
        if (screenState != null) arguments = bundleOf("screenState" to screenState, "fingerprintEnabled" to fingerprintEnabled)
    }

    // Rebuilt by the framework, the screen takes the flow's view model.
    private val viewmodel by lazy { viewmodel ?: TwoFactorFragment.viewModelOf(this) }
    /**
     * Read once from the arguments and never changed by switchScreen, so applyScreenState and
     * focusPinIfPinScreen always use the initial mode.
     */
    private val screenState by lazy { requireArguments().getSerializable("screenState") as AuthStep }
    private val fingerprintEnabled by lazy { requireArguments().getBoolean("fingerprintEnabled") }

    /**
     * Replaced by a new dialog on each showFingerprintDialog call, and left null when no context
     * is available.
     */
    private var fingerprintDialog: FingerprintDialog? = null

    private val stateObserver = Observer<AttemptsEvent> { onStateChanged(it) }

    private fun onStateChanged(event: AttemptsEvent) {
        when (event) {
            is TwoFactorAuthMainViewModel.AttemptsEvent.ShowRemainingAttempts -> showErrorMessage(
                event.remainingAttempts
            )
        }
    }

    /**
     * The 500 ms delay runs after the view may be gone, which is why focusPinView uses a safe
     * call.
     */
    private fun scheduleFocusPin() {
        Handler(Looper.getMainLooper()).postDelayed({ this.focusPinView() }, 500)
    }

    private fun focusPinView() {
        view?.findViewById<CustomPinView>(R.id.quickLoginPinView)
            ?.focusAndShowKeyboard(activity)
    }

    /**
     * The host activity must be MyAegeanLoginActivity, or the cast throws; the reset dialog
     * carries RESET_PIN as its action.
     */
    private fun openResetPin() {
        val loginActivity = activity as MyAegeanLoginActivity
        loginActivity.onResetPinSelected()
        viewmodel.showDialog(R.string.reset_pin_dialog_title, R.string.reset_pin_dialog_message, DialogAction.RESET_PIN)
    }

    /**
     * QUICK_LOGIN_PIN toggles on the view model's current state. Trace: state PIN leads to
     * showFingerprint, then state FINGERPRINT. Any other state leads to showPin, then state PIN.
     * The FINGERPRINT branch sets that state and then applies the initial mode from the arguments.
     */
    private fun switchScreen(step: AuthStep) {
        when (step) {
            AuthStep.QUICK_LOGIN_FINGERPRINT -> {
                viewmodel.setScreenState(AuthStep.QUICK_LOGIN_FINGERPRINT)
                applyScreenState()
            }

            AuthStep.QUICK_LOGIN_PIN -> {
                if (viewmodel.screenState == AuthStep.QUICK_LOGIN_PIN) {
                    showFingerprint()
                    viewmodel.setScreenState(AuthStep.QUICK_LOGIN_FINGERPRINT)
                } else {
                    showPin()
                    viewmodel.setScreenState(AuthStep.QUICK_LOGIN_PIN)
                }
            }

            else -> {
            }
        }
    }

    /**
     * activity can be null once detached, so the window is reached by safe calls; fullscreen is
     * set only while the state is QUICK_LOGIN_FINGERPRINT.
     */
    private fun updateWindowFullscreenFlag() {
        if (viewmodel.screenState == AuthStep.QUICK_LOGIN_FINGERPRINT) {
            (activity as BaseActivity?)?.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            (activity as BaseActivity?)?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    /**
     * Set once per view: the title names PIN and the switch text names fingerprint, and neither
     * changes when the mode switches.
     */
    private fun updateHintTexts() {
        val hint1 =
            "${getString(R.string.quick_login_with)} ${getString(R.string.quick_login_pin)}"
        val hint2 =
            "${getString(R.string.quick_login_use)} ${getString(R.string.quick_login_fingerprint)}"
        requireView().findViewById<TextView>(R.id.quickLoginTitle)!!.text = hint1
        requireView().findViewById<TextView>(R.id.switchLoginMethodText)!!.text = hint2
    }

    /**
     * Any initial step other than the two quick-login modes shows neither mode.
     */
    private fun applyScreenState() {
        when (screenState) {
            AuthStep.QUICK_LOGIN_FINGERPRINT -> showFingerprint()
            AuthStep.QUICK_LOGIN_PIN -> showPin()
            else -> {
            }
        }
    }

    /**
     * Rebinds the switch text so that a tap calls switchScreen(QUICK_LOGIN_FINGERPRINT). The
     * fullscreen flag is updated last, after the state has become FINGERPRINT.
     */
    private fun showFingerprint() {
        viewmodel.setScreenState(AuthStep.QUICK_LOGIN_FINGERPRINT)
        requireView().findViewById<TextView>(R.id.forgotPinText)!!.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.switchLoginMethodText)!!.setOnClickListener{it->
            onFingerprintClick(
                it
            )
        }
        showFingerprintDialog()
        updateWindowFullscreenFlag()
    }

    private fun onFingerprintClick(view: View) {
        switchScreen(AuthStep.QUICK_LOGIN_FINGERPRINT)
    }

    private fun setListeners() {
        requireView().findViewById<CustomPinView>(R.id.quickLoginPinView)!!.setPinViewContentListener(this)
    }

    private fun setObservers() {
        viewmodel.attemptsEvents.observe(viewLifecycleOwner, stateObserver)
    }

    /**
     * The negative button, fallback, failure, cancel, lockout and reset callbacks all land on PIN
     * entry.
     */
    override fun onFingerprintNegative() {
        showPin()
    }

    override fun onFingerprintFallback() {
        showPin()
    }

    override fun onFingerprintFailed() {
        showPin()
    }

    override fun onFingerprintCancelled() {
        showPin()
    }

    override fun onFingerprintHelp(helpCode: Int, helpString: CharSequence) {
    }

    /**
     * No toast is shown for errorCode 10, and PIN entry follows in every case; the application
     * context lets the toast outlive this fragment.
     */
    override fun onFingerprintError(errorCode: Int, errString: CharSequence) {
        if (errorCode != 10) {
            Toast.makeText(
                AegeanApp.getAppContext().applicationContext,
                errString,
                Toast.LENGTH_LONG
            ).show()
        }
        showPin()
    }

    override fun onFingerprintLockout() {
        showPin()
    }

    override fun onFingerprintReset() {
        showPin()
    }

    /**
     * Called from fingerprint callbacks too, so every view lookup is safe-called. The state is set
     * to PIN first so that updateWindowFullscreenFlag clears fullscreen. When fingerprint is
     * disabled, the switch text is hidden instead of rebound.
     */
    private fun showPin() {
        viewmodel.setScreenState(AuthStep.QUICK_LOGIN_PIN)
        view?.findViewById<CustomPinView>(R.id.quickLoginPinView)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.forgotPinText)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.forgotPinText)?.setOnClickListener{it->
            onResetClick(
                it
            )
        }
        if (fingerprintEnabled) {
            view?.findViewById<TextView>(R.id.switchLoginMethodText)
                ?.setOnClickListener{it->
                    onUsePinClick(
                        it
                    )
                }
        } else {
            view?.findViewById<TextView>(R.id.switchLoginMethodText)?.visibility =
                View.GONE
        }
        updateWindowFullscreenFlag()
        scheduleFocusPin()
    }

    private fun onResetClick(view: View) {
        openResetPin()
    }

    private fun onUsePinClick(view: View) {
        switchScreen(AuthStep.QUICK_LOGIN_PIN)
    }

    /**
     * The whole body is safe-called because it runs from a delayed post; it shows
     * getPinErrorMessage's text and empties the PIN field for the next attempt.
     */
    private fun displayError(resId: Int) {
        val errorView: View? = view?.findViewById<TextView>(R.id.quickLoginErrorText)
        errorView?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.quickLoginErrorText)?.text =
            getPinErrorMessage(resId, requireContext())
        view?.findViewById<CustomPinView>(R.id.quickLoginPinView)?.clearText()
    }

    /**
     * The event's value is passed through unchanged to getPinErrorMessage, 250 ms later.
     */
    private fun showErrorMessage(resId: Int) {
        Handler(Looper.getMainLooper()).postDelayed({
            displayError(resId)
        }, 250)
    }

    /**
     * With no context, no dialog is built or started, yet the state still becomes
     * QUICK_LOGIN_FINGERPRINT.
     */
    private fun showFingerprintDialog() {
        val title =
            "${getString(R.string.quick_login_with)} ${getString(R.string.quick_login_fingerprint)}"
        val cancelTitle =
            "${getString(R.string.quick_login_use)} ${getString(R.string.quick_login_pin)}"
        fingerprintDialog = null
        context?.let {
            fingerprintDialog = FingerprintDialog.Builder(it)
                .title(title)
                .subtitle("")
                .description("")
                .negativeButtonText(cancelTitle)
                .build()
        }
        fingerprintDialog?.let {
            it.startListening(this)
        }
        viewmodel.setScreenState(AuthStep.QUICK_LOGIN_FINGERPRINT)
    }

    override fun onPinFallback(message: String) {
        showPin()
    }

    /**
     * The previous error is hidden before the new PIN is forwarded, so it does not linger over the
     * next result.
     */
    override fun onPinEntered(pin: String) {
        requireView().findViewById<TextView>(R.id.quickLoginErrorText)!!.visibility = View.GONE
        viewmodel.onPinEntered(pin)
    }

    /**
     * A reset request marks the PIN as verified in the view model and then reports the
     * aborted-forgot analytics event.
     */
    override fun onResetPinRequested() {
        viewmodel.onPinVerified()
        DefaultBaseComponents.getAnalytics()
            .reportEvent(AnalyticsTracker.AnalyticsEvent.factory.twoFaQuickLoginForgotAborted())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Back navigation is turned off each time the view is created.
        viewmodel.setBackEnabledEvent(false)
        return inflater.inflate(R.layout.fragment_quick_login, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each resume resets the view model to the initial mode from the arguments, overriding any
     * switch made before pausing, and requests a resend.
     */
    override fun onResume() {
        super.onResume()
        viewmodel.setScreenState(screenState)
        viewmodel.onResendRequested()
        focusPinIfPinScreen()
        DefaultBaseComponents.getAnalytics().trackScreen("2FA - Quick Login")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hint texts are set before the initial mode is applied, and the fingerprint dialog may
        // start before the PIN listener and observer are attached.
        updateHintTexts()
        applyScreenState()
        setListeners()
        setObservers()
    }

    /**
     * Checks the initial argument, not the view model's current state, so a switch to PIN does not
     * get this focus on resume.
     */
    private fun focusPinIfPinScreen() {
        if (screenState == AuthStep.QUICK_LOGIN_PIN) {
            requireView().findViewById<CustomPinView>(R.id.quickLoginPinView)!!
                .focusAndShowKeyboard(
                    activity
                )
        }
    }
}
