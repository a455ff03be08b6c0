/*
 * Holds a passenger list and keeps a flat list of those passengers' boarding pass strings in step
 * with it. setPassengers replaces the list and rebuilds the boarding passes, which
 * getBoardingPasses hands out as a copy. getEmail reads the email from the account repository's
 * user profile.
 */
package boardingpass

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.core.DefaultBaseComponents
import app.res.R
import com.jalvalor.android.core.AegeanApp
import com.jalvalor.android.healthcertificate.data.Passenger

class BoardingPassViewModel(application: Application) : AndroidViewModel(application) {
    private var passengers: ArrayList<Passenger>? = arrayListOf()

    val bridaviaId: String =
        getApplication<AegeanApp>().getString(R.string.bridavia_id)

    private val accountRepository = DefaultBaseComponents.getAccountRepository()

    private val boardingPassList: MutableList<String> = mutableListOf()

    private var loading = false

    private fun collectBoardingPasses() {
        boardingPassList.clear()
        // A null list leaves the boarding passes empty, and passengers without a boarding pass are
        // skipped, so three passengers with one missing pass give two entries.
        passengers?.forEach { passenger ->
            passenger.boardingpass?.let { boardingPassList.add(it) }
        }
    }

    fun getBoardingPasses(): List<String> {
        return boardingPassList.toList()
    }

    fun getEmail(): String {
        val email = accountRepository.getUserProfile().email
        return if (email.isNullOrEmpty()) {
            ""
        } else {
            accountRepository.getUserProfile().email
        }
    }

    fun isLoading(): Boolean {
        return loading
    }

    fun setPassengers(passengerList: ArrayList<Passenger>?) {
        passengers = passengerList
        collectBoardingPasses()
    }
}
