/*
 * Shows PIN entry as four dot images driven by an EditText that actually holds the digits. A
 * PinTextWatcher in PIN_VIEW mode watches the field and calls back into onDigitCountChanged, which
 * fills the dots and passes the text to the registered PinListener once four digits are present.
 * The keyboard's Done action reaches the same listener through onDone. init inflates the layout
 * first and then resolves the text field, the dot row, the dot images and the editor action in
 * that order. findCachedView keeps each looked-up view in viewCache.
 */
package com.jalvalor.android.twofactorauth.utilities

import android.app.Activity
import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.core.showKeyboard
import app.pin.PinListener
import app.pin.PinMode
import app.pin.PinTextWatcher
import app.pin.PinView
import app.res.DrawableRes
import app.res.LayoutIds
import app.res.ViewIds

class CustomPinView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs), PinView {

    // Views already looked up by id, reused on later lookups
    val viewCache = mutableMapOf<Int, View>()

    private lateinit var editText: EditText
    private lateinit var pinLayout: LinearLayout
    private lateinit var digitImagesList: ArrayList<ImageView>
    /**
     * Null until setPinViewContentListener is called; until then, onDone and onPinEntered calls
     * are skipped by the safe-call operator.
     */
    private var contentListener: PinListener? = null

    init {
        // Must run before initViews, because every init step looks children up by id with !! and
        // would throw if the layout were not inflated yet.
        inflate(context, LayoutIds.custom_pin_view, this)
        initViews()
    }

    private fun initDigitImages() {
        // Order matters: updateDigitImages fills from index 0 upward, so entry 0 is the first
        // digit's dot.
        digitImagesList = arrayListOf(
            findViewById<ImageView>(ViewIds.enter_pin_digit_iv1)!!,
            findViewById<ImageView>(ViewIds.enter_pin_digit_iv2)!!,
            findViewById<ImageView>(ViewIds.enter_pin_digit_iv3)!!,
            findViewById<ImageView>(ViewIds.enter_pin_digit_iv4)!!
        )
    }

    private fun initViews() {
        initEditText()
        initPinLayout()
        initDigitImages()
        initEditorAction()
    }

    private fun initEditText() {
        editText = findViewById<EditText>(ViewIds.enter_pin_et)!!
        editText.addTextChangedListener(
            PinTextWatcher(this, PinMode.PIN_VIEW)
        )

        editText.setOnClickListener {
            // Moves the cursor to the end on tap, so new digits are appended instead of inserted
            // in the middle of the PIN.
            editText.setSelection(editText.text.length)
        }
    }

    private fun initPinLayout() {
        pinLayout = findViewById<LinearLayout>(ViewIds.enter_pin_images_layout)!!
        // Tapping anywhere on the dot row sends keyboard input to the EditText.
        pinLayout.setOnClickListener {
            editText.showKeyboard()
        }
    }

    private fun initEditorAction() {
        (findCachedView(ViewIds.enter_pin_et) as EditText)
            .setOnEditorActionListener { _: TextView, actionId: Int, _: KeyEvent? ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Returning true consumes only IME_ACTION_DONE; other actions return false and
                    // keep their default handling.
                    contentListener?.onDone()
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
    }

    private fun updateDigitImages(digitCount: Int) {
        // Example: digitCount 2 fills images 0 and 1 and empties 2 and 3; any count of 4 or more
        // fills all four.
        digitImagesList.forEachIndexed { index, imageView ->
            if (index < digitCount) {
                imageView.setImageResource(DrawableRes.ic_pin_digit_filled)
            } else {
                imageView.setImageResource(DrawableRes.ic_pin_digit_empty)
            }
        }
    }

    fun findCachedView(resourceId: Int): View? {
        // Only non-null results are cached, so an id that is not found is searched again on every
        // call.
        return viewCache[resourceId] ?: findViewById<View>(resourceId)?.also { viewCache[resourceId] = it }
    }

    fun clearText() {
        editText.text.clear()
    }

    fun focusAndShowKeyboard(activity: Activity?) {
        if ((findCachedView(ViewIds.enter_pin_et) as EditText?) != null) {
            (findCachedView(ViewIds.enter_pin_et) as EditText).requestFocus()
            // With a null activity, imm is null and the field only gets focus, with no keyboard
            // shown.
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.showSoftInput(findCachedView(ViewIds.enter_pin_et) as EditText, 0)
        }
    }

    override fun setImeActionDone(isLast: Boolean) {
        // Done is offered only for the last field; in both cases input is numeric password, so
        // digits are masked.
        editText.imeOptions = if (isLast)
            EditorInfo.IME_ACTION_DONE
        else
            EditorInfo.IME_ACTION_NONE
        (findCachedView(ViewIds.enter_pin_et) as EditText).inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
    }

    override fun onDigitCountChanged(digitCount: Int) {
        updateDigitImages(digitCount)
        // Fires only when the count equals exactly 4, so the listener receives the four-digit text
        // once for each time the count reaches 4.
        if (digitCount == 4) {
            contentListener?.onPinEntered(editText.text.toString())
        }
    }

    fun setPinViewContentListener(pinViewListener: PinListener) {
        contentListener = pinViewListener
    }
}
