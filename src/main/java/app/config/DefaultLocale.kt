/*
 * Holds the app's default language and the default for analytics collection.
 */
package app.config

import app.core.Language

/**
 * Defaults used until the user chooses: the language when the device's is not offered, and
 * whether analytics collection is on.
 */
object DefaultLocale {
    @JvmField
    val language = Language.ENGLISH

    const val analyticsEnabledByDefault = true
}
