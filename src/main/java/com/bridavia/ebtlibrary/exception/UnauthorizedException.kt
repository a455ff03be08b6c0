/*
 * Has no members of its own; catching it by type separates it from other API failures.
 */
package com.bridavia.ebtlibrary.exception

class UnauthorizedException : BridaviaApiException()
