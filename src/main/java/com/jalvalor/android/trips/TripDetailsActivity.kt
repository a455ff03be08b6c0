/*
 * Shows one trip's details below a collapsing image header, and switches the title, back icon and
 * status bar colour once the app bar is nearly collapsed. onCreate makes the status bar
 * transparent, passes window insets from the collapsing toolbar on to the content container and
 * the toolbar, then gives the launch extras to the view model. It binds each non-null itinerary
 * the view model emits. Binding loads the destination image and sets the header texts, toolbar
 * padding, font, title and scroll listener. Later resumes pass the extras to the view model again,
 * and onStop detaches its index source.
 */
package com.jalvalor.android.trips

import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.jalvalor.android.R
import com.jalvalor.android.booking.data.Booking
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import app.api.AegeanUrls
import app.base.BaseActivity
import app.core.ImageUtils
import app.core.getActionBarSize
import app.core.makeStatusBarTransparent
import app.core.setStatusBarColorCompat
import app.trips.TripDetailsFragment
import app.trips.TripDetailsViewModel

class TripDetailsActivity: BaseActivity() {

    companion object {

        /**
         * Puts the itinerary and its booking into the launch extras under fixed keys, while
         * createBookingArguments puts in only the booking.
         */
        fun createArguments(itinerary: Booking.Itinerary): Bundle
                = bundleOf("TRIP_DETAIL_ITINERARY" to itinerary,
                    "TRIP_DETAIL_BOOKING" to itinerary.booking)
        fun createBookingArguments(booking: Booking): Bundle {
            return bundleOf("TRIP_DETAIL_BOOKING" to booking)
        }
    }

    private val viewModel: TripDetailsViewModel
            by lazy { ViewModelProvider(this).get(TripDetailsViewModel::class.java) }

    /**
     * Stays false through the first onResume, so onBookingArrived runs only when the user comes
     * back to the screen and not right after onCreate.
     */
    private var hasResumed = false

    private var title: String = ""

    private fun bindItinerary(itinerary: Booking.Itinerary) {

        // Throws if the itinerary has no arrival code.
        val destination = itinerary.arrivalAirportCode!!
        loadBackgroundImage(destination)

        val origin = itinerary.departureAirportName
        setupHeader(origin, itinerary.arrivalAirportName)
    }

    private fun loadBackgroundImage(destination: String) {
        // An empty code falls back to "Default" when building the image URL.
        val tripDestination = if(TextUtils.isEmpty(destination)) "Default" else destination
        val url = AegeanUrls.DestinationImageUrl(this, tripDestination).build()

        ImageUtils().loadImage(findViewById<ImageView>(R.id.background_image), R.drawable.ic_destination, url)
    }

    private fun setupHeader(origin: String, destination: String) {

        // A single space keeps the collapsing toolbar's own title blank while the header is
        // expanded, because the TextViews below show the route.
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).title = " "

        // The origin fills the format string's placeholder, and the destination goes into
        // txt_from.
        findViewById<TextView>(R.id.txt_title).text =
            String.format(getString(R.string._home_widget_title_to_), origin)

        findViewById<TextView>(R.id.txt_from).text = destination

        // Every header layout change asks the app bar to apply insets again, so the toolbar
        // listener below recalculates the padding.
        findViewById<FrameLayout>(R.id.imgHeaderFrame).addOnLayoutChangeListener { v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int ->
            findViewById<AppBarLayout>(R.id.appBarLayout).requestApplyInsets()
        }

        ViewCompat.setOnApplyWindowInsetsListener(findViewById<Toolbar>(R.id.toolbar)) { view, insets ->
            if (view.paddingTop != insets.systemWindowInsetTop) {
                view.setPadding(view.paddingLeft, insets.systemWindowInsetTop, view.paddingRight, view.paddingBottom)

                val params = view.layoutParams
                params.height = insets.systemWindowInsetTop + getActionBarSize(this@TripDetailsActivity)

                view.layoutParams = params
                view.requestLayout()
            }
            insets
        }

