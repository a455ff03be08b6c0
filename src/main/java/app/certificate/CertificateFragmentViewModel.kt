/*
 * Loads health-document upload states for a list of local passengers and publishes the outcome as
 * a ViewState. setPassengers must be called first, because building the request and loading the
 * boarding pass both read the first passenger. fetchPassengerUploadDocStates then sends short
 * passenger and flight lists to DocumentRepository. It matches each returned passenger/flight pair
 * back to an index in passengersList. The result goes out through a SingleLiveEvent that the UI
 * reads via getState.
 */
package app.certificate

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsTracker
import app.api.AegeanUrls
import app.core.DefaultBaseComponents
import app.core.NetworkLogger
import app.core.SingleLiveEvent
import app.document.ConnectionType
import app.document.getUploadDocumentStates
import com.jalvalor.android.healthcertificate.data.FlightShort
import com.jalvalor.android.healthcertificate.data.Passenger
import com.jalvalor.android.healthcertificate.data.PassengerResponse
import com.jalvalor.android.healthcertificate.data.PassengerShort
import com.jalvalor.android.healthcertificate.data.UploadDocumentStates
import com.jalvalor.android.mbp.data.MBPMetaData
import com.jalvalor.android.mbp.data.MobileBoardingPass
import kotlinx.coroutines.launch

/**
 * Keys are indices into passengersList, so a key can be passed straight to getPassengerInfo.
 */
typealias UploadStates = Map<Int, UploadDocumentStates>

class CertificateFragmentViewModel(application: Application) : AndroidViewModel(application) {

    sealed class ViewState {
        object Loading : ViewState()
        class Success(val passengerUploadDocStates: UploadStates) : ViewState()
        object Error : ViewState()
        object Empty : ViewState()
        object NoNetwork : ViewState()
    }

    // Loading, then one terminal state (Success, Error, Empty or NoNetwork) is posted for each
    // fetch.
    private val state = SingleLiveEvent<ViewState>()
    // Built on first use, so no repository is created until a fetch runs.
    private val repositoryLazy = lazy { DocumentRepository(application) }
    private val mbpHelperLazy = lazy { DefaultBaseComponents.getMbpHelper() }

    private var boardingPass: MobileBoardingPass? = null
    private var passengersList: ArrayList<Passenger> = ArrayList()

    private fun getRepository() = repositoryLazy.value

    private fun getMbpHelper() = mbpHelperLazy.value

    // Maps the index of each matched passenger to the upload states of its flight documents
    @Throws(Throwable::class)
    private fun mapUploadStates(passengerResponses: List<PassengerResponse>): UploadStates {
        // Counts every successful put, and is checked against the local passenger count once all
        // pairs are processed.
        var mapped = 0
        return mutableMapOf<Int, UploadDocumentStates>().apply {
            passengerResponses.forEach { passengerServiceResponse ->
                passengerServiceResponse.flights?.forEach { flightServiceResponse ->
                    passengersList
                        .filter { p ->
                            p.lname == passengerServiceResponse.lastName &&
                                    "${p.carrier?.trim() ?: "null"}${p.flightno}" == flightServiceResponse.flightNumber &&
                                    p.pt == passengerServiceResponse.passengerReference?.replace("PT", "") &&
                                    p.st == flightServiceResponse.segmentTattoo?.replace("ST", "")
                        }
                        .apply {
                            // Only the first match is used; a pair with no local passenger is skipped.
                            (firstOrNull()?.let { passengersList.indexOf(it) } ?: -1)
                                .takeIf { it != -1 }
                                ?.also { idx ->
                                    put(
                                        idx,
                                        flightServiceResponse.readinessStatus.getUploadDocumentStates(
                                            flightServiceResponse.documents
                                        )
                                    )
                                    mapped++
                                }
                        }
                }
            }
        }.also {
            // If fewer pairs matched than there are local passengers, the result is rejected;
            // fetchPassengerUploadDocStates catches this and shows Error.
            if (mapped < passengersList.size) throw Throwable("Passenger Matching Failed")
        }
    }

    private fun buildFlightShorts(): List<FlightShort> = passengersList.map {
        // Builds the same carrier+flightno key used when matching, and distinct drops repeats when
        // several passengers share a segment.
        FlightShort(it.st, "${it.carrier?.trim() ?: "null"}${it.flightno}")
    }.distinct()

    private fun buildPassengerShorts(): List<PassengerShort> = passengersList.map {
        PassengerShort(it.pt, it.fname, it.lname)
    }.distinct()

    // Requires a non-empty passengersList, or indexing throws.
    private fun getPnr(): String? = passengersList[0].pnr

    // toString turns any null field into the text "null" before the lookup.
    private fun loadBoardingPass(): Unit = passengersList[0].let {
        boardingPass = getMbpHelper().getMbpForPassenger(
            it.pnr.toString(),
            it.namefull.toString(),
            it.seatno.toString(),
            it.flightno.toString()
        )
    }

    fun fetchPassengerUploadDocStates() {
        when {
            // Without a network, no request is made and only NoNetwork is posted.
            !NetworkLogger.isNetworkAvailable() -> state.value = ViewState.NoNetwork
            else -> {
                state.value = ViewState.Loading

                // Runs in viewModelScope, so the request is cancelled when the view model is
                // cleared.
                viewModelScope.launch {

                    try {
                        getRepository().fetchDocuments(
                            getPnr().toString(),
                            buildPassengerShorts(),
                            buildFlightShorts()
                        ).also {
                            /**
                             * When the API returns no passengers, report it
                             * and set state to error
                             */

                            when {
                                // A null or empty passenger list is logged as a scan error with
                                // connection type OTHER.
                                it.passengers.isNullOrEmpty() -> {
                                    DefaultBaseComponents.getLocalRepository()
                                        .reportEvent(AnalyticsTracker.AnalyticsEvent.healthCertificateScanError(ConnectionType.OTHER.type))
                                    state.value = ViewState.Error
                                }
                                else -> state.value = ViewState.Success(mapUploadStates(it.passengers))
                            }
                        }

                    } catch (e: Throwable) {
                        // Catches repository network errors as well as the matching failure thrown
                        // by mapUploadStates.
                        state.value = ViewState.Error
                        e.printStackTrace()
                    }
                    // If no branch replaced Loading, Empty is posted so observers never stay on
                    // Loading.
                    if (state.value == ViewState.Loading) state.value = ViewState.Empty
                }
            }
        }
    }

    fun getState() = state

    fun getMetaData(): MBPMetaData? = boardingPass?.metaData

    // Splits on single spaces only, so "Anna Maria Smith" gives "Anna".
    fun firstWord(name: String) = name.split(" ").first()

    // passengerIndex is an UploadStates key; an index outside passengersList throws.
    fun getPassengerInfo(passengerIndex: Int): AegeanUrls.UploadDocumentsRequest = passengersList[passengerIndex].let {
        AegeanUrls.UploadDocumentsRequest(
            it.pnr,
            it.fname,
            it.lname,
            it.pt,
            it.st
        )
    }

    // A null list leaves the current passengers and boarding pass untouched; a non-null list
    // replaces both.
    fun setPassengers(passengerList: ArrayList<Passenger>?) = passengerList?.let {
        passengersList = passengerList
        loadBoardingPass()
    } ?: Unit
}
