/*
 * Turns web actions into app navigation. handleDeepLink reads a base64 JSON payload from a trigger
 * link's data query parameter and parses it into a WebAction with the shared Gson. It passes the
 * action to handleAction, which picks a destination on the owning activity by the action's target
 * string. For flight details, the action's data map is copied into a bundle before navigating.
 */
package com.jalvalor.android.webview

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import app.base.BaseActivity
import app.core.TravelDateFormatter
import com.google.gson.JsonSyntaxException
import app.navigation.NavigationController
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeParseException
import app.res.StringIds

class WebActionHandler(private val activity: BaseActivity) {


    fun handleDeepLink(data: Uri): Boolean {
        // Only links with this scheme and the host trigger are handled; any other link returns
        // false.
        if ("aegeanair" == data.scheme && "trigger" == data.host) {
            val dataParam = data.getQueryParameter("data")
            if (!TextUtils.isEmpty(dataParam)) {
                try {
                    // Bad base64 throws IllegalArgumentException and bad JSON throws
                    // JsonSyntaxException. Both are caught below, so a malformed link returns
                    // false.
                    val dataBytes = Base64.decode(dataParam, Base64.NO_WRAP)
                    val json = String(dataBytes)
                    val action = TravelDateFormatter.getGson().fromJson(json, WebViewJSInterface.WebAction::class.java)
                    return handleAction(action)
                } catch (e: JsonSyntaxException) {
                    return false
                } catch (e: IllegalArgumentException) {
                    return false
                }
            }
        }
        return false
    }

    fun handleAction(action: WebViewJSInterface.WebAction): Boolean {
        if (action.target == null) return false
        // While a leave dialog is shown, true is returned at once; the dialog's click listener
        // later reruns handleAction through retryAction.
        if (activity.showLeaveDialog(DialogInterface.OnClickListener { _, _ -> retryAction(action) })) return true
        when (action.target) {
            "myb" -> activity.navigateToWithBundle(NavigationController.NavOpt.MyBookings)
            "tta" -> activity.navigateToWithBundle(NavigationController.NavOpt.Deals)
            "bluemag" -> activity.navigateToWithBundle(NavigationController.NavOpt.Magazine)
            "home" -> activity.openMainTabBar()
            "bkg" -> {
                // If the current screen's title extra equals the booking title, navigation is
                // reset; otherwise BookFlight opens.
                val title = activity.intent.getIntExtra("title_extra", 0)
                if (title == StringIds.bookingTitle) activity.resetNavigation()
                else activity.navigateToWithBundle(NavigationController.NavOpt.BookFlight)
            }
            "cki" -> activity.navigateToWithBundle(NavigationController.NavOpt.CheckIn)
            "blt" -> openScreen(action)
            "mbps" -> openFlightDetails(action)
            else -> return false
        }
        activity.hideLoading() // ends the loading screen if shown
        return true
    }

    private fun retryAction(action: WebViewJSInterface.WebAction) {
        handleAction(action)
    }

    private fun openScreen(action: WebViewJSInterface.WebAction) {
        activity.navigateToWithBundle(NavigationController.NavOpt.WebDialog(action.data))
    }

    fun openFlightDetails(action: WebViewJSInterface.WebAction) {
        val extras = Bundle()
        val data: Map<String, String>? = action.data
        // departureDate must parse with the minute-and-zone formatter. If the map or date is
        // missing or cannot be parsed, the bundle stays empty, but Mbp still opens.
        val departureTime = data?.get("departureDate")?.let { parseDepartureTime(it) }
        if (data != null && departureTime != null) {
            // The array order is carrier code, flight number, day of year, then year. Missing map
            // keys stay as null entries.
            val flightDetails = arrayOfNulls<String>(4)
            flightDetails[0] = data["carrierCode"]
            flightDetails[1] = data["flightNumber"]
            flightDetails[2] = departureTime.dayOfYear.toString()
            flightDetails[3] = departureTime.year.toString()
            extras.putStringArray("flight_details", flightDetails)
            extras.putString("selected_did", data["did"])
        }
        NavigationController(activity).navigate(NavigationController.NavOpt.Mbp, extras)
    }

    private fun parseDepartureTime(text: String): ZonedDateTime? =
        try {
            // A parse failure gives null instead of throwing, which leaves the flight details out.
            ZonedDateTime.parse(text, TravelDateFormatter.getMinuteZoneFormatter())
        } catch (e: DateTimeParseException) {
            null
        }
}
