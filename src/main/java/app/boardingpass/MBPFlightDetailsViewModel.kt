/*
 * Loads mobile boarding passes for one flight and adds health-document upload states to them.
 * refresh runs fetchMbpsSuspend on the IO dispatcher, which picks a flight from the Bundle
 * arguments or the upcoming flights, and posts the resulting list to mbps. fetchUploadDocStates
 * sends the PNR and the passenger and flight summaries of a given list to the document repository.
 * It matches each returned passenger flight to a boarding pass and posts the updated list to
 * mbpsWithDocStates, with loading and error tracking that request.
 */
package app.boardingpass

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.certificate.DocumentRepository
import app.core.DefaultBaseComponents
import app.core.NetworkLogger
import app.document.getUploadDocumentStates
import com.jalvalor.android.healthcertificate.data.FlightShort
import com.jalvalor.android.healthcertificate.data.PassengerResponse
import com.jalvalor.android.healthcertificate.data.PassengerShort
import com.jalvalor.android.mbp.data.MBPDao
import com.jalvalor.android.mbp.data.MobileBoardingPass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ViewModel responsible for extracting and preparing data used for the flight details screen.
 */
class MBPFlightDetailsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Posted by refresh; an empty list means no boarding passes were found for any flight tried.
     */
    val mbps = MutableLiveData<List<MobileBoardingPass>>()
    /**
     * Set true only after the network check passes, and set back to false once the request either
     * succeeds or throws.
     */
    val loading = MutableLiveData<Boolean>()
    /**
     * Set true on any failure of the document request, including a failed passenger match; nothing
     * here resets it to false.
     */
    val error = MutableLiveData<Boolean>()
    /**
     * Posted only when the response lists passengers and every boarding pass was matched.
     */
    val mbpsWithDocStates = MutableLiveData<List<MobileBoardingPass>>()

    /**
     * The repository is built on the first document fetch rather than when the ViewModel is
     * constructed.
     */
    private val apiClientLazy = lazy { DocumentRepository(application) }
    private fun getApiClient() = apiClientLazy.value

    private suspend fun fetchMbpsSuspend(args: Bundle?): List<MobileBoardingPass> = withContext(Dispatchers.IO) {
        val platform = DefaultBaseComponents.createPlatform()
        // Prefer the flight object, then flight_details, then pnr_based_flight_details;
        // otherwise fall back to the first upcoming flight the platform accepts.
        val mbpList: List<MobileBoardingPass> = when {
            // Each of the three argument branches returns straight from withContext, so the
            // show_first_visible_flight fallback below applies only to the else branch.
            args != null && (args.getSerializable("flight") != null) -> {
                // The cast throws if "flight" holds a Serializable of another type.
                val flight = args.getSerializable("flight") as MBPDao.Flight
                return@withContext platform.getFlightMbps(flight, false)
            }
            args != null && (args.getStringArray("flight_details") != null) -> {
                val flightDetails = args.getStringArray("flight_details")!!
                return@withContext platform.getFlightMbpsByFields(flightDetails, false)
            }
            args != null && args.getStringArray("pnr_based_flight_details") != null -> {
                val pnrArray = args.getStringArray("pnr_based_flight_details")!!
                return@withContext platform.getPnrBasedFlightMbps(pnrArray, false)
            }
            else -> {
                val flights = platform.getUpcomingFlights(false)
                // Takes the first upcoming flight that the platform matches against its stored
                // DID.
                val match = flights.firstOrNull { flight -> platform.matchesStoredDid(flight) }
                match?.let { platform.getFlightMbps(it, false) } ?: emptyList()
            }
        }

        // Use the matched flight unless the caller asked for the first visible flight
        val forceFirstVisible = args?.containsKey("show_first_visible_flight") ?: false
        // For example, an empty list falls through to the first upcoming flight, and so does a
        // non-empty list when the show_first_visible_flight key is present with any value.
        if (mbpList.isNotEmpty() && !forceFirstVisible) {
            return@withContext mbpList
        }

        // Fallback
        val firstFlight = platform.getFirstUpcomingFlight(false)
        val firstFlightMbps = firstFlight?.let { platform.getFlightMbps(it, false) }
        return@withContext firstFlightMbps ?: emptyList()
    }

    /**
     * Build FlightShort instances from MBPs' metadata.
     */
    private fun buildFlightShortsFor(mbpList: List<MobileBoardingPass>?): List<FlightShort> =
        mbpList?.map { FlightShort(it.metaData.segmentTattoo, "${it.metaData.carrierCode?.trim()}${it.metaData.flightNumber}") }
            .orEmpty()
            .distinct()
            .toList()

    /**
     * Build PassengerShort instances from MBPs' metadata.
     */
    private fun buildPassengerShortsFor(mbpList: List<MobileBoardingPass>?): List<PassengerShort> =
        mbpList?.map { PassengerShort(it.metaData.passengerTattoo, it.metaData.firstName, it.metaData.lastName) }
            .orEmpty()
            .distinct()
            .toList()

    /**
     * Extract the PNR code of the first mobile boarding pass, or "null" if it is missing.
     */
    private fun extractPnrFrom(mbpList: List<MobileBoardingPass>?): String =
        mbpList?.get(0)?.metaData?.pnr.toString()

    /**
     * Match passengers and return mutated MBP list.
     */
    @Throws(Throwable::class)
    private fun matchPassengers(
        currentMbpList: List<MobileBoardingPass>,
        passengersResponse: List<PassengerResponse>
    ): List<MobileBoardingPass> {
        // The copy holds the same boarding pass objects, so setting uploadDocumentState below also
        // changes the caller's list.
        val updatedMbpList = currentMbpList.toMutableList()
        var matches = 0
        passengersResponse.forEach { passenger ->
            passenger.flights?.forEach { flight ->
                val mbpPassengersList: MutableList<MobileBoardingPass> = mutableListOf()

                // Example: carrierCode " JL" is trimmed and joined with flightNumber "123" to give
                // "JL123", and passengerReference "PT2" becomes "2" before it is compared with
                // passengerTattoo.
                currentMbpList.forEach { mbp ->
                    if (mbp.metaData.lastName == passenger.lastName &&
                        "${mbp.metaData.carrierCode?.trim()}${mbp.metaData.flightNumber}" == flight.flightNumber &&
                        mbp.metaData.passengerTattoo == passenger.passengerReference?.replace("PT", "") &&
                        mbp.metaData.segmentTattoo == flight.segmentTattoo?.replace("ST", "")
                    ) {
                        mbpPassengersList.add(mbp)
                    }
                }

                // Only the first matching MBP receives the document states
                val index = mbpPassengersList.firstOrNull()?.let { currentMbpList.indexOf(it) } ?: -1
                // indexOf finds the first element equal to the match, which becomes -1 only when
                // nothing matched.
                if (index != -1) {
                    // Detect the document states and add them to the MBP model
                    updatedMbpList[index].uploadDocumentState = flight.readinessStatus.getUploadDocumentStates(
                        flight.documents
                    )
                    matches++
                }
            }
        }
        // matches counts matched passenger flights, not distinct passes: with 3 passes and 2
        // matches this throws, and fetchUploadDocStates then sets error.
        if (matches < currentMbpList.size) {
            throw Throwable("Passenger Matching Failed")
        }
        return updatedMbpList
    }

    /**
     * Fetch upload document states.
     */
    fun fetchUploadDocStates(mbpList: List<MobileBoardingPass>) {
        viewModelScope.launch {
            // Without a network the request is skipped silently, and neither loading nor error
            // changes.
            if (!NetworkLogger.isNetworkAvailable()) {
                return@launch
            }
            loading.value = true
            try {
                // Fetch health documents
                val response = getApiClient().fetchDocuments(
                    extractPnrFrom(mbpList),
                    buildPassengerShortsFor(mbpList),
                    buildFlightShortsFor(mbpList)
                )

                // Match passengers
                if (!response.passengers.isNullOrEmpty()) {
                    val mutableMbpList = matchPassengers(mbpList, response.passengers)
                    mbpsWithDocStates.postValue(mutableMbpList)
                }
            } catch (t: Throwable) {
                t.printStackTrace();
                error.value = true
            }
            // Reached after both success and a caught failure.
            loading.value = false
        }
    }

    /**
     * Loads the boarding passes for the given arguments into [mbps].
     */
    fun refresh(args: Bundle?) {
        viewModelScope.launch {
            val result = fetchMbpsSuspend(args)
            // postValue delivers the list to observers on the main thread.
            mbps.postValue(result)
        }
    }
}
