package com.jalvalor.android.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jalvalor.android.login.MyAegeanLoginActivity
import com.jalvalor.android.twofactorauth.utilities.CustomPinView
import app.core.DefaultBaseComponents
import app.core.getPinErrorMessage
import app.pin.PinListener
import app.res.ColorResourceIds
import app.res.DimenResourceIds
import app.res.StringIds
import twofactor.PinState

/**
 * Three steps, driven by pinState: verify the current PIN, enter a new one, then confirm it.
 */
class PinSetupFragment : Fragment(), PinListener {
    /**
     * Assigned only in handleNewPin. NEW_PIN_CONFIRM is reached only after that, so it is set
     * before handleConfirmPin reads it.
     */
    private lateinit var setupNewEnteredPIN: String
    private var pinState = PinState.EXISTING_PIN_ENTER
    private val pinRepository = DefaultBaseComponents.getAccountRepository()

    /**
     * Focus PIN input and show keyboard.
     * Track PIN setup screen.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<CustomPinView>(ColorResourceIds.pin_view)!!.focusAndShowKeyboard(activity)

        DefaultBaseComponents.getLocalRepository().trackScreen("2FA - Change Pin")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showEnterPinPrompt()
        hideErrorText()
        setListeners()
    }

    /**
     * Setup PIN listener.
     */
    private fun setListeners() {
        requireView().findViewById<CustomPinView>(ColorResourceIds.pin_view)!!.setPinViewContentListener(this)
    }

    override fun onPinEntered(pin: String) {
        hideErrorText()

        when (pinState) {
            PinState.EXISTING_PIN_ENTER -> handleExistingPin(pin)
            PinState.NEW_PIN_ENTER -> handleNewPin(pin)
            PinState.NEW_PIN_CONFIRM -> handleConfirmPin(pin)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(DimenResourceIds.change_pin_fragment, container, false)
    }

    /**
     * Verify the entered existing PIN.
     * Once verified set the next step, which is to enter a new PIN.
     */
    private fun handleExistingPin(pin: String) {
        if (pinRepository.verifyQuickLoginPin(pin)) {
            // The title changes after 250 ms, but pinState changes at once. Input arriving in
            // between is already treated as the new PIN.
            scheduleMainTextUpdate(getString(StringIds._2fa_enter_new_pin_))
            pinState = PinState.NEW_PIN_ENTER
            // The failed-attempt count is reset only when the current PIN is verified.
            pinRepository.resetQuickLoginAttempts()

        } else {
            handlePinFailure()
        }
    }

    /**
     * Store the entered PIN.
     * Then set the next step, which is to confirm the new PIN.
     */
    private fun handleNewPin(pin: String) {
        setupNewEnteredPIN = pin
        scheduleMainTextUpdate(getString(StringIds._2fa_confirm_pin_))
        pinState = PinState.NEW_PIN_CONFIRM
    }

    /**
     * Verify that the new PIN matches the confirmed PIN.
     * Once verified save the new PIN.
     */
    private fun handleConfirmPin(pin: String) {
        if (pin == setupNewEnteredPIN) {
            // Once verified SAVE pin
            saveNewPin()
        } else {
            scheduleErrorText(getString(StringIds._2fa_pin_match_error_message_))
            scheduleResetAfterError()
        }
        // saveNewPin reads setupNewEnteredPIN synchronously before this line, so the confirmed PIN
        // is saved before the value is cleared.
        setupNewEnteredPIN = ""
    }

    /**
     * Reset back to the enter new PIN state.
     */
    private fun scheduleResetAfterError() {
        // Until this runs 1500 ms later, pinState stays NEW_PIN_CONFIRM.
        val enterNewPinText = getString(StringIds._2fa_enter_new_pin_)
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            hideErrorText()
            setText(enterNewPinText)
            clearText()
            pinState = PinState.NEW_PIN_ENTER
        }, 1500)
    }

    /**
     * Show the error TextView showing the reason PIN was wrong.
     */
    private fun scheduleErrorText(errorText: String) {
        // Runs after a delay, so the view may be gone; hence the null-safe lookups.
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            view?.findViewById<TextView>(ColorResourceIds.pin_error)?.text = errorText
            view?.findViewById<TextView>(ColorResourceIds.pin_error)?.visibility = View.VISIBLE
            clearText()
        }, 250)
    }

    /**
     * Once PIN verified save value.
     * And go back to 2 Factor Settings
     */
    private fun saveNewPin() {
        pinRepository.saveQuickLoginPin(setupNewEnteredPIN)
        // The 250 ms delay lets the cleared input show before the screen closes.
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            goBackToSettings()
        }, 250)

    }

    /**
     * Go back Settings's screen and user can use 2 Factor Auth
     * with new passcode.
     */
    private fun goBackToSettings() {
        // Throws unless the fragment is hosted by SettingsActivity.
        val settingsActivity = (activity ?: return) as SettingsActivity
        settingsActivity.handleSecondaryClose()
    }

    /**
     * Handles wrong PIN input
     */
    private fun handlePinFailure() {
        // The attempt is consumed before the count is read, so remainingTries already includes
        // this failure.
        pinRepository.consumeQuickLoginAttempt()
        val remainingTries = pinRepository.twoFARemainingQuickLoginAttempts

        scheduleErrorText(getPinErrorMessage(remainingTries, requireContext()))

        if (remainingTries == 0) {
            // The 1500 ms delay leaves the last error message visible before the redirect.
            scheduleLoginRedirect()
        }
    }

    /**
     * Show login screen instead of Setup Screen.
     */
    private fun scheduleLoginRedirect() {
        // Taken now, while attached: the user may leave the pane before the redirect runs.
        val host = requireActivity()
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            finishWithLogin(host)
        }, 1500)
    }

    private fun finishWithLogin(host: android.app.Activity) {
        // The session is cleared before the login screen opens.
        pinRepository.clearSessionState()
        returnToLogin(host)
    }

    /**
     * Update header title.
     */
    private fun scheduleMainTextUpdate(mainText: String) {
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            setText(mainText)
            clearText()
        }, 250)
    }

    /**
     * Hide error text.
     */
    private fun hideErrorText() {
        view?.findViewById<TextView>(ColorResourceIds.pin_error)?.visibility = View.GONE
    }

    /**
     * Show text of input PIN.
     */
    private fun showEnterPinPrompt() {
        requireView().findViewById<TextView>(ColorResourceIds.pin_title)!!.text = getString(StringIds.enter_current_pin)
    }

    /**
     * Set header title.
     */
    private fun setText(string: String) {
        view?.findViewById<TextView>(ColorResourceIds.pin_title)?.text = string
    }

    /**
     * Clear PIN text
     */
    private fun clearText() {
        view?.findViewById<CustomPinView>(ColorResourceIds.pin_view)?.clearText()
    }

    /**
     * Go back to Login screen
     */
    private fun returnToLogin(me: android.app.Activity) {
        me.finish()

        // Then forward to the login activity
        val intent = Intent(me, MyAegeanLoginActivity::class.java)
        // The login activity is not kept in the back stack after the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        me.startActivity(intent)
    }

    companion object PinSetupFragmentFactory {
        fun newInstance(): PinSetupFragment {
            return PinSetupFragment()
        }
    }
}
