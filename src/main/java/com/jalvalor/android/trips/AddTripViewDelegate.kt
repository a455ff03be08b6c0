/*
 * Connects an add-trip form to an AddTripViewModel owned by the given fragment, turning view-model
 * LiveData into view changes and host callbacks. The constructor requires the fragment to
 * implement AddTripViewInterface and registers the delegate on the fragment lifecycle, so every
 * resume refreshes the login state. The host must call bindViewModel once its view exists, since
 * every binding calls requireView and observes with viewLifecycleOwner. handleEvent routes events
 * from uiEvents to callbacks, an error dialog or a web view, while the text fields are tied to the
 * name and booking-reference fields of the view model.
 */
package com.jalvalor.android.trips

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider
import com.jalvalor.android.core.ui.BaseActivity
import com.jalvalor.android.utils.EditTextBinding
import com.jalvalor.android.view.CustomTextInputLayout2
import com.jalvalor.android.webview.WebViewActivity
import app.core.getBaseActivity
import app.res.ColorResourceIds
import app.res.StringIds
import app.trips.AddTripViewModel

/**
 * Binds the add-trip form of a fragment to its view model.
 */
class AddTripViewDelegate(val fragment: Fragment) : LifecycleObserver {

    /**
     * Created on first use and scoped to the fragment through ViewModelProvider, so the same
     * instance is returned for that fragment across view recreations.
     */
    private val viewModel: AddTripViewModel by lazy {
        ViewModelProvider(fragment).get(AddTripViewModel::class.java)
    }

    interface AddTripViewInterface {
        fun onTripAdded()
        fun onLoginRequested()
        fun onBookingConfirmed()
    }

    /**
     * Casts on each access; the init check makes the cast succeed.
     */
    private val callbacks: AddTripViewInterface
        get() = fragment as AddTripViewInterface

    init {
        // Fails at construction instead of at the first callback.
        if (fragment !is AddTripViewInterface) {
            throw IllegalArgumentException("Fragment must implement LoginFragmentInterface")
        }
        // Registering here makes onResume run on each ON_RESUME without the fragment forwarding
        // it.
        fragment.lifecycle.addObserver(this)
    }

    private val eventObserver: Observer<AddTripViewModel.AddTripEvent> = Observer { event ->
        handleEvent(event)
    }

    private fun handleEvent(event: AddTripViewModel.AddTripEvent) {
        when (event) {
            AddTripViewModel.AddTripEvent.ResetEvent -> {
                // ResetEvent reports the trip as added to the host, while LoadingEvent below asks
                // the host for login; the progress dialog is driven by loading instead.
                callbacks.onTripAdded()
            }

            AddTripViewModel.AddTripEvent.LoadingEvent -> {
                callbacks.onLoginRequested()
            }

            is AddTripViewModel.AddTripEvent.ErrorEvent -> {
                showErrorDialog(event)
            }

            is AddTripViewModel.AddTripEvent.ApiEvent -> {
                val url = event.api.uri
                BaseActivity.openWebView(
                    WebViewActivity::class.java, url, event.api.body, event.titleRes, false
                )
            }
        }
    }

    private fun showErrorDialog(event: AddTripViewModel.AddTripEvent.ErrorEvent) {
        // Built on the fragment's activity, so calling this after the fragment is detached throws
        // from requireActivity.
        val builder = AlertDialog.Builder(fragment.requireActivity())
        // The message comes from the event's string resource, and the only button just dismisses
        // the dialog.
        builder.setMessage(event.messageRes)
        builder.setPositiveButton(StringIds.ok) { dialog, _ ->
            dialog.dismiss()
        }
        builder.show()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Refresh login state whenever the fragment resumes
        viewModel.refreshLoginState()
    }

