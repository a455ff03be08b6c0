/*
 * Delegated property that reads as null once expireTime milliseconds have passed since the last
 * write, with an ExpiringTimestamp tracking that write.
 */
package app.core

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class ExpiringProperty<T>(private val expireTime: Long) : ReadWriteProperty<Any?, T?> {
    @Volatile
    private var value: T? = null

    @Volatile
    private var timestamp = ExpiringTimestamp()

    @Synchronized
    override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        val expired = timestamp
            .hasExpired(expireTime)
        return if (expired) null else value
    }

    @Synchronized
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        this.value = value
        timestamp.markUpdated()
    }
}
