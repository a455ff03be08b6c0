package app.core

/**
 * Thrown when the user's password needs to be changed.
 * The exception contains a link on where to go to make the change.
 */
class ChangePasswordException(val changePasswordUrl: String) : Exception()
