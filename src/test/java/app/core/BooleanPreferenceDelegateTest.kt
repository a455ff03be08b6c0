/*
 * Checks BooleanPreferenceDelegate over real SharedPreferences: a Boolean written through the
 * property is stored under its key, null removes the key so that reads fall back to the default
 * true, and the listener receives each assigned value, null included.
 */
package app.core

import android.app.Application
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BooleanPreferenceDelegateTest {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE)
    private val changes = mutableListOf<Boolean?>()
    /**
     * The key is "flag" and the default is true; the lambda appends every assigned value to
     * changes.
     */
    private var flag: Boolean? by BooleanPreferenceDelegate(prefs, "flag", true) { changes += it }

    @Test
    fun storesValueAndNullRemovesKeySoDefaultComesBack() {
        flag = false
        assertEquals(false, flag)
        assertEquals(false, prefs.getBoolean("flag", true))

        flag = null
        assertFalse(prefs.contains("flag"))
        assertEquals(true, flag)
        // The listener saw the two assignments, not the default true that the read returned after
        // the null.
        assertEquals(listOf(false, null), changes)
    }
}
