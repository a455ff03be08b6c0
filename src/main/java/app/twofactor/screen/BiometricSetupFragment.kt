/*
 * Switches the two-factor flow's quick login to fingerprint from a setup screen. Once the view
 * exists, it shows progress if needed and observes the view model's flow events. A FlowEventNone
 * event starts a biometric availability check. If biometrics are available, fingerprint is stored
 * and the flow advances; if not, security settings are opened. A result with request code 1500
 * re-runs the same enabling path once biometrics are available. Each resume records the step and
 * tracks the screen.
 */
package app.twofactor.screen

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.R
import app.core.DefaultBaseComponents
import app.core.openSecuritySettings
import auth.twofactor.AuthMethod
import auth.twofactor.AuthStep
import auth.twofactor.TwoFactorAuthMainViewModel
import auth.twofactor.TwoFactorFragment
import app.biometric.BiometricChecker

class BiometricSetupFragment(viewmodel: TwoFactorAuthMainViewModel? = null) : Fragment() {

    // Rebuilt by the framework (no-argument constructor, after a turn), the screen takes the flow's view model.
    private val viewmodel by lazy { viewmodel ?: TwoFactorFragment.viewModelOf(this) }


    private fun checkBiometricAvailability() {
        if (BiometricChecker.isAvailable(context)) {
            enableFingerprint()
        } else {
            // Nothing else happens here; the screen only moves on later, through onActivityResult.
            openSecuritySettings(this)
        }
    }

    private fun enableFingerprint() {
        // The method is stored before advancing, so it is already set when the flow moves on.
        viewmodel.setQuickLoginMethod(AuthMethod.FINGERPRINT)
        viewmodel.proceedToNextStep()
    }


    private fun setObservers() {
        viewmodel.flowEvents.observe(viewLifecycleOwner, stateObserver)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 1500 is handled, and availability is checked again, so returning
        // without enrolling leaves the screen where it is.
        if (requestCode == 1500 && BiometricChecker.isAvailable(context)) {
            enableFingerprint()
        }
    }


    private val stateObserver =
        Observer<TwoFactorAuthMainViewModel.FlowEvent> { state -> onBiometricState(state) }

    private fun onBiometricState(state: TwoFactorAuthMainViewModel.FlowEvent) {
        // Any other event is ignored, so only FlowEventNone starts the check.
        if (state is TwoFactorAuthMainViewModel.FlowEvent.FlowEventNone) {
            checkBiometricAvailability()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_biometric_setup, container, false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including a return from settings, so the flow's step is set
        // again each time.
        viewmodel.setScreenState(AuthStep.QUICK_LOGIN_FINGERPRINT)
        DefaultBaseComponents.getAnalytics().trackScreen("2FA - Biometrics Setup General")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Nothing resets flowEvents before observing. LiveData delivers its current value on observe,
        // so a FlowEventNone set and not yet delivered triggers the check without a new event.
        viewmodel.showProgressIfNeeded()
        setObservers()
    }
}
