/*
 * Runs the email-entry and terms-of-service screen. The user types an email and ticks the terms
 * box, which enables the proceed button. The fragment then hands the email and app UUID to the
 * shared BridaviaViewModel. Click, focus and text listeners are attached while the view is built.
 * LiveData observers are attached in onViewCreated, before getEmailAddress is called. The view
 * model replies through LiveData: an invalid email shows an error state, accepted terms hide the
 * checkbox row and can trigger an automatic proceed through skipLogin, and proceed navigates on
 * once the Bluetooth prerequisites pass.
 */
package com.bridavia.ebtframework.ui.start

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bridavia.ebtframework.AnalyticsListener
import com.bridavia.ebtframework.BridaviaEbtFramework
import com.bridavia.ebtframework.R
import com.bridavia.ebtframework.databinding.BridaviaFragmentStartBinding
import com.bridavia.ebtframework.di.injection
import com.bridavia.ebtframework.model.analytics.ActionEvent
import com.bridavia.ebtframework.model.analytics.EventValue
import com.bridavia.ebtframework.model.analytics.StateEvent
import com.bridavia.ebtframework.model.analytics.ViewAppearEvent
import com.bridavia.ebtframework.ui.BridaviaFragment
import com.bridavia.ebtframework.ui.BridaviaViewModel
import com.bridavia.ebtframework.util.ext.hideKeyboard
import com.bridavia.ebtframework.util.ext.setLightStatusBar
import com.bridavia.ebtframework.util.ext.setLoginLightStatusBar
import com.bridavia.ebtframework.util.ext.setUnderLineText
import com.bridavia.ebtframework.util.ext.toAnalyticsValue
import com.bridavia.ebtframework.util.ext.toIsClearingBundle
import com.bridavia.ebtframework.util.mvvm.EventObserver

class StartFragment : BridaviaFragment() {
    private lateinit var viewModel: BridaviaViewModel
    private lateinit var binding: BridaviaFragmentStartBinding
    /**
     * Read once when the fragment is created; every use goes through ?., so a null listener drops
     * all analytics events from this screen.
     */
    private var analyticsListener: AnalyticsListener? = BridaviaEbtFramework.getInstance().analyticsListener

    /**
     * Mirrors the terms checkbox. Taps toggle it, and the acceptedTermsOfService event forces it
     * to true.
     */
    private var isChecked = false
    /**
     * Supplies isChangingMail, which decides focus, keyboard and skip-login behaviour, and
     * isClearingTag, which is forwarded on navigation.
     */
    private val args: StartFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.setLoginLightStatusBar()
        val provider = injection().viewModelFactory
        // Scoped to the activity's ViewModelStore, so this fragment shares one BridaviaViewModel
        // with other fragments in the same activity, and its LiveData values outlive this
        // fragment's view.
        viewModel = ViewModelProvider(requireActivity().viewModelStore, provider).get(BridaviaViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = BridaviaFragmentStartBinding.inflate(inflater, container, false)
        // Lets binding expressions in the layout observe LiveData against this fragment's
        // lifecycle.
        binding.lifecycleOwner = this
        setupToolbar(binding.toolbar, false)
        setupClickListeners()
        setupEmailFocusChangeListener()
        setupEmailTextChangedListener()
        val termsString = resources.getString(R.string.bridavia_login_terms_accept_the)
        val clickableString = resources.getString(R.string.bridavia_login_terms)
        binding.tvTermsOfService.setUnderLineText("$termsString $clickableString", clickableString)
        analyticsListener?.onViewAppear(ViewAppearEvent.LOGIN_INFO)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are registered before getEmailAddress runs, so a stored address it publishes
        // reaches the email observer and fills the field.
        setupLiveData()
        viewModel.getEmailAddress()
        // In the change-mail flow the field is focused, the terms text is shown and the keyboard
        // is requested implicitly.
        if (args.isChangingMail) {
            binding.etEmail.requestFocus()
            binding.tvTermsOfService.visibility = View.VISIBLE
            val imm: InputMethodManager? =
                context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm?.showSoftInput(binding.etEmail, InputMethodManager.SHOW_IMPLICIT)
        }
        binding.toolbar.holder.setBackgroundColor(Color.TRANSPARENT)
        // Posting defers the scroll until after layout, when the scroll view's content height is
        // known.
        binding.scrollView.post {
            binding.scrollView.fullScroll(130)
        }
    }


