/*
 * Maps the numeric status codes in DCS replies to the string resources shown to the user.
 * DcsPreflightResponse, LoginResponse and RefreshTokenResponse look their statusCode up here
 * through errorMessageResourceId.
 */
package com.bridavia.ebtlibrary.data.network.response.dcs

import com.bridavia.ebtframework.R

/**
 * Every key appears once, and lookup ignores the order of entries, so -128 can stand before -123.
 * Code -97 means something different in ebtStatusCodes, so each response must use its own table.
 */
val dcsStatusCodes = mapOf(
  4 to R.string.bridavia_error_bag_allowance_reached,
  3 to R.string.bridavia_error_baggage_checked_in,
  2 to R.string.bridavia_error_no_baggage_checked_in,
  1 to R.string.bridavia_error_complete,
  0 to R.string.bridavia_error_dcs_ok,
  -1 to R.string.bridavia_error_no_result,
  -2 to R.string.bridavia_error_invalid_ticket_data,
  -3 to R.string.bridavia_error_not_checked_in,
  -4 to R.string.bridavia_error_no_bag_allowance,
  -5 to R.string.bridavia_error_ebt_not_allowed,
  -6 to R.string.bridavia_error_flight_not_available,
  -80 to R.string.bridavia_error_customer_not_unique,
  -96 to R.string.bridavia_error_bcbp_error,
  -97 to R.string.bridavia_error_bcbp_parse_error,
  -117 to R.string.bridavia_error_amadeus_missing_expected_element,
  -118 to R.string.bridavia_error_amadeus_missing_expected_field,
  -119 to R.string.bridavia_error_amadeus_empty_response,
  -120 to R.string.bridavia_error_amadeus_unexpected_response,
  -121 to R.string.bridavia_error_amadeus_soap_fault_response,
  -128 to R.string.bridavia_error_amadeus_technical_error,
  -123 to R.string.bridavia_error_amadeus_functional_error,
  -127 to R.string.bridavia_error_dcs_unknown_error,
  144 to R.string.bridavia_error_dcs_invalid_app_uuid
).withDefault {
  // Only getValue uses this default; the [] lookups in the response classes return null for
  // unmapped codes and fall back through their own elvis.
  R.string.bridavia_error_dcs_unknown_error
}
