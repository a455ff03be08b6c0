/*
 * Returns a context whose resources use the chosen locale; base itself is left unchanged.
 */
package com.bridavia.ebtframework.util.helper

import android.content.Context
import android.content.res.Configuration
import com.bridavia.ebtframework.BridaviaEbtFramework

/** Wraps a context in the locale set through BridaviaEbtFramework.setLocale, if any. */
object LocaleHelper {
    fun onAttach(base: Context): Context {
        // An exception while reading the framework's locale, or a null locale, returns base as it
        // is.
        val locale = runCatching { BridaviaEbtFramework.getInstance().locale }.getOrNull() ?: return base
        // Copies the configuration so that base's own configuration object is not modified.
        val configuration = Configuration(base.resources.configuration)
        configuration.setLocale(locale)
        return base.createConfigurationContext(configuration)
    }
}
