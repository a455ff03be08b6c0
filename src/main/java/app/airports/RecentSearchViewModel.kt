/*
 * Holds a restored recent flight search and turns it into a one-line summary and a has-search
 * flag. restoreRecentSearch loads from the store on the IO dispatcher and posts the result into
 * searchData. summary and hasSearch are MediatorLiveData sourced from searchData, so they
 * recompute only while they have active observers. openSearchResults turns the current search into
 * a navigation event for the booking screen.
 */
package app.airports

import android.app.Application
import android.content.ContextWrapper
import android.content.res.Resources
import android.text.BidiFormatter
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.core.LocaleManager
import app.core.SingleLiveEvent
import app.navigation.NavigationController
import app.navigation.NavigationEvent
import com.jalvalor.android.booking.data.FlightSearchData
import com.jalvalor.android.core.AegeanApp
import com.jalvalor.android.trips.data.TripType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import unnamed.BookingFragment

internal class RecentSearchViewModel(application: Application) : AndroidViewModel(application) {
    private val storeLazy = lazy { RecentSearchStore.getStore(application) }
    private val store: RecentSearchStore
        get() = storeLazy.value

    private val currentLocale get() = LocaleManager.getInstance().getLocale()
    /**
     * Each lazy formatter takes the locale that is current on its first use and keeps it
     * afterwards; the non-breaking space keeps day and month on one line.
     */
    private val shortDateFormatter = lazy { DateTimeFormatter.ofPattern("dd\u00a0MMM yyyy", currentLocale) }
    private val dayMonthFormatter = lazy { DateTimeFormatter.ofPattern("dd\u00a0MMM", currentLocale) }
    private val dayFormatter = lazy { DateTimeFormatter.ofPattern("dd", currentLocale) }
    private val bidiFormatter = BidiFormatter.getInstance()

    val navigationEvents = SingleLiveEvent<NavigationEvent>()
    val searchData = MutableLiveData<FlightSearchData>()
    val summary = MediatorLiveData<String>().apply {
        addSource<FlightSearchData>(searchData, ::onSearchDataChanged)
    }

    /**
     * Resources built from the configuration LocaleManager supplies, so plural strings follow the
     * app's chosen locale.
     */
    private val resourcesLazy = lazy {
        ContextWrapper(app).createConfigurationContext(
            LocaleManager.getInstance().createConfiguration(app)
        ).resources
    }

    val localizedResources: Resources
        get() = resourcesLazy.value

    val app: AegeanApp get() = getApplication()

    val hasSearch = MediatorLiveData<Boolean>().apply {
        value = false
        addSource<FlightSearchData>(searchData, ::updateHasSearch)
    }

    private fun updateHasSearch(searchData: FlightSearchData?) {
        hasSearch.value = searchData != null
    }

    /**
     * Each endpoint is bidi-wrapped so mixed-direction airport names keep their order around the
     * dash.
     */
    private fun formatRoute(from: String?, to: String?) =
        listOf(from, to).joinToString(" - ") { bidiFormatter.unicodeWrap(it) }

    /**
     * Only the end date carries the year, and the start date drops the parts it shares with the
     * end. Days 5 and 12 of one month give "05 - 12 MMM yyyy". Different months in one year give
     * "dd MMM - dd MMM yyyy". Different years print both dates in full, with a trailing space. A
     * null return date prints only the start date.
     */
    private fun formatDateRange(from: LocalDate?, to: LocalDate?) =
        when {
            from == null -> null
            to == null -> shortDateFormatter.value.format(from)
            from.year != to.year -> "${shortDateFormatter.value.format(from)} - ${
                shortDateFormatter.value.format(to)
            } "

            from.month != to.month -> "%1\$s - %2\$s".format(
                dayMonthFormatter.value.format(
                    from
                ), shortDateFormatter.value.format(to)
            )

            from.dayOfMonth != to.dayOfMonth -> "%1\$s - %2\$s".format(
                dayFormatter.value.format(
                    from
                ), shortDateFormatter.value.format(to)
            )

            else -> shortDateFormatter.value.format(from)
        }

    private fun formatPassengers(passengers: PaxSelection) =
        formatPassengerSummary(passengers, localizedResources)

    private fun onSearchDataChanged(data: FlightSearchData?) {
        updateSummary(data)
    }

    /**
     * postValue delivers the summary later on the main thread, and a null search becomes an empty
     * string. Multi-stop searches list both legs with their own dates. Other trip types join
     * route, date range and passengers with bullets.
     */
    private fun updateSummary(data: FlightSearchData?) {
        summary.postValue(
            data?.run {
                val passengerSummary = formatPassengers(passengers)
                val mainRoute = formatRoute(from, to)

                when (tripType) {
                    TripType.MultiStop -> {
                        val firstLegDate = departureDate?.let(shortDateFormatter.value::format).orEmpty()
                        val secondRoute = formatRoute(from2, to2)
                        val secondLegDate = departureDate2?.let(shortDateFormatter.value::format).orEmpty()
                        "$mainRoute \u2022 $firstLegDate / $secondRoute \u2022 $secondLegDate \u2022 $passengerSummary"
                    }

                    else -> listOf(
                        mainRoute, formatDateRange(departureDate, returnDate), passengerSummary
                    ).joinToString(" \u2022 ") { bidiFormatter.unicodeWrap(it) }
                }
            }.orEmpty()
        )
    }

    fun openSearchResults() {
        // Does nothing if no search has been loaded yet.
        searchData.value?.let {
            navigationEvents.postValue(
                NavigationEvent(NavigationController.NavOpt.BookFlight, BookingFragment.createArguments(it))
            )
        }
    }

    fun restoreRecentSearch() {
        // The store reads preferences off the main thread, so the result must be posted rather
        // than set.
        viewModelScope.launch(Dispatchers.IO) {
            searchData.postValue(store.loadRecentSearch())
        }
    }
}
