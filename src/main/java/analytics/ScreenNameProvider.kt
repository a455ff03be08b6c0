/*
 * Lets a screen supply its own analytics name instead of one chosen by the caller.
 */
package analytics

/** A screen that names itself for analytics. */
interface ScreenNameProvider {
    fun getScreenName(): String
}
