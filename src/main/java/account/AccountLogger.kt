/*
 * Returns the same constant string on every call, so every caller shares one tag.
 */
package account

/**
 * The tag of the account requests: their Ion group (so they can be cancelled together) and their log tag.
 */
object AccountLogger {
    fun tag(): String = "AccountRepository"
}
