/*
 * Receives analytics callbacks for user actions, state changes and views appearing; each callback
 * takes its event and an optional map of extra values that defaults to null.
 */
package com.bridavia.ebtframework

import com.bridavia.ebtframework.model.analytics.ActionEvent
import com.bridavia.ebtframework.model.analytics.EventValue
import com.bridavia.ebtframework.model.analytics.StateEvent
import com.bridavia.ebtframework.model.analytics.ViewAppearEvent

interface AnalyticsListener {

    fun onAction(actionEvent: ActionEvent, eventValues: Map<EventValue, String>? = null)

    fun onStateChange(stateEvent: StateEvent, eventValues: Map<EventValue, String>? = null)

    fun onViewAppear(viewAppearEvent: ViewAppearEvent, eventValues: Map<EventValue, String>? = null)
}
