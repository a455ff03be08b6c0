/*
 * Backs a nullable Int property with one SharedPreferences key: reads return the stored value or
 * the default, and assigning null deletes the key.
 */
package app.core

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class IntPreferenceDelegate(
  private val prefs: SharedPreferences,
  private val key: String,
  private val defaultValue: Int,
  private val onChanged: ((Int?) -> Unit)? = null
) : ReadWriteProperty<Any?, Int?> {

  override fun getValue(thisRef: Any?, property: KProperty<*>): Int =
    prefs.getInt(key, defaultValue)

  override fun setValue(thisRef: Any?, property: KProperty<*>, value: Int?) {
    with(prefs.edit()) {
      if (value != null)
        putInt(key, value)
      else
        remove(key)
      apply()
    }
    // The callback receives the assigned value, including null, after apply() has queued the edit.
    onChanged?.invoke(value)
  }
}
