/*
 * Runs the Bridavia EBT framework inside an activity and turns its callbacks into the app's own
 * analytics. onCreate hands the intent's passengers to a BoardingPassViewModel. startFramework
 * then builds the framework with the view model's id and email, sets the locale, and starts it
 * with the view model's boarding passes and NFC activation. The analytics listener's three
 * callbacks each call a dispatch method that maps framework enums to reportEvent or trackScreen
 * calls on the local repository, and two action events also finish the activity. The fragment,
 * title and layout overrides give BaseActivity a blank Fragment, an empty-string title and the bag
 * tag layout.
 */
package com.jalvalor.android.bridavia

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import app.analytics.AnalyticsTracker.AnalyticsEvent
import app.base.BaseActivity
import boardingpass.BoardingPassViewModel
import app.core.DefaultBaseComponents
import app.core.LocaleManager
import res.R

import com.jalvalor.android.healthcertificate.data.Passenger
import com.bridavia.ebtframework.AnalyticsListener
import com.bridavia.ebtframework.BridaviaEbtFramework
import com.bridavia.ebtframework.FrameworkCloseListener
import com.bridavia.ebtframework.FrameworkOptions
import com.bridavia.ebtframework.model.ActivationPreference
import com.bridavia.ebtframework.model.analytics.ActionEvent
import com.bridavia.ebtframework.model.analytics.EventValue
import com.bridavia.ebtframework.model.analytics.StateEvent
import com.bridavia.ebtframework.model.analytics.ViewAppearEvent
import com.bridavia.ebtlibrary.model.UpdatedEbtInfo

/**
 * Hosts the Bridavia EBT framework: loads checked-in passengers from the intent, starts the
 * framework in onCreate and forwards its callbacks to analytics.
 */
class BridaViaActivity : BaseActivity() {
    /**
     * Created on first access, which is submitPassengers in onCreate. ViewModelProvider(this) ties
     * it to this activity, so startFramework reads the same instance that received the passengers.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(BoardingPassViewModel::class.java)
    }

    /**
     * Yields three shapes. Extras that are present and non-empty give the parcelable list under
     * "checked_in_passengers", which is null when that key is missing. No extras, or an empty
     * bundle, give an empty list. For example, an intent carrying only an unrelated extra returns
     * null, while an intent with no extras returns an empty ArrayList.
     */
    private fun getCheckedInPassengers(): ArrayList<Passenger>? {
        return if (intent.extras != null && !(intent.extras?.isEmpty ?: false))
            intent?.extras?.getParcelableArrayList<Passenger>("checked_in_passengers")
        else ArrayList()
    }

    private fun submitPassengers() {
        // The view model receives whatever getCheckedInPassengers returns, null included.
        viewModel.setPassengers(getCheckedInPassengers())
    }

    private fun startFramework() {
        // init takes this activity, the view model's id and email, the close handler and an inline
        // analytics listener. Each listener callback ignores metaData and passes only its enum to
        // the matching dispatch method below.
        BridaviaEbtFramework.init(
            this,
            viewModel.bridaviaId,
            viewModel.getEmail(),
            FrameworkCloseHandler(),
            object : AnalyticsListener {
                override fun onAction(
                    actionEvent: ActionEvent,
                    metaData: Map<EventValue, String>?,
                ) {
                    this@BridaViaActivity.dispatchActionEvent(actionEvent)
                    // The event is reported before this check, so the proceed-abort and
                    // close-after-success analytics are sent before finish ends the activity.
                    // These two actions are the only ones that close it here.
                    if (actionEvent == ActionEvent.CLOSE_FRAMEWORK_DIALOG_PROCEED || actionEvent == ActionEvent.UPDATE_EBT_CLOSE) {
                        finish()
                    }
                }

                override fun onStateChange(
                    stateEvent: StateEvent,
                    metaData: Map<EventValue, String>?,
                ) {
                    this@BridaViaActivity.dispatchStateEvent(stateEvent)
                }

                override fun onViewAppear(
                    viewAppearEvent: ViewAppearEvent,
                    metaData: Map<EventValue, String>?,
                ) {
                    this@BridaViaActivity.dispatchViewAppearEvent(viewAppearEvent)
                }
            }
        ).apply {
            // The locale is set on the object init returns before start runs, so the framework
            // begins with LocaleManager's current locale.
            locale = LocaleManager.getInstance().getLocale()
        }.start(
            bcbps = viewModel.getBoardingPasses(),
            useMockApi = false,
            accessToken = null,
            frameworkOptions = FrameworkOptions(
                activationPreference = ActivationPreference.NFC
            )
        )
    }

    /**
     * Finishing the activity is handled by onAction's two close events, not by this callback.
     */
    class FrameworkCloseHandler : FrameworkCloseListener {
        override fun onFrameworkClosed(updatedEbtInfoList: MutableList<UpdatedEbtInfo>) {}
    }
    override fun createFragment(): Fragment {
        return Fragment()
    }

    override fun getScreenTitle(): String {
        return getString(R.string.empty_string)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_bag_tag
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keep before startFramework, which reads the boarding passes, bridavia id and email from
        // the same view model.
        submitPassengers()
        startFramework()
    }

