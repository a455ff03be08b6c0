/*
 * Shows a flight's boarding passes in a ViewPager2. The view model loads the passes selected by
 * the arguments, and the adapter shows them at once. The view model then fetches their
 * upload-document states, and the passes are shown again with those states.
 */
package app.boardingpass

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import app.R
import app.base.BaseActivity
import app.core.DownloadHelper
import com.jalvalor.android.mbp.data.MBPDao
import com.jalvalor.android.webview.WebActionHandler

/**
 * The boarding passes of one flight, one page each. The arguments select the flight as
 * MBPFlightDetailsViewModel reads them ("flight", "flight_details", "pnr_based_flight_details").
 */
class FlightDetailsFragment : Fragment() {
    companion object {
        fun newInstance(args: Bundle) = FlightDetailsFragment().apply { arguments = args }

        /**
         * Stores the flight under "flight", one of the keys the view model reads.
         */
        fun forFlight(flight: MBPDao.Flight) = newInstance(Bundle().apply { putSerializable("flight", flight) })
    }

    /**
     * Scoped to this fragment, so it is kept across configuration changes.
     */
    private val viewModel by lazy { ViewModelProvider(this)[MBPFlightDetailsViewModel::class.java] }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_flight_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // MBPActivity is an app.base.BaseActivity (web actions and the JS bridge); MBPFullActivity is not.
        val host = requireActivity()
        // The adapter starts empty, and tapping a pass opens its barcode dialog. The web action
        // handler is null when the host is not the app's base activity.
        val adapter = MBPPagerAdapter(emptyList(), viewLifecycleOwner, DownloadHelper(this),
            { mbp, _ -> BarcodeDialogFragment.newInstance(mbp).show(parentFragmentManager, "barcode") },
            (host as? BaseActivity)?.let { WebActionHandler(it) }, host)
        view.findViewById<ViewPager2>(R.id.mbpPager).adapter = adapter
        // Each new pass list is shown and then starts the document state fetch. The fetch result
        // replaces the pages through the observer below.
        viewModel.mbps.observe(viewLifecycleOwner) { mbps ->
            adapter.updatePasses(mbps)
            viewModel.fetchUploadDocStates(mbps)
        }
        viewModel.mbpsWithDocStates.observe(viewLifecycleOwner) { adapter.updatePasses(it) }
        // Called after both observers are attached.
        viewModel.refresh(arguments)
    }
}
