/*
 * Plain holder of a user's first, middle and last names and email.
 */
package com.bridavia.ebtlibrary.model

data class User(
        val firstName: String,
        val middleName: String,
        val lastName: String,
        val email: String
)
