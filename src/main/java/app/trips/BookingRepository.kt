/*
 * Keeps the current bookings in memory, publishes them through LiveData and a "bookings_update"
 * broadcast, mirrors them to a JSON file and refreshes them from the server. On creation it reads
 * the file on a single-thread coroutine scope, then forces a server refresh if the user is logged
 * in. Login, logout and language-change events clear, refetch or do both. Successful server
 * answers go through setAndPersistBookings, which links itineraries, publishes the list, stamps
 * lastRefresh and writes the file on the scope. getBookings and addBooking wrap the callback-based
 * requests in coroutines.
 */
package app.trips

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.MutableLiveData
import account.AccountRepository
import app.api.AegeanApi
import app.core.Callback
import app.core.CallbackHolder
import app.core.DefaultBaseComponents
import app.core.BookingsApi
import app.core.Language
import app.core.LocaleManager
import app.core.NetworkLogger
import app.core.TravelDateFormatter
import app.core.registerContextReceiver
import com.jalvalor.android.booking.data.Booking
import com.jalvalor.android.core.AegeanApp
import com.jalvalor.android.trips.data.AddBookingResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.threeten.bp.Instant
import com.koushikdutta.ion.Ion
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileReader
import java.util.concurrent.Executors
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Class that holds booking data, stores it on disk and refreshes it from the server.
 */
