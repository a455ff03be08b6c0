/*
 * Shows an ID registration form for one passenger and hands the entered code to
 * IxreTixDetailsFragmentViewModel. newInstance puts the passenger into the arguments, onCreateView
 * reads it back, and onViewCreated wires the views, pushes the passenger to the view model,
 * registers as the host's callback and starts observing state. The terms checkbox drives whether
 * the register button is enabled, and the button or the keyboard calls submitIdNumber. Each state
 * the view model emits is mapped to one UI reaction in handleState, and the result state ends the
 * host activity with the ID data as extras.
 */
package app.ixretix.passengers

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.base.BaseActivity
import com.jalvalor.android.ixretix.IxreTixDetailsActivity
import com.jalvalor.android.ixretix.IxreTixDetailsFragmentViewModel
import com.jalvalor.android.healthcertificate.data.Passenger
import com.jalvalor.android.view.CustomTextInputLayout2
import app.core.DefaultBaseComponents
import app.core.toSpannedHtml
import loading.DialogConstants
import res.R

/**
 * Bundle key shared by newInstance, which writes the passenger, and onCreateView, which reads it.
 */
private const val SELECTED_PASSENGER = "passenger"

class IdRegistrationFragment : Fragment(), Callback {
    /**
     * ViewModelProvider(this) scopes the view model to this fragment, so the view model lives as
     * long as the fragment and not the activity.
     */
    private val viewModel: IxreTixDetailsFragmentViewModel by lazy {
        ViewModelProvider(this).get(IxreTixDetailsFragmentViewModel::class.java)
    }
    private var passenger: Passenger? = null
    /**
     * One observer instance is kept so that each new view lifecycle in setObserver registers the
     * same handler.
     */
    private val stateObserver = Observer<IxreTixDetailsFragmentViewModel.DetailsState> {
        handleState(it)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // passenger stays null when newInstance was given null or the fragment has no arguments,
        // and the name fields are then set to null text.
        passenger = arguments?.getParcelable(SELECTED_PASSENGER)
        val view = inflater.inflate(R.layout.fragment_id_registration, container, false)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen records another screen view.
        DefaultBaseComponents.getAnalytics().trackScreen("GOV-Wallet - Register ID")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        setupDisclaimer()

        // The view model only receives a passenger when one came in through the arguments.
        passenger?.let {
            viewModel.updatePassenger(it)
        }
        // The host must be a IxreTixDetailsActivity, or this cast throws. The host then delivers
        // the entered one-time code back through onInput.
        registerWithHost()
        fillNameFields()
        setListeners()
        setObserver()

        setupOtpInput()
    }

    private fun fillNameFields() {
        // The non-null assertions throw if the layout lacks these ids, and view is already set
        // because setupViews runs from onViewCreated.
        view?.findViewById<EditText>(R.id.last_name_et)!!.setText(passenger?.lname)
        view?.findViewById<EditText>(R.id.first_name_et)!!.setText(passenger?.fname)
    }

    private fun setupDisclaimer() {
        val disclosureHTML = getString(R.string.id_registration_form_disclaimer)
        view?.findViewById<TextView>(R.id.disclosure_tv)?.text =
                disclosureHTML.toSpannedHtml()
    }

    private fun setupOtpInput() {
        // The cast throws unless the layout holds a CustomTextInputLayout2 with this id.
        val passwordEt = view?.findViewById<CustomTextInputLayout2>(R.id.id_code_et) as CustomTextInputLayout2
        passwordEt.editText?.imeOptions = EditorInfo.IME_ACTION_DONE
        // An Enter key event submits on its own, while the IME Done action submits only if the
        // register button is currently enabled, which follows the terms checkbox.
        passwordEt.editText?.setOnEditorActionListener { v, actionId, event ->
            if (event?.keyCode == KeyEvent.KEYCODE_ENTER
                    || (actionId == EditorInfo.IME_ACTION_DONE
                            && view?.findViewById<Button>(R.id.register_btn)?.isEnabled as Boolean)) {
                viewModel.submitIdNumber(view?.findViewById<CustomTextInputLayout2>(R.id.id_code_et)!!.text.toString())
            }
            // Returning false leaves the action unconsumed, so the editor's default handling for
            // it still runs.
            false
        }
        passwordEt.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(et: Editable?) {
                // Errors are cleared only when the field becomes empty, so a shown error stays
                // while the user edits a non-empty code.
                if (et.toString().isEmpty()) {
                    onInputEmpty()
                }
            }

            override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
            ) { // do nothing
            }

