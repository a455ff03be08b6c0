/*
 * Lets the user pick email or SMS as the channel for the one-time code and shows the contact
 * details and send errors that the view model publishes. When the view is created, setupViews
 * wires the click and checked-change listeners, subscribes to otpEvents, hands the placeholder
 * texts to initContactFields and sets the header from flowState. Each ContactEvent goes to one of
 * three paths: fill and possibly disable the channels, show an error, or hide it. A tap on a radio
 * button or on its label unchecks the other button, stores the chosen OtpDeliveryMethod and passes
 * it to selectOtpMethod. Any channel becoming checked turns back navigation on.
 */
package app.twofactor.screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.core.DefaultBaseComponents
import app.res.R
import auth.twofactor.AuthStep
import auth.twofactor.DialogAction
import auth.twofactor.FlowState
import auth.twofactor.OtpDeliveryMethod
import auth.twofactor.TwoFactorAuthMainViewModel
import auth.twofactor.TwoFactorFragment
import auth.twofactor.TwoFactorAuthMainViewModel.ContactEvent

class OtpPreferenceFragment(viewmodel: TwoFactorAuthMainViewModel? = null) : Fragment() {

    // Rebuilt by the framework (no-argument constructor, after a turn), the screen takes the flow's view model.
    private val viewmodel by lazy { viewmodel ?: TwoFactorFragment.viewModelOf(this) }

    /**
     * Assigned only in sendOtpByEmail and sendOtpBySms and read straight after that, so this class
     * never reads it before it is set.
     */
    private lateinit var selectedOtpSendMethod: OtpDeliveryMethod

    /**
     * Kept as one instance so the same observer is registered on every view; binding it to
     * viewLifecycleOwner detaches it when the view is destroyed.
     */
    private val stateObserver = Observer<ContactEvent> { onStateChanged(it) }

    /**
     * FORGOT_PIN and TWO_FACTOR_VERIFICATION share the verification title, and every other flow
     * state gets the general one; setupViews calls this last, after initContactFields.
     */
    private fun updateHeaderText() {
        when (viewmodel.flowState) {
            FlowState.FORGOT_PIN,
            FlowState.TWO_FACTOR_VERIFICATION -> requireView().findViewById<TextView>(R.id.otpPreferenceTitle)!!.text = getString(R.string.otp_preference_verification_title)
            else -> requireView().findViewById<TextView>(R.id.otpPreferenceTitle)!!.text = getString(R.string.otp_preference_title)
        }
    }

    /**
     * Only ever disables: no branch sets isEnabled back to true, so a channel greyed out once
     * stays disabled for the life of this view even if a later event marks it available.
     */
    private fun showContactInfo(emailText: String?, emailEnabled: Boolean, phoneText: String?, phoneEnabled: Boolean) {
        requireView().findViewById<TextView>(R.id.emailAddressText)!!.text = emailText
        if (!emailEnabled) {
            requireView().findViewById<RadioButton>(R.id.emailRadioButton)!!.isEnabled = false
            requireView().findViewById<RadioButton>(R.id.emailRadioButton)!!.setTextColor(ContextCompat.getColor(requireContext(), R.color.disabled_text))
            requireView().findViewById<TextView>(R.id.emailAddressText)!!.setTextColor(ContextCompat.getColor(requireContext(), R.color.disabled_text))
        }
        requireView().findViewById<TextView>(R.id.phoneNumberText)!!.text = phoneText
        if (!phoneEnabled) {
            requireView().findViewById<RadioButton>(R.id.smsRadioButton)!!.isEnabled = false
            requireView().findViewById<RadioButton>(R.id.smsRadioButton)!!.setTextColor(ContextCompat.getColor(requireContext(), R.color.disabled_text))
            requireView().findViewById<TextView>(R.id.phoneNumberText)!!.setTextColor(ContextCompat.getColor(requireContext(), R.color.disabled_text))
        }
    }

    /**
     * The server text wins when present; with message null, formatResId's pattern is filled with
     * argResId's string as its single format argument.
     */
    private fun showErrorMessage(message: String?, formatResId: Int, argResId: Int) {
        requireView().findViewById<TextView>(R.id.otpErrorText)!!.text = message ?: getString(formatResId, getString(argResId))
        requireView().findViewById<TextView>(R.id.otpErrorText)!!.visibility = View.VISIBLE
    }

    /**
     * Both radio buttons' checked-change listeners end here, so the programmatic unchecking in
     * sendOtpByEmail and sendOtpBySms arrives as false and is ignored; unchecking never turns back
     * navigation off.
     */
    private fun onChannelChecked(checked: Boolean) {
        if (checked){
            viewmodel.setBackEnabled(true)
        }
    }

    /**
     * ShowContactInfo passes availability flags that decide disabling, ShowOtpError picks between
     * server text and fallback format, and NoContactEvent only hides the error line.
     */
    private fun onStateChanged(event: TwoFactorAuthMainViewModel.ContactEvent) {
        when (event) {
            is TwoFactorAuthMainViewModel.ContactEvent.ShowContactInfo ->
                showContactInfo(
                    event.emailText,
                    event.emailAvailable,
                    event.phoneNoText,
                    event.phoneNoAvailable
                )

            is TwoFactorAuthMainViewModel.ContactEvent.ShowOtpError ->
                showErrorMessage(event.receivedErrorText, event.fallbackErrorTextResId, event.selectedOtpSendMethodResId)

            is TwoFactorAuthMainViewModel.ContactEvent.NoContactEvent ->
                hideErrorMessage()
        }
    }

