/*
 * Exposes a String SharedPreferences entry as a delegated property typed by T. Reads fall back to
 * defaultValue when the key is absent, and writes call an optional onChange callback.
 */
package app.core

import android.content.SharedPreferences
import androidx.core.content.edit
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class StringPrefDelegate<T : String?>(
    private val prefs: SharedPreferences,
    private val key: String,
    private val defaultValue: T,
    private val onChange: ((String?) -> Unit)? = null
) : ReadWriteProperty<Any?, String?> {
    override fun getValue(
        thisRef: Any?, property: KProperty<*>
    ): T = (prefs.getString(key, null) ?: defaultValue) as T

    override fun setValue(
        thisRef: Any?, property: KProperty<*>,
        value: String?
    ) {
        prefs.edit {
            // Writing null removes the entry, so a later read returns defaultValue.
            putString(key, value)
        }
        onChange?.invoke(value)
    }
}