            override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
            ) { // do nothing
            }
        })
    }

    private fun onInputEmpty() {
        clearErrors()
    }

    private fun setListeners() {
        view?.findViewById<Button>(R.id.register_btn)?.setOnClickListener {
            onSubmitClicked(it)
        }
        view?.findViewById<ImageView>(R.id.arrow_iv)?.setOnClickListener {
            onDetailsToggleClicked(it)
        }
        // Checking or unchecking the terms box sets the register button's enabled state to match.
        view?.findViewById<CheckBox>(R.id.id_registration_accept_terms)?.setOnCheckedChangeListener { buttonView, isChecked ->
            onTermsCheckedChanged(buttonView, isChecked)
        }
        // Tapping the instruction text flips the checkbox, which then fires the checked listener
        // above and updates the button.
        view?.findViewById<TextView>(R.id.instruction_id_reg_tv)?.setOnClickListener {
            onCheckboxRowClicked(it)
        }
    }

    private fun onCheckboxRowClicked(it: View) {
        toggleTermsCheckbox()
    }

    private fun onTermsCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        setSubmitEnabled(isChecked)
    }

    private fun onDetailsToggleClicked(it: View?) {
        toggleDisclaimer()
    }

    private fun toggleDisclaimer() {
        val disclosure = view?.findViewById<TextView>(R.id.instruction_details_tv)
        // If the details text is missing, the else branch runs and makes no visible change.
        // Otherwise the view toggles between gone and visible, and the arrow is turned 180 degrees
        // when it is shown.
        if (disclosure?.visibility == View.GONE) {
            disclosure.visibility = View.VISIBLE
            view?.findViewById<ImageView>(R.id.arrow_iv)?.rotation = 180f
        } else {
            disclosure?.visibility = View.GONE
            view?.findViewById<ImageView>(R.id.arrow_iv)?.rotation = 0f
        }
    }

    private fun onSubmitClicked(it: View?) {
        clearErrors()
        // Clearing errors first means an EmptyIdState from this submit shows a fresh error.
        viewModel.submitIdNumber(view?.findViewById<CustomTextInputLayout2>(R.id.id_code_et)!!.text.toString())
    }

    private fun clearErrors() {
        view?.findViewById<CustomTextInputLayout2>(R.id.id_code_et)?.errorState = false
        view?.findViewById<CustomTextInputLayout2>(R.id.id_code_et)?.error = null
        view?.findViewById<ConstraintLayout>(R.id.error_state_cl)?.visibility = View.GONE
    }


    private fun registerWithHost() {
        (activity as IxreTixDetailsActivity).setActivityFragmentInterface(this)
    }

    /**
     * Called by the host with the one-time code it collected, and the view model then fetches the
     * ID data with it.
     */
    override fun onInput(otp: String) {
        viewModel.retrieveIDDataCall(otp)
    }

    private fun setObserver() {
        // Observing with viewLifecycleOwner detaches the observer when the view is destroyed, so
        // no state reaches a dead view.
        viewModel.state.observe(viewLifecycleOwner, stateObserver)
    }


    /**
     * Maps each DetailsState to exactly one UI reaction. For example, VerifyingState clears errors
     * and asks the host to show its code panel.
     */
    private fun handleState(passengerState: IxreTixDetailsFragmentViewModel.DetailsState) {
        when (passengerState) {
            is IxreTixDetailsFragmentViewModel.DetailsState.IdleState -> {
                hideProgress()
            }
            is IxreTixDetailsFragmentViewModel.DetailsState.VerifyingState -> {
                onVerified()
            }
            is IxreTixDetailsFragmentViewModel.DetailsState.EmptyIdState -> {
                showIdError()
            }
            is IxreTixDetailsFragmentViewModel.DetailsState.ResultState -> {
                finishWithResult(passengerState.idAdditionResult, passengerState.idImageBase64, passengerState.idQRBase64)
            }
            is IxreTixDetailsFragmentViewModel.DetailsState.NetworkErrorState -> {
                showErrorToast()
            }
            is IxreTixDetailsFragmentViewModel.DetailsState.RetrievingState -> {
                // Shows the app-scoped loading dialog, and cancelling that dialog finishes the
                // host activity.
                showExitPrompt()
            }
        }
    }

    private fun onVerified() {
        clearErrors()
        (activity as IxreTixDetailsActivity).showOtpPanel()
    }

    private fun setSubmitEnabled(boolean: Boolean) {
        this.view?.findViewById<Button>(R.id.register_btn)?.isEnabled = boolean
    }

    private fun toggleTermsCheckbox() {
        val box = view?.findViewById<CheckBox>(R.id.id_registration_accept_terms)
        // Flips the current checked value, and when the checkbox is missing the safe-call
        // assignment is skipped.
        box?.isChecked = box?.isChecked?.not() ?: false
    }


    /**
     * The extra keys here must match whatever the caller reads from the result intent, and each
     * value may be null.
     */
    private fun finishWithResult(idAdditionResult: IdAdditionResult?, idImageBase64: String?, idQRBase64: String?) {
        val resultIntent = Intent()
        resultIntent.putExtra("ID_addition_result", idAdditionResult)
        resultIntent.putExtra("ID_image_base64", idImageBase64)
        resultIntent.putExtra("ID_QR_base64", idQRBase64)
        // setResult comes before finish so the result is delivered when the activity closes.
        activity?.setResult(988, resultIntent)
        activity?.finish()
    }

    private fun showErrorToast() {
        Toast.makeText(context, R.string.network_error_message, Toast.LENGTH_LONG).show()
    }

    private fun showIdError() {
        view?.findViewById<CustomTextInputLayout2>(R.id.id_code_et)?.errorState = true
        view?.findViewById<CustomTextInputLayout2>(R.id.id_code_et)?.error = getString(R.string.id_registration_error)
    }

    private fun hideProgress() {
        // Both progress methods require the host to be a BaseActivity, and the cast throws
        // otherwise.
        if (activity != null)
            (activity as BaseActivity).hideLoading(DialogConstants.DialogScope.APP)
    }

    private fun showExitPrompt() {
        if (activity != null)
            (activity as BaseActivity).showLoading(DialogConstants.DialogScope.APP,
                    DialogInterface.OnCancelListener { finishHostActivity(it) })
    }

    /**
     * requireActivity throws if the fragment is no longer attached when the dialog is cancelled.
     */
    private fun finishHostActivity(it: DialogInterface) {
        requireActivity().finish()
    }

    companion object {
        /**
         * The passenger may be null, and it is still written under SELECTED_PASSENGER.
         */
        fun newInstance(passenger: Passenger?) =
                IdRegistrationFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable(SELECTED_PASSENGER, passenger)
                    }
                }
    }
}
