/*
 * A counter with plus and minus buttons, built from a layout named in its styled attributes, that
 * keeps count between min and max. Each click goes through count's setter, which updates the
 * counter text and the buttons' enabled states, then calls onChangeListener with the picker as
 * receiver. allowMore can disable the plus button without changing the bounds.
 */
package com.jalvalor.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.math.max
import kotlin.math.min
import app.res.StyleableIds
import res.ViewIds

class NumberPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val counter: TextView
    private val plusButton: View
    private val minusButton: View
    private val label: TextView
    private val sublabel: TextView
    /**
     * min and max have no setters, so changing them leaves the button states unchanged until count
     * or allowMore next changes.
     */
    var min = 0
    var max = 9
    var allowMore = true
        set(value) {
            if (field != value) {
                field = value
                updateViews()
            }
        }
    var count: Int = 0
        set(value) {
            // Equal values are ignored, so a click at a bound does not notify the listener: with
            // count=9 and max=9, plus gives min(10, 9)=9.
            if (field != value) {
                field = value
                updateViews()
                onChangeListener?.invoke(this, value)
            }
        }
    var onChangeListener: (NumberPicker.(Int) -> Unit)? = null

    init {
        val ta = context.obtainStyledAttributes(attrs, StyleableIds.L)
        val layoutToInflate = ta.getResourceId(StyleableIds.N, 0)
        // The attribute must name a layout that contains all five views looked up below.
        LayoutInflater.from(context).inflate(layoutToInflate, this)
        counter = findViewById(ViewIds.m0)
        plusButton = findViewById(ViewIds.G5)
        minusButton = findViewById(ViewIds.h4)
        label = findViewById(ViewIds.j3)
        sublabel = findViewById(ViewIds.G6)
        label.text = ta.getText(StyleableIds.M)
        sublabel.text = ta.getText(StyleableIds.O)
        // A missing or empty sublabel is hidden rather than left blank.
        sublabel.visibility =
            if (sublabel.text?.isNotEmpty() == true) View.VISIBLE else View.GONE
        ta.recycle()

        plusButton.setOnClickListener {
            count = min(count + 1, max)
        }

        minusButton.setOnClickListener {
            count = max(count - 1, min)
        }

        // Needed once because count's setter never runs for its initial 0.
        updateViews()
    }

    fun findCachedView(id: Int): View? = findViewById(id)

    private fun updateViews() {
        counter.text = count.toString()
        plusButton.isEnabled = count < max && allowMore
        minusButton.isEnabled = count > min
    }
}
