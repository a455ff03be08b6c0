/*
 * Drives a flight-search form with trip-type tabs, one or two AirportPairPicker legs, date fields,
 * passengers, currency and promo code, and submits the result as one FlightSearchData. Some form
 * state sits in fields (dates, passengers, currency, isDohop flags) and some in the views
 * (airports, switches, promo text); buildSearchData reads both into a snapshot and applySearchData
 * writes a snapshot back. Pickers run as separate activities whose results return through
 * onActivityResult, keyed by request code. A valid form goes to both ViewModels, and the UiState
 * that comes back picks a web view, the BookingHost callback or the loading dialog.
 */
package unnamed

import loading.DialogConstants
import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.RotateDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.Group
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.jalvalor.android.booking.AirportPairPicker
import com.jalvalor.android.booking.DatePickerActivity
import com.jalvalor.android.booking.PaxSelectionActivity
import com.jalvalor.android.booking.data.Airport
import com.jalvalor.android.booking.data.FlightSearchData
import com.jalvalor.android.booking.mcp.ChooseCurrencyActivity
import com.jalvalor.android.core.ui.BaseActivity
import com.jalvalor.android.core.ui.MainTabBarActivity
import com.jalvalor.android.trips.data.TripType
import com.jalvalor.android.view.AirportPickerWidget
import com.jalvalor.android.view.CustomTextInputLayout2
import com.jalvalor.android.view.YellowWarningMessageView
import com.jalvalor.android.webview.WebViewActivity
import com.google.android.material.tabs.TabLayout
import app.res.BookingBools
import app.res.ColorRes
import app.res.ColorResourceIds
import app.res.DimenResourceIds
import app.res.DrawableRes
import app.res.StringIds
import app.analytics.AnalyticsTracker.AnalyticsEvent
import java.util.Date
import app.airports.AirportRepository
import app.airports.BookingFormViewModel
import app.airports.PaxSelection
import app.airports.RecentSearchViewModel
import app.airports.formatEmptyFieldMessages
import app.airports.formatPassengerSummary
import booking.BookingSearchUrlViewModel
import app.currency.RecentCurrencyStore
import org.threeten.bp.LocalDate
import res.R
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import app.api.ApiFormRequest
import app.navigation.NavigationController
import app.navigation.NavigationEvent
import app.base.BaseFragment
import app.core.AppDataStore
import app.core.DefaultBaseComponents
import app.core.getBaseActivity
import app.core.isNotNullOrEmpty
import app.core.showToast
import app.core.toDate
import app.core.toLocalDate

/**
 * Fragment για την εκκίνηση νέας αναζήτησης πτήσης.
 */
class BookingFragment : BaseFragment(), AirportPairPicker.PickerCallbacks {

    /**
     * Receives each submitted snapshot in submitSearch; it is created in onCreate, so nothing may
     * use it before then.
     */
    private lateinit var viewModel: BookingFormViewModel

    /**
     * Tab positions map to trip types by index: 0 is Oneway, 1 Return, 2 MultiStop. setTripType
     * uses indexOf to select a tab and the tab listener uses the selected position to pick a type,
     * so this order has to match the tab order in the layout.
     */
    private val tripTypes = arrayOf(TripType.Oneway, TripType.Return, TripType.MultiStop)

    /**
     * Currency code shown in the currency selector: set to the default in onViewCreated, forced to
     * EUR by applyDefaultCurrency and replaced by picker results. Any non-empty value other than
     * EUR or GBP keeps the promo section closed (onPromoToggle, updatePromoCodeWarning).
     */
    private var selectedCurrency: String? = null

    /**
     * Current passenger counts, replaced by picker results (request code 4) and by applied
     * snapshots. buildSearchData may send a converted copy instead of these counts.
     */
    private var passengers = PaxSelection()

    /**
     * Each date is kept here and in its text field; the setDepartureDate, setSecondDepartureDate
     * and setReturnDate setters write both so they stay in step. In MultiStop mode returnDate is
     * filled from the second-leg date.
     */
    private var departureDate: LocalDate? = null
    private var secondDepartureDate: LocalDate? = null
    private var returnDate: LocalDate? = null

    /**
     * Listener of the airport load started by applySearchData while it is pending; onFinished
     * clears it and onDestroyView unregisters it.
     */
    private var airportLoaderCallback: AirportRepository.AirportListener? = null
    /**
     * Whether the promo field is open. Layouts without the promo icon set it to true in
     * onViewCreated; otherwise onPromoToggle flips it, and an applied snapshot sets it from its
     * promo code.
     */
    private var promoVisible = false
    /**
     * Set by validateInputs. Once it is true, every later picker result re-runs validation through
     * revalidateIfFailed, so error marks follow the current input.
     */
    private var hasValidationErrors = false

    /**
     * isDohop flags of the four picked airports, recorded by the picker callbacks by request code
     * (0 and 1 for the first leg, 2 and 3 for the second). The first-leg pair makes
     * refreshTripFlow choose showMultiStopMode and is passed to the passenger picker and the URL
     * search; clearPendingSelections uses all four to drop those airports when MultiStop is
     * chosen.
     */
    private var originIsDohop = false
    private var destinationIsDohop = false
    private var secondOriginIsDohop = false
    private var secondDestinationIsDohop = false

    /**
     * Snapshot most recently built by buildSearchData, which onSaveInstanceState writes to the
     * saved-instance bundle.
     */
    private var lastSearchData: FlightSearchData? = null

    private lateinit var recentSearchViewModel: RecentSearchViewModel
    private lateinit var searchBookingApiViewModel: BookingSearchUrlViewModel

