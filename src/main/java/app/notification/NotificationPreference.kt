/*
 * Maps the on/off notification choice to the "Yes" and "No" strings that are saved as a user
 * attribute.
 */
package app.notification

enum class NotificationPreference(val value: String) {
    ENABLED("Yes"),
    DISABLED("No")
}
