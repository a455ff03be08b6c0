/*
 * Pairs each screen constant with a short string name, such as "hp" for HOMEPAGE.
 */
package app.analytics

enum class ScreenName(val screenName: String) {
    HOMEPAGE("hp"),
    MORE("more")
}