    private fun hideErrorMessage() {
        requireView().findViewById<TextView>(R.id.otpErrorText)!!.visibility = View.GONE
    }

    /**
     * Label-tap path: acts only if the radio is enabled, and setting isChecked fires its
     * checked-change listener (back enabled) before sendOtpByEmail records the choice.
     */
    private fun selectEmailOption() {
        if (requireView().findViewById<RadioButton>(R.id.emailRadioButton)!!.isEnabled) {
            requireView().findViewById<RadioButton>(R.id.emailRadioButton)!!.isChecked = true
            sendOtpByEmail()
        }
    }

    /**
     * The dialog goes through the view model with CLOSE_DIALOG as its action, and the support
     * screen is reported to analytics on each tap.
     */
    private fun onContactSupportClick() {
        viewmodel.showDialog(R.string.contact_support_dialog_title, R.string.contact_support_dialog_message, DialogAction.CLOSE_DIALOG)
        DefaultBaseComponents.getAnalytics().trackScreen("2FA - Contact Customer Support")
    }

    /**
     * The SMS button is unchecked before EMAIL is recorded, so the two buttons show the same
     * single choice the view model receives.
     */
    private fun sendOtpByEmail() {
        requireView().findViewById<RadioButton>(R.id.smsRadioButton)!!.isChecked = false
        selectedOtpSendMethod = OtpDeliveryMethod.EMAIL
        viewmodel.selectOtpMethod(selectedOtpSendMethod)
    }

    private fun sendOtpBySms() {
        requireView().findViewById<RadioButton>(R.id.emailRadioButton)!!.isChecked = false
        selectedOtpSendMethod = OtpDeliveryMethod.SMS
        viewmodel.selectOtpMethod(selectedOtpSendMethod)
    }

    private fun selectSmsOption() {
        if (requireView().findViewById<RadioButton>(R.id.smsRadioButton)!!.isEnabled) {
            requireView().findViewById<RadioButton>(R.id.smsRadioButton)!!.isChecked = true
            sendOtpBySms()
        }
    }


    /**
     * A radio button carries two listeners: the click sends the channel, while the checked change
     * only enables back. The labels route through selectEmailOption/selectSmsOption so that a
     * disabled channel cannot be picked by tapping its text.
     */
    private fun setListeners() {

        requireView().findViewById<RadioButton>(R.id.emailRadioButton)!!.setOnClickListener{it->
            onEmailClick(
                it
            )
        }

        requireView().findViewById<RadioButton>(R.id.smsRadioButton)!!.setOnClickListener{it->
            onSmsClick(
                it
            )
        }

        requireView().findViewById<RadioButton>(R.id.emailRadioButton)!!.setOnCheckedChangeListener{buttonView, isChecked->
            onEmailChecked(
                buttonView,
                isChecked
            )
        }

        requireView().findViewById<RadioButton>(R.id.smsRadioButton)!!.setOnCheckedChangeListener{buttonView, isChecked->
            onSmsChecked(
                buttonView,
                isChecked
            )
        }

        requireView().findViewById<TextView>(R.id.contactSupportText)!!.setOnClickListener{it->
            onContactSupportTap(
                it
            )
        }

        requireView().findViewById<TextView>(R.id.emailAddressText)!!.setOnClickListener{it->
            onEmailLabelClick(
                it
            )
        }

        requireView().findViewById<TextView>(R.id.phoneNumberText)!!.setOnClickListener{it->
            onSmsLabelClick(
                it
            )
        }
    }

    /**
     * LiveData hands its latest value to a newly active observer, so a rebuilt view applies the
     * most recent ContactEvent again.
     */
    private fun setObserver() {
        viewmodel.otpEvents.observe(viewLifecycleOwner, stateObserver)
    }

    /**
     * Listeners and the observer are set up before initContactFields receives the texts shown when
     * no email or phone is linked.
     */
    private fun setupViews() {
        setListeners()
        setObserver()
        val noEmailText = getString(R.string._2fa_no_email_address_linked_)
        val noPhoneText = getString(R.string._2fa_no_phone_number_linked_)
        viewmodel.initContactFields(noEmailText, noPhoneText)
        updateHeaderText()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_otp_preference, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs on every resume, so returning to this screen announces OTP_CHANNEL_PREFERENCE to the
     * view model and analytics again.
     */
    override fun onResume() {
        super.onResume()
        viewmodel.setScreenState(AuthStep.OTP_CHANNEL_PREFERENCE)
        DefaultBaseComponents.getAnalytics().trackScreen("2FA -OTP Preference")
    }

    /**
     * setupViews relies on requireView(), which is valid from this callback onward.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
    }

    private fun onEmailClick(view: View) {
        sendOtpByEmail()
    }

    private fun onSmsClick(view: View) {
        sendOtpBySms()
    }

    private fun onEmailChecked(buttonView: CompoundButton, isChecked: Boolean) {
        onChannelChecked(isChecked)
    }

    private fun onSmsChecked(buttonView: CompoundButton, isChecked: Boolean) {
        onChannelChecked(isChecked)
    }

    private fun onContactSupportTap(view: View) {
        onContactSupportClick()
    }

    private fun onEmailLabelClick(view: View) {
        selectEmailOption()
    }

    private fun onSmsLabelClick(view: View) {
        selectSmsOption()
    }
}
