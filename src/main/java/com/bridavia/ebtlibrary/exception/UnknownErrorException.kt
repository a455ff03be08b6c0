/*
 * Adds nothing to the API exception; errorMessage and onCheckInError treat it like any other API
 * exception.
 */
package com.bridavia.ebtlibrary.exception

class UnknownErrorException : BridaviaApiException()
