/*
 * Collects a last name and a booking code, plus a first name when the user is logged in, and on
 * submit opens a web view with a direct-identification request built from them. The logged-in
 * state from the account repository decides three things: which fields are shown at setup, which
 * are required during validation, and whether the booking is also saved to the trips repository.
 * Field values are read from the view at each use, so every step runs only once the view exists.
 */
package app.trips

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import account.AccountRepository
import app.R
import app.api.AegeanUrls
import app.core.DefaultBaseComponents
import com.jalvalor.android.core.ui.BaseActivity
import com.jalvalor.android.view.CustomTextInputLayout2
import com.jalvalor.android.webview.SWebViewActivity

class PnrInputFragment : Fragment() {
    private val accountRepository: AccountRepository by lazy { DefaultBaseComponents.getAccountRepository() }
    private val tripsRepository: BookingRepository by lazy { DefaultBaseComponents.getTripsRepository() }

    /**
     * Does nothing unless validation passes. It then opens the web view, saves the booking when
     * logged in, and finishes the host activity, so the form closes behind the web view.
     */
    private fun onSubmitClicked(view: View) {
        if (validateInputs()) {
            val request = AegeanUrls.DirectIdentRequest(
                requireView().findViewById<CustomTextInputLayout2>(R.id.ctli_pnr_info_last_name).text.toString(),
                requireView().findViewById<CustomTextInputLayout2>(R.id.ctli_pnr_info_booking_code).text.toString()
            )
            BaseActivity.openWebView(
                SWebViewActivity::class.java,
                request.uri,
                request.body,
                R.string.aegean_check_in,
                false
            )

            // Only logged-in users get the booking stored, and validateInputs has required the
            // first name in that case, so all three values are non-empty here.
            if (accountRepository.isLoggedIn()) {
                tripsRepository.addBookingAsync(
                    requireView().findViewById<CustomTextInputLayout2>(R.id.ctli_pnr_info_first_name).text.toString(),
                    requireView().findViewById<CustomTextInputLayout2>(R.id.ctli_pnr_info_last_name).text.toString(),
                    requireView().findViewById<CustomTextInputLayout2>(R.id.ctli_pnr_info_booking_code).text.toString()
                )
            }
            requireActivity().finish()
        }
    }

    /**
     * Checks every required field instead of stopping at the first empty one, so all empty fields
     * get errorState set in one pass. Returns false if any field was empty and shows or hides the
     * shared error label to match.
     */
    private fun validateInputs(): Boolean {
        var passed = true

        // The first name only counts when logged in, which matches the field being visible only
        // then in onActivityCreated.
        if (accountRepository.isLoggedIn()) {
            if (TextUtils.isEmpty(requireView().findViewById<CustomTextInputLayout2>(R.id.ctli_pnr_info_first_name).text)) {
                requireView().findViewById<CustomTextInputLayout2>(R.id.ctli_pnr_info_first_name).errorState = true
                passed = false
            }
        }
        if (TextUtils.isEmpty(requireView().findViewById<CustomTextInputLayout2>(R.id.ctli_pnr_info_last_name).text)) {
            requireView().findViewById<CustomTextInputLayout2>(R.id.ctli_pnr_info_last_name).errorState = true
            passed = false
        }
        if (TextUtils.isEmpty(requireView().findViewById<CustomTextInputLayout2>(R.id.ctli_pnr_info_booking_code).text)) {
            requireView().findViewById<CustomTextInputLayout2>(R.id.ctli_pnr_info_booking_code).errorState = true
            passed = false
        }

        if (!passed) {
            requireView().findViewById<TextView>(R.id.tv_pnr_info_error).visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so the form does not shift when
            // the error appears.
            requireView().findViewById<TextView>(R.id.tv_pnr_info_error).visibility = View.INVISIBLE
        }

        return passed
    }

    /**
     * Runs after onCreateView, so requireView returns the inflated layout here. Switches the
     * first-name field and the heading text by login state, prefills names from the account, and
     * wires the continue button.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (accountRepository.isLoggedIn()) {
            requireView().findViewById<CustomTextInputLayout2>(R.id.ctli_pnr_info_first_name).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_pnr_info_label).text =
                resources.getString(R.string.fill_form_to_check_pnr_details)

        } else {
            requireView().findViewById<CustomTextInputLayout2>(R.id.ctli_pnr_info_first_name).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.tv_pnr_info_label).text =
                resources.getString(R.string.text_pnr_search_manage)
        }

        val lastName = accountRepository.lastName
        val firstName = accountRepository.firstName
        // TextUtils.isEmpty treats null as empty, so a missing or blank account name leaves the
        // field as it is.
        if (!TextUtils.isEmpty(lastName)) {
            requireView().findViewById<CustomTextInputLayout2>(R.id.ctli_pnr_info_last_name)
                .text = lastName
        }
        if (!TextUtils.isEmpty(firstName)) {
            requireView().findViewById<CustomTextInputLayout2>(R.id.ctli_pnr_info_first_name)
                .text = firstName
        }
        requireView().findViewById<Button>(R.id.btn_continue_action)
            .setOnClickListener { onSubmitClicked(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.trips_pnr_info_aegean_checkin,
            container,
            false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // Reported on every resume, not only the first time the screen is shown.
        DefaultBaseComponents.localRepository.trackScreen("Check-in - Input PNR Info")
    }

}