open class BookingRepository protected constructor() : LocaleManager.OnLanguageChangedListener {
    /**
     * A single thread runs every file load, store and delete job, so these jobs run one at a time
     * in launch order.
     */
    private val scope = CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher())
    private val bookingsClient: BookingsApi by lazy {
        BookingsApi(AegeanApp.getAppContext())
    }
    private val bookingsFile: File
            by lazy { bookingsClient.getFile("bookings.json") }
    protected val accountRepository: AccountRepository by lazy {
        DefaultBaseComponents.getAccountRepository()
    }
    /**
     * Instant.MIN means "never refreshed", so the 300-second throttle in refreshBookings cannot
     * skip the first call.
     */
    private var lastRefresh = Instant.MIN
    private var bookings: List<Booking> = emptyList()
    /**
     * setAndPersistBookings sets this directly, while setBookings and clearBookings post it,
     * because they may run on the scope thread.
     */
    val liveBookings: MutableLiveData<List<Booking>> = MutableLiveData()

    /**
     * Refreshes the bookings when the user logs in and clears them when the user logs out.
     */
    private val userAuthReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "USER_LOGGED_IN" -> refreshBookings(canceller = null, callback = null, force = true)
                "USER_LOGGED_OUT" -> clearBookings(true)
            }
        }
    }

    /**
     * Returns the current snapshot; the field is replaced with a new list on each update, not
     * mutated in place.
     */
    fun getBookingsList(): List<Booking> = bookings

    override fun onLanguageChanged(language: Language) {
        resetAndRefresh()
    }

    /**
     * Clearing also deletes the file and resets lastRefresh, so the forced refresh that follows
     * starts from an empty list.
     */
    open fun resetAndRefresh() {
        clearBookings(true)
        refreshBookings(canceller = null, callback = null, force = true)
    }

    /**
     * loadBookings only launches a job, so the listener and receiver are registered before the
     * file has been read.
     */
    init {
        loadBookings()
        LocaleManager.getInstance().addOnLanguageChangedListener(this)
        val context = AegeanApp.getAppContext()
        context.registerContextReceiver(userAuthReceiver, IntentFilter().apply {
            addAction("USER_LOGGED_IN")
            addAction("USER_LOGGED_OUT")
        })
    }

    /**
     * Skips the server call when the bookings were refreshed less than five minutes ago, unless forced.
     */
    fun refreshBookings(canceller: CallbackHolder?, callback: Callback?, force: Boolean) {
        // Example: if the last refresh was at t=0, an unforced call at t=299 reports success with
        // the cached list, and a call at t=300 goes to the server.
        if (!force && Instant.now().isBefore(lastRefresh.plusSeconds(300))) {
            callback?.onSuccess()
            return
        }

        // The cancel action aborts every request in the TAG group, not only the one started by
        // this call.
        canceller?.setCallback {
            Ion.getDefault(AegeanApp.getAppContext()).cancelAll(TAG)
            callback?.onCancel()
        }

        fetchBookingsFromServer(callback)
    }

    fun refreshBookings(canceller: CallbackHolder?, callback: Callback?) {
        refreshBookings(canceller, callback, false)
    }

    /**
     * Resumes with whatever list is held after success, failure or cancellation, so a caller
     * cannot tell a failed refresh from a fresh one.
     */
    suspend fun getBookings(force: Boolean): List<Booking> = suspendCoroutine { cont ->
        refreshBookings(canceller = null, listenerFor(cont), force)
    }

    private fun listenerFor(continuation: Continuation<List<Booking>>): Callback =
        object : Callback {
            override fun onCancel() {
                continuation.resume(getBookingsList())
            }

            override fun onFail() {
                continuation.resume(getBookingsList())
            }

            override fun onSuccess() {
                continuation.resume(getBookingsList())
            }
        }

    fun setAndPersistBookings(list: List<Booking>?) {
        // A null list becomes empty. A non-null list is copied before linking, but the Booking
        // objects inside it are shared and mutated by linkItineraries.
        val safeList = list?.toMutableList()?.let {
            linkAll(it)
        } ?: emptyList()

        bookings = safeList
        // Called from the requests' callbacks, on the main thread: the value is there when they report success.
        liveBookings.value = safeList
        notifyBookingsUpdated()
        lastRefresh = Instant.now()
        scope.launch {
            // Stores the list held when the job runs, which can be newer than safeList if another
            // update happened in between.
            storeBookings(getBookingsList())
        }
    }

    /**
     * Unlike setAndPersistBookings, this does not write the file, because it is used for data just
     * read from disk and for clearing.
     */
    private fun setBookings(value: List<Booking>) {
        bookings = value
        liveBookings.postValue(value)
        notifyBookingsUpdated()
        lastRefresh = Instant.now()
    }

    private fun notifyBookingsUpdated() {
        AegeanApp.getAppContext().sendBroadcast(Intent("bookings_update"))
    }

    /**
     * The blocking write runs inside the continuation block. Errors are logged and swallowed, and
     * the continuation is always resumed, so storing never throws to its caller.
     */
    private suspend fun storeBookings(bookingsList: List<Booking>): Unit = suspendCoroutine { continuation ->
        try {
            bookingsFile.outputStream()
                .writer(Charsets.UTF_8)
                .use { out ->
                    TravelDateFormatter.getGson().toJson(bookingsList, out)
                }
        } catch (e: Exception) {
            NetworkLogger.logException(TAG, "storing bookings failed", e)
        }
        continuation.resume(Unit)
    }

    private fun linkAll(list: List<Booking>): List<Booking> {
        // Links each booking in place and returns the same list instance.
        list.forEach { it.linkItineraries() }
        return list
    }

    fun clearBookings(clearStorage: Boolean) {
        // setBookings stamps lastRefresh with the current time, so it is reset to MIN below to
        // keep the next refresh from being throttled.
        setBookings(emptyList())
        liveBookings.postValue(bookings)
        lastRefresh = Instant.MIN
        if (clearStorage) {
            scope.launch {
                bookingsClient.delete(bookingsFile)
            }
        }
        notifyBookingsUpdated()
    }

    protected open fun fetchBookingsFromServer(callback: Callback?) {
        // A logged-out user gets onFail without any request being sent.
        if (!accountRepository.isLoggedIn()) {
            callback?.onFail()
            return
        }

        // requests are grouped under TAG so that a canceller can abort them
        Ion.with(AegeanApp.getAppContext())
            .load(AegeanApi.BookingsRequest().getUri().toString())
            .addHeaders(AegeanApi.getHeaders())
            .group(TAG)
            .`as`(object : TypeToken<List<Booking>>() {})
            .withResponse()
            .setCallback { e, result ->
                when {
                    // A null response falls through to the onFail call after the when.
                    result == null -> {}
                    result.headers.code() != 200 -> {
                        NetworkLogger.logFailure(TAG, result, RuntimeException("getBookingsCall failed", e))
                    }
                    result.result == null -> {
                        NetworkLogger.logFailure(TAG, result, RuntimeException("getBookingsCall failed", e))
                    }
                    // Login is checked again because the user may have logged out while the
                    // request was in flight; in that case the response is dropped.
                    accountRepository.isLoggedIn() -> {
                        // Success returns early, so the onFail below runs only for the null,
                        // non-200, empty-body and logged-out cases.
                        setAndPersistBookings(result.result)
                        callback?.onSuccess()
                        return@setCallback
                    }
                }
                callback?.onFail()
            }
    }

    private fun loadBookings() {
        scope.launch {
            val loadedBookings = try {
                // A missing file or unreadable JSON yields null, which becomes an empty list
                // below.
                FileReader(bookingsFile).use { inStream ->
                    TravelDateFormatter.getGson().fromJson(inStream, Array<Booking>::class.java)
                        ?.toList()
                        ?.let { linkAll(it) }
                }
            } catch (ignored: Exception) {
                null
            }

            setBookings(loadedBookings ?: emptyList())

            // Cached data is shown first and then replaced by the forced server refresh.
            if (accountRepository.isLoggedIn()) {
                refreshBookings(null, null, true)
            }
        }
    }

    open suspend fun addBooking(
        firstname: String,
        lastname: String,
        bookingRef: String
    ): AddBookingResponse = suspendCancellableCoroutine { cont ->

        val request = AegeanApi.BookingLookupRequest(firstname, lastname, bookingRef)

        val task = Ion.with(AegeanApp.getAppContext())
            .load(request.getUri().toString())
            .addHeaders(AegeanApi.getHeaders())
            .setBodyParameters(request.getBodyMap())
            .group("addBooking")
            .`as`(AddBookingResponse::class.java)
            .withResponse()

        // Cancelling the coroutine cancels the Ion task.
        cont.invokeOnCancellation {
            task.cancel()
        }

        task.setCallback { e, result ->
            val response = result?.result
            when {
                // A transport error takes priority over any status code or body.
                e != null -> {
                    cont.resumeWithException(e)
                }

                // Both an HTTP 200 and success == true are needed before the returned bookings
                // replace the current list.
                result?.headers?.code() == 200 && response?.success == true -> {
                    setAndPersistBookings(response.bookings)
                    cont.resume(response)
                }

                else -> {
                    // The message holds the status code, or "null" when there was no response.
                    cont.resumeWithException(
                        Throwable("addBookings response ${result?.headers?.code()}")
                    )
                }
            }
        }
    }

    fun addBookingAsync(firstname: String, lastname: String, bookingRef: String) {
        // Runs without waiting and drops any failure; on success the bookings are still stored
        // through setAndPersistBookings.
        scope.launch {
            try {
                addBooking(firstname, lastname, bookingRef)
            } catch (ignored: Throwable) {
            }
        }
    }

    companion object {
        /**
         * The constructor is protected, so this lazy holder gives the usual shared instance.
         * Creating it runs init, which reads the file and registers the listeners.
         */
        private val instanceLazy: Lazy<BookingRepository> = lazy { BookingRepository() }

        fun getInstance(): BookingRepository = instanceLazy.value

        private val TAG: String = BookingRepository::class.java.simpleName
    }
}
