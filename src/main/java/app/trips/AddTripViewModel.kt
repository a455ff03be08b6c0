/*
 * Backs the add-trip form by holding the first name, last name and booking reference fields, with
 * a string-resource error for each field. When continue is pressed it checks the fields. A
 * logged-out user is then given a booking lookup request to open, while a logged-in user's booking
 * is added through the trips repository on the IO dispatcher. Observers set up in init clear
 * errors as text arrives, and formValid follows the error fields. Results go out through uiEvents
 * and bookingResponses. refreshLoginState sets loggedIn, which validation reads to decide whether
 * first name is required.
 */
package app.trips

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.api.AegeanUrls
import app.api.ApiRequest
import app.core.DefaultBaseComponents
import app.core.SingleLiveEvent
import app.res.R
import com.jalvalor.android.trips.data.AddBookingResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Locale

class AddTripViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * LoadingEvent is sent before a submit and ResetEvent after a success or a cancel. ErrorEvent
     * carries a message resource, and ApiEvent carries the lookup request and title for the
     * logged-out path.
     */
    sealed class AddTripEvent {
        object ResetEvent : AddTripEvent()
        object LoadingEvent : AddTripEvent()
        class ErrorEvent(val messageRes: Int) : AddTripEvent()
        class ApiEvent(val api: ApiRequest, val titleRes: Int) : AddTripEvent()
    }

    /**
     * Holds the addBooking coroutine now running, so that a new submit or cancelSubmit can stop
     * it.
     */
    private var pendingJob: Job? = null

    val firstName = MutableLiveData<String>()
    val lastName = MutableLiveData<String>()
    val bookingRef = MutableLiveData<String>()
    val firstNameError = MutableLiveData<Int?>()
    val lastNameError = MutableLiveData<Int?>()
    val bookingRefError = MutableLiveData<Int?>()
    // true while a field error is shown
    val formValid = MediatorLiveData<Boolean>()
    val loading = MutableLiveData(false)
    val loginPromptVisible = MutableLiveData(false)
    val loggedIn = MutableLiveData(true)
    private val accountRepository by lazy { DefaultBaseComponents.getAccountRepository() }

    val uiEvents = SingleLiveEvent<AddTripEvent>()
    val bookingResponses = SingleLiveEvent<AddBookingResponse>()

    init {
        // These observers only clear an error once text is entered; errors are set only by
        // validateForm.
        firstName.observeForever { if (it.isNotEmpty()) firstNameError.postValue(null) }
        lastName.observeForever { if (it.isNotEmpty()) lastNameError.postValue(null) }
        bookingRef.observeForever { if (it.isNotEmpty()) bookingRefError.postValue(null) }

        // Any change to an error field re-runs updateFormValidity, which can only post false, once
        // all three errors are null.
        formValid.addSource(firstNameError) { updateFormValidity() }
        formValid.addSource(lastNameError) { updateFormValidity() }
        formValid.addSource(bookingRefError) { updateFormValidity() }
    }

    private fun updateFormValidity() {
        if (firstNameError.value == null
                && lastNameError.value == null
                && bookingRefError.value == null) {
            formValid.postValue(false)
        }
    }

    private fun validateForm(firstName: String?, lastName: String?, bookingRef: String?): Boolean {
        var baseEnableContinue = true
        // First name is required only while loggedIn holds true, but last name and booking
        // reference are always required.
        if (loggedIn.value as Boolean) {
            if (firstName.isNullOrEmpty()) {
                firstNameError.postValue(R.string.generalErrors_fieldRequired)
                baseEnableContinue = false
            } else {
                firstNameError.postValue(null)
            }
        }
        this.lastNameError.postValue(if (lastName.isNullOrEmpty()) {
            baseEnableContinue = false
            R.string.generalErrors_fieldRequired
        } else {
            null
        })
        this.bookingRefError.postValue(if (bookingRef.isNullOrEmpty()) {
            baseEnableContinue = false
            R.string.generalErrors_fieldRequired
        } else {
            null
        })
        // Posts the inverse of the result, so formValid is true exactly when some field failed.
        formValid.postValue(!baseEnableContinue)
        return baseEnableContinue
    }

    fun onContinueClicked() {
        val firstName = this.firstName.value?.trim()
        val lastName = this.lastName.value?.trim()
        // Locale.ROOT keeps the uppercasing from changing with the device locale, so " ab12cd "
        // becomes "AB12CD".
        val bookingRef = this.bookingRef.value?.trim()?.uppercase(Locale.ROOT)
        val formIsValid = validateForm(firstName, lastName, bookingRef)
        if (formIsValid) {
            // Uses setValue, so this must run on the main thread, and the event is delivered
            // before the branch below.
            uiEvents.value = AddTripEvent.LoadingEvent
            // A logged-out user gets a lookup request built from last name and reference and no
            // coroutine is started, so loading stays false.
            if (!accountRepository.isLoggedIn()) {
                val api = AegeanUrls.bookingLookup(lastName, bookingRef)
                uiEvents.postValue(AddTripEvent.ApiEvent(api, R.string.addTrip))
                return
            }
            loading.postValue(true)
            // Cancelling first leaves at most one submission in flight when continue is pressed
            // twice.
            pendingJob?.cancel()
            pendingJob = viewModelScope.launch(Dispatchers.IO) {
                try {
                    // Last name and reference passed the non-empty check, but first name was
                    // checked only if loggedIn was true.
                    bookingResponses.postValue(DefaultBaseComponents.getTripsRepository().addBooking(
                            firstName!!,
                            lastName!!,
                            bookingRef!!
                    ))
                    uiEvents.postValue(AddTripEvent.ResetEvent)
                } catch (t: Throwable) {
                    // A cancel from cancelSubmit or a newer submit ends quietly, with no error
                    // message.
                    if (t !is CancellationException) {
                        uiEvents.postValue(AddTripEvent.ErrorEvent(R.string.addTrip_addBookingError))
                    }
                } finally {
                    // Clears loading on success, failure and cancellation alike.
                    loading.postValue(false)
                }
            }
        }
    }

    fun cancelSubmit() {
        pendingJob?.cancel()
        uiEvents.postValue(AddTripEvent.ResetEvent)
    }

    /**
     * Names are prefilled from the account only when both form fields are empty, and each one only
     * if the account value is non-empty. They are set with setValue, so this must be called on the
     * main thread.
     */
    fun refreshLoginState() {
        if (accountRepository.isLoggedIn()) {
            loggedIn.postValue(true)
            loginPromptVisible.postValue(false)
            with(accountRepository) {
                if (this@AddTripViewModel.lastName.value.isNullOrEmpty()) {
                    if (this@AddTripViewModel.firstName.value.isNullOrEmpty()) {
                        accountRepository.lastName.also {
                            if (it.isNotEmpty()) this@AddTripViewModel.lastName.value = it
                        }
                        accountRepository.firstName.also {
                            if (it.isNotEmpty()) this@AddTripViewModel.firstName.value = it
                        }
                    }
                }
            }
        } else {
            loginPromptVisible.postValue(true)
            loggedIn.postValue(false)
        }
    }
}
