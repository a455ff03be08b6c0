/*
 * Runs a six-digit code entry screen, with one single-digit field per digit. collectEditTexts
 * gathers the fields in order, and their text, key, focus and paste listeners move focus and
 * redraw backgrounds. Every change rebuilds viewmodel.otpValueEntered through collectOtp, which
 * turns on the last field's Done action only when all six fields are filled. Done submits the
 * code. OtpEvents from the view model show or hide the error and restart the resend countdown.
 */
package app.twofactor.screen

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.R
import app.core.DefaultBaseComponents
import app.core.isNotNullOrEmpty
import app.core.isNumeric
import auth.twofactor.AuthStep
import auth.twofactor.OtpDeliveryMethod
import auth.twofactor.TwoFactorAuthMainViewModel
import auth.twofactor.TwoFactorFragment
import auth.twofactor.TwoFactorAuthMainViewModel.OtpEvent
import com.jalvalor.android.view.EditTextWithPasteListener

class OtpFragment(viewmodel: TwoFactorAuthMainViewModel? = null) : Fragment() {

    // Rebuilt by the framework (no-argument constructor, after a turn), the screen takes the flow's view model.
    private val viewmodel by lazy { viewmodel ?: TwoFactorFragment.viewModelOf(this) }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_otp, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        viewmodel.setScreenState(AuthStep.OTP_SUBMIT)
        scheduleFocus()
        DefaultBaseComponents.getAnalytics().trackScreen("2FA - OTP Submit")
    }

    /**
     * Fields et1 to et6 sit at indexes 0 to 5, and other methods use those indexes directly, so
     * the list must hold exactly six fields before any listener fires.
     */
    private var otpEditTexts = ArrayList<EditTextWithPasteListener>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * Only the last field carries the editor action listener, so only its action is switched
     * between Done and none.
     */
    private fun updateImeOptions(complete: Boolean) {
        otpEditTexts.last().imeOptions =
            if (complete) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_NONE
        otpEditTexts.last().inputType = InputType.TYPE_CLASS_NUMBER
    }

    /**
     * Each field maps to the one before it. The first field maps to itself, so a backspace there
     * keeps focus in place.
     */
    private fun focusPreviousField(text: EditText) {
        val id = text.id
        when {
            id == R.id.enter_otp_digit_et1 -> {
                otpEditTexts[0].requestFocus() }
            id == R.id.enter_otp_digit_et2 -> {
                otpEditTexts[0].requestFocus() }
            id == R.id.enter_otp_digit_et3 -> {
                otpEditTexts[1].requestFocus()}
            id == R.id.enter_otp_digit_et4 -> {
                otpEditTexts[2].requestFocus()}
            id == R.id.enter_otp_digit_et5 -> {
                otpEditTexts[3].requestFocus()}
            id == R.id.enter_otp_digit_et6 -> {
                otpEditTexts[4].requestFocus()}
        }
    }

    /**
     * The sixth field has no branch, so filling it leaves focus where it is.
     */
    private fun focusNextField(text: EditText) {
        val id = text.id
        when {
            id == R.id.enter_otp_digit_et1 -> {
               highlightField(otpEditTexts[1], true) }
            id == R.id.enter_otp_digit_et2 -> {
                highlightField(otpEditTexts[2], true) }
            id == R.id.enter_otp_digit_et3 -> {
                highlightField(otpEditTexts[3], true)}
            id == R.id.enter_otp_digit_et4 -> {
                highlightField(otpEditTexts[4], true)}
            id == R.id.enter_otp_digit_et5 -> {
                highlightField(otpEditTexts[5], true)}
        }
    }


    private fun submitOtp() {
        hideError()
        viewmodel.onOtpEntered()
    }

    /**
     * Called during setup and again on each ShowOtpSent event, so every sent code starts a new
     * countdown.
     */
    private fun disableResend(){
        startResendTimer()
        requireView().findViewById<TextView>(R.id.tv_otp_messenger_resend)!!.setEnabled(false)
    }

    private fun resendOtp() {
        hideError()
        // The resend control stays enabled here; it is disabled only when the view model reports
        // ShowOtpSent.
        viewmodel.sendOtpCall(true)

    }

    private fun pasteOtpFromClipboard() {
        val clipboard =
            context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val item = clipboard.primaryClip?.getItemAt(0)
        // With no clip, this yields the text "null", which fails isValidOtp, so nothing is pasted.
        val clipBoardText = item?.text.toString()
        // Only a six-digit string is pasted, one character per field; for example, "482913" fills
        // the fields with 4, 8, 2, 9, 1 and 3.
        if (isValidOtp(clipBoardText)) {
            clipBoardText.indices.forEach { i ->
                otpEditTexts[i].setText(item?.text?.get(i).toString())
            }
        }
    }

    private fun isValidOtp(otp: String): Boolean {
        return otp.length == 6 && otp.isNumeric()
    }

    /**
     * collectEditTexts must run before the listener setups, because they index otpEditTexts.
     * disableResend runs last and starts the first countdown.
     */
    private fun setupViews() {
        viewmodel.showProgressIfNeeded()
        setDescriptionText()
        collectEditTexts()
        setResendListener()
        observeState()
        setEditorActionListener()
        setupTextWatchers()
        disableResend()
    }

    private fun updateFieldBackground(text: EditText) {
        // A filled field gets the coloured background and an empty one the transparent background.
        val i = if (text.text.isNotEmpty()) R.drawable.ic_otp_bg_with_color
        else R.drawable.ic_ot_transparent_bg
        text.background = context?.let { ContextCompat.getDrawable(it, i) }
    }

    private fun highlightField(text: EditText, focus: Boolean) {
        if (focus) text.requestFocus()

        text.background =
            context?.let { ContextCompat.getDrawable(it, R.drawable.ic_otp_selected_bg) }
        // Puts the cursor after the field's single digit. This is skipped for empty text, where
        // position 1 would be out of range.
        if (text.text.isNotEmpty())
            text.setSelection(1)
    }

    private fun setDescriptionText() {
        var text = requireView().findViewById<TextView>(R.id.tv_otp_messenger_description)!!.text
        // The when covers both delivery methods: the label and the address or phone number are
        // appended to the inflated description.
        text = when (viewmodel.selectedOtpSendMethod) {
            OtpDeliveryMethod.EMAIL -> {
                "$text ${getString(R.string.email)} ${viewmodel.emailText}"
            }
            OtpDeliveryMethod.SMS -> {
                "$text ${getString(R.string.phone_number)} ${viewmodel.phoneNoText}"
            }
        }
        requireView().findViewById<TextView>(R.id.tv_otp_messenger_description)!!.text = text

    }


    private fun setResendListener() {
        requireView().findViewById<TextView>(R.id.tv_otp_messenger_resend)!!.setOnClickListener {
            resendOtp()
        }
    }

    /**
     * Redraws all six fields: the focused one gets the selected background, and the others get the
     * filled or empty background.
     */
    private fun updateFocusStates() {
        for (editText in otpEditTexts) {
            if (!editText.hasFocus()) {
                updateFieldBackground(editText)
            } else {
                highlightField(editText, false)
            }
        }
    }


    private fun scheduleFocus() {
        Handler(Looper.getMainLooper()).postDelayed({ showKeyboardForField() }, 100)
    }


    private fun setupTextWatchers() {
        for ((i, editText) in otpEditTexts.withIndex()) {
            editText.addTextChangedListener(OtpTextWatcher(editText))
            setKeyListener(i, editText)
            setFocusListener(editText)
            setUpdateListener(editText)
        }
    }

    private fun showKeyboardForField() {
        val otpEntered = viewmodel.otpValueEntered

        // Focus goes to the next empty field; for example, "482" gives index 3, six digits give
        // index 5, and an empty code gives index 0.
        val index =
            if (otpEntered.isNotNullOrEmpty() && otpEntered.length < 6) otpEntered.length
            else if (otpEntered.length == 6) otpEntered.length - 1
            else 0
        otpEditTexts[index].requestFocus()
        // Due 100 ms after onResume, this can come after the screen is gone: no activity, no keyboard.
        val imm =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(otpEditTexts[index], 0)
    }

    private fun observeState() {

        viewmodel.otpFetchEvents.observe(viewLifecycleOwner, stateObserver)

    }


    private fun setEditorActionListener() {

        // Returning true consumes Done, so submitting never also runs the keyboard's default
        // action.
        otpEditTexts.last()
            .setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitOtp()
                    true
                } else {
                    false
                }
            }
    }

    private fun hideError(){
        requireView().findViewById<TextView>(R.id.otp_error_input_message_text)!!.visibility = View.GONE
    }

    private fun showError(receivedErrorText:String? , fallbackErrorTextResId:Int, selectedOtpSendMethodResId:Int?){
        val textView = requireView().findViewById<TextView>(R.id.otp_error_input_message_text)!!
        // Text received from the server wins. Otherwise, the fallback resource is used, formatted
        // with the delivery method name when its resource id is given.
        textView.text =
            if(selectedOtpSendMethodResId == null){
                receivedErrorText ?: getString(fallbackErrorTextResId)
            }else{
                receivedErrorText ?: getString(fallbackErrorTextResId, getString(selectedOtpSendMethodResId))
            }
        requireView().findViewById<TextView>(R.id.otp_error_input_message_text)!!.visibility = View.VISIBLE
    }
    private fun startResendTimer() {
        // Seconds left until a new code may be requested
        var secondsDiff = viewmodel.durationInSeconds ?: 0

        object : CountDownTimer(
            ((viewmodel.durationInSeconds ?: 0) * 1000).toLong(),
            1000
        ) {
            override fun onTick(millisUntilFinished: Long) {
                // The view may be gone when a tick arrives, so the label is updated only if it
                // still exists.
                view?.findViewById<TextView>(R.id.tv_otp_messenger_resend)?.let {
                    it.text = getString(R.string.resend_in,  secondsDiff.toString())
                }
                secondsDiff--
            }

            override fun onFinish() {
                enableResend()
            }
        }.start()


    }
    private fun enableResend(){
        // Null-safe because onFinish can fire after the view is destroyed.
        val view = this.view?.findViewById<TextView>(R.id.tv_otp_messenger_resend)
        view?.let {
            it.setEnabled(true)
            it.text = getString(R.string.re_send)
        }


    }

    private fun setOtpDigits(otp: String){
        for ((i,value) in otp.withIndex()) {
            otpEditTexts[i].setText(value.toString())
        }
        // After the digits are spread out, focus and highlight go to the sixth field.
        highlightField(otpEditTexts[5], true)
    }

    private val stateObserver =
        Observer<OtpEvent> { state -> onOtpStateChanged(state) }

    private fun onOtpStateChanged(state: OtpEvent) {
        // Events other than these three are ignored.
        when (state) {
            is OtpEvent.ShowOtpErrorMessage -> {
                showError(
                    state.receivedErrorText,
                    state.fallbackErrorTextResId,
                    state.selectedOtpSendMethodResId
                )
            }

            is OtpEvent.ShowOtpSent -> {
                disableResend()
            }
            is OtpEvent.NoOtpEvent -> {
                hideError()
            }


            else -> {}
        }
    }


    private fun setKeyListener(i: Int, text: EditText) {
        if (i >= 0) {
            text.setOnKeyListener {
                view, keyCode, event ->
                onKeyPressed(text, view, keyCode, event)
            }
        }
    }

    private fun onKeyPressed(et: EditText, view: View?, keyCode: Int, event: KeyEvent): Boolean {
        // Backspace on key release in an already empty field moves focus back; for example, an
        // empty third field sends focus to the second. The code is then recollected.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (event.action == KeyEvent.ACTION_UP) {
                if (et.text.isEmpty()) {
                    focusPreviousField(et)
                    collectOtp()
                }

            }
        }
        updateFocusStates()
        // Returning false lets the field still handle the key itself.
        return false
    }

    private fun setUpdateListener(listener: EditTextWithPasteListener) {
        listener.setUpdateListener(object : EditTextWithPasteListener.OnPasteListener {
            override fun onPaste() {
                pasteOtpFromClipboard()
            }
        })
    }

    private fun setFocusListener(text: EditText) {

        text.setOnFocusChangeListener { view, hasFocus ->
            onFocusChanged(view, hasFocus)
        }
    }

    private fun onFocusChanged(view: View, hasFocus: Boolean) {
        // Any focus change redraws every field, so the highlight follows the focused one.
        updateFocusStates()
    }

    private fun collectEditTexts() {
        otpEditTexts = arrayListOf(
            requireView().findViewById<EditTextWithPasteListener>(R.id.enter_otp_digit_et1)!!,
            requireView().findViewById<EditTextWithPasteListener>(R.id.enter_otp_digit_et2)!!,
            requireView().findViewById<EditTextWithPasteListener>(R.id.enter_otp_digit_et3)!!,
            requireView().findViewById<EditTextWithPasteListener>(R.id.enter_otp_digit_et4)!!,
            requireView().findViewById<EditTextWithPasteListener>(R.id.enter_otp_digit_et5)!!,
            requireView().findViewById<EditTextWithPasteListener>(R.id.enter_otp_digit_et6)!!
        )
    }


    /**
     * One watcher per field; it keeps each field to one digit and keeps the code in the view model
     * up to date.
     */
    private inner class OtpTextWatcher(private val editText: EditText) : TextWatcher {

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editable: Editable) {
            // A six-character text in a single field, such as a whole code entered at once, is cut
            // down to its last character.
            if (editable.length == 6) {
                editText.setText(editable.last().toString())
                editText.setSelection(1)
            }
            // A filled field moves on to the next one, and an emptied field moves back.
            if (editText.text.isNotEmpty()) {
                focusNextField(editText)
            } else {
                focusPreviousField(editText)
            }

            // A valid six-digit text is spread across all six fields.
            if (isValidOtp(editable.toString())) {
                setOtpDigits(editable.toString())
            }

            updateFocusStates()
            collectOtp()
        }
    }

    /**
     * The code is rebuilt from scratch on each call, so stale digits never remain.
     */
    private fun collectOtp() {
        viewmodel.otpValueEntered.clear()
        var enableSubmit = true
        for (editText in otpEditTexts) {
            // Collection stops at the first empty field; for example, 4, 8 and then an empty field
            // leave "48" with completion false.
            if (editText.text.isNullOrEmpty()) {
                enableSubmit = false
                break
            }
            viewmodel.otpValueEntered.append(editText.text)
        }

        // setBackEnabled receives whether all six fields are filled, and the last field's Done
        // action follows the same flag.
        viewmodel.setBackEnabled(enableSubmit)
        updateImeOptions(enableSubmit)
    }

}
