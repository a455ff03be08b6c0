/*
 * Shows baggage statuses in a pull-to-refresh list. The view model is created in onCreate, scoped
 * to the fragment, and asked to refresh on every resume and every swipe. onViewCreated attaches
 * the adapter and decoration. It then binds LiveData observers to viewLifecycleOwner, so the list,
 * spinner, empty state and error toast follow view model state only while the view exists.
 */
package baggage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.R
import app.core.DefaultBaseComponents

class BaggageStatusFragment : Fragment() {

    private lateinit var viewModel: BaggageStatusViewModel

    companion object {
        fun createArguments(data: Map<String, String>): Bundle {
            // Stores the map under one fixed key for the fragment's arguments bundle.
            return bundleOf("ARGS_WEB_VIEW_DATA" to data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(BaggageStatusViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.baggage_status_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on every return to the foreground and logs a screen view each time.
        viewModel.refresh()
        DefaultBaseComponents.getLocalRepository().trackScreen("Home - More - Baggage Status")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            adapter = BaggageStatusAdapter(view.context)
            addItemDecoration(BaggageDecoration(this@BaggageStatusFragment.resources))
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
                .setOnRefreshListener {
                    viewModel.refresh()
                }

        // Both resume and swipe refreshes drive the same spinner through this flag.
        viewModel.loading.observe(viewLifecycleOwner) { loading ->
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = loading
        }
        // Assigning items makes the adapter regroup rows by tag before diffing.
        viewModel.baggageItems.observe(viewLifecycleOwner) { baggageItems ->
            (requireView().findViewById<RecyclerView>(R.id.list).adapter as BaggageStatusAdapter)
                    .items = baggageItems
        }
        // The list and the empty-state view are shown one at a time.
        viewModel.empty.observe(viewLifecycleOwner) { empty ->
            requireView().findViewById<RecyclerView>(R.id.list).visibility = if (empty) View.GONE else View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.emptyState).visibility = if (empty) View.VISIBLE else View.GONE
        }
        viewModel.errorEvent.observe(viewLifecycleOwner) {
            // Only network errors show a toast; context?.let skips it if the fragment is detached.
            when (it) {
                BaggageStatusViewModel.ErrorType.NetworkError -> {
                    context?.let { ctx -> Toast.makeText(ctx, R.string.checkYourInternetConnection, Toast.LENGTH_LONG).show() }
                }
                else -> {}
            }
        }

    }
}
