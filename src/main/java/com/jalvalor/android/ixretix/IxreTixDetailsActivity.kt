/*
 * Hosts a registration fragment for the passenger passed in the intent and overlays a six-digit
 * one-time-code panel on top of it. A caller sets a Callback through setActivityFragmentInterface
 * and then calls showOtpPanel, which switches the panel to its code-entry state and runs
 * setupOtpPanel to bind the six digit fields and attach their listeners. Each change to a digit
 * moves the focus, recolours the fields and rebuilds otpValue, which enables Continue and the
 * keyboard's Done action once all six digits are present. Continue or Done then passes the code to
 * the Callback's onInput. The Callback is lateinit, so it must be set before either control is
 * used. While the panel shows, otpVisible blocks the back key, and views are fetched through a
 * per-id cache.
 */
package com.jalvalor.android.ixretix

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.analytics.AnalyticsTracker
import app.base.BaseActivity
import app.core.DefaultBaseComponents
import app.core.isNotNullOrEmpty
import app.core.setStatusBarColorCompat
import app.core.toSpannedHtml
import app.ixretix.passengers.Callback
import app.ixretix.passengers.IdRegistrationFragment
import com.jalvalor.android.R
import com.jalvalor.android.healthcertificate.data.Passenger

class IxreTixDetailsActivity : BaseActivity() {

    /**
     * Read only when the code is submitted; reading it before setActivityFragmentInterface has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var activityFragmentInterface: app.ixretix.passengers.Callback
    /**
     * Rebuilt by collectOtpValue from the leading run of filled digits. For example, digits 1 and
     * 2 filled, digit 3 empty and digit 5 filled gives "12".
     */
    private var otpValue = StringBuilder()
    private var otpEditTextList = ArrayList<EditText>()
    /**
     * showOtpPanel clears this before it wires Continue, so presses through that listener take the
     * submitting branch of onContinueAction.
     */
    private var isFirstLaunch = true
    /**
     * True between showOtpPanel and hideOtpPanel.
     */
    private var otpVisible = false

    override fun getLayoutResId() = R.layout.activity_gov_wallet_details

    override fun createFragment(): Fragment = IdRegistrationFragment.newInstance(getPassengerFromIntent())

    override fun getScreenTitle(): String = getString(R.string.registration_title_text)

    /**
     * While the panel is visible, back presses are dropped; the panel closes only through its back
     * arrow, cancel button or close text.
     */
    override fun onBackPressed() {
        if (!otpVisible) super.onBackPressed()
    }

    private fun getPassengerFromIntent(): Passenger? {

        // The `!= false` test also treats null extras as empty. If the "Passenger" key is absent
        // from a non-empty bundle, getParcelable still returns null.
        return if (intent.extras == null || intent.extras?.isEmpty() != false) null
        else intent.extras?.getParcelable("Passenger")
    }

    fun setActivityFragmentInterface(activityFragmentInterface: app.ixretix.passengers.Callback) {
        this.activityFragmentInterface = activityFragmentInterface
    }

    /**
     * Continue is enabled here, but setupOtpPanel at the end disables it again until six digits
     * are entered.
     */
    fun showOtpPanel() {

        // Show OTP layout
        findCachedView(com.jalvalor.android.R.id.otp_panel)?.visibility = View.VISIBLE
        otpVisible = true
        isFirstLaunch = false

        // Set main activity UI accordingly
        findCachedView(com.jalvalor.android.R.id.otp_panel)!!
            .findViewById<Group>(com.jalvalor.android.R.id.initial_state_group)!!.visibility = View.GONE
        findCachedView(com.jalvalor.android.R.id.otp_panel)!!
            .findViewById<Group>(com.jalvalor.android.R.id.otp_state_group)!!.visibility =
            View.VISIBLE
        findCachedView(com.jalvalor.android.R.id.otp_panel)!!
            .findViewById<Button>(com.jalvalor.android.R.id.continue_button)!!.isEnabled = true

        setStatusBarColorCompat(this@IxreTixDetailsActivity, R.color.status_bar_otp)

        // Returning true consumes every touch on the overlay, so the content underneath receives
        // none while the panel is up.
        findCachedView(com.jalvalor.android.R.id.otp_panel)
            ?.findViewById<FrameLayout>(com.jalvalor.android.R.id.otp_overlay_frame)
            ?.setOnTouchListener { _, _ -> true }

        // Dismiss popup without proceeding when clicking on back button or on arrow
        findCachedView(com.jalvalor.android.R.id.otp_panel)
            ?.findViewById<LinearLayout>(com.jalvalor.android.R.id.otp_back_arrow)?.setOnClickListener {
                hideOtpPanel()
            }

        findCachedView(com.jalvalor.android.R.id.otp_panel)
            ?.findViewById<Button>(com.jalvalor.android.R.id.otp_cancel_button)?.setOnClickListener {
                hideOtpPanel()
            }

        findCachedView(com.jalvalor.android.R.id.otp_panel)
            ?.findViewById<Button>(com.jalvalor.android.R.id.continue_button)?.setOnClickListener {

                onContinueAction()
            }

        // Scroll the screen content to the bottom
        val scrollView = findCachedView(com.jalvalor.android.R.id.mainContentScrollView) as ScrollView?
        scrollView?.post {
            scrollView.fullScroll(View.FOCUS_DOWN)

        }


        setupOtpPanel()
    }

