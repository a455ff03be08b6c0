/*
 * Screen identifiers for appearance events, declared alphabetically; reordering them changes each
 * ordinal and the order of values().
 */
package com.bridavia.ebtframework.model.analytics

enum class ViewAppearEvent {
    BLUETOOTH_DISABLED,
    CHECK_IN,
    CHECK_IN_LOADING,
    DEREGISTER_EBT,
    LOCATION_DISABLED,
    LOGIN_INFO,
    REGISTER_EBT,
    REQUEST_PERMISSIONS,
    UPDATE_EBT,
    UPDATE_FIRMWARE_EBT,
    UPDATE_IMAGE_EBT
}
