/*
 * Shows an airport's code and capitalized label. An XML direction attribute styles the widget as
 * an origin (start-aligned, departure icon, origin hint) or a destination (end-aligned, arrival
 * icon, destination hint). Setting airport rebinds the texts, and the direction icon is visible
 * only while no airport is set. Setting errorState refreshes the drawable state so drawables can
 * react to the custom error state, and choosing an airport clears the error. Child views are found
 * through findCachedView, which stores each lookup by id.
 */
package com.jalvalor.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.core.capitalizeWords
import app.res.AttrRes
import app.res.DrawableRes
import app.res.LayoutIds
import app.res.StringIds
import app.res.StyleableIds
import app.res.ViewIds
import com.jalvalor.android.booking.data.Airport

class AirportPickerWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    companion object {
        /**
         * Merged into the drawable state while errorState is true.
         */
        private val errorStateSet = intArrayOf(AttrRes.state_error)
    }

    // Views already looked up by id, reused on later lookups
    val viewCache = mutableMapOf<Int, View>()

    var airport: Airport? = null
        set(value) {
            field = value
            // Runs on every assignment, including null, which clears both texts and shows the
            // indicator again.
            bindAirport()
        }

    var errorState: Boolean = false
        set(value) {
            field = value
            // Makes the view rebuild its state through onCreateDrawableState, so drawables keyed
            // on state_error update.
            refreshDrawableState()
        }

    init {
        LayoutInflater.from(context).inflate(LayoutIds.airport_picker_widget, this)
        context.obtainStyledAttributes(attrs, StyleableIds.AirportPickerWidget).apply {
            // The attribute is read as an enum ordinal: 0 is Origin and 1 is Destination, and the
            // default 0 means Origin. Any other value throws an index error.
            setDirection(Direction.values()[getInt(StyleableIds.AirportPickerWidget_direction, 0)])
            recycle()
        }
        // Binds with airport still null, so the widget starts empty, with the hint and indicator
        // visible.
        bindAirport()
    }

    private fun bindAirport() {
        (findCachedView(ViewIds.airport_code) as TextView).text = airport?.value
        (findCachedView(ViewIds.airport_name) as TextView).text = airport
            ?.label
            ?.capitalizeWords()

        (findCachedView(ViewIds.departure_arrival_indicator) as ImageView).visibility = if (airport == null) View.VISIBLE else View.GONE

        if (airport != null) {
            // This only clears the error; setting a null airport leaves an existing error in
            // place.
            errorState = false
        }
    }

    private fun applyDestinationStyle() {
        (findCachedView(ViewIds.airport_name) as TextView).hint = resources.getString(StringIds.destination_airport_hint)
        (findCachedView(ViewIds.departure_arrival_indicator) as ImageView).setImageResource(DrawableRes.ic_arrival_indicator)
        (findCachedView(ViewIds.airport_name) as TextView).setLayoutGravity(Gravity.END)
        (findCachedView(ViewIds.airport_code) as TextView).setLayoutGravity(Gravity.END)
        (findCachedView(ViewIds.departure_arrival_indicator) as ImageView).setLayoutGravity(Gravity.END)
    }

    private fun View.setLayoutGravity(gravity: Int) {
        (layoutParams as LayoutParams).apply {
            this.gravity = gravity
            requestLayout()
        }
    }

    private fun applyOriginStyle() {
        (findCachedView(ViewIds.airport_name) as TextView).hint = resources.getString(StringIds.origin_airport_hint)
        (findCachedView(ViewIds.departure_arrival_indicator) as ImageView).setImageResource(DrawableRes.ic_departure_indicator)
        (findCachedView(ViewIds.airport_name) as TextView).setLayoutGravity(Gravity.START)
        (findCachedView(ViewIds.airport_code) as TextView).setLayoutGravity(Gravity.START)
        (findCachedView(ViewIds.departure_arrival_indicator) as ImageView).setLayoutGravity(Gravity.START)
    }

    private fun setDirection(direction: Direction) {
        when (direction) {
            Direction.Origin -> applyOriginStyle()
            Direction.Destination -> applyDestinationStyle()
        }
    }

    fun findCachedView(resourceId: Int): View? {
        return viewCache[resourceId] ?: findViewById<View>(resourceId)?.also { viewCache[resourceId] = it }
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Asks for one extra slot so that mergeDrawableStates has room for the error state.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (errorState) {
            mergeDrawableStates(drawableState, Companion.errorStateSet)
        }
        return drawableState
    }

    enum class Direction {
        Origin,
        Destination
    }
}
