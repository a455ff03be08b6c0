/*
 * Holds the dependencies shared across the framework and builds each one the first time it is
 * read. The companion keeps a single Injection. Each init overload replaces it, one with the
 * passenger callbacks and one with the crew callbacks. get throws until init has run, and clear
 * drops the instance. ViewModelFactory reads the outer instance's properties, so view models get
 * the dependencies of the Injection that created the factory.
 */
package com.bridavia.ebtframework.di

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bridavia.ebtframework.CheckInCallback
import com.bridavia.ebtframework.CheckInCrewCallback
import com.bridavia.ebtframework.EligibleCallback
import com.bridavia.ebtframework.EligibleCrewCallback
import com.bridavia.ebtframework.data.repository.DcsCrewRepository
import com.bridavia.ebtframework.data.repository.DcsRepository
import com.bridavia.ebtframework.data.repository.DefaultDcsCrewRepository
import com.bridavia.ebtframework.data.repository.DefaultDcsRepository
import com.bridavia.ebtframework.ui.BridaviaEbtViewModel
import com.bridavia.ebtframework.ui.BridaviaViewModel
import com.bridavia.ebtframework.util.helper.BluetoothHelper
import com.bridavia.ebtframework.util.helper.LocationHelper
import com.bridavia.ebtframework.util.helper.PermissionHelper
import com.bridavia.ebtlibrary.BridaviaEbtLibrary
import com.bridavia.ebtlibrary.util.JwtDecoder
import com.google.gson.Gson

// Singleton.
internal class Injection(
    private val context: Context,
    private val eligibleCallback: EligibleCallback? = null,
    private val checkInCallback: CheckInCallback? = null,
    private val eligibleCrewCallback: EligibleCrewCallback? = null,
    private val checkInCrewCallback: CheckInCrewCallback? = null
) {

    /**
     * BridaviaEbtLibrary.init runs on first access, once per Injection. A later init call creates
     * a new Injection, so the next access initialises the library again.
     */
    val bridaviaEbtLibrary: BridaviaEbtLibrary by lazy {
        BridaviaEbtLibrary.init(context)
    }

    /**
     * This is null unless an eligibleCallback was passed, which only the passenger init does.
     * checkInCallback may still be null here.
     */
    val dcsRepository: DcsRepository? by lazy {
        eligibleCallback?.let {
            DefaultDcsRepository(it, checkInCallback)
        }
    }

    /**
     * This is null unless the crew init supplied an eligibleCrewCallback. Through the two init
     * overloads, at most one of the two repositories is non-null.
     */
    val dcsCrewRepository: DcsCrewRepository? by lazy {
        eligibleCrewCallback?.let {
            DefaultDcsCrewRepository(it, checkInCrewCallback)
        }
    }

    /**
     * Reading jwtDecoder forces gson to be built first. Because both are lazy, the order of
     * declaration does not matter.
     */
    val jwtDecoder: JwtDecoder by lazy {
        JwtDecoder(gson)
    }

    val gson: Gson by lazy {
        Gson()
    }

    val viewModelFactory: ViewModelFactory by lazy {
        ViewModelFactory()
    }

    val bluetoothHelper: BluetoothHelper by lazy {
        BluetoothHelper()
    }

    val locationHelper: LocationHelper by lazy {
        LocationHelper(context)
    }

    val permissionHelper: PermissionHelper by lazy {
        PermissionHelper(context)
    }

    /**
     * It is an inner class so that create can reach the outer instance's lazy properties.
     */
    inner class ViewModelFactory: ViewModelProvider.Factory {

        override fun <T: ViewModel> create(modelClass: Class<T>): T {
            // Also true when modelClass is a supertype of BridaviaViewModel, such as ViewModel
            // itself. Such a request gets a BridaviaViewModel.
            return if(modelClass.isAssignableFrom(BridaviaViewModel::class.java)) {
                // Building this view model triggers the lazy creation of the library, both
                // repositories and the decoder. Either repository may be null.
                BridaviaViewModel(
                    bridaviaEbtLibrary,
                    dcsRepository,
                    dcsCrewRepository,
                    jwtDecoder,
                ) as T
            } else if (modelClass.isAssignableFrom(BridaviaEbtViewModel::class.java)) {
                BridaviaEbtViewModel(bridaviaEbtLibrary) as T
            }
            else {
                // Any class not related to the two view models ends up here.
                throw IllegalArgumentException("Unknown view model class ${modelClass.simpleName}.")
            }
        }

    }

    companion object {

        /**
         * There is at most one instance. Each init replaces it, so objects cached by the previous
         * Injection are no longer returned by get.
         */
        private var instance: Injection? = null

        fun init(
            context: Context,
            eligibleCallback: EligibleCallback,
            checkInCallback: CheckInCallback?
        ) {

            instance = Injection(
                context = context,
                eligibleCallback = eligibleCallback,
                checkInCallback = checkInCallback,
            )

        }

        fun init(
            context: Context,
            eligibleCrewCallback: EligibleCrewCallback,
            checkInCrewCallback: CheckInCrewCallback?
        ) {

            instance = Injection(
                context = context,
                eligibleCrewCallback = eligibleCrewCallback,
                checkInCrewCallback = checkInCrewCallback,
            )

        }

        /**
         * After this, get throws until one of the init overloads is called again.
         */
        fun clear() {
            instance = null
        }

        fun get(): Injection {
            // checkNotNull throws IllegalStateException with this message when instance is null.
            checkNotNull(instance) { "Framework must first be initialised before you can get the instance." }
            return instance!!
        }

    }

}