    /**
     * Maps each framework action to one analytics event through the local repository.
     * BLUETOOTH_DISABLED_OPEN_SETTINGS, LOCATION_DISABLED_OPEN_SETTINGS and
     * LOCATION_DISABLED_TURN_ON all report bridaviaGoToSettings, so reports cannot tell them
     * apart. Actions not listed fall to else and report nothing.
     */
    private fun dispatchActionEvent(actionEvent: ActionEvent) {
        when (actionEvent) {
            ActionEvent.LOGIN_MORE_INFO -> {
                DefaultBaseComponents.getLocalRepository()
                    .reportEvent(AnalyticsEvent.factory.bridaviaHowItWorks())
            }
            ActionEvent.LOGIN_PROCEED -> {
                DefaultBaseComponents.getLocalRepository()
                    .reportEvent(AnalyticsEvent.factory.bridaviaMainScreenContinue())
            }
            ActionEvent.LOGIN_EDIT_EMAIL -> {
                DefaultBaseComponents.getLocalRepository()
                    .reportEvent(AnalyticsEvent.factory.bridaviaUserEmailEdited())
            }
            ActionEvent.BLUETOOTH_DISABLED_OPEN_SETTINGS -> {
                DefaultBaseComponents.getLocalRepository()
                    .reportEvent(AnalyticsEvent.factory.bridaviaGoToSettings())
            }
            ActionEvent.LOCATION_DISABLED_OPEN_SETTINGS -> {
                DefaultBaseComponents.getLocalRepository()
                    .reportEvent(AnalyticsEvent.factory.bridaviaGoToSettings())
            }

            ActionEvent.LOCATION_DISABLED_TURN_ON -> {
                DefaultBaseComponents.getLocalRepository()
                    .reportEvent(AnalyticsEvent.factory.bridaviaGoToSettings())
            }

            ActionEvent.CLOSE_FRAMEWORK_DIALOG_OPEN -> {
                DefaultBaseComponents.getLocalRepository()
                    .reportEvent(AnalyticsEvent.factory.bridaviaCloseButton())
            }
            ActionEvent.CLOSE_FRAMEWORK_DIALOG_CANCEL -> {
                DefaultBaseComponents.getLocalRepository()
                    .reportEvent(AnalyticsEvent.factory.bridaviaCancelAbort())
            }
            // onAction finishes the activity right after this report.
            ActionEvent.CLOSE_FRAMEWORK_DIALOG_PROCEED -> {
                DefaultBaseComponents.getLocalRepository()
                    .reportEvent(AnalyticsEvent.factory.bridaviaProceedAbort())
            }

            ActionEvent.CHECK_IN_BAG -> {
                DefaultBaseComponents.getLocalRepository()
                    .reportEvent(AnalyticsEvent.factory.bridaviaCheckInBaggage())
            }

            ActionEvent.CHECK_IN_LOADING_TRY_AGAIN -> {
                DefaultBaseComponents.getLocalRepository()
                    .reportEvent(AnalyticsEvent.factory.bridaviaTryAgainCheckIn())
            }

            ActionEvent.UPDATE_EBT_ACTIVATE_NFC -> {
                DefaultBaseComponents.getLocalRepository()
                    .reportEvent(AnalyticsEvent.factory.bridaviaActivateWithNfc())
            }
            ActionEvent.UPDATE_EBT_CLOSE -> {
                DefaultBaseComponents.getLocalRepository()
                    .reportEvent(AnalyticsEvent.factory.bridaviaCloseAfterSuccess())
            }

            ActionEvent.UPDATE_EBT_CHECK_IN_MORE -> {
                DefaultBaseComponents.getLocalRepository()
                    .reportEvent(AnalyticsEvent.factory.bridaviaCheckInMoreBags())
            }

            ActionEvent.UPDATE_EBT_BRIDAVIA_ERROR_TRY_AGAIN -> {
                DefaultBaseComponents.getLocalRepository()
                    .reportEvent(AnalyticsEvent.factory.bridaviaTryAgain())
            }
            else -> {}
        }
    }

    /**
     * Only the check-in success, flight loading error and EBT update success states are reported;
     * every other StateEvent reaches else and is dropped.
     */
    private fun dispatchStateEvent(action: StateEvent) {
        when (action) {
            StateEvent.CHECK_IN_SUCCESS -> {
                DefaultBaseComponents.getLocalRepository()
                    .reportEvent(AnalyticsEvent.factory.bridaviaCheckedInSuccess())
            }
            StateEvent.LOADING_FLIGHT_ERROR -> {
                DefaultBaseComponents.getLocalRepository()
                    .reportEvent(AnalyticsEvent.factory.bridaviaLoadingFlightError())
            }
            StateEvent.EBT_UPDATE_SUCCESS -> {
                DefaultBaseComponents.getLocalRepository()
                    .reportEvent(AnalyticsEvent.factory.bridaviaEbtSuccess())
            }
            else -> {}
        }
    }

    /**
     * Permission requests, Bluetooth-off and location-off screens share the name "Bridavia -
     * Permission Screen"; unlisted screens report no view.
     */
    private fun dispatchViewAppearEvent(viewAppearEvent: ViewAppearEvent) {
        // The strings passed to trackScreen are the recorded screen names, so editing one renames
        // that screen in tracking.
        when (viewAppearEvent) {
            ViewAppearEvent.LOGIN_INFO -> {
                DefaultBaseComponents.getLocalRepository().trackScreen("Bridavia - Main Screen")
            }
            ViewAppearEvent.REQUEST_PERMISSIONS, ViewAppearEvent.BLUETOOTH_DISABLED, ViewAppearEvent.LOCATION_DISABLED -> {
                DefaultBaseComponents.getLocalRepository().trackScreen("Bridavia - Permission Screen")
            }
            ViewAppearEvent.CHECK_IN -> {
                DefaultBaseComponents.getLocalRepository().trackScreen("Bridavia - Bag Check In")
            }
            ViewAppearEvent.CHECK_IN_LOADING -> {
                DefaultBaseComponents.getLocalRepository().trackScreen("Bridavia - Bag Check In Loading")
            }
            ViewAppearEvent.UPDATE_EBT -> {
                DefaultBaseComponents.getLocalRepository().trackScreen("Bridavia - Update EBT Screen")
            }
            else -> {}
        }
    }
}
