/*
 * Plain enums with no members of their own. AnalyticsStates and TextStates repeat some step names
 * but are separate types, so moving from one to the other needs a mapping by name or by hand.
 */
package com.bridavia.ebtframework.ui.ebt

/** Steps of an EBT operation screen that report an analytics event. */
enum class AnalyticsStates {
    ON_APPEAR,
    EBT_CLOSE,
    TRY_AGAIN,
    ACTIVATE_NFC,
    CONNECTING,
    DEVICE_FOUND,
    SENDING,
    VERIFYING,
    SUCCESS,
    ERROR
}

/** Steps of an EBT operation screen that show their own text. */
enum class TextStates {
    DEVICE_FOUND,
    CONNECTING,
    UPDATING,
    VERIFYING,
    SUCCESS,
    ERROR
}

/** Kinds of tag, each with its own picture. */
enum class DeviceType {
    RIMOWA,
    BRIDAVIA,
    BRIDAVIA_FLEX
}
