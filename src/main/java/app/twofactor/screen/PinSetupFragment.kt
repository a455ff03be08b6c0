/*
 * Runs the PIN setup step: the custom PIN view reports entries to this fragment, which forwards
 * them to the view model and reacts to the PinEvent it publishes. The pinError flag decides
 * whether an entered PIN is a first entry (setEnteredPin) or a confirmation (confirmSetupPin).
 * PinSetupNone sets the flag and, after 250 ms, asks for the PIN again. PinMismatch clears the
 * flag and shows the mismatch message with the hint. PinMatch empties the PIN view, and cancelling
 * moves the flow on.
 */
package app.twofactor.screen

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.core.DefaultBaseComponents
import app.res.R
import auth.twofactor.AuthStep
import auth.twofactor.TwoFactorAuthMainViewModel
import auth.twofactor.TwoFactorFragment
import auth.twofactor.TwoFactorAuthMainViewModel.PinEvent
import com.jalvalor.android.twofactorauth.utilities.CustomPinView
import app.pin.PinListener

class PinSetupFragment(viewmodel: TwoFactorAuthMainViewModel? = null) : Fragment(),
    PinListener {

    // Rebuilt by the framework (no-argument constructor, after a turn), the screen takes the flow's view model.
    private val viewmodel by lazy { viewmodel ?: TwoFactorFragment.viewModelOf(this) }

    /**
     * false routes the next PIN to setEnteredPin and true to confirmSetupPin. Trace: first PIN
     * with false goes to setEnteredPin; a PinSetupNone reply sets true, so the second PIN is
     * confirmed; a PinMismatch reply sets false, so the third entry starts over.
     */
    private var pinError: Boolean = false


    private val stateObserver = Observer<PinEvent> { onPinStateChanged(it) }

    /**
     * Uses safe calls, so it does nothing if the view is already gone.
     */
    private fun clearPinField() {
        val pinView = view?.findViewById<CustomPinView>(R.id.setupPinView)
        pinView?.clearText()
    }

    private fun onPinStateChanged(state: PinEvent) {
        when (state) {
            is PinEvent.PinSetupNone -> showPinError()
            is PinEvent.PinMismatch -> showPinSuccess()
            is PinEvent.PinMatch -> resetPinView()
        }
    }

    /**
     * Cancelling does not abort the flow; it asks the view model for the next step.
     */
    private fun onCancelPin() {
        viewmodel.proceedToNextStep()
    }

    /**
     * removeAllViews drops the PIN view's child views, not only its entered text.
     */
    private fun resetPinView() {
        requireView().findViewById<CustomPinView>(R.id.setupPinView)!!.removeAllViews()
        pinError = false
    }

    /**
     * The flag flips at once while the message appears 250 ms later, so a PIN entered during that
     * delay already goes to confirmSetupPin. The posted call is not cancelled when the view is
     * destroyed.
     */
    private fun showPinError() {
        Handler(Looper.getMainLooper()).postDelayed({
            this.showPinErrorMessage()
        }, 250)
        this.pinError = true
    }

    private fun showPinErrorMessage() {
        // The view may be gone when the delayed call runs.
        if (view == null) return
        val messageView = view?.findViewById<TextView>(R.id.setupPinMessage)
        messageView?.text = getString(R.string.setup_pin_repeat_message)
        this.clearPinField()
        val hintView: View? = view?.findViewById<TextView>(R.id.setupPinHint)
        hintView?.visibility = View.GONE
    }

    private fun showPinSuccess() {
        Handler(Looper.getMainLooper()).postDelayed({
            this.showPinSuccessMessage()
        }, 250)
        this.pinError = false
    }

    /**
     * Mirror of the error path with the opposite hint visibility: the mismatch text is shown, the
     * field cleared and the hint made visible.
     */
    private fun showPinSuccessMessage() {
        if (view == null) return
        val messageView = view?.findViewById<TextView>(R.id.setupPinMessage)
        messageView?.text = getString(R.string.setup_pin_mismatch_message)
        this.clearPinField()
        val hintView: View? = view?.findViewById<TextView>(R.id.setupPinHint)
        hintView?.visibility = View.VISIBLE
    }

    private fun setListeners() {
        // Registers this fragment as the PinListener, which is how onPinEntered and onPinCancelled
        // get called.
        requireView().findViewById<CustomPinView>(R.id.setupPinView)!!.setPinViewContentListener(this)
    }

    private fun setObservers() {
        viewmodel.pinEvents.observe(viewLifecycleOwner, stateObserver)
    }

    override fun onPinCancelled() {
        onCancelPin()
    }

    override fun onPinEntered(pin: String) {
        if (!pinError) {
            viewmodel.setEnteredPin(pin)
        } else {
            viewmodel.confirmSetupPin(pin)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_pin_setup, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each resume reports QUICK_LOGIN_PIN as the step and refocuses the PIN view with the keyboard
     * shown.
     */
    override fun onResume() {
        super.onResume()
        viewmodel.setScreenState(AuthStep.QUICK_LOGIN_PIN)
        requireView().findViewById<CustomPinView>(R.id.setupPinView)!!.focusAndShowKeyboard(activity)
        DefaultBaseComponents.getAnalytics().trackScreen("2FA - Pin Setup")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Progress is settled before the listener and observer are attached.
        viewmodel.showProgressIfNeeded()
        setListeners()
        setObservers()
    }
}