        // Reads fontFamily from the action bar style. A resource id of 0 means no font is set, so
        // nothing is loaded.
        val styledAttributes = obtainStyledAttributes(R.style.AegeanActionBarTheme,
            intArrayOf(R.attr.fontFamily))
        val font = styledAttributes.getResourceId(0, 0)

        if (font != 0) {
            // The font loads asynchronously, and if loading fails the collapsed title keeps its
            // default typeface.
            ResourcesCompat.getFont(this, font, object: ResourcesCompat.FontCallback() {
                override fun onFontRetrievalFailed(reason: Int) {
                }
                override fun onFontRetrieved(typeface: Typeface) {
                    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
                        .setCollapsedTitleTypeface(typeface)
                }
            }, null)
        }
        // The callback does not use the attribute array, so the array can be recycled straight
        // after the id is read.
        styledAttributes.recycle()

        // Stored so that getScreenTitle returns the route title.
        title = getString(R.string.trip_details_full_title, origin, destination)
        setTitle(title)

        findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            private var collapsedStyleApplied = false
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                val scrollRange = appBarLayout.totalScrollRange
                // The collapsed style applies when the visible header height falls below a third
                // of the toolbar height. With a scroll range of 600 and a toolbar height of 168,
                // the threshold is 56, and an offset of -560 leaves 40, so the style applies. A
                // zero scroll range never counts as collapsed.
                if (scrollRange > 0 && (scrollRange + verticalOffset) < findViewById<Toolbar>(R.id.toolbar).height/3) {
                    // The flag makes each style switch run once per crossing rather than on every
                    // offset callback.
                    if(!collapsedStyleApplied) {
                        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).title =
                                getString(R.string.trip_details_full_title, origin, destination)
                        findViewById<Toolbar>(R.id.toolbar).navigationIcon =
                            ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_back, null)
                        setStatusBarColorCompat(this@TripDetailsActivity, R.color.text_color)
                        collapsedStyleApplied = true
                    }
                } else {
                    if(collapsedStyleApplied) {
                        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).title = " "
                        findViewById<Toolbar>(R.id.toolbar).navigationIcon =
                            ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_back_white, null)
                        setStatusBarColorCompat(this@TripDetailsActivity, android.R.color.transparent)
                        collapsedStyleApplied = false
                    }
                }
            }
        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_with_tabs
    }

    override fun getToolbarStyleRes(): Int? {
        return R.drawable.ic_arrow_back_white
    }
    fun getTabLayout(): TabLayout {
        return findViewById(R.id.tabLayout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        makeStatusBarTransparent(this)
        super.onCreate(savedInstanceState)

        // Sends the insets to the container and then the toolbar, and returns what the toolbar's
        // handling produced.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)) { _, insets ->
            ViewCompat.onApplyWindowInsets(findViewById<LinearLayout>(R.id.view_container), insets)
            ViewCompat.onApplyWindowInsets(findViewById<Toolbar>(R.id.toolbar), insets)
        }

        // Shows the default destination image until an itinerary is bound.
        findViewById<ImageView>(R.id.background_image)!!.setImageResource(R.drawable.ic_destination)

        val extras = intent.extras
        // The screen needs launch extras, and null extras throw here.
        viewModel.init(extras!!)
        viewModel.selectedItinerary.observe(this) { itinerary ->
            itinerary?.let { bindItinerary(it) }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        super.onCreateOptionsMenu(menu)

        menuInflater.inflate(R.menu.trip_details_menu, menu)

        return true
    }

    override fun onResume() {
        super.onResume()
        // Uses the same intent extras that onCreate passed to init.
        if(hasResumed) {
            val extras = intent.extras
            viewModel.onBookingArrived(extras!!)
        }
        hasResumed = true
    }

    override fun onStop() {
        super.onStop()
        viewModel.detachIndexSource()
    }

    override fun createFragment(): Fragment {
        return TripDetailsFragment()
    }

    override fun getScreenTitle(): String {
        return title
    }
}
