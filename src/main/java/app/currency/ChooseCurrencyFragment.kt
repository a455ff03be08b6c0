/*
 * Shows a currency picker made of two lists, all currencies and recently used ones, and passes the
 * picked code to the host activity. After the view is created, it observes the view model's state
 * and asks the view model to fetch currencies. Each state then either asks the host for a dialog,
 * closes the dialog, closes the host, or builds the lists. A pick in one list is also marked in
 * the other list's adapter before the host is told. Every cast expects the host to be a
 * ChooseCurrencyActivity.
 */
package app.currency

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.Group
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import loading.DialogConstants
import app.res.ColorResourceIds
import app.res.DimenResourceIds
import app.res.StringIds
import com.jalvalor.android.booking.data.CurrencyItem
import com.jalvalor.android.booking.mcp.ChooseCurrencyActivity
import com.jalvalor.android.view.YellowWarningMessageView

internal class ChooseCurrencyFragment() : Fragment(), CurrencySelectionListener {

    /**
     * The values go into the arguments, so the fragment the framework rebuilds with the no-argument
     * constructor (after a turn or a restart) has them too.
     */
    constructor(preSelectedCurrency: String, defaultCurrency: String, promoCodeSelected: Boolean) : this() {
        // The keys here must match the ones the lazy getters below read back.
        arguments = bundleOf("preSelectedCurrency" to preSelectedCurrency, "defaultCurrency" to defaultCurrency,
                "promoCodeSelected" to promoCodeSelected)
    }

    /**
     * The !! throws if the fragment was created without these keys, for example through the
     * no-argument constructor alone; the read happens on first use, not at construction.
     */
    private val preSelectedCurrency by lazy { requireArguments().getString("preSelectedCurrency")!! }
    private val defaultCurrency by lazy { requireArguments().getString("defaultCurrency")!! }
    private val promoCodeSelected by lazy { requireArguments().getBoolean("promoCodeSelected") }

