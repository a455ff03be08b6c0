/*
 * Backs a nullable Boolean property with one SharedPreferences key; reads never give null, because
 * the default stands in for a missing key.
 */
package app.core

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class BooleanPreferenceDelegate(
  private val prefs: SharedPreferences,
  private val key: String,
  private val defaultValue: Boolean,
  private val onChanged: ((Boolean?) -> Unit)? = null
) : ReadWriteProperty<Any?, Boolean?> {

  override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean =
    prefs.getBoolean(key, defaultValue)

  override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean?) {
    with(prefs.edit()) {
      if (value != null)
        putBoolean(key, value)
      else
        remove(key)
      apply()
    }
    // Runs after apply() has queued the edit and receives the assigned value, including null when
    // the key was removed.
    onChanged?.invoke(value)
  }
}
