/*
 * Exception whose text sits in errorMessage; the inherited message stays null.
 */
package app.core

class AppException(val errorMessage: String) : Exception()
