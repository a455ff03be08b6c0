/*
 * Shows the fingerprint quick-login setting, stores the choice as an AuthMethod ordinal in
 * twoFAPreferredQuickLoginMethod, and links to the security screen and a PIN reset dialog. When
 * the view is created, it shows or hides the fingerprint group by device support, sets the switch
 * from the stored value, and then attaches listeners, so switch changes made while restoring do
 * not reach handleToggle. Once the listeners are attached, every switch change runs handleToggle
 * and writes the preference, whether it comes from a tap, the label or code.
 */
package com.jalvalor.android.settings

import account.AccountRepository
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import app.biometric.BiometricChecker
import app.core.DefaultBaseComponents
import app.core.toSpannedHtml
import app.res.ColorResourceIds
import app.res.DimenResourceIds
import app.res.StringIds
import auth.twofactor.AuthMethod
import auth.twofactor.DialogAction

class FingerprintSettingsFragment : Fragment() {

    /**
     * Read and written by every switch path; it holds an Int that is compared against AuthMethod
     * ordinals, not the enum itself.
     */
    private val authSettings: AccountRepository =
       DefaultBaseComponents.createDefaultConfig()

    companion object {
        fun newInstance(): FingerprintSettingsFragment {
            return FingerprintSettingsFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            DimenResourceIds.fragment_fingerprint_settings,
            container, false
        )
    }

    override fun onResume() {
        super.onResume()
        (activity as SettingsActivity).setTitle(StringIds.fingerprint_settings_title)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: restoreSwitchState sets isChecked before setListeners attaches the change
        // listener, so restoring the switch does not write the preference back.
        updateGroupVisibility()
        restoreSwitchState()
        setListeners()
    }

    private fun handleToggle(b: Boolean) {
        if (b) {
            enableFingerprint()
        } else {
            // Turning the switch off always falls back to PIN, whatever was stored before.
            authSettings.twoFAPreferredQuickLoginMethod = AuthMethod.PIN.ordinal
        }

    }

    private fun enableFingerprint() {
        if (BiometricChecker.isFingerprintEnrolled(context)) {
            authSettings.twoFAPreferredQuickLoginMethod = AuthMethod.FINGERPRINT.ordinal
        } else {
            // Unchecking here fires the change listener if it is attached, so handleToggle(false)
            // also stores PIN before the security-settings call.
            requireView().findViewById<SwitchCompat>(ColorResourceIds.fingerprint_switch)!!.isChecked = false
            // Calls the app.core function, not this class's private openSecuritySettings.
            app.core.openSecuritySettings(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results for request code 1500 are handled, and enrollment is checked again rather
        // than reading resultCode.
        if (requestCode == 1500) {
            if (BiometricChecker.isFingerprintEnrolled(context)) {
                // Checking the switch also runs handleToggle(true), which stores FINGERPRINT
                // through enableFingerprint before the next line stores it again.
                requireView().findViewById<SwitchCompat>(ColorResourceIds.fingerprint_switch)!!.isChecked = true
                authSettings.twoFAPreferredQuickLoginMethod = AuthMethod.FINGERPRINT.ordinal
            }
        }
    }

    private fun syncFingerprintSwitch() {
        // Keeps a stored FINGERPRINT choice only while a fingerprint is still enrolled; otherwise
        // the preference drops to PIN.
        if (!BiometricChecker.isFingerprintEnrolled(context)) {
            requireView().findViewById<SwitchCompat>(ColorResourceIds.fingerprint_switch)!!.isChecked = false
            authSettings.twoFAPreferredQuickLoginMethod = AuthMethod.PIN.ordinal
        } else {
            requireView().findViewById<SwitchCompat>(ColorResourceIds.fingerprint_switch)!!.isChecked = true

        }
    }

    private fun openSecuritySettings() {
        (activity as SettingsActivity).showSecurityFragment()
    }

    private fun updateGroupVisibility() {
        if (BiometricChecker.isSupported(requireContext())) {
            requireView().findViewById<Group>(ColorResourceIds.fingerprint_group)!!.visibility = View.VISIBLE
        }else{
            requireView().findViewById<Group>(ColorResourceIds.fingerprint_group)!!.visibility = View.GONE

        }

    }

    private fun restoreSwitchState() {
        val id = authSettings.twoFAPreferredQuickLoginMethod
        // Any stored value other than these two ordinals leaves the switch as the layout set it.
        if(id==AuthMethod.FINGERPRINT.ordinal) {
            syncFingerprintSwitch()
        }else if(id==AuthMethod.PIN.ordinal) {
            requireView().findViewById<SwitchCompat>(ColorResourceIds.fingerprint_switch)!!.isChecked =
                false
        }
    }

    private fun showResetPinDialog() {
        (activity as SettingsActivity).showDialog(
            getString(StringIds.reset_pin_title),
            toSpannedHtml(getString(StringIds.reset_pin_log_out_text)),
            DialogAction.RESET_PIN
        )
    }

    private fun setListeners() {
        requireView().findViewById<TextView>(ColorResourceIds.security_settings_text)!!.setOnClickListener {
            openSecuritySettings()
        }

        requireView().findViewById<TextView>(ColorResourceIds.fingerprint_text)!!.setOnClickListener {
            // Tapping the label toggles the switch, so it goes through the same listener as
            // tapping the switch itself.
            requireView().findViewById<SwitchCompat>(ColorResourceIds.fingerprint_switch)!!.toggle()
        }
        requireView().findViewById<TextView>(ColorResourceIds.reset_pin_text)!!.setOnClickListener {
            showResetPinDialog()
        }

        requireView().findViewById<SwitchCompat>(ColorResourceIds.fingerprint_switch)!!.setOnCheckedChangeListener { _, b ->
            handleToggle(b)
        }
    }


}