    private fun openBridaviaTermsOfServiceWebsite() {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://reroute.example/ebt_framework_tos")
        )
        startActivity(intent)
    }

    private fun openBridaviaWebsite() {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(getString(R.string.bridavia_more_info_url))
        )
        startActivity(intent)
    }

    private fun setupClickListeners() {

        binding.btnMoreInfo.setOnClickListener {
            openBridaviaWebsite()
            analyticsListener?.onAction(ActionEvent.LOGIN_MORE_INFO)
        }

        // Sends the raw field text without checking it here; the result comes back through the
        // emailIsInvalid or proceed observers.
        binding.btnProceed.setOnClickListener {
            viewModel.proceed(
                binding.etEmail.text.toString(),
                BridaviaEbtFramework.getInstance().appUuid,
                "1.26.1"
            )
            analyticsListener?.onAction(
                ActionEvent.LOGIN_PROCEED,
                mapOf(EventValue.EMAIL to binding.etEmail.text.toString())
            )
        }

        binding.ivAcceptTerms.setOnClickListener {
            // For example, the first tap turns false into true, which enables proceed and logs the
            // accept action. A second tap turns it back to false and disables proceed.
            isChecked = isChecked.not()
            binding.setCheckBoxChecked(isChecked)
            analyticsListener?.onStateChange(
                StateEvent.TERMS_OF_SERVICE_CHECKED,
                mapOf(EventValue.TERMS_OF_SERVICE_CHECKED to isChecked.toAnalyticsValue())
            )
            binding.btnProceed.isEnabled = isChecked

            if (isChecked)
                analyticsListener?.onAction(ActionEvent.LOGIN_ACCEPT_TERMS_OF_SERVICE)
        }

        binding.tvTermsOfService.setOnClickListener {
            analyticsListener?.onAction(ActionEvent.LOGIN_TERMS_OF_SERVICE)
            activity?.hideKeyboard()
            openBridaviaTermsOfServiceWebsite()
        }

        binding.etEmail.setOnClickListener {
            analyticsListener?.onAction(ActionEvent.LOGIN_EDIT_EMAIL)
        }
    }

    private fun setupEmailFocusChangeListener() {

        // The View parameter v is unused; only focus gain matters, and losing focus does nothing.
        binding.etEmail.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // Whenever the terms row is GONE, focusing the field shows both the row and the
                // terms text. This includes the case where an invalid-email error or accepted
                // terms hid the row.
                if (binding.layoutAcceptTerms.visibility == View.GONE) {
                    binding.layoutAcceptTerms.visibility = View.VISIBLE
                    binding.tvTermsOfService.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun setupEmailTextChangedListener() {

        binding.etEmail.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clear the error state as soon as the user edits an invalid address
                if (binding.layoutAcceptTerms.visibility == View.GONE) {
                    // A hidden row alone is not enough, because acceptance also hides it; the
                    // error text must be visible too. This stops typing from re-showing the row
                    // after the terms were accepted.
                    if (binding.tvEmailError.visibility == View.VISIBLE) {
                        binding.layoutAcceptTerms.visibility = View.VISIBLE
                        binding.tvEmailError.visibility = View.GONE
                        binding.etEmail.background =
                            ResourcesCompat.getDrawable(resources, R.drawable.bridavia_bg_edit_text, null)
                    }
                }
            }
        })
    }

    private fun setupLiveData() {
        // Calling setText here fires the TextWatcher, but that watcher changes nothing unless the
        // email error is showing.
        viewModel.email.observe(viewLifecycleOwner) {
            binding.layoutAcceptTerms.visibility = View.VISIBLE
            binding.etEmail.setText(it)
        }
        // Marks the terms as accepted, hides the row and ticks the box without a user tap. Outside
        // the change-mail flow, it also sets the skip flag that the skipLogin observer acts on.
        viewModel.acceptedTermsOfService.observe(viewLifecycleOwner, EventObserver {
            binding.acceptedTerms = true
            binding.layoutAcceptTerms.visibility = View.GONE
            binding.setCheckBoxChecked(true)
            isChecked = true
            if (!args.isChangingMail)
                viewModel.setHasSkippedLogin(true)
        })
        viewModel.skipLogin.observe(viewLifecycleOwner) {
            if (it == true) {
                // A zero delay still queues the call on the main looper, so it runs after the
                // current observer dispatch finishes rather than inside it.
                Handler(Looper.getMainLooper()).postDelayed({
                    viewModel.proceed(
                        binding.etEmail.text.toString(),
                        BridaviaEbtFramework.getInstance().appUuid,
                        "1.26.1"
                    )
                    // Resetting to null makes the it == true check fail when the activity-scoped
                    // value is observed again, for example by a recreated view, so the automatic
                    // proceed runs once.
                    viewModel.setHasSkippedLogin(null)
                }, 0)
            }
        }
        // Shows the error state: a red background, the row hidden and the error text visible. The
        // TextWatcher reverses this on the next edit.
        viewModel.emailIsInvalid.observe(viewLifecycleOwner, EventObserver {
            binding.etEmail.background =
                ResourcesCompat.getDrawable(resources, R.drawable.bridavia_bg_edit_text_error, null)
            binding.layoutAcceptTerms.visibility = View.GONE
            binding.tvEmailError.visibility = View.VISIBLE
            analyticsListener?.onStateChange(
                StateEvent.LOGIN_EMAIL_NOT_VALID,
                mapOf(EventValue.EMAIL to binding.etEmail.text.toString())
            )
        })
        viewModel.proceed.observe(viewLifecycleOwner, EventObserver {
            activity?.hideKeyboard()
            activity?.setLightStatusBar()
            // Navigation happens only when the Bluetooth check returns true. The destination comes
            // from the framework's current flowState, and isClearingTag travels along as a bundle.
            if (checkBluetoothPrerequisites(args.isClearingTag)) {
                val action = getActionIdForFlow(BridaviaEbtFramework.getInstance().flowState)
                findNavController().navigate(action, args.isClearingTag.toIsClearingBundle())
            }
        })
    }
}