    /**
     * Repository singleton used by both picker configs and by the airport lookups in
     * applySearchData.
     */
    private val airportLoader by lazy { AirportRepository.getInstance() }
    /**
     * Records currency codes chosen in the picker or forced by applyDefaultCurrency.
     */
    private val tracker by lazy { RecentCurrencyStore(requireContext()) }
    /**
     * Medium localized date style, which setDateText applies to every date field.
     */
    private val dateFormatter by lazy { DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM) }

    // --- Config pickers: host = this
    private val originPickerConfig by lazy {
        // The two ints are the request codes that the first-leg picker reports back, 0 for origin
        // and 1 for destination, matching the branches in onOriginChanged, onDestinationChanged
        // and onActivityResult.
        AirportPairPicker.PickerConfig(0, 1, airportLoader, this)
    }
    private val destinationPickerConfig by lazy {
        // Second-leg picker config, with request codes 2 (origin) and 3 (destination).
        AirportPairPicker.PickerConfig(2, 3, airportLoader, this)
    }

    /**
     * Both animators are built on first use from the promo icon's drawable, and setPromoVisible
     * picks one by direction.
     */
    private val expandAnimator by lazy { createRotateAnimator(false) }
    private val collapseAnimator by lazy { createRotateAnimator(true) }


    /**
     * Null while detached; the cast throws if the attached activity does not implement
     * BookingHost. submitSearch needs it to be non-null before searching.
     */
    private val bookingHost: BookingHost?
        get() = activity as BookingHost?

    private fun createRotateAnimator(reverse: Boolean): Animator {
        val drawable = requireView().findViewById<ImageView>(ColorResourceIds.booking_promo_icon)
            .drawable as RotateDrawable
        return ObjectAnimator.ofInt(
            drawable,
            "level",
            if (reverse) 10000 else 0,
            if (reverse) 0 else 10000
        ).apply {
            this.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    // The icon is looked up again through the nullable view, so an animation that
                    // ends after the view is gone does nothing. setPromoVisible also calls this
                    // method directly to apply the end tint without animating.
                    view?.findViewById<ImageView>(ColorResourceIds.booking_promo_icon)?.drawable?.let { icon ->
                        if (reverse) {
                            icon.setTintList(null)
                        } else {
                            icon.setTint(ResourcesCompat.getColor(resources, ColorRes.promo_icon_tint, null))
                        }
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}

            })
        }

    }

    /**
     * Uses the same format as the screen name tracked when the trip-type tab changes: the fixed
     * prefix followed by the current type's tripTypeName.
     */
    override fun getTitle(): String {
        return String.format("Book a flight - %s", selectedTripType.tripTypeName)
    }

    /**
     * Shows the activity's progress dialog with the given cancel listener; does nothing when
     * getBaseActivity returns null.
     */
    override fun setCancelListener(cancelListener: DialogInterface.OnCancelListener) {
        val baseActivity = getBaseActivity()
        if (baseActivity != null) {
            baseActivity.showProgressDialog(onCancelListener = cancelListener)
        }
    }

    /**
     * Hides the progress dialog shown by setCancelListener or by the airport load in
     * applySearchData.
     */
    override fun hideLoading() {
        val baseActivity = getBaseActivity()
        if (baseActivity != null) {
            baseActivity.hideProgressDialog()
        }
    }


    /**
     * Adds one adult only when both adults and children12to15 are zero: 0 and 0 become 1 adult,
     * while 0 adults with 2 in that group stay as they are. The passenger text is refreshed only
     * in that case.
     */
    private fun ensureDefaultPassengers() {
        if (passengers.adults == 0 && passengers.children12to15 == 0) {
            passengers.adults = 1
            updatePassengerText()
        }
    }


    /**
     * Appends a colon to the currency title's current text, so every call adds one more;
     * onViewCreated calls it once per view.
     */
    private fun addColonToLabel() {
        val txt = requireView().findViewById<TextView>(ColorResourceIds.currency_title).text.toString() + ":"
        requireView().findViewById<TextView>(ColorResourceIds.currency_title).text = txt
    }

    // --- PickerCallbacks
    override fun onDestinationChanged(newDestination: Airport?, requestCodeDestination: Int?) {
        // The interface's default implementation runs first. A null destination changes no flag
        // and triggers no refresh. Request code 1 is the first leg and 3 the second; picking an
        // isDohop airport as first-leg destination sets destinationIsDohop, and outside MultiStop
        // refreshTripFlow then switches to showMultiStopMode.
        super<AirportPairPicker.PickerCallbacks>.onDestinationChanged(newDestination, requestCodeDestination)
        if (newDestination != null) {
            if (requestCodeDestination != null && requestCodeDestination == 1) {
                destinationIsDohop = newDestination.isDohop
            } else if (requestCodeDestination != null && requestCodeDestination == 3) {
                secondDestinationIsDohop = newDestination.isDohop
            }
            refreshTripFlow()
        }
    }

    override fun onOriginChanged(newOrigin: Airport?, requestCodeOrigin: Int?) {
        // Handles origins the same way as onDestinationChanged: request code 0 updates
        // originIsDohop, 2 updates secondOriginIsDohop, and a null origin is ignored.
        super<AirportPairPicker.PickerCallbacks>.onOriginChanged(newOrigin, requestCodeOrigin)
        if (newOrigin != null) {
            if (requestCodeOrigin != null && requestCodeOrigin == 0) {
                originIsDohop = newOrigin.isDohop
            } else if (requestCodeOrigin != null && requestCodeOrigin == 2) {
                secondOriginIsDohop = newOrigin.isDohop
            }
            refreshTripFlow()
        }
    }


    /**
     * For MultiStop it first clears every airport flagged isDohop, which isValidAirport rejects in
     * that mode, then puts both pickers into multi-city mode; any other trip type turns that mode
     * off on both.
     */
    private fun updateMultiCityMode() {

        if (selectedTripType == TripType.MultiStop) {
            clearPendingSelections()
            requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight1).multiCity = true
            requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight2).multiCity = true
        } else {
            requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight1).multiCity = false
            requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight2).multiCity = false
        }
    }

    /**
     * Opens the passenger picker with the current counts, the UK-route flag, whether either
     * first-leg airport is flagged isDohop, and the departure date. The result comes back as
     * request code 4.
     */
    private fun openPaxSelection() {
        val intent = PaxSelectionActivity.createIntent(
            requireActivity(),
            passengers,
            isUkRoute,
            originIsDohop || destinationIsDohop,
            departureDate
        )
        startActivityForResult(intent, 4)
    }


    // --- RecentSearchViewModel observer
    private val recentSearchObserver = Observer<NavigationEvent> { evt ->
        if (evt.navigationOption == NavigationController.NavOpt.BookFlight) {
            // Only BookFlight navigation events are handled. Their arguments carry the snapshot
            // under the same "extra_flight_search" key as the argument bundles, and
            // applySearchData refills the whole form from it; events with no arguments or no
            // snapshot are ignored.
            val bundle = evt.arguments
            if (bundle != null) {
                val data = bundle.getParcelable<FlightSearchData>("extra_flight_search")
                if (data != null) applySearchData(data)
            }
        }
    }

    // --- BookingSearchUrlViewModel observer (Dohop)
    private val apiEventObserver = Observer<BookingSearchUrlViewModel.UiState> { state ->
        if (state is BookingSearchUrlViewModel.UiState.RedirectUrl) {
            // Each UiState leads to one action: a redirect URL opens in the web view, both
            // fallback states pass their ApiFormRequest to the host activity, Loading shows the
            // app-scoped loading dialog and Idle hides it.
            openDohopUrl(state.dopopUrl)

        } else if (state is BookingSearchUrlViewModel.UiState.ShowFallback) {
            sendToHost(state.dohopFallbackPostApi)

        } else if (state is BookingSearchUrlViewModel.UiState.ShowBookAFlight) {
            sendToHost(state.bookAFlightApi)

        } else if (state is BookingSearchUrlViewModel.UiState.Loading) {
            showExitDialog()

        } else if (state is BookingSearchUrlViewModel.UiState.Idle) {
            goToHomeTab()
        }
    }

    /**
     * Hides the app-scoped loading dialog. It does nothing when detached and otherwise expects the
     * activity to be a MainTabBarActivity.
     */
    private fun goToHomeTab() {
        val activity = activity
        if (activity != null) {
            (activity as MainTabBarActivity).hideLoading(DialogConstants.DialogScope.APP)
        }
    }

    /**
     * Shows the app-scoped loading dialog on the MainTabBarActivity host, and the callback passed
     * with it finishes the activity. Unlike goToHomeTab it has no null check, so the fragment must
     * be attached.
     */
    private fun showExitDialog() {
        val activity = activity
        (activity as MainTabBarActivity).showLoading(DialogConstants.DialogScope.APP) {
            requireActivity().finish()
        }
    }

    // --- UI helpers
    private fun updatePassengerText() {
        // formatPassengerSummary builds the text from the current counts and resources.
        val summary = formatPassengerSummary(this.passengers, resources)
        requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_passengers)
            .text = summary
    }



    /**
     * Matches the currency warning to the promo section and runs on every resume. With EUR or GBP,
     * a visible warning is hidden and nothing else changes. With any other non-empty currency and
     * an open promo section, the warning appears, the code is cleared and the section closes. For
     * example, coming back from the picker with USD while a code was typed leaves the section
     * closed and the warning shown. An empty currency changes nothing.
     */
    private fun updatePromoCodeWarning() {
        if (isNotNullOrEmpty(selectedCurrency) && (selectedCurrency == "EUR" || selectedCurrency == "GBP")) {
            if (requireView().findViewById<YellowWarningMessageView>(ColorResourceIds.promo_code_currency_warning_text).visibility == View.VISIBLE) {
                requireView().findViewById<YellowWarningMessageView>(ColorResourceIds.promo_code_currency_warning_text).visibility =
                    View.GONE
                return
            }
        }
        if (isNotNullOrEmpty(selectedCurrency) && (selectedCurrency != "EUR" && selectedCurrency != "GBP" && promoVisible)) {
            showCurrencyWarning()
            requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_promo_field).text = ""
            promoVisible = false
            setPromoVisible(promoVisible)
        }
    }

    private fun refreshCurrency() {
        // Resets the selection to the default currency and displays it; onViewCreated calls this
        // on each view creation.
        selectedCurrency = getDefaultCurrency()
        (requireView().findViewById<View>(ColorResourceIds.currency_selector)
            .findViewById<View?>(ColorResourceIds.currency_value) as TextView).setText(
            selectedCurrency
        )
    }

    private fun getDefaultCurrency(): String {
        // The default is DefaultBaseComponents.statusTag when it is non-empty, otherwise EUR. The
        // same value is the picker's default extra and the baseline trackPromoCode compares
        // against.
        val comps = DefaultBaseComponents
        return if (isNotNullOrEmpty(comps.statusTag)) comps.statusTag.toString() else "EUR"
    }

    private fun showError(message: String?) {
        // A null or empty message hides the banner. validateInputs passes the passenger message
        // here, so the banner clears whenever that message is empty.
        requireView().findViewById<TextView>(ColorResourceIds.booking_error).visibility =
            if (message == null || message.length == 0) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(ColorResourceIds.booking_error).setText(message)
    }

    /**
     * The picker's currency is applied only when a currency is already selected and the returned
     * one differs from it, so choosing the same code again records nothing. A change updates the
     * selector text and records the new code in the recent-currency store.
     */
    private fun onCurrencySelected(data: Intent?) {
        var selectedCurrency: String? = null
        if (data != null) {
            selectedCurrency = data.getStringExtra("MCP_SELECTED_CURRENCY")
        }
        if (isNotNullOrEmpty(this.selectedCurrency) && this.selectedCurrency != selectedCurrency) {
            this.selectedCurrency = selectedCurrency
            (requireView().findViewById<View>(ColorResourceIds.currency_selector)
                .findViewById<View>(ColorResourceIds.currency_value) as TextView).setText(
                this.selectedCurrency
            )
            tracker.recordUsage(this.selectedCurrency.toString())
        }
    }

    /**
     * Runs only after a failed validation. It clears every error mark and validates again, so a
     * field that was just filled loses its mark while fields that are still empty keep theirs.
     */
    private fun revalidateIfFailed() {
        if (hasValidationErrors) {
            clearErrors()
            validateInputs()
        }
    }

    /**
     * Turns both switches off and disables them along with their labels. showMultiStopMode uses
     * it, so in that mode the snapshot carries daysRange 3 and isDirect false.
     */
    private fun disableSwitches() {
        requireView().findViewById<SwitchCompat>(ColorResourceIds.booking_direct_switch).setChecked(false)
        requireView().findViewById<SwitchCompat>(ColorResourceIds.booking_direct_switch).setEnabled(false)
        requireView().findViewById<TextView>(ColorResourceIds.booking_direct_label).setEnabled(false)
        requireView().findViewById<SwitchCompat>(ColorResourceIds.booking_flexible_switch).setChecked(false)
        requireView().findViewById<SwitchCompat>(ColorResourceIds.booking_flexible_switch).setEnabled(false)
        requireView().findViewById<TextView>(ColorResourceIds.booking_flexible_label).setEnabled(false)
    }

    /**
     * Re-enables any switch and label that is disabled and leaves checked state alone, so switches
     * cleared by disableSwitches stay off.
     */
    private fun enableSwitches() {
        if (!requireView().findViewById<SwitchCompat>(ColorResourceIds.booking_direct_switch).isEnabled()) {
            requireView().findViewById<SwitchCompat>(ColorResourceIds.booking_direct_switch).setEnabled(true)
            requireView().findViewById<TextView>(ColorResourceIds.booking_direct_label).setEnabled(true)
        }
        if (!requireView().findViewById<SwitchCompat>(ColorResourceIds.booking_flexible_switch).isEnabled()) {
            requireView().findViewById<SwitchCompat>(ColorResourceIds.booking_flexible_switch).setEnabled(true)
            requireView().findViewById<TextView>(ColorResourceIds.booking_flexible_label).setEnabled(true)
        }
    }

    /**
     * Shows the availability message in the warning view; used by both onPromoToggle and
     * updatePromoCodeWarning.
     */
    private fun showCurrencyWarning() {
        requireView().findViewById<YellowWarningMessageView>(ColorResourceIds.promo_code_currency_warning_text)
            .setWarningText(getString(StringIds.mcp_availability_info_message))
        requireView().findViewById<YellowWarningMessageView>(ColorResourceIds.promo_code_currency_warning_text).visibility =
            View.VISIBLE
    }

    /**
     * Opens the currency picker with the current currency, the default currency and whether a
     * promo code is entered, under request code 217.
     */
    private fun openCurrencyPicker() {
        val intent = Intent(activity, ChooseCurrencyActivity::class.java)
        intent.putExtra("MCP_PRESELECTED_CURRENCY", selectedCurrency)
        intent.putExtra("MCP_DEFAULT_CURRENCY", getDefaultCurrency())
        intent.putExtra("MCP_PROMO_CODE_SELECTED", hasPromoCode())
        startActivityForResult(intent, 217)
    }

    /**
     * True only when the promo section is open and its field holds text.
     */
    private fun hasPromoCode(): Boolean {
        return promoVisible && isNotNullOrEmpty(requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_promo_field)
            .text)
    }

    /**
     * With a non-empty currency other than EUR or GBP the promo section cannot open: the warning
     * is shown if hidden and the toggle is skipped. Otherwise the section flips open or closed and
     * the field takes focus.
     */
    private fun onPromoToggle(anchor: View?) {
        if (isNotNullOrEmpty(selectedCurrency) && (selectedCurrency != "EUR" && selectedCurrency != "GBP")) {
            if (requireView().findViewById<YellowWarningMessageView>(ColorResourceIds.promo_code_currency_warning_text).visibility !=
                View.VISIBLE
            ) {
                showCurrencyWarning()
            }
            return
        }
        promoVisible = !promoVisible
        setPromoVisible(promoVisible)
        requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_promo_field).requestFocus()
    }

    /**
     * Forces EUR, records it as used, then disables and hides the currency selector.
     * showSearchButton reverses the disabling and hiding but not the currency value.
     */
    private fun applyDefaultCurrency() {
        selectedCurrency = "EUR"
        (requireView().findViewById<View>(ColorResourceIds.currency_selector)
            .findViewById<View?>(ColorResourceIds.currency_value) as TextView).setText(
            selectedCurrency
        )
        tracker.recordUsage(selectedCurrency.toString())
        requireView().findViewById<View>(ColorResourceIds.currency_selector).setEnabled(false)
        requireView().findViewById<View>(ColorResourceIds.currency_container).visibility = View.GONE
    }

    /**
     * Re-enables the currency selector and shows its container, reversing applyDefaultCurrency;
     * called from showDefaultMode.
     */
    private fun showSearchButton() {
        requireView().findViewById<View>(ColorResourceIds.currency_selector).setEnabled(true)
        requireView().findViewById<View>(ColorResourceIds.currency_container).visibility = View.VISIBLE
    }

    /**
     * Shows the promo icon and title; the field comes back only if the section was open. The icon
     * lookup is nullable because some layouts have no icon.
     */
    private fun showPromoFields() {
        requireView().findViewById<ImageView?>(ColorResourceIds.booking_promo_icon)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(ColorResourceIds.booking_promo_title).visibility = View.VISIBLE
        if (promoVisible) {
            requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_promo_field).visibility = View.VISIBLE
        }
    }

    /**
     * Restores the standard form: switches enabled, notice hidden, search_flights label, currency
     * selector shown and the promo entry points visible.
     */
    private fun showDefaultMode() {
        enableSwitches()
        if (requireView().findViewById<View>(ColorResourceIds.dohop_notice).visibility == View.VISIBLE) {
            requireView().findViewById<View>(ColorResourceIds.dohop_notice).visibility = View.GONE
        }
        requireView().findViewById<Button>(ColorResourceIds.booking_search_button).setText(StringIds.search_flights)
        showSearchButton()
        showPromoFields()
    }

    /**
     * Chosen by refreshTripFlow when a first-leg airport is flagged isDohop outside MultiStop.
     * Switches are off and disabled, the notice is shown, the button takes the continue_to_partner
     * label, at least one adult is ensured, the currency is forced to EUR, and the promo section
     * is emptied and hidden.
     */
    private fun showMultiStopMode() {
        disableSwitches()
        requireView().findViewById<View>(ColorResourceIds.dohop_notice).visibility = View.VISIBLE
        requireView().findViewById<Button>(ColorResourceIds.booking_search_button).setText(StringIds.continue_to_partner)
        ensureDefaultPassengers()
        applyDefaultCurrency()
        resetPromo()
    }

    /**
     * Empties the promo field and hides icon, title and field. Unlike setPromoVisible(false) it
     * runs no animation and hides the title as well.
     */
    private fun resetPromo() {
        requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_promo_field).text = ""
        requireView().findViewById<ImageView?>(ColorResourceIds.booking_promo_icon)?.visibility = View.GONE
        requireView().findViewById<TextView>(ColorResourceIds.booking_promo_title).visibility = View.GONE
        requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_promo_field).visibility = View.GONE
        promoVisible = false
    }

    override fun getLayoutResId(): Int = R.layout.fragment_booking

    override val backgroundRes: Int
        get() = DrawableRes.booking_background

    override val topPaddingRes: Int
        get() = DimenResourceIds.booking_top_padding

    override fun getSubtitleRes(): Int?
        = null

    /**
     * On tablets the status bar and the dark toolbar use the primary colour and there is no plain
     * toolbar colour; on phones the status bar uses status_bar and the toolbar uses primary.
     */
    override fun getStatusBarColorRes(): Int?
        = if (resources.getBoolean(BookingBools.is_tablet)) ColorRes.primary else ColorRes.status_bar

    override val accentColorRes: Int
        get() = ColorRes.primary

    override fun getTitleRes(): Int?
        = StringIds.book_a_flight

    override val iconRes: Int
        get() = DrawableRes.booking_icon

    override fun getToolbarColorRes(): Int?
        = if (resources.getBoolean(BookingBools.is_tablet)) null else ColorRes.primary

    override val darkToolbarColorRes: Int?
        get() = if (resources.getBoolean(BookingBools.is_tablet)) ColorRes.primary else null

    override val isBackEnabled: Boolean
        get() = false

    override val isToolbarTransparent: Boolean
        get() = false

    /**
     * Passes the request to the host activity; nothing happens when detached.
     */
    private fun sendToHost(api: ApiFormRequest) {
        bookingHost?.onBookingAction(api)
    }

    /**
     * Opens the URL in WebViewActivity through BaseActivity's static helper, titled with the
     * book_a_flight string.
     */
    private fun openDohopUrl(url: String) {
        BaseActivity.openWebView(
            WebViewActivity::class.java,
            Uri.parse(url),
            null,
            StringIds.book_a_flight,
            false
        )
    }

    /**
     * A resultCode of 217 goes to onCurrencySelected. Otherwise only RESULT_OK results are
     * applied: request codes 0 and 1 go to the first-leg picker, 2 and 3 to the second, 4 to
     * passengers, and 100 to 102 to the date fields. Airport and date results use data with !!, so
     * those pickers must return an intent. Every non-217 result, cancelled ones included, then
     * re-runs validation if it had failed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 217) {
            onCurrencySelected(data)
        } else {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 0 || requestCode == 1) {
                    requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight1)
                        .handleAirportResult(requestCode, data!!)
                } else if (requestCode == 2 || requestCode == 3) {
                    requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight2)
                        .handleAirportResult(requestCode, data!!)
                } else if (requestCode == 4) {
                    // A missing intent keeps the current passengers; in both cases the field's
                    // error mark is cleared.
                    val selection: PaxSelection? =
                        if (data == null) null else PaxSelectionActivity.getPaxSelection(data)
                    passengers = selection ?: passengers
                    requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_passengers).errorState = (
                        false
                    )
                    updatePassengerText()
                } else if ((requestCode == 100)) {
                    // Request 100 is the departure picker. It always sets the departure, and for
                    // Return trips the end of the range becomes the return date.
                    setDepartureDate(toLocalDate(data!!.getSerializableExtra("extra_selected_departure_date") as Date))
                    if (TripType.Return == selectedTripType) {
                        setReturnDate(toLocalDate(data.getSerializableExtra("extra_selected_return_date") as Date))
                    }
                } else if ((requestCode == 101)) {
                    // Request 101 is the second-leg date. It is copied into returnDate too, which
                    // lets MultiStop pass the return-date check in validateInputs.
                    val selectedDepartureDate =
                        data!!.getSerializableExtra("extra_selected_departure_date") as Date
                    setSecondDepartureDate(toLocalDate(selectedDepartureDate))
                    setReturnDate(toLocalDate(selectedDepartureDate))
                } else if ((requestCode == 102)) {
                    // Request 102 is the return range, and its end becomes both the return date
                    // and the second-leg date. For example, 3 to 10 June sets the departure to 3
                    // June and both the return and second departure to 10 June.
                    val departureDate =
                        data!!.getSerializableExtra("extra_selected_departure_date") as Date
                    val returnDate =
                        data.getSerializableExtra("extra_selected_return_date") as Date
                    setDepartureDate(toLocalDate(departureDate))
                    setReturnDate(toLocalDate(returnDate))
                    setSecondDepartureDate(toLocalDate(returnDate))
                }
            }
            revalidateIfFailed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment owns the ViewModels, so all three survive view recreation.
        val provider = ViewModelProvider(this)
        viewModel = provider.get(BookingFormViewModel::class.java)
        recentSearchViewModel = provider.get(RecentSearchViewModel::class.java)
        searchBookingApiViewModel = provider.get(BookingSearchUrlViewModel::class.java)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters a pending airport load so its callbacks cannot call requireView after the
        // view is gone.
        if (airportLoaderCallback != null) {
            airportLoader.removeListener(airportLoaderCallback!!)
        }
        airportLoaderCallback = null
    }

    /**
     * Caches the current form snapshot, and onViewStateRestored falls back to it when neither
     * saved state nor arguments carry one. buildSearchData also updates lastSearchData, which
     * onSaveInstanceState writes out.
     */
    override fun onPause() {
        super.onPause()
        // Κράτα το τελευταίο form snapshot μέσα στο AppDataStore.
        AppDataStore.getInstance().put(
            AppDataStore.CacheKey.FlightSearchData, buildSearchData()
        )
    }

    /**
     * Focus goes to the scroll view rather than an input. recentSearchViewModel is asked to
     * restore the recent search, and the promo warning is matched to a currency that may have
     * changed in the picker.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<ScrollView>(ColorResourceIds.booking_scroll).requestFocus()
        recentSearchViewModel.restoreRecentSearch()
        updatePromoCodeWarning()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the last built snapshot under the key that onViewStateRestored reads first; it is
        // null until buildSearchData has run.
        outState.putParcelable("extra_flight_search", lastSearchData)
    }

    /**
     * Wires each control once the view exists: date, passenger and promo fields open pickers or
     * toggles, tabs change the trip type, LiveData observers attach to the view lifecycle, both
     * airport pickers get their configs, and the currency selector is set up. Form values are
     * filled later, by onViewStateRestored.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(ColorResourceIds.booking_flight1_title)
            .setText(this.getString(StringIds.flight_number_title, 1))
        requireView().findViewById<TextView>(ColorResourceIds.booking_flight2_title)
            .setText(this.getString(StringIds.flight_number_title, 2))
        requireView().findViewById<Button>(ColorResourceIds.booking_search_button).setOnClickListener(
            android.view.View.OnClickListener { submitSearch() })
        requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_departure)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The date picker depends on the trip type, all under request code 100. Return
                    // opens a range with both current dates. MultiStop opens a single date and
                    // also passes the second-leg date plus one day (12 June gives 13 June), or
                    // null. Oneway opens a plain single date.
                    when (selectedTripType) {
                        TripType.Return -> {
                            val departureDate = departureDate
                            DatePickerActivity.startDateRange(
                                this@BookingFragment,
                                if (departureDate != null) toDate(departureDate) else null,
                                if (returnDate != null) toDate(returnDate!!) else null,
                                null,
                                (100)
                            )
                            return
                        }

                        TripType.MultiStop -> {
                            val departureDate2 = departureDate
                            DatePickerActivity.startSingleDateWithMax(
                                this@BookingFragment,
                                if (departureDate2 != null) toDate(departureDate2) else null,
                                null,
                                if (secondDepartureDate != null) toDate(
                                    secondDepartureDate!!.plusDays(
                                        1
                                    )
                                ) else null,
                                (100)
                            )
                            return
                        }

                        else -> {
                            val departureDate3 = departureDate
                            DatePickerActivity.startSingleDate(
                                this@BookingFragment,
                                if (departureDate3 != null) toDate(departureDate3) else null,
                                null,
                                (100)
                            )
                            return
                        }
                    }
                }
            })
        requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_departure2)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Second-leg date picker under request code 101, with the first-leg departure
                    // passed as its third argument.
                    DatePickerActivity.startSingleDate(
                        this@BookingFragment,
                        if (secondDepartureDate != null) toDate(secondDepartureDate!!) else null,
                        if (departureDate != null) toDate(departureDate!!) else null,
                        (101)
                    )
                }
            })
        requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_return)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Opens the same range picker as the Return-trip departure field, but under
                    // request code 102, which also fills the second-leg date.
                    DatePickerActivity.startDateRange(
                        this@BookingFragment,
                        if (departureDate != null) toDate(departureDate!!) else null,
                        if (returnDate != null) toDate(returnDate!!) else null,
                        null,
                        (102)
                    )
                }
            })
        requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_passengers)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    openPaxSelection()
                }
            })
        // If the layout has a promo icon, the section starts closed and the icon and title toggle
        // it. Without one, promoVisible is forced to true, so hasPromoCode and the snapshot read
        // the field that is always open.
        if (requireView().findViewById<View?>(ColorResourceIds.booking_promo_icon) != null) {
            setPromoVisible(false)
            requireView().findViewById<ImageView>(ColorResourceIds.booking_promo_icon)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        onPromoToggle(v)
                    }
                })
            requireView().findViewById<TextView>(ColorResourceIds.booking_promo_title)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        onPromoToggle(v)
                    }
                })
        } else {
            promoVisible = true
        }
        // Tapping a label toggles its switch. A label disabled by disableSwitches receives no
        // clicks, so it stops toggling too.
        requireView().findViewById<TextView>(ColorResourceIds.booking_flexible_label)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    requireView().findViewById<SwitchCompat>(ColorResourceIds.booking_flexible_switch)
                        .toggle()
                }
            })
        requireView().findViewById<TextView>(ColorResourceIds.booking_direct_label)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    requireView().findViewById<SwitchCompat>(ColorResourceIds.booking_direct_switch)
                        .toggle()
                }
            })
        requireView().findViewById<TabLayout>(ColorResourceIds.booking_trip_type_tabs)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // setTripType selects tabs itself after storing the new type, so the callback
                    // it causes finds the types equal and does nothing. Only a real change tracks
                    // the screen name and applies the new type and mode.
                    if (selectedTripType !== tripTypes[requireView().findViewById<TabLayout>(
                            ColorResourceIds.booking_trip_type_tabs
                        )
                            .getSelectedTabPosition()]
                    ) {
                        val type = tripTypes[requireView().findViewById<TabLayout>(
                            ColorResourceIds.booking_trip_type_tabs
                        )
                            .getSelectedTabPosition()]
                        val analytics = DefaultBaseComponents.getAnalytics()
                        analytics.trackScreen(
                            String.format(
                                "Book a flight - %s",
                                type.tripTypeName
                            )
                        )
                        setTripType(type)
                        refreshTripFlow()
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                }
            })
        // Observers attach to viewLifecycleOwner, so they detach with the view and are added again
        // on each view creation.
        recentSearchViewModel.navigationEvents.observe(
            this.viewLifecycleOwner,
            recentSearchObserver
        )
        searchBookingApiViewModel.events.observe(this.viewLifecycleOwner, apiEventObserver)
        requireView().findViewById<View>(ColorResourceIds.recent_search)
            .setOnClickListener(android.view.View.OnClickListener { recentSearchViewModel.openSearchResults() })
        // Resource id 0 clears the recent-search icon.
        requireView().findViewById<ImageView>(
            ColorResourceIds.recent_search_icon
        ).setImageResource(0)
        recentSearchViewModel.summary.observe(
            this@BookingFragment.viewLifecycleOwner,
            object : Observer<String?> {
                override fun onChanged(value: String?) {
                    requireView().findViewById<TextView>(ColorResourceIds.recent_search_text)
                        .setText(value)
                }
            })
        // The recent-search group is shown only while hasSearch is true.
        recentSearchViewModel.hasSearch.observe(
            this@BookingFragment.viewLifecycleOwner,
            object : Observer<Boolean?> {
                override fun onChanged(visible: Boolean?) {
                    requireView().findViewById<Group>(ColorResourceIds.recent_search_group)
                        .setVisibility(if (visible!!) View.VISIBLE else View.GONE)
                }
            })
        // Each picker gets its own request-code pair, and both configs name this fragment as the
        // callback host.
        requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight1)
            .config = originPickerConfig
        requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight2)
            .config = destinationPickerConfig
        // Currency label and value are set on each view creation, before any snapshot is applied.
        addColonToLabel()
        refreshCurrency()
        requireView().findViewById<View>(ColorResourceIds.currency_selector)
            .setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        openCurrencyPicker()
                    }
                }
            )
    }

    /**
     * Picks the snapshot to show in this order: the saved-instance bundle if one exists, otherwise
     * the arguments; then the snapshot cached in onPause; then a new FlightSearchData with only
     * the cached from and to airport codes. A saved bundle without a snapshot skips the arguments
     * and goes straight to the cache. applySearchData always runs, so every view restore resets
     * the form to one of these.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        val appDataStore = AppDataStore.getInstance()

        val arguments = if (savedInstanceState == null) getArguments() else savedInstanceState
        var data =
            if (arguments == null) null else arguments.getParcelable<FlightSearchData>(
                "extra_flight_search"
            )
        if (data == null) {
            data = appDataStore.get<FlightSearchData?>(AppDataStore.CacheKey.FlightSearchData)
            if (data == null) {
                val origin =
                    appDataStore.get<Airport?>(AppDataStore.CacheKey.BKGFromAirport)
                val destination =
                    appDataStore.get<Airport?>(AppDataStore.CacheKey.BKGToAirport)
                data = FlightSearchData(
                    from = if (origin == null) null else origin.value,
                    to = if (destination == null) null else destination.value
                )
            }
        }
        applySearchData(data)
    }

    /**
     * validateInputs returns true when it finds an error, so the search runs only on a complete
     * form and only with a host activity; errors are still marked when there is no host. The
     * snapshot goes to viewModel, then to analytics, then to the URL search along with the
     * first-leg isDohop flags.
     */
    private fun submitSearch() {
        if (!validateInputs() && bookingHost != null) {
            val request = buildSearchData()
            viewModel.onSubmit(request)
            trackPromoCode(request.promoCode)
            searchBookingApiViewModel.search(request, originIsDohop, destinationIsDohop)
        }
    }

    /**
     * MultiStop always gets the standard form, since updateMultiCityMode clears isDohop airports
     * in that mode. For other trip types, an isDohop airport at either end of the first leg picks
     * showMultiStopMode; for example, a Oneway trip with such a destination disables the switches
     * and forces EUR.
     */
    private fun refreshTripFlow() {
        if (selectedTripType === TripType.MultiStop) {
            showDefaultMode()
        } else if (originIsDohop || destinationIsDohop) {
            showMultiStopMode()
        } else {
            showDefaultMode()
        }
    }

    /**
     * Marks every missing required field and returns true if any was found, false for a complete
     * form. The first leg always needs origin, destination and departure; MultiStop adds the
     * second leg's airports and date; every trip type except Oneway needs returnDate. A non-empty
     * passenger message from formatEmptyFieldMessages counts as an error and is shown in the
     * banner. The result is kept in hasValidationErrors for revalidateIfFailed.
     */
    private fun validateInputs(): Boolean {
        var hasError = false
        // The string is loaded only when a field is missing.
        val requiredMessage by lazy { getString(StringIds.field_required) }
        if (requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight1)
                .origin == null
        ) {
            requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight1)
                .setFlightFromError(requiredMessage)
            hasError = true
        }
        if (requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight1)
                .destination == null
        ) {
            requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight1).setFlightToError(
                requiredMessage
            )
            hasError = true
        }
        if (departureDate == null) {
            requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_departure)
                .errorState = true
            requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_departure)
                .setError(requiredMessage)
            hasError = true
        }
        if (TripType.MultiStop === selectedTripType) {
            if (requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight2)
                    .origin == null
            ) {
                requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight2)
                    .setFlightFromError(requiredMessage)
                hasError = true
            }
            if (requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight2)
                    .destination == null
            ) {
                requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight2)
                    .setFlightToError(requiredMessage)
                hasError = true
            }
            if (secondDepartureDate == null) {
                requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_departure2)
                    .errorState = true
                requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_departure2)
                    .setError(requiredMessage)
                hasError = true
            }
        }
        if (TripType.Oneway !== selectedTripType && returnDate == null) {
            requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_return)
                .errorState = true
            requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_return)
                .setError(requiredMessage)
            hasError = true
        }
        val passengerError = formatEmptyFieldMessages(
            passengers,
            requireContext(),
            departureDate,
            false
        )
        if (passengerError.isNullOrEmpty() == false) {
            hasError = true
            requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_passengers)
                .errorState = true
        }
        showError(passengerError)
        hasValidationErrors = hasError
        return hasError
    }

    /**
     * Both first-leg airports are cleared at once and filled only after the airport list arrives;
     * all other fields are set synchronously below. Codes go into a set, so duplicates collapse:
     * from AAA, to BBB, from2 BBB and to2 CCC give the set AAA, BBB, CCC. Null and empty codes are
     * dropped, and if none remain no load starts.
     */
    private fun applySearchData(data: FlightSearchData) {
        setOriginAirport(null)
        setDestinationAirport(null)
        val codes = setOf(
            data.from,
            data.to,
            data.from2,
            data.to2
        ).filter { code -> !code.isNullOrEmpty() }.toMutableSet()

        if (codes.isNotEmpty()) {
            // onStart shows the progress dialog, and cancelling that dialog unregisters this
            // listener. onStart and onSuccess do nothing once the fragment is detached.
            val listener = object : AirportRepository.AirportListener() {
                override fun onStart() {
                    if (this@BookingFragment.isAdded()) {
                        val baseActivity = getBaseActivity()
                        if (baseActivity != null) {
                            val loaderListener = this
                            baseActivity.showProgressDialog(onCancelListener = DialogInterface.OnCancelListener {
                                airportLoader.removeListener(loaderListener)
                            })
                        }
                    }
                }

                override fun onSuccess(airports: List<Airport>) {
                    if ((this@BookingFragment.isAdded())) {
                        hideLoading()
                        // Each airport fills at most one first-leg slot (from checked before to)
                        // and at most one second-leg slot (from2 before to2), matched
                        // case-insensitively. With the set above, airport BBB fills the first-leg
                        // destination, which setDestinationAirport also copies to the second-leg
                        // origin, and then the second-leg origin again. The loop stops once every
                        // code has matched.
                        for (airport in airports) {
                            if (!TextUtils.isEmpty(airport.value)) {
                                if (airport.value.equals(data.from, ignoreCase = true)) {
                                    setOriginAirport(airport)
                                    codes.remove(data.from)
                                } else if (airport.value.equals(data.to, ignoreCase = true)) {
                                    setDestinationAirport(airport)
                                    codes.remove(data.to)
                                }
                                if (airport.value.equals(data.from2, ignoreCase = true)) {
                                    setSecondOriginAirport(airport)
                                    codes.remove(data.from2)
                                } else if (airport.value.equals(data.to2, ignoreCase = true)) {
                                    setSecondDestinationAirport(airport)
                                    codes.remove(data.to2)
                                }
                                if (codes.isEmpty()) {
                                    break
                                }
                            }
                        }
                    }
                }

                // Hides the dialog, and shows a toast only if the fragment still has a context;
                // the first-leg airports stay empty.
                override fun onError() {
                    hideLoading()
                    val context = context
                    if (context != null) {
                        showToast(context, StringIds.airports_load_error)
                    }
                }

                // Clears the reference so onDestroyView has nothing to unregister.
                override fun onFinished() {
                    airportLoaderCallback = null
                }
            }
            airportLoader.getAirports(null, listener)
            // Stored once the request is made, so onDestroyView can unregister it.
            airportLoaderCallback = listener
        }


        // setTripType runs first, so its second-leg date check sees the dates held before this
        // snapshot; the snapshot's own dates are written after it.
        setTripType(data.tripType)
        passengers = data.passengers
        // Dates before today become null and today's date is kept: on 5 May, a departure of 4 May
        // clears the field while 5 May stays.
        val today: LocalDate = LocalDate.now()
        val validDeparture =
            if ((data.departureDate == null || data.departureDate!!.isBefore(today))) null else data.departureDate
        setDepartureDate(validDeparture)
        val validDeparture2 =
            if ((data.departureDate2 == null || data.departureDate2!!.isBefore(today))) null else data.departureDate2
        setSecondDepartureDate(validDeparture2)
        val validReturn =
            if ((data.returnDate == null || data.returnDate!!.isBefore(today))) null else data.returnDate
        setReturnDate(validReturn)
        // The flexible switch is on only for a daysRange of 7, the value buildSearchData writes
        // when it is checked; any other value, 3 included, leaves it off.
        requireView().findViewById<SwitchCompat>(ColorResourceIds.booking_flexible_switch)
            .setChecked(data.daysRange == 7)
        requireView().findViewById<SwitchCompat>(ColorResourceIds.booking_direct_switch)
            .setChecked(data.isDirect)
        requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_promo_field)
            .text = data.promoCode
        // The promo section opens only when the snapshot carries a code.
        promoVisible = !(data.promoCode.isNullOrEmpty())
        setPromoVisible(promoVisible)
        updatePassengerText()
    }

    /**
     * Reads the whole form into one FlightSearchData and keeps it as lastSearchData. Values the
     * trip type does not use are nulled: second-leg airports and date outside MultiStop, and the
     * return date for Oneway. daysRange is 7 when the flexible switch is on, else 3. Membership
     * fields come from the default user profile and the currency from selectedCurrency.
     */
    private fun buildSearchData(): FlightSearchData {
        var passengers = passengers
        val profile = DefaultBaseComponents.createDefaultConfig().getUserProfile()
        // Outside a UK route the snapshot carries the result of withTeensAsAdults rather than the
        // form's counts.
        if (!isUkRoute) {
            passengers = passengers.withTeensAsAdults()
        }
        return FlightSearchData(
            selectedTripType,
            requireView().findViewById<AirportPairPicker>(
                ColorResourceIds.booking_flight1
            )
                .origin?.value,
            requireView().findViewById<AirportPairPicker>(
                ColorResourceIds.booking_flight1
            )
                .destination?.value,
            if (selectedTripType === TripType.MultiStop) requireView().findViewById<AirportPairPicker>(
                ColorResourceIds.booking_flight2
            )
                .origin?.value else null,
            if (selectedTripType === TripType.MultiStop) requireView().findViewById<AirportPairPicker>(
                ColorResourceIds.booking_flight2
            )
                .destination?.value else null,
            departureDate,
            if (selectedTripType === TripType.Oneway) null else returnDate,
            if (selectedTripType === TripType.MultiStop) secondDepartureDate else null,
            passengers,
            if (requireView().findViewById<SwitchCompat>(ColorResourceIds.booking_flexible_switch)
                    .isChecked()
            ) 7 else 3,
            requireView().findViewById<SwitchCompat>(ColorResourceIds.booking_direct_switch)
                .isChecked(),
            profile.milesMemberID,
            profile.milesPassword,
            requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_promo_field)
                .text.toString(),
            selectedCurrency
        )
            .also { lastSearchData = it }
    }

    private val isUkRoute: Boolean
        // Για return ψάχνουμε το destination · για multi-stop ελέγχουμε το 2ο leg
        get() {
            // A Oneway trip checks only the first-leg origin. A Return trip from a non-GB airport
            // to one whose countrycode is GB counts as a UK route, but the same pair booked as
            // Oneway does not. Null airports never match.
            if ("GB" == requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight1).origin
                    ?.countrycode
            ) {
                return true
            }
            if (TripType.Return === selectedTripType && "GB" == requireView().findViewById<AirportPairPicker>(
                    ColorResourceIds.booking_flight1
                ).destination
                    ?.countrycode
            ) {
                return true
            }
            if (TripType.MultiStop === selectedTripType && "GB" == requireView().findViewById<AirportPairPicker>(
                    ColorResourceIds.booking_flight2
                ).origin?.countrycode
            ) {
                return true
            }
            return false
        }



    private fun setOriginAirport(airport: Airport?) {
        // isValidAirport turns null, and in MultiStop any airport flagged isDohop, into an empty
        // origin.
        if (isValidAirport(airport)) {
            requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight1)
                .origin = airport
        } else {
            requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight1).origin = null
        }
    }

    private fun setDestinationAirport(airport: Airport?) {
        // A valid destination is also copied into the second-leg origin, so a MultiStop second leg
        // starts where the first ends. An invalid one clears only the first-leg destination.
        if (isValidAirport(airport)) {
            requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight1)
                .destination = airport
            setSecondOriginAirport(airport)
        } else {
            requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight1).destination = null
        }
    }

    private fun setSecondOriginAirport(airport: Airport?) {
        // The second-leg setters apply no isValidAirport check.
        requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight2).origin = airport
    }

    private fun setSecondDestinationAirport(airport: Airport?) {
        requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight2)
            .destination = airport
    }

    private fun clearPendingSelections() {
        // Empties each picked airport whose isDohop flag is set and resets that flag; other
        // airports stay. Clearing the destination leaves the second-leg origin that was copied
        // from it.
        if (originIsDohop) {
            setOriginAirport(null)
            originIsDohop = false
        }
        if (destinationIsDohop) {
            setDestinationAirport(null)
            destinationIsDohop = false
        }
        if (secondOriginIsDohop) {
            setSecondOriginAirport(null)
            secondOriginIsDohop = false
        }
        if (secondDestinationIsDohop) {
            setSecondDestinationAirport(null)
            secondDestinationIsDohop = false
        }
    }

    private fun clearErrors() {
        // Resets error marks and messages on every field, including the second leg while it is
        // hidden, and hides the banner.
        requireView().findViewById<TextView>(ColorResourceIds.booking_error).setVisibility(View.GONE)
        (requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight1)
            .findViewById<AirportPickerWidget>(R.id.flight_from)).errorState = (
            false
        )
        requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight1).setFlightFromError(null)
        (requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight1)
            .findViewById<AirportPickerWidget>(R.id.flight_to)).errorState = (
            false
        )
        requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight1).setFlightToError(null)
        (requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight2)
            .findViewById<AirportPickerWidget>(R.id.flight_from)).errorState = (
            false
        )
        requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight2).setFlightFromError(null)
        (requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight2)
            .findViewById<AirportPickerWidget>(R.id.flight_to)).errorState = (
            false
        )
        requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight2).setFlightToError(null)
        requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_passengers)
            .errorState = false
        requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_departure)
            .errorState = false
        requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_departure).setError(null)
        requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_departure2)
            .errorState = false
        requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_departure2).setError(null)
        requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_return)
            .errorState = false
        requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_return).setError(null)
        showError(null)
    }

    private fun setTripType(tripType: TripType) {
        // Stores the type in the shared companion field before selecting the tab, so the tab
        // listener sees no change. Then the return field is shown only for Return, and the second
        // leg and first-leg title only for MultiStop.
        selectedTripType = tripType
        val tabs = requireView().findViewById<TabLayout>(ColorResourceIds.booking_trip_type_tabs)
        val index = tripTypes.indexOf(selectedTripType)
        val tab = tabs.getTabAt(index)
        if (tab != null) {
            tab.select()
        }
        requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_return).setVisibility(
            if (TripType.Return === selectedTripType) View.VISIBLE else View.GONE
        )
        requireView().findViewById<Group>(ColorResourceIds.booking_flight2_container).setVisibility(
            if (TripType.MultiStop === selectedTripType) View.VISIBLE else View.GONE
        )
        requireView().findViewById<TextView>(ColorResourceIds.booking_flight1_title).setVisibility(
            if (TripType.MultiStop === selectedTripType) View.VISIBLE else View.GONE
        )
        // In MultiStop an empty second-leg origin takes the first-leg destination, unless that
        // airport is already the second-leg destination; a first leg from AAA to BBB with an empty
        // second leg gives a second leg from BBB.
        if (TripType.MultiStop === selectedTripType && requireView().findViewById<AirportPairPicker>(
                ColorResourceIds.booking_flight2
            )
                .origin == null && requireView().findViewById<AirportPairPicker>(
                ColorResourceIds.booking_flight1
            )
                .destination != null && requireView().findViewById<AirportPairPicker>(
                ColorResourceIds.booking_flight1
            )
                .destination != requireView().findViewById<AirportPairPicker>(
                ColorResourceIds.booking_flight2
            )
                .destination
        ) {
            requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight2).origin = (
                requireView().findViewById<AirportPairPicker>(ColorResourceIds.booking_flight1).destination
            )
        }
        // In MultiStop a second-leg date before the first-leg departure is cleared: departure on
        // 10 June with the second leg on 8 June drops the second leg, while 10 June on both is
        // kept.
        if (selectedTripType === TripType.MultiStop) {
            val departureDate = departureDate
            val secondDeparture = secondDepartureDate
            val invalidSecondDeparture =
                departureDate != null && secondDeparture?.isBefore(departureDate) == true
            if (invalidSecondDeparture) {
                setSecondDepartureDate(null)
            }
        }
        updateMultiCityMode()
    }

    private fun setDepartureDate(date: LocalDate?) {
        // Each date setter writes the field text before the backing field; a non-null date also
        // clears the field's error mark.
        setDateText(requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_departure), date)
        departureDate = date
    }

    private fun setSecondDepartureDate(date: LocalDate?) {
        setDateText(
            requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_departure2),
            date
        )
        secondDepartureDate = date
    }

    private fun setReturnDate(date: LocalDate?) {
        setDateText(requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_return), date)
        returnDate = date
    }

    private fun setDateText(layout: CustomTextInputLayout2, date: LocalDate?) {
        // Null clears the text but leaves any error mark; a date is shown in the localized medium
        // style.
        val formatted = if ((date == null)) null else dateFormatter.format(date)
        layout.text = formatted
        if (date != null) {
            layout.errorState = false
        }
    }

    private fun setPromoVisible(show: Boolean) {
        // Layouts without the promo icon have no toggle: the promo field stays open (onViewCreated).
        if (requireView().findViewById<View?>(ColorResourceIds.booking_promo_icon) == null) return
        // Animates only when the requested state differs from the field's current visibility.
        // Otherwise it calls the first listener's end callback directly, so the icon still gets
        // the matching tint. Closing also empties the field. The title shows while closed and
        // hides while open, and the field does the opposite.
        val animator =
            if (show) expandAnimator else collapseAnimator
        if (show != (requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_promo_field)
                .getVisibility() == View.VISIBLE)
        ) {
            animator.start()
        } else {
            animator.getListeners().first().onAnimationEnd(animator)
        }
        if (!show) {
            requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_promo_field).text = null
        }
        requireView().findViewById<TextView>(ColorResourceIds.booking_promo_title).setVisibility(
            if (!show) View.VISIBLE else View.GONE
        )
        requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.booking_promo_field).setVisibility(
            if (!show) View.GONE else View.VISIBLE
        )
    }

    private fun trackPromoCode(promoCode: String?) {
        // Reports a currency-modified event when the submitted currency differs from the default
        // and a voucher event when a promo code was entered; one search can fire both.
        if (selectedCurrency != getDefaultCurrency()) {
            DefaultBaseComponents.getAnalytics()
                .reportEvent(AnalyticsEvent.mcpCurrencyModified())
        }
        if (isNotNullOrEmpty(promoCode)) {
            DefaultBaseComponents.getAnalytics().reportEvent(
                AnalyticsEvent.mcpVoucherAdded()
            )
        }
    }

    private fun isValidAirport(airport: Airport?): Boolean {
        // Null is never valid. In MultiStop an airport with isDohop set is rejected too, and any
        // other airport is accepted.
        if (airport == null) {
            return false
        }
        return selectedTripType !== TripType.MultiStop || !airport.isDohop
    }

    interface BookingHost {
        /**
         * Implemented by the host activity to receive the ApiFormRequest that the fallback
         * UiStates carry.
         */
        fun onBookingAction(api: ApiFormRequest)
    }

    companion object {
        /**
         * Lives in the companion object, so every BookingFragment instance in the process shares
         * it and a new instance starts with the last type set, Return at first.
         */
        private var selectedTripType = TripType.Return

        fun createArgumentsFromUri(data: Uri?): Bundle {
            // A null Uri gives an empty bundle, which onViewStateRestored treats as having no
            // snapshot, so it falls back to the cached form.
            return if (data != null) bundleOf(
                "extra_flight_search" to FlightSearchData(
                    data
                )
            ) else bundleOf()
        }

        fun createArguments(data: FlightSearchData): Bundle {
            // Uses the key onViewStateRestored reads from the arguments.
            return bundleOf("extra_flight_search" to data)
        }

        fun newFragment(args: Bundle?): Fragment {
            // The arguments are applied on a view restore that has no saved state.
            val fragment = BookingFragment()
            fragment.setArguments(args)
            return fragment
        }
    }
}