    /**
     * The first branch only renders the panel and logs the initial-state event. Otherwise the
     * collected code goes to the Callback and the entered-state event is logged.
     */
    private fun onContinueAction() {

        if (isFirstLaunch) {

            setupOtpPanel() // Render UI
            isFirstLaunch = false

            DefaultBaseComponents.localRepository.reportEvent(AnalyticsTracker.AnalyticsEvent.factory.ixreTixPendingAuthContinue(AnalyticsTracker.DialogState.INITIAL_STATE))
        } else {

            activityFragmentInterface.onInput(otpValue.toString())
            DefaultBaseComponents.localRepository.reportEvent(AnalyticsTracker.AnalyticsEvent.factory.ixreTixPendingAuthContinue(AnalyticsTracker.DialogState.OTP_ENTERED_STATE))
        }
    }

    /**
     * Maps view ids to views, filled lazily by findCachedView.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Only found views are stored, so an id that misses is looked up again on the next call.
     */
    fun findCachedView(id: Int): View? {
        var viewInstance = viewCache[id]
        if (viewInstance == null) {
            val view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
                viewInstance = view
            }
        }
        return viewInstance
    }

    /**
     * Applies the focused background. Placing the cursor after the single character makes the next
     * keystroke append, which produces the two-character text that OtpDigitWatcher trims.
     */
    private fun resetDigitField(digit: EditText, gainFocus: Boolean) {

        if (gainFocus) digit.requestFocus()
        digit.background = this.applicationContext?.let {
            ContextCompat.getDrawable(
                it, R.drawable.otp_digit_focused_background
            )
        }
        if (digit.text.isNotEmpty()) digit.setSelection(1)
    }

    private fun bindOtpDigitFields() {
        // The list order et1 to et6 is what the index arithmetic in scheduleInitialFocus and the
        // focus helpers relies on. Any missing view throws here.
        otpEditTextList = arrayListOf(
            findCachedView(com.jalvalor.android.R.id.otp_panel)!!
                .findViewById<EditText>(com.jalvalor.android.R.id.enter_otp_digit_et1)!!,
            findCachedView(com.jalvalor.android.R.id.otp_panel)!!
                .findViewById<EditText>(com.jalvalor.android.R.id.enter_otp_digit_et2)!!,
            findCachedView(com.jalvalor.android.R.id.otp_panel)!!
                .findViewById<EditText>(com.jalvalor.android.R.id.enter_otp_digit_et3)!!,
            findCachedView(com.jalvalor.android.R.id.otp_panel)!!
                .findViewById<EditText>(com.jalvalor.android.R.id.enter_otp_digit_et4)!!,
            findCachedView(com.jalvalor.android.R.id.otp_panel)!!
                .findViewById<EditText>(com.jalvalor.android.R.id.enter_otp_digit_et5)!!,
            findCachedView(com.jalvalor.android.R.id.otp_panel)!!
                .findViewById<EditText>(com.jalvalor.android.R.id.enter_otp_digit_et6)!!
        )
    }

    private fun scheduleInitialFocus() {

        // Runs 100 ms later on the main thread. For example, otpValue "123" focuses index 3 (the
        // fourth field), "123456" focuses index 5, and an empty value focuses index 0.
        Handler(Looper.getMainLooper()).postDelayed({

            var focusedDigit = 0

            // Focus the first empty digit, the last digit when all six are entered, otherwise the first one
            if (otpValue.isNotNullOrEmpty() && otpValue.length < 6) {

                focusedDigit = otpValue.length
            } else if (otpValue.length == 6) {

                focusedDigit = otpValue.length - 1
            }

            otpEditTextList[focusedDigit].requestFocus()

            // Show keyboard
            val imm =
                getSystemService(
                    Context.INPUT_METHOD_SERVICE
                ) as InputMethodManager
            imm.showSoftInput(otpEditTextList[focusedDigit], 0)
        }, 100)
    }

    private fun setSubmitEnabled(enabled: Boolean) {
        val submitButton = findCachedView(com.jalvalor.android.R.id.otp_panel)
            ?.findViewById<Button?>(com.jalvalor.android.R.id.continue_button)

        submitButton?.isEnabled = enabled
    }

    /**
     * Stops at the first empty field, so otpValue never skips a gap. containsAllDigits stays true
     * only when all six fields hold text.
     */
    private fun collectOtpValue() {
        otpValue.clear()
        var containsAllDigits = true
        for (i in otpEditTextList) {
            if (i.text.isEmpty()) {
                containsAllDigits = false
                break
            }

            otpValue.append(i.text)
        }

        setSubmitEnabled(containsAllDigits)
        updateImeOptions(containsAllDigits)
    }

    /**
     * Done is offered only when the code is complete, so the listener from setupImeAction submits
     * only a full code.
     */
    private fun updateImeOptions(containsAllDigits: Boolean) {
        if (containsAllDigits) {
            otpEditTextList.last()?.imeOptions = EditorInfo.IME_ACTION_DONE
        } else otpEditTextList.last()?.imeOptions = EditorInfo.IME_ACTION_NONE
        otpEditTextList.last()?.inputType = InputType.TYPE_CLASS_NUMBER
    }

    /**
     * The first field maps to itself, so deleting there keeps the focus in place.
     */
    private fun focusPreviousDigit(editText: EditText) {

        when (editText.id) {

            com.jalvalor.android.R.id.enter_otp_digit_et1 -> otpEditTextList[0].requestFocus()
            com.jalvalor.android.R.id.enter_otp_digit_et2 -> otpEditTextList[0].requestFocus()
            com.jalvalor.android.R.id.enter_otp_digit_et3 -> otpEditTextList[1].requestFocus()
            com.jalvalor.android.R.id.enter_otp_digit_et4 -> otpEditTextList[2].requestFocus()
            com.jalvalor.android.R.id.enter_otp_digit_et5 -> otpEditTextList[3].requestFocus()
            com.jalvalor.android.R.id.enter_otp_digit_et6 -> otpEditTextList[4].requestFocus()
        }
    }

    // After entering a digit jump on the next editText input field
    private fun focusNextDigit(editText: EditText) {

        // The sixth field has no branch, so the focus stays on it after the last digit.
        when (editText.id) {

            com.jalvalor.android.R.id.enter_otp_digit_et1 -> resetDigitField(otpEditTextList[1], true)
            com.jalvalor.android.R.id.enter_otp_digit_et2 -> resetDigitField(otpEditTextList[2], true)
            com.jalvalor.android.R.id.enter_otp_digit_et3 -> resetDigitField(otpEditTextList[3], true)
            com.jalvalor.android.R.id.enter_otp_digit_et4 -> resetDigitField(otpEditTextList[4], true)
            com.jalvalor.android.R.id.enter_otp_digit_et5 -> resetDigitField(otpEditTextList[5], true)
        }
    }

    private fun setupOtpPanel() {

        val title = getString(R.string.otp_dialog_title_text)

        setupOtpViews()

        // Set title HTML text
        val titleView =
            findCachedView(com.jalvalor.android.R.id.otp_panel)!!.findViewById<TextView>(
                com.jalvalor.android.R.id.otp_title_text
            )

        // toSpannedHtml renders the HTML markup in the title string resource.
        titleView?.text = title.toSpannedHtml()

        // Switch the panel to its OTP state
        findCachedView(com.jalvalor.android.R.id.otp_panel)!!
            .findViewById<Group>(com.jalvalor.android.R.id.initial_state_group)!!.visibility = View.GONE

        findCachedView(com.jalvalor.android.R.id.otp_panel)!!
            .findViewById<Group>(com.jalvalor.android.R.id.otp_state_group)!!.visibility =
            View.VISIBLE

        // Hide back button
        findCachedView(com.jalvalor.android.R.id.otp_panel)!!
            .findViewById<Button>(com.jalvalor.android.R.id.back_button)!!.visibility = View.GONE

        // Wire up the dialog's close TextView
        findCachedView(com.jalvalor.android.R.id.otp_panel)!!.findViewById<TextView>(
            com.jalvalor.android.R.id.otp_close_text
        )!!
            .setOnClickListener {
                hideOtpPanel()
            }

        // Disable continue button by default
        findCachedView(com.jalvalor.android.R.id.otp_panel)!!
            .findViewById<Button>(com.jalvalor.android.R.id.continue_button)!!
            .isEnabled = false

        // Show soft keyboard
        scheduleInitialFocus()
    }

    private fun setupOtpViews() {

        bindOtpDigitFields()

        // Submit the code from the last digit's Done action
        setupImeAction()

        // Attach watchers and listeners to all digits
        attachTextWatchers()
    }

    private fun attachTextWatchers() {

        // Gives every digit field its own watcher, delete-key handler and focus handler.
        otpEditTextList.forEachIndexed { index, editText ->

            editText.addTextChangedListener(OtpDigitWatcher(editText))
            attachKeyListener(index, editText)
            attachFocusListener(editText)
        }
    }

    /**
     * Keeps each field at one character. Typing "7" into a field holding "4" gives "47", which is
     * replaced by "7". That setText re-enters afterTextChanged with length 1 before the outer call
     * continues.
     */
    private inner class OtpDigitWatcher(private val editText: EditText) : TextWatcher {

        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

        override fun afterTextChanged(editable: Editable) {

            if (editable.length == 2) {

                editText.setText(editable.last().toString())
                editText.setSelection(1)
            }

            // A filled field advances the focus, and a field that was just cleared steps back.
            when (editText.text.length > 0) {
                true -> focusNextDigit(editText)
                else -> focusPreviousDigit(editText)
            }
            refreshOnFocus()

            collectOtpValue()
        }
    }

    /**
     * Covers deleting in a field that is already empty. That changes no text, so the watcher never
     * fires and the focus would otherwise stay put.
     */
    private fun attachKeyListener(index: Int, editText: EditText) {

        if (index >= 0) {

            editText.setOnKeyListener { _, keyCode, event ->

                if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_UP) {
                    if (editText.text.length == 0) {

                        focusPreviousDigit(editText)
                        collectOtpValue()
                    }
                }

                // Runs for every key event, down and up, not just delete.
                refreshOnFocus()
                // Returning false leaves the key event to the field's normal handling.
                false
            }
        }
    }

    private fun attachFocusListener(editText: EditText) {

        editText.onFocusChangeListener =
            View.OnFocusChangeListener { _, _ ->
                refreshOnFocus()
            }
    }

    /**
     * The focused field gets the focused background without requesting focus again. The others get
     * the filled or empty background depending on their text.
     */
    private fun refreshOnFocus() {

        otpEditTextList.forEach { field ->

            when {
                !field.hasFocus() -> setDigitBackground(field)
                field.hasFocus() -> resetDigitField(field, false)
                else -> {}
            }
        }
    }

    private fun setDigitBackground(digit: EditText) {

        digit.background = when (digit.text.isNotEmpty()) {

            true -> this.applicationContext?.let {
                ContextCompat.getDrawable(
                    it,
                    R.drawable.otp_digit_filled_background
                )
            }
            else -> this.applicationContext?.let {
                ContextCompat.getDrawable(
                    it,
                    R.drawable.otp_digit_empty_background
                )
            }
        }
    }

    private fun setupImeAction() {

        // Returning true marks Done as handled; other actions return false and go to default
        // handling.
        otpEditTextList.last().setOnEditorActionListener { _, actionId, _ ->

            when (actionId) {

                EditorInfo.IME_ACTION_DONE -> {

                    activityFragmentInterface.onInput(otpValue.toString())
                    true
                }
                else -> false
            }
        }
    }

    /**
     * The entered digits are left in the fields. Clearing otpVisible lets the back key work again,
     * and the start-over event is logged.
     */
    private fun hideOtpPanel() {

        findCachedView(com.jalvalor.android.R.id.otp_panel)
            ?.visibility = View.GONE
        otpVisible = false

        // Set status bar background accordingly
        setStatusBarColorCompat(this@IxreTixDetailsActivity, R.color.status_bar_default)

        DefaultBaseComponents.localRepository.reportEvent(AnalyticsTracker.AnalyticsEvent.factory.ixreTixStartOver())
    }
}
