/*
 * Stores the chosen Language in the settings_helper preferences and applies it as the process
 * locale. wrapContext must run first: it creates the instance, keeps it statically and returns a
 * context configured for that language. Before it runs, both getters throw
 * UninitializedPropertyAccessException. createConfiguration sets the JVM default and currentLocale
 * through applyLanguage, while setLanguage only saves the choice and notifies listeners.
 */
package app.core

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import androidx.core.content.edit
import app.config.DefaultLocale
import java.util.Locale

class LocaleManager private constructor(val context: Context) {

    companion object {
        @SuppressLint("StaticFieldLeak")
        private lateinit var localeManager: LocaleManager

        @JvmStatic
        fun getInstance(): LocaleManager = localeManager

        @JvmStatic
        fun requireInstance(): LocaleManager = localeManager

        @JvmStatic
        fun wrapContext(baseContext: Context): Context {
            // Each call replaces the static instance, so listeners added to an earlier instance
            // are dropped.
            return LocaleManager(baseContext).also { localeManager = it }.run {
                baseContext.createConfigurationContext(createConfiguration(baseContext, true))
            }
        }
    }

    private val prefs by lazy { context.getSharedPreferences("settings_helper", Context.MODE_PRIVATE) }
    private var currentLocale: Locale? = null
    private val listeners = ArrayList<OnLanguageChangedListener>()
    private val systemLocale: Locale get() = Resources.getSystem().configuration.locales[0]
    private val defaultLocale: Locale get() = Locale.getDefault()
    val selectedLocale: Locale get() = getSelectedLanguage().locale

    fun getLocale(): Locale = currentLocale ?: defaultLocale

    fun getSelectedLanguage(): Language {
        // A stored code matching no Language also falls back to the device language, which is then
        // saved and announced.
        return prefs.getString(SettingsHelper.Setting.LANGUAGE.name, null)?.let { code ->
            Language.fromLanguageCode(code)
        } ?: Locale.getDefault().language.let { code ->
            (Language.fromLanguageCode(code) ?: DefaultLocale.language).also { setLanguage(it) }
        }
    }

    fun setLanguage(language: Language) {
        prefs.edit {
            putString(SettingsHelper.Setting.LANGUAGE.name, language.code)
        }
        // Iterates a copy so a listener that adds a listener during its callback does not disturb
        // the loop.
        listeners.toList().forEach { listener ->
            listener.onLanguageChanged(language)
        }
    }

    fun setLocale(value: Locale) {
        currentLocale = value
    }

    fun addOnLanguageChangedListener(onLanguageChangedListener: OnLanguageChangedListener) {
        synchronized(listeners) {
            listeners.add(onLanguageChangedListener)
        }
    }

    fun createConfiguration(context: Context, calledAtAppInit: Boolean = false): Configuration {
        with(getSelectedLanguage()) {
            applyLanguage(this, calledAtAppInit)
            if (NotificationsHelper.isInitialized() && NotificationsHelper.getInstance()
                    .updateSubscribedLanguage()
            ) {
                NotificationsHelper.getInstance().refreshMyNotificationsInfo(context)
            }
            return Configuration().apply {
                // Uses the country-less Language.locale, while applyLanguage used the system
                // country: GREEK on a US system gives el here but el_US as default.
                setLocale(this@with.locale)
            }
        }
    }

    private fun applyLanguage(language: Language, calledAtAppInit: Boolean) {
        language.toLocale(systemLocale.country).apply {
            Locale.setDefault(this)
            NetworkLogger.logLocale(this, calledAtAppInit)
            // Locale has no setLocale member, so this is LocaleManager.setLocale, which keeps
            // currentLocale equal to the new default.
            setLocale(this)
        }
    }

    interface OnLanguageChangedListener {
        fun onLanguageChanged(language: Language)
    }
}
