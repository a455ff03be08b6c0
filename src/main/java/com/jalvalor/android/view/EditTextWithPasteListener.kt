/*
 * An AppCompat edit text that notifies a registered listener after a paste from the text context
 * menu. The superclass performs the paste first, so the listener sees the pasted text already in
 * the field.
 */
package com.jalvalor.android.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class EditTextWithPasteListener(
    context: Context,
    attrs: AttributeSet
) : AppCompatEditText(context, attrs) {

    private var updateListener: OnPasteListener? = null

    override fun onTextContextMenuItem(id: Int): Boolean {
        val handled = super.onTextContextMenuItem(id)
        // The listener is called whatever the superclass returned; cut, copy and other items never
        // notify it.
        if (id == android.R.id.paste) {
            updateListener?.apply {
                this@EditTextWithPasteListener.updateListener
                    ?.onPaste()
            }
        }
        return handled
    }

    fun setUpdateListener(updateListener: OnPasteListener?) {
        this.updateListener = updateListener
    }

    interface OnPasteListener {
        fun onPaste()
    }
}
