/*
 * Renders a pop-up for the two-factor flow by inflating a layout into this ConstraintLayout and,
 * once show is called, filling in the title, an optional message and the button behaviour. show
 * stores its four arguments in fields and then runs setupListeners, which wires the overlay, picks
 * the button set for the DialogAction and binds the text. Click and touch handlers live in the
 * companion object, take the dialog as target and report only through the stored SessionCallbacks.
 * No code here changes the dialog's own visibility.
 */
package com.jalvalor.android.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Spanned
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.core.SessionCallbacks
import app.core.isNotNullOrEmpty
import app.onboarding.dpToPx
import app.res.ColorResourceIds
import app.res.DimenResourceIds
import app.res.StringIds
import auth.twofactor.DialogAction

/**
 * TwoFAPopUpDialog
 * <br>
 * Pop-up dialog used in the 2-factor authentication flow.
 * <br>
 */
class TwoFAPopUpDialog(context: Context, attrSet: AttributeSet) : ConstraintLayout(context, attrSet) {

    /**
     * Null until show runs; a null title leaves the title TextView empty.
     */
    private var dialogTitle: String ?= null
    private var dialogMessage: Spanned ?= null
    /**
     * lateinit, so reading it before show assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var mainButtonAction: DialogAction
    /**
     * Assigned by show before any listener is attached, so the handlers never read it
     * uninitialised.
     */
    private lateinit var popUpViewInterface: SessionCallbacks

    /**
     * Inflating with this as root makes the layout's views children of this view, which
     * findViewById below depends on.
     */
    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(DimenResourceIds.two_fa_pop_up_dialog, this)
    }

    /**
     * Width 0 lets the constraints size the row, height wraps the text, and 24 and 41 go through
     * dpToPx for the top and end margins. The context must be an Activity, or the cast throws
     * ClassCastException.
     */
    private fun showMessage() {
        findViewById<TextView>(ColorResourceIds.dialog_message)!!.text = dialogMessage
        findViewById<TextView>(ColorResourceIds.dialog_message)!!.visibility = VISIBLE
        (findViewById<TextView>(ColorResourceIds.dialog_message)!!.layoutParams as LayoutParams).also {
            it.width = 0
            it.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
            it.marginStart = 0
            it.topMargin = 24f.dpToPx(context as Activity)
            it.marginEnd = 41f.dpToPx(context as Activity)
            it.bottomMargin = 0
        }
    }

    /**
     * INVISIBLE keeps the view in the layout so constraints attached to it still resolve, while
     * zero size and margins make it take no space.
     */
    private fun hideMessage() {
        findViewById<TextView>(ColorResourceIds.dialog_message)!!.text = ""
        findViewById<TextView>(ColorResourceIds.dialog_message)!!.visibility = INVISIBLE
        (findViewById<TextView>(ColorResourceIds.dialog_message)!!.layoutParams as LayoutParams).also {
            it.width = 0
            it.height = 0
            it.marginStart = 0
            it.topMargin = 0
            it.marginEnd = 0
            it.bottomMargin = 0
        }
    }


    /**
     * Each handled branch sets the main button's listener, replacing one from an earlier show. It
     * also sets the visibility of both the not-now button and the link, since a previous call may
     * have changed them.
     */
    private fun applyMainButtonAction() {
        when (mainButtonAction) {
            DialogAction.OPEN_MY_PROFILE -> {
                findViewById<Button>(ColorResourceIds.main_button)!!.text = context.getString(StringIds.open_my_profile)
                findViewById<Button>(ColorResourceIds.main_button)!!.setOnClickListener {
                    onOpenProfileClick(this, it)
                }

                findViewById<Button>(ColorResourceIds.not_now_button)!!.visibility = VISIBLE
                findViewById<TextView>(ColorResourceIds.dialog_link)!!.visibility = GONE
                findViewById<Button>(ColorResourceIds.not_now_button)!!.setOnClickListener {
                    onNotNowClick(this, it)
                }
            }
            // The link only reports a close, while the main button asks for a reset.
            DialogAction.RESET_PIN -> {
                findViewById<Button>(ColorResourceIds.main_button)!!.setOnClickListener {
                    onResetPinClick(this, it)
                }

                findViewById<Button>(ColorResourceIds.not_now_button)!!.visibility = GONE
                findViewById<TextView>(ColorResourceIds.dialog_link)!!.visibility = VISIBLE
                findViewById<TextView>(ColorResourceIds.dialog_link)!!.setOnClickListener {
                    onResetPinLinkClick(this, it)
                }
            }
            DialogAction.CLOSE_DIALOG -> {
                findViewById<Button>(ColorResourceIds.main_button)!!.setOnClickListener {
                    onCloseClick(this, it)
                }

                findViewById<Button>(ColorResourceIds.not_now_button)!!.visibility = GONE
                findViewById<TextView>(ColorResourceIds.dialog_link)!!.visibility = GONE
            }
            else -> {

            }
        }
    }

    /**
     * Called only from show, after all four fields are assigned, because each step reads them.
     */
    private fun setupListeners() {
        setMainListeners()
        applyMainButtonAction()
        bindTitle()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setMainListeners() {

        findViewById<FrameLayout>(ColorResourceIds.dialog_overlay)!!.setOnTouchListener { v, e ->
            onOverlayTouch(this, v, e)
        }

        // Consumes clicks on the dialog body so they don't reach the overlay.
        findViewById<ConstraintLayout>(ColorResourceIds.dialog_container)!!.setOnClickListener {

        }
    }

    /**
     * A null or empty message collapses the message row through hideMessage.
     */
    private fun bindTitle() {

        findViewById<TextView>(ColorResourceIds.dialog_title)!!.text = dialogTitle

        if (dialogMessage.isNotNullOrEmpty()) showMessage() else hideMessage()
    }

    /**
     * Sets up the dialog content and actions.
     * <br>
     *
     * @param title the dialog title
     * @param message the dialog message
     * @param dialogMainButtonAction the dialog action for the main button
     * @param twoFAPopUpViewInterface the dialog view interface
     */
    fun show (
        title: String?,
        message: Spanned?,
        dialogMainButtonAction: DialogAction,
        twoFAPopUpViewInterface: SessionCallbacks) {

        dialogTitle = title
        dialogMessage = message
        mainButtonAction = dialogMainButtonAction
        popUpViewInterface = twoFAPopUpViewInterface
        setupListeners()
    }

    /**
     * The view argument of these handlers is not read.
     */
    companion object {

        private fun onCloseClick(target: TwoFAPopUpDialog, view: View){
            target.popUpViewInterface.onDialogClosed()
        }

        private fun onOpenProfileClick(target: TwoFAPopUpDialog, view: View){
            // The close is reported before the profile request.
            target.popUpViewInterface.onDialogClosed()
            target.popUpViewInterface.onOpenProfile()
        }

        private fun onNotNowClick(target: TwoFAPopUpDialog, view: View){
            target.popUpViewInterface.onDialogClosed()
        }

        private fun onResetPinClick(target: TwoFAPopUpDialog, view: View){
            // Reports only onReset, not onDialogClosed.
            target.popUpViewInterface.onReset()
        }

        private fun onResetPinLinkClick(target: TwoFAPopUpDialog, view: View){
            target.popUpViewInterface.onDialogClosed()
        }

        private fun onOverlayTouch(target: TwoFAPopUpDialog, view: View, e: MotionEvent): Boolean{
            target.popUpViewInterface.onDialogClosed()
            // Returning true consumes the touch event.
            return true
        }
    }
}
