/*
 * Gson-mapped claims whose JSON keys (sub, given_name, middle_name, family_name, email) are
 * renamed to Kotlin properties and can be turned into a User.
 */
package com.bridavia.ebtlibrary.model

import com.google.gson.annotations.SerializedName

data class Payload(
        @field:SerializedName("sub") val sub: String,
        @field:SerializedName("given_name") val firstName: String,
        @field:SerializedName("middle_name") val middleName: String,
        @field:SerializedName("family_name") val lastName: String,
        @field:SerializedName("email") val email: String
) {

    /**
     * Builds a User from the name and email fields only, so sub is dropped.
     */
    fun getUser(): User {
        return User(firstName, middleName, lastName, email)
    }
}
