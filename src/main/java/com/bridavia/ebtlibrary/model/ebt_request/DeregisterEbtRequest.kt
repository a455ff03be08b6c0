/*
 * Immutable value type overriding accessToken from EbtRequest; equality compares only that token.
 */
package com.bridavia.ebtlibrary.model.ebt_request

data class DeregisterEbtRequest(override val accessToken: String) : EbtRequest()
