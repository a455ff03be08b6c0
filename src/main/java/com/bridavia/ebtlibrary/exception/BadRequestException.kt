/*
 * Adds no members; callers tell it apart from other API exceptions by its type.
 */
package com.bridavia.ebtlibrary.exception

class BadRequestException : BridaviaApiException()
