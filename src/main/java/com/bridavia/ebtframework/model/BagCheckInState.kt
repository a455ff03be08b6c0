/*
 * Stages of a bag check-in, which the view model posts inside one-time events.
 */
package com.bridavia.ebtframework.model

enum class BagCheckInState {
    Loading,
    Success,
    Error
}
