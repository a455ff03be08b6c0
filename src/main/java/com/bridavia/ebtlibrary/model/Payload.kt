package com.bridavia.ebtlibrary.model

import oa.c_2

/**
 * Property names differ from the quoted keys, e.g. firstName for "given_name".
 */
data class Payload(
        @field:c_2("sub") val sub: String,
        @field:c_2("given_name") val firstName: String,
        @field:c_2("middle_name") val middleName: String,
        @field:c_2("family_name") val lastName: String,
        @field:c_2("email") val email: String
) {

    /**
     * sub is not passed to User.
     */
    fun getUser(): User {
        return User(firstName, middleName, lastName, email)
    }
}
