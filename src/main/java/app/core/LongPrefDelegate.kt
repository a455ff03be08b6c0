/*
 * Exposes a nullable Long SharedPreferences entry as a delegated property, reading with a default
 * and calling an optional callback after each write.
 */
package app.core

import android.content.SharedPreferences
import androidx.core.content.edit
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class LongPrefDelegate(
    private val prefs: SharedPreferences,
    private val key: String,
    private val defaultValue: Long,
    private val onChanged: ((Long?) -> Unit)? = null
) : ReadWriteProperty<Any?, Long?> {
    override fun getValue(
        thisRef: Any?, property: KProperty<*>
    ): Long? = prefs.getLong(key, defaultValue)

    override fun setValue(
        thisRef: Any?, property: KProperty<*>,
        value: Long?
    ) {
        prefs.edit {
            // Assigning null removes the key, so the next read returns defaultValue. The edit is
            // applied before onChanged runs.
            value?.let { putLong(key, value) } ?: remove(key)
        }
        onChanged?.invoke(value)
    }
}