    /**
     * The view model is scoped to this fragment, so it outlives a single view and keeps its state
     * across a view rebuild.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(ChooseCurrencyViewModel::class.java) }
    private val currencyHelper by lazy { RecentCurrencyStore(requireContext()) }
    /**
     * A single observer instance is kept as a field and registered against viewLifecycleOwner, so
     * it is removed when the view is destroyed.
     */
    private val stateObserver = Observer<ChooseCurrencyViewModel.ViewState> { handleState(it) }
    /**
     * This is assigned only when the recent list is non-empty, so reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var recentlyUsedAdapter: CurrencyListAdapter
    private lateinit var allCurrenciesAdapter: CurrencyListAdapter

    private fun handleState(state: ChooseCurrencyViewModel.ViewState) {
        // Loading asks the host for a dialog and Loaded dismisses it, Offline shows a toast and
        // closes the host, and Success builds both lists.
        when (state) {
            is ChooseCurrencyViewModel.ViewState.Success -> showCurrencies(state.allCurrencies)
            is ChooseCurrencyViewModel.ViewState.Offline -> showErrorAndFinish()
            is ChooseCurrencyViewModel.ViewState.Loading -> showOfflineDialog()
            is ChooseCurrencyViewModel.ViewState.Loaded -> showContent()
        }
    }

    private fun showContent() {
        activity?.let {
            (it as ChooseCurrencyActivity)
                    .dismissDialog(DialogConstants.DialogScope.APP)
        }
    }

    private fun showCurrencies(allCurrencies: List<CurrencyItem>) {
        setupAllCurrenciesList(allCurrencies)
        setupRecentlyUsedList(allCurrencies)
        showPromoWarning()
    }

    private fun showErrorAndFinish() {
        Toast.makeText(context, StringIds.currencies_fetch_error, Toast.LENGTH_LONG)
                .show()
        // If the fragment is already detached, activity is null and only the toast is shown.
        activity?.finish()
    }

    private fun setupAllCurrenciesList(allCurrencies: List<CurrencyItem>) {
        allCurrenciesAdapter = CurrencyListAdapter(allCurrencies, requireContext(),
                preSelectedCurrency, defaultCurrency, promoCodeSelected, this,
                CurrencyFilterType.ALL)
        requireView().findViewById<RecyclerView>(ColorResourceIds.all_currencies_list)
                .adapter = allCurrenciesAdapter
    }

    private fun setupRecentlyUsedList(allCurrencies: List<CurrencyItem>) {
        // The recent list is derived from the fetched list rather than fetched separately.
        val recentlyUsedCurrencies = currencyHelper.filterRecentlyUsed(allCurrencies)
        // When nothing was used recently, the group keeps its layout visibility and
        // recentlyUsedAdapter stays unassigned.
        if (recentlyUsedCurrencies.isNotEmpty()) {
            requireView().findViewById<Group>(ColorResourceIds.recently_used_currencies_group).visibility = View.VISIBLE
            val recentlyUsed = recentlyUsedCurrencies.toMutableList()
            recentlyUsedAdapter = CurrencyListAdapter(recentlyUsed, requireContext(), preSelectedCurrency,
                    defaultCurrency, promoCodeSelected, this, CurrencyFilterType.RECENTLY_USED)
            requireView().findViewById<RecyclerView>(ColorResourceIds.recently_used_currencies_list).adapter = recentlyUsedAdapter
        }
    }

    private fun showOfflineDialog() {
        (activity as ChooseCurrencyActivity)
                .showDialog(DialogConstants.DialogScope.APP) { dialog: DialogInterface ->
                    dialog.let { finishHostActivity(it) }
                }
    }

    private fun finishHostActivity(d: DialogInterface) {
        requireActivity().finish()
    }

    private fun showPromoWarning() {
        // The warning text is set and the view shown only when a promo code was selected;
        // otherwise the view keeps its layout visibility.
        if (promoCodeSelected) {
            requireView().findViewById<YellowWarningMessageView>(ColorResourceIds.promo_code_warning_message)
                    .setWarningText(getString(StringIds.currencies_info_message))
            requireView().findViewById<YellowWarningMessageView>(ColorResourceIds.promo_code_warning_message).visibility = View.VISIBLE
        }
    }

    /**
     * Marks the selected currency in the other list: a pick from the recently used list
     * is marked in the all currencies list, and a pick from the all currencies list
     * is marked in the recently used list.
     *
     * @param selectedCurrency The selected currency.
     * @param filterType The list the currency was selected from.
     */
    private fun markCurrencySelected(selectedCurrency: String, filterType: CurrencyFilterType) {
        when (filterType) {
            CurrencyFilterType.RECENTLY_USED -> allCurrenciesAdapter.selectCurrency(selectedCurrency)
            CurrencyFilterType.ALL -> recentlyUsedAdapter.selectCurrency(selectedCurrency)
        }
    }

    private fun setObserver() {
        viewModel.state.observe(viewLifecycleOwner, stateObserver)
    }

    override fun onCurrencySelected(selectedCurrency: String, calledByAdapter: CurrencyFilterType) {
        // The group is made visible here only next to the assignment of recentlyUsedAdapter, so
        // checking it first keeps markCurrencySelected from reading that adapter while it is still
        // unassigned.
        val isRecentListVisible = requireView().findViewById<Group>(ColorResourceIds.recently_used_currencies_group)
                .visibility == View.VISIBLE

        if (isRecentListVisible) {
            markCurrencySelected(selectedCurrency, calledByAdapter)
        }

        (activity as ChooseCurrencyActivity).setSelectedCurrency(selectedCurrency)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(
            DimenResourceIds.fragment_choose_currency, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs on every view creation, so a rebuilt view registers a new observation and
        // fetches the currencies again.
        setObserver()
        viewModel.fetchAllAvailableCurrencies()
    }

}
