/*
 * Builds its view in code, a message line over a vertical list, and drives it from
 * CertificateFragmentViewModel. Passengers come from the arguments. With none it shows a fixed
 * message and never fetches; otherwise it hands them to the view model and starts the state fetch.
 * Every ViewState goes through showState, which sets the message or, on Success, redraws the list.
 * An upload button gets the passenger's request back from the view model by list index.
 */
package certificate

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.certificate.CertificateFragmentViewModel
import app.certificate.CertificateFragmentViewModel.ViewState
import com.jalvalor.android.healthcertificate.CertificateMainActivity
import com.jalvalor.android.healthcertificate.data.Passenger
import com.jalvalor.android.healthcertificate.data.UploadDocumentStates
import com.jalvalor.android.webview.WebViewActivity
import res.R

/**
 * The health documents of each passenger of the booking: the state the server holds for their
 * flight, and for documents still to give (not uploaded, denied, expired) a button to the upload
 * page. The host shows it as an overlay (setupViews).
 */
class CertificateFragment : Fragment() {

    companion object {
        private const val PASSENGERS = "PassengersList"

        /**
         * A null list is stored as null and read back as empty in onViewCreated.
         */
        fun newInstance(passengers: ArrayList<Passenger>?) = CertificateFragment().apply {
            arguments = Bundle().apply { putParcelableArrayList(PASSENGERS, passengers) }
        }
    }

    private val viewModel by lazy { ViewModelProvider(this).get(CertificateFragmentViewModel::class.java) }
    private var passengers: List<Passenger> = emptyList()
    private lateinit var message: TextView
    private lateinit var list: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        message = TextView(context)
        list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(message)
            addView(list)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as CertificateMainActivity).setupViews()
        passengers = arguments?.getParcelableArrayList<Passenger>(PASSENGERS).orEmpty()
        viewModel.getState().observe(viewLifecycleOwner) { showState(it) }
        if (passengers.isEmpty()) {
            message.setText(R.string.health_documents_none)
        } else {
            viewModel.setPassengers(ArrayList(passengers))
            viewModel.fetchPassengerUploadDocStates()
        }
    }

    /** Empty only ends a fetch, so what the fetch showed stays. */
    private fun showState(state: ViewState) {
        when (state) {
            ViewState.Loading -> message.setText(R.string.health_documents_loading)
            ViewState.NoNetwork -> message.setText(R.string.health_documents_no_network)
            ViewState.Error -> message.setText(R.string.health_documents_error)
            // Clears the message only while it still shows the loading text, so an error or
            // no-network message set earlier stays.
            ViewState.Empty -> if (message.text == getString(R.string.health_documents_loading)) message.text = ""
            is ViewState.Success -> showPassengers(state.passengerUploadDocStates)
        }
    }

    private fun showPassengers(states: Map<Int, UploadDocumentStates>) {
        // Both are cleared first, so a repeated Success replaces the list instead of appending to
        // it.
        message.text = ""
        list.removeAllViews()
        // Sorted by key, so passengers appear in list order whatever order the map has; for keys
        // {2, 0}, passenger 0 is drawn before passenger 2. The key indexes passengers, so a key
        // past its end throws.
        states.toSortedMap().forEach { (index, documentState) ->
            val passenger = passengers[index]
            list.addView(TextView(requireContext()).apply {
                // The view model's firstWord of the first name, then the last name; a missing name
                // becomes empty.
                text = "${viewModel.firstWord(passenger.fname.orEmpty())} ${passenger.lname.orEmpty()}"
            })
            list.addView(TextView(requireContext()).apply { setText(stateText(documentState)) })
            // Only these three states offer an upload; verified, pending and unknown show text
            // alone.
            if (documentState == UploadDocumentStates.NOT_UPLOADED ||
                documentState == UploadDocumentStates.DENIED_VALIDATION ||
                documentState == UploadDocumentStates.EXPIRED
            ) {
                list.addView(Button(requireContext()).apply {
                    setText(R.string.health_documents_upload)
                    setOnClickListener { openUpload(index) }
                })
            }
        }
    }

    /**
     * The when is an expression over the enum, so it must be exhaustive: a new state stops
     * compilation here until it gets a string.
     */
    private fun stateText(state: UploadDocumentStates): Int = when (state) {
        UploadDocumentStates.SUCCESSFUL_VERIFICATION -> R.string.health_documents_verified
        UploadDocumentStates.PENDING -> R.string.health_documents_pending
        UploadDocumentStates.DENIED_VALIDATION -> R.string.health_documents_denied
        UploadDocumentStates.NOT_UPLOADED -> R.string.health_documents_not_uploaded
        UploadDocumentStates.EXPIRED -> R.string.health_documents_expired
        UploadDocumentStates.DEFAULT_EMPTY -> R.string.health_documents_unknown
    }

    /** The portal's upload page, posted the passenger's booking and segment. */
    private fun openUpload(passengerIndex: Int) {
        // getPassengerInfo gives the URI and POST body for that index. The WebView receives them
        // as data and post_body, along with a flag marking an upload page and the title resource.
        val request = viewModel.getPassengerInfo(passengerIndex)
        startActivity(Intent(requireContext(), WebViewActivity::class.java).apply {
            data = request.uri
            putExtra("post_body", request.body)
            putExtra("is_upload_docs_web_view", true)
            putExtra("title_extra", R.string._health_documents_title_text_)
        })
    }
}
