/*
 * A subtype of the API exception with no members, so only its class identifies it.
 */
package com.bridavia.ebtlibrary.exception

class RefreshTokenInvalidException : BridaviaApiException()
