/*
 * Sealed, so when expressions over its subclasses can be exhaustive; every subclass supplies
 * accessToken.
 */
package com.bridavia.ebtlibrary.model.ebt_request

/**
 * A request sent with the host app's access token: register, deregister, firmware or image.
 */
sealed class EbtRequest {
    abstract val accessToken: String
}
