/*
 * Each key maps to a string, and the view model fills the two response keys.
 */
package com.bridavia.ebtframework.model.analytics

/**
 * Keys of the details map sent with an analytics event.
 */
enum class EventValue {
    EMAIL,
    RESPONSE_MESSAGE,
    RESPONSE_STATUS_CODE,
    TERMS_OF_SERVICE_CHECKED
}
