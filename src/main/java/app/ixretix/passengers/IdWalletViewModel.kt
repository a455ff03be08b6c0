/*
 * Tracks which passengers of a booking have an ID added, and emits events so the screen can react.
 * setPassengers stores the list and loads the first passenger's boarding pass for its metadata.
 * setSelectedIndex must come before onIdAdded, because every ID result is applied to the passenger
 * at that index. On success, the view model stores the encrypted credentials against the boarding
 * pass and marks the passenger verified. On error, it unmarks the passenger, and each change
 * recomputes whether all passengers are verified. verifyPassenger lets already stored ID details
 * count as verified.
 */
package app.ixretix.passengers

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.boardingpass.MBPHelper
import app.core.DefaultBaseComponents
import app.core.SecureStorage
import app.core.SingleLiveEvent
import app.core.isNotNullOrEmpty
import com.jalvalor.android.core.AegeanApp
import com.jalvalor.android.ixretix.data.IdDetails
import com.jalvalor.android.healthcertificate.data.Passenger
import com.jalvalor.android.mbp.data.MBPMetaData
import com.jalvalor.android.mbp.data.MobileBoardingPass

class IdWalletViewModel(application: Application) : AndroidViewModel(application) {

    sealed class Event {
        object AllVerified : Event()
        object NotAllVerified : Event()
        class PassengerError(val index: Int) : Event()
        class PassengerSelected(val index: Int) : Event()
    }

    /**
     * Starts at -1, so reading passengers by this index before setSelectedIndex fails with an
     * index error.
     */
    private var selectedIndex = -1
    private var boardingPass: MobileBoardingPass? = null

    /**
     * Holds no duplicates, judged by Passenger equality. Its size compared with that of passengers
     * decides AllVerified.
     */
    private val verifiedPassengers = mutableListOf<Passenger>()

    private val resultEvents = SingleLiveEvent<Event>()
    fun getResultEvents(): SingleLiveEvent<Event> = resultEvents

    private lateinit var passengers: ArrayList<Passenger>

    private val mbpHelper: MBPHelper by lazy {
        DefaultBaseComponents.getMbpHelper()
    }

    private val secureStorage: SecureStorage =
        SecureStorage(AegeanApp.getInstance(), "GOV_WALLET_SECRET_KEY_ALIAS", "GOV_WALLET_OLD_PREFS_MASTER_KEY_ALIAS")

    init {
        passengers = arrayListOf()
    }

    fun getMetaData(): MBPMetaData? = boardingPass?.metaData

    /**
     * Returns the text before the first space: "X Y Z" gives "X", and a name without spaces comes
     * back whole.
     */
    fun getFirstName(name: String): String {
        val splitNames = name.split(" ")
        return splitNames.first()
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    /**
     * A null list is ignored and keeps the current passengers. A non-null empty list makes
     * loadFirstBoardingPass fail on index 0.
     */
    fun setPassengers(safePassengers: ArrayList<Passenger>?) {
        safePassengers?.let {
            passengers = it
            loadFirstBoardingPass()
        }
    }

    fun onIdAdded(
        idAdditionResult: IdAdditionResult,
        localIdCredentials: String?,
        nfcIdCredentials: String?
    ) {
        when (idAdditionResult) {
            IdAdditionResult.SUCCESS_STATE -> {
                markVerified()
                storeIdCredentials(localIdCredentials.toString(), nfcIdCredentials.toString())
                resultEvents.postValue(Event.PassengerSelected(selectedIndex))
            }
            IdAdditionResult.ERROR_STATE -> {
                unmarkSelected()
                resultEvents.postValue(Event.PassengerError(selectedIndex))
            }
        }
    }

    private fun buildBoardingPass(): MobileBoardingPass? {
        val passenger = passengers[selectedIndex]
        return getMbpHelper().getMbpForPassenger(passenger.pnr.toString(), passenger.namefull.toString(), passenger.seatno.toString(), passenger.flightno.toString())
    }

    /**
     * Writes nothing when no boarding pass matches the selected passenger or when either
     * encryption returns null. The IDs are keyed by the boarding pass's did.
     */
    private fun storeIdCredentials(localIdCredentials: String, nfcIdCredentials: String) {
        val boardingPass = buildBoardingPass()
        val encryptedLocalCredentials = secureStorage.encrypt(localIdCredentials)
        val encryptedNfcCredentials = secureStorage.encrypt(nfcIdCredentials)
        if (boardingPass != null && encryptedLocalCredentials != null && encryptedNfcCredentials != null) {
            getMbpHelper().updateIxreTixIds(boardingPass.metaData.did, encryptedLocalCredentials, encryptedNfcCredentials)
        }
    }

    @JvmName("mbpHelperInstance")
    private fun getMbpHelper(): MBPHelper = mbpHelper

    private fun markVerified(passenger: Passenger? = null) {
        val selected = passenger ?: passengers[selectedIndex]
        if (!verifiedPassengers.contains(selected)) {
            verifiedPassengers.add(selected)
        }
        updateVerificationState()
    }

    private fun unmarkSelected() {
        val selected = passengers[selectedIndex]
        if (verifiedPassengers.contains(selected)) {
            verifiedPassengers.remove(selected)
        }
        updateVerificationState()
    }

    private fun updateVerificationState() {
        // Compares counts only: with 3 passengers, 3 verified entries give AllVerified and 2 give
        // NotAllVerified.
        if (verifiedPassengers.size == passengers.size) {
            resultEvents.setValue(Event.AllVerified)
        } else {
            resultEvents.setValue(Event.NotAllVerified)
        }
    }

    private fun loadFirstBoardingPass() {
        passengers[0].run {
            boardingPass = getMbpHelper().getMbpForPassenger(pnr.toString(), namefull.toString(), seatno.toString(), flightno.toString())
        }
    }

    fun verifyPassenger(passenger: Passenger): Boolean {
        val passengerIdDetails: IdDetails? = getMbpHelper().getIdDetailsForPassenger(passenger.pnr.toString(), passenger.namefull.toString(), passenger.seatno.toString(), passenger.flightno.toString())
        // Both id_photo and id_qr must be non-empty, and a missing IdDetails fails the check.
        val isVerified = passengerIdDetails?.id_photo.isNotNullOrEmpty() && passengerIdDetails?.id_qr.isNotNullOrEmpty()
        if (isVerified) {
            // Marks the given passenger, not the selected one, and emits the all-verified state.
            markVerified(passenger)
        }
        return isVerified
    }
}
