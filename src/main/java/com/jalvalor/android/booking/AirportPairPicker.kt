/*
 * A booking-form view that pairs an origin and a destination airport widget, with a swap button
 * and error text under each side. Tapping a widget asks the PickerConfig's AirportRepository for
 * airports and passes the opposite airport's value. An AirportLoadListener then hides the host's
 * loading state and launches ChooseAirportActivity for a result, using that side's request code.
 * handleAirportResult takes the result intent, stores the airport as recent and sets origin or
 * destination, and each setter redraws its widget and notifies PickerCallbacks. Taps and results
 * do nothing until config is set, and only the latest load listener is kept.
 */
package com.jalvalor.android.booking

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.airports.AirportRepository
import com.jalvalor.android.booking.data.Airport
import com.jalvalor.android.view.AirportPickerWidget
import java.lang.ref.WeakReference

class AirportPairPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Setting a non-null config redraws both widgets from the current origin and destination;
     * setting null detaches any pending load listener from the previous config's repository.
     */
    var config: PickerConfig? = null
        set(value) {
            // Read through the getter before field is assigned, so this is the previous config,
            // whose repository the pending listener was registered with.
            val localConfig = config
            if (value != null) {
                refreshOriginWidget()
                refreshDestinationWidget()
            } else {
                loaderCallback?.also { loaderCallback ->
                    localConfig?.airportLoader?.removeListener(loaderCallback)
                }
            }
            field = value
        }
    /**
     * The most recent listener passed to getAirports; onClick removes it before starting a new
     * load, so at most one load per picker stays registered.
     */
    private var loaderCallback: AirportLoadListener? = null

    /**
     * Assigning an equal airport does nothing; a new value redraws the origin widget and reports
     * it with requestCodeOrigin, but only when a config is set.
     */
    var origin: Airport? = null
        set(value) {
            if (field != value) {
                field = value
                refreshOriginWidget()
                config?.let { it.callbacks.onOriginChanged(value, it.requestCodeOrigin) }
            }
        }
    var destination: Airport? = null
        set(value) {
            if (field != value) {
                field = value
                refreshDestinationWidget()
                config?.let { it.callbacks.onDestinationChanged(value, it.requestCodeDestination) }
            }
        }

    /**
     * Passed to each new AirportLoadListener and on as EXTRA_IS_MULTI_CITY; changing it affects
     * only loads started afterwards.
     */
    var multiCity = false

    init {
        LayoutInflater.from(context).inflate(R.layout.view_airport_pair_picker, this)
        applyStyleAttributes(context, attrs)
        findViewById<AirportPickerWidget>(R.id.flight_from).setOnClickListener(this)
        findViewById<AirportPickerWidget>(R.id.flight_to).setOnClickListener(this)
        // Swapping goes through both setters, so each changed side redraws and fires its own
        // callback; with origin A and destination B, origin becomes B first, then destination
        // becomes A.
        findViewById<ImageView>(R.id.airport_swapper).setOnClickListener { _ ->
            val orig = origin
            val dest = destination
            // If both are empty there is nothing to swap; if only one is set, it moves to the
            // other side and the first becomes null.
            if (origin != null || destination != null) {
                origin = dest
                destination = orig
            }
        }
    }

    /**
     * Apply style attributes to allow for custom styling
     */
    private fun applyStyleAttributes(context: Context, attrs: AttributeSet?) {
        // Reads an optional swap icon and an optional item style, and applies the item style to
        // both airport widgets.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AirportPairPicker, 0, 0)

        val swapIconDrawable = typedArray.getDrawable(R.styleable.AirportPairPicker_swap_drawable)
        swapIconDrawable?.also { drawable ->
            findViewById<ImageView>(R.id.airport_swapper).setImageDrawable(drawable)
        }
        // Zero means no widget_style was given, so the widgets keep their layout defaults.
        val widgetStyleAttr = typedArray.getResourceId(R.styleable.AirportPairPicker_widget_style, 0)
        if (widgetStyleAttr != 0) {
            val widgetStyle = context.obtainStyledAttributes(
                widgetStyleAttr,
                R.styleable.AirportPairPickerItemStyle
            )

            widgetStyle.getDrawable(R.styleable.AirportPairPickerItemStyle_android_background)?.also { drawable ->
                findViewById<AirportPickerWidget>(R.id.flight_from).background = drawable
                findViewById<AirportPickerWidget>(R.id.flight_to).background = drawable
            }

            //widget padding
            val paddingStart = widgetStyle.getDimensionPixelSize(
                R.styleable.AirportPairPickerItemStyle_android_paddingStart,
                -1
            ).takeIf { it != -1 }
            val paddingEnd = widgetStyle.getDimensionPixelSize(
                R.styleable.AirportPairPickerItemStyle_android_paddingEnd,
                -1
            ).takeIf { it != -1 }
            val paddingTop = widgetStyle.getDimensionPixelSize(
                R.styleable.AirportPairPickerItemStyle_android_paddingTop,
                -1
            ).takeIf { it != -1 }
            val paddingBottom = widgetStyle.getDimensionPixelSize(
                R.styleable.AirportPairPickerItemStyle_android_paddingBottom,
                -1
            ).takeIf { it != -1 }

            // A missing padding attribute reads as -1 and becomes null, so that edge falls back to
            // the widget's own padding; the error text below is indented on both sides by the
            // widget's start padding.
            findViewById<AirportPickerWidget>(R.id.flight_from).also { fromWidget ->
                val start = paddingStart ?: fromWidget.paddingStart
                val end = paddingEnd ?: fromWidget.paddingEnd
                val top = paddingTop ?: fromWidget.paddingTop
                val bottom = paddingBottom ?: fromWidget.paddingBottom
                fromWidget.setPaddingRelative(start, top, end, bottom)

                findViewById<TextView>(R.id.flight_from_error).apply {
                    setPaddingRelative(
                        fromWidget.paddingStart,
                        this.paddingTop,
                        fromWidget.paddingStart,
                        this.paddingBottom
                    )
                }
            }

            // The destination mirrors the origin: the style's end padding becomes its start and
            // the start padding becomes its end, so with start 16 and end 4 the origin gets 16/4
            // and the destination 4/16.
            findViewById<AirportPickerWidget>(R.id.flight_to).also { toWidget ->
                val start = paddingEnd ?: toWidget.paddingStart
                val end = paddingStart ?: toWidget.paddingEnd
                val top = paddingTop ?: toWidget.paddingTop
                val bottom = paddingBottom ?: toWidget.paddingBottom
                toWidget.setPaddingRelative(start, top, end, bottom)

                // Indented on both sides by the widget's end padding, which after mirroring holds
                // the style's start value, the same amount the origin error text uses.
                findViewById<TextView>(R.id.flight_to_error).apply {
                    setPaddingRelative(
                        toWidget.paddingEnd,
                        this.paddingTop,
                        toWidget.paddingEnd,
                        this.paddingBottom
                    )
                }
            }


            //two widget spacing
            if (widgetStyle.hasValue(R.styleable.AirportPairPickerItemStyle_android_layout_marginEnd)) {
                // The style's marginEnd is used on both inner edges, as the origin's end margin
                // and the destination's start margin, so the gap between the widgets is twice this
                // value.
                val widgetSpacing =
                    widgetStyle.getDimensionPixelSize(R.styleable.AirportPairPickerItemStyle_android_layout_marginEnd, 0)
                (findViewById<AirportPickerWidget>(R.id.flight_from).layoutParams as ConstraintLayout.LayoutParams)
                    .marginEnd = widgetSpacing
                (findViewById<AirportPickerWidget>(R.id.flight_to).layoutParams as ConstraintLayout.LayoutParams)
                    .marginStart = widgetSpacing
            }

            // The nested TypedArray is recycled after its last read, before the outer one.
            widgetStyle.recycle()
        }

        typedArray.recycle()
    }

    /**
     * Pushes the current value into the widget; the lookup is nullable, so a layout without that
     * view is skipped.
     */
    private fun refreshDestinationWidget() { findViewById<AirportPickerWidget?>(R
        .id.flight_to)?.airport = destination }

    private fun refreshOriginWidget() { findViewById<AirportPickerWidget?>(R.id
        .flight_from)?.airport = origin }

    /**
     * Reads the Airport from the EXTRA_RESULT extra, records it as recent in the repository, then
     * assigns it to origin or destination by matching requestCode; a code that matches neither
     * side, or a null config, changes nothing.
     */
    fun handleAirportResult(requestCode: Int, data: Intent) {
        val airport = data.getSerializableExtra("EXTRA_RESULT") as Airport

        config?.airportLoader?.addRecentAirport(airport)

        config?.let {
            if (requestCode == it.requestCodeOrigin) {
                origin = airport
            } else if (requestCode == it.requestCodeDestination) {
                destination = airport
            }
        }
    }

    /**
     * Loads the airports for the clicked widget and then opens ChooseAirportActivity.
     *
     * @param view The View that triggers the click event.
     */
    override fun onClick(view: View?) {
        view?.isFocusableInTouchMode = false

        // Any view other than the destination widget, including null, is treated as the origin.
        val destinationClicked = view == findViewById<AirportPickerWidget>(R.id.flight_to)
        // The previous listener is dropped so an earlier load's result cannot open a second
        // chooser.
        loaderCallback?.also {
            config?.airportLoader?.removeListener(it)
        }

        // the airport at the other end is passed on as the relation
        val pre = run {
            if (destinationClicked) origin else destination
        }?.value

        // Without a config the tap only clears the previous listener; with one, the new listener
        // is stored so the config setter or the next tap can remove it.
        config?.let {
            val loaderCallback = AirportLoadListener(pre, destinationClicked, multiCity, it)
            it.airportLoader.getAirports(pre, loaderCallback)
            this@AirportPairPicker.loaderCallback = loaderCallback
        }
    }

    /**
     * Null or blank text hides both the message and its underline; any other text shows both.
     */
    fun setFlightFromError(errorString: String?) {
        val isVisible = errorString != null && !errorString.isBlank()
        findViewById<TextView>(R.id.flight_from_error).text = errorString
        findViewById<TextView>(R.id.flight_from_error).visibility = if (isVisible) VISIBLE else GONE
        findViewById<View>(R.id.flight_from_error_line).visibility = if (isVisible) VISIBLE else GONE
    }

    fun setFlightToError(errorString: String?) {
        val isVisible = errorString != null && !errorString.isBlank()
        findViewById<TextView>(R.id.flight_to_error).text = errorString
        findViewById<TextView>(R.id.flight_to_error).visibility = if (isVisible) VISIBLE else GONE
        findViewById<View>(R.id.flight_to_error_line).visibility = if (isVisible) VISIBLE else GONE
    }

    /**
     * Host hooks used by AirportLoadListener and the setters; the two change methods have empty
     * defaults, so implementers override only what they need.
     */
    interface PickerCallbacks {
        fun setCancelListener(listener: DialogInterface.OnCancelListener)

        fun hideLoading()

        fun startActivityForResult(intent: Intent, requestCode: Int)

        fun getContext(): Context?

        fun onOriginChanged(newOrigin: Airport?, requestCodeOrigin: Int?) {
        }

        fun onDestinationChanged(newDestination: Airport?, requestCodeDestination: Int?) {

        }
    }

    /**
     * Ties the picker to one repository and host; if both request codes are equal, every result
     * goes to origin, because handleAirportResult checks that code first.
     */
    class PickerConfig(
        val requestCodeOrigin: Int,
        val requestCodeDestination: Int,
        val airportLoader: AirportRepository,
        val callbacks: PickerCallbacks
    )

    /**
     * Loader callback for one tap: it remembers which side to fill, the relation value and the
     * multi-city flag at tap time, and turns repository events into loading, error and chooser
     * actions.
     */
    class AirportLoadListener(
        private val relation: String?,
        private val forDestination: Boolean,
        private val multiCity: Boolean,
        config: PickerConfig
    ) : AirportRepository.AirportListener() {

        // held weakly; the listener is removed from the loader when the dialog is cancelled
        private val configRef = WeakReference(config)
        private val config: PickerConfig?
            get() = configRef.get()

        /**
         * Registered in onStart as the host's cancel listener, so cancelling the dialog stops this
         * load from reporting back.
         */
        private fun onDialogCancelled(di: DialogInterface) {
            config?.let {
                it.airportLoader.removeListener(this)
            }
        }

        private fun startChooseAirport(
            requestCode: Int,
            relation: String?,
            forDestination: Boolean,
            multiCity: Boolean
        ) {
            // Stops without action if the config has been collected or the host has no context.
            val localConfig = config ?: return
            val context = localConfig.callbacks.getContext() ?: return
            val title = context.getString(
                if (forDestination) {
                    R.string._booking_destination_
                } else {
                    R.string._booking_origin_
                }
            )

            val intent = Intent(context, ChooseAirportActivity::class.java).apply {
                putExtra("EXTRA_AIRPORT_RELATION", relation)
                putExtra(
                    "EXTRA_SEARCH_TEXT",
                    context.getString(R.string.popular_airports_title)
                )
                putExtra("EXTRA_TITLE", title)
                // The sort flag is set only when choosing the destination.
                putExtra("EXTRA_SORTED", forDestination)
                putExtra("EXTRA_IS_MULTI_CITY", multiCity)
            }

            config?.callbacks?.startActivityForResult(intent, requestCode)
        }

        /**
         * Called when loading begins; gives the host a cancel listener bound to this instance.
         */
        override fun onStart() {
            config?.let {
                it.callbacks.setCancelListener(::onDialogCancelled)
            }
        }

        /**
         * The airport list is not read here; the chooser is launched with the tapped side's
         * request code so the result can be routed back to that side.
         */
        override fun onSuccess(airports: List<Airport?>) {
            config?.let {
                it.callbacks.hideLoading()
                val launchRequestCode =
                    if (forDestination) it.requestCodeDestination else it.requestCodeOrigin
                startChooseAirport(launchRequestCode, relation, forDestination, multiCity)
            }
        }

        /**
         * Hides loading and, when the host still has a context, shows a general error toast; no
         * chooser is opened.
         */
        override fun onError() {
            config?.let {
                it.callbacks.hideLoading()
                it.callbacks.getContext()?.let { context ->
                    Toast.makeText(context, R.string.err_general, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
