/*
 * Maps the numeric status codes from the EBT service to string resources for the user.
 * EbtPreflightResponse, ConfirmUpdateResponse and UpdateResponse resolve their statusCode against
 * this table. A code the table lacks ends up as the DCS unknown-error string because of the
 * fallback in those classes, not this map's default.
 */
package com.bridavia.ebtlibrary.data.network.response.ebt

import com.bridavia.ebtframework.R

/**
 * Codes 1 and 0 map to the none and OK strings. The negative codes fall into groups:
 * authentication (-33 to -37), account (-53 to -57), Bluetooth (-71, -72), label data, device (-97
 * to -106) and EBT input (-128 to -131). The withDefault lambda only answers getValue, so a []
 * lookup of -200 still returns null. No key repeats, so no entry overwrites another.
 */
val ebtStatusCodes = mapOf(
  1 to R.string.bridavia_error_none,
  0 to R.string.bridavia_error_ebt_ok,
  -33 to R.string.bridavia_error_authentication_invalid,
  -34 to R.string.bridavia_error_authentication_unconfirmed,
  -35 to R.string.bridavia_error_authentication_token_invalid,
  -36 to R.string.bridavia_error_authentication_refresh_token_invalid,
  -37 to R.string.bridavia_error_authentication_access_token_invalid,
  -41 to R.string.bridavia_error_argument_validation_failed,
  -53 to R.string.bridavia_error_account_duplicate_email,
  -54 to R.string.bridavia_error_account_validation_key_invalid,
  -55 to R.string.bridavia_error_account_email_invalid,
  -56 to R.string.bridavia_error_account_has_registered_bagtags,
  -57 to R.string.bridavia_error_account_request_processing_failed,
  -71 to R.string.bridavia_error_bluetooth_no_commands,
  -72 to R.string.bridavia_error_bluetooth_commands_timeout,
  -81 to R.string.bridavia_error_label_data_invalid,
  -82 to R.string.bridavia_error_label_data_sign_invalid,
  -93 to R.string.bridavia_error_label_data_no_layout,
  -97 to R.string.bridavia_error_device_not_supported,
  -98 to R.string.bridavia_error_device_unauthorized,
  -99 to R.string.bridavia_error_device_error,
  -100 to R.string.bridavia_error_device_data_conflict,
  -101 to R.string.bridavia_error_device_abort,
  -102 to R.string.bridavia_error_device_unknown,
  -103 to R.string.bridavia_error_device_state_error,
  -104 to R.string.bridavia_error_device_information_unknown,
  -105 to R.string.bridavia_error_device_battery_low,
  -106 to R.string.bridavia_error_device_no_subscription,
  -113 to R.string.bridavia_error_verifying_failed,
  -114 to R.string.bridavia_error_external_timeout,
  -115 to R.string.bridavia_error_external_error,
  -128 to R.string.bridavia_error_ebt_is_locked,
  -129 to R.string.bridavia_error_ebt_passenger_name_invalid,
  -130 to R.string.bridavia_error_ebt_email_invalid,
  -131 to R.string.bridavia_error_ebt_label_invalid,
  -127 to R.string.bridavia_error_ebt_unknown_error
).withDefault { R.string.bridavia_error_ebt_unknown_error }