    /**
     * Must run after the fragment's view is created; each observer is tied to viewLifecycleOwner
     * and stops when that view is destroyed.
     */
    fun bindViewModel(view: View, savedInstanceState: Bundle?) {
        // Observe booking responses
        viewModel.bookingResponses.observe(fragment.viewLifecycleOwner, {
            // Any emitted booking response triggers onBookingConfirmed, whatever its value.
            callbacks.onBookingConfirmed()
        })

        // Observe UI events
        viewModel.uiEvents.observe(fragment.viewLifecycleOwner, eventObserver)

        // Observe loading state
        viewModel.loading.observe(fragment.viewLifecycleOwner, { loading ->
            if (loading == true) {
                val activity = fragment.getBaseActivity()
                // A true value shows the progress dialog, whose lambda cancels the pending submit;
                // false or null hides it, and nothing happens if no BaseActivity is found.
                if (activity != null) activity.showProgressDialog {
                    viewModel.cancelSubmit()
                }
            } else {
                val activity = fragment.getBaseActivity()
                if (activity != null) activity.hideProgressDialog()
            }
        })

        // Observe login prompt visibility
        viewModel.loginPromptVisible.observe(fragment.viewLifecycleOwner, { visible ->
            fragment.requireView().findViewById<Group>(ColorResourceIds.my_bookings_login_group).visibility =
                if (visible == true) View.VISIBLE else View.GONE
        })

        // Observe logged in state
        viewModel.loggedIn.observe(fragment.viewLifecycleOwner, { loggedIn ->
            fragment.requireView()
                .findViewById<CustomTextInputLayout2>(ColorResourceIds.my_trips_firstname).visibility =
                if (loggedIn == true) View.VISIBLE else View.GONE
        })

        // Observe error messages
        viewModel.firstNameError.observe(fragment.viewLifecycleOwner, { errorRes ->
            if (errorRes != null) {
                // Any non-null error value marks the first-name field and shows the shared
                // field_error text; the resource delivered is only checked against null.
                fragment.requireView()
                    .findViewById<CustomTextInputLayout2>(ColorResourceIds.my_trips_firstname)
                    .errorState = true
                fragment.requireView()
                    .findViewById<CustomTextInputLayout2>(ColorResourceIds.my_trips_firstname)
                    .setError(fragment.getString(StringIds.field_error))
            } else {
                // A null value clears both the error flag and the message, so a corrected field
                // loses its error.
                fragment.requireView()
                    .findViewById<CustomTextInputLayout2>(ColorResourceIds.my_trips_firstname)
                    .errorState = false
                fragment.requireView()
                    .findViewById<CustomTextInputLayout2>(ColorResourceIds.my_trips_firstname)
                    .setError(null)
            }
        })

        viewModel.lastNameError.observe(fragment.viewLifecycleOwner, { errorRes ->
            if (errorRes != null) {
                // Same pattern as the first name, applied to the last-name field.
                fragment.requireView()
                    .findViewById<CustomTextInputLayout2>(ColorResourceIds.addTripLastNameEditView)
                    .errorState = true
                fragment.requireView()
                    .findViewById<CustomTextInputLayout2>(ColorResourceIds.addTripLastNameEditView)
                    .setError(fragment.getString(StringIds.field_error))
            } else {
                fragment.requireView()
                    .findViewById<CustomTextInputLayout2>(ColorResourceIds.addTripLastNameEditView)
                    .errorState = false
                fragment.requireView()
                    .findViewById<CustomTextInputLayout2>(ColorResourceIds.addTripLastNameEditView)
                    .setError(null)
            }
        })

        viewModel.bookingRefError.observe(fragment.viewLifecycleOwner, { errorRes ->
            if (errorRes != null) {
                // Same pattern again, applied to the booking-reference field.
                fragment.requireView()
                    .findViewById<CustomTextInputLayout2>(ColorResourceIds.addTripBookingRefEditView)
                    .errorState = true
                fragment.requireView()
                    .findViewById<CustomTextInputLayout2>(ColorResourceIds.addTripBookingRefEditView)
                    .setError(fragment.getString(StringIds.field_error))
            } else {
                fragment.requireView()
                    .findViewById<CustomTextInputLayout2>(ColorResourceIds.addTripBookingRefEditView)
                    .errorState = false
                fragment.requireView()
                    .findViewById<CustomTextInputLayout2>(ColorResourceIds.addTripBookingRefEditView)
                    .setError(null)
            }
        })

        // Observe form validity
        viewModel.formValid.observe(fragment.viewLifecycleOwner, { })

        // Binding for first name
        EditTextBinding(
            viewModel.firstName,
            fragment.requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.my_trips_firstname).editText,
            fragment.viewLifecycleOwner
        )

        // Binding for last name
        EditTextBinding(
            viewModel.lastName,
            fragment.requireView().findViewById<CustomTextInputLayout2>(ColorResourceIds.addTripLastNameEditView).editText,
            fragment.viewLifecycleOwner
        )

        // Binding for booking reference
        EditTextBinding(
            viewModel.bookingRef,
            fragment.requireView()
                .findViewById<CustomTextInputLayout2>(ColorResourceIds.addTripBookingRefEditView).editText,
            fragment.viewLifecycleOwner
        )

        // Button click listener
        fragment.requireView().findViewById<Button>(ColorResourceIds.addTripDoneButton).setOnClickListener {
            // The click only notifies the view model; this class reacts to what follows only
            // through the observers registered above.
            viewModel.onContinueClicked()
        }

    }

}
