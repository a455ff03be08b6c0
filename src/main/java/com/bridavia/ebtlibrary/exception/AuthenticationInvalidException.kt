/*
 * A subtype of the library's API exception with no members, distinguishable only by its type.
 */
package com.bridavia.ebtlibrary.exception

class AuthenticationInvalidException : BridaviaApiException()
