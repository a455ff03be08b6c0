/*
 * Shows a warning banner whose layout is inflated and close icon wired during construction.
 * setWarningText fills the text, and tapping the icon sets the whole view to GONE. After hideIcon
 * removes the icon, the banner offers no way to dismiss itself.
 */
package com.jalvalor.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.res.ColorResourceIds
import app.res.DimenResourceIds

class YellowWarningMessageView(context: Context, attrSet: AttributeSet) :
    ConstraintLayout(context, attrSet) {

    init {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        inflater.inflate(DimenResourceIds.yellow_warning_message_view, this)
        setupListeners()
    }

    private fun hide() {
        visibility = GONE
    }

    fun setWarningText(text: String) {
        findViewById<TextView>(ColorResourceIds.warning_text)!!.text = text
    }

    fun hideIcon() {
        findViewById<ImageView>(ColorResourceIds.close_icon)!!.visibility = GONE
    }

    private fun setupListeners() {
        findViewById<ImageView>(ColorResourceIds.close_icon)!!.setOnClickListener {
            onIconClick(this, it)
        }
    }

    companion object {

        /**
         * Hides the whole banner, not just the icon.
         */
        private fun onIconClick(target: YellowWarningMessageView, view: View) {
            target.hide()
        }
    }
}
