package app.di

import kotlin.reflect.KClass

/**
 * Holds the parameters passed to a definition
 */
open class ParametersHolder(private val _values: List<Any?> = arrayListOf()) {

    private var index: Int? = null

    /**
     * Null before the first read, then 0; stops at lastIndex, so two values give 0, 1, 1.
     */
    fun increaseIndex() {
        index = index?.let {
            if (it < _values.lastIndex) it + 1 else _values.lastIndex
        } ?: 0
    }

    fun decreaseIndex() {
        index = index?.let {
            if (it == 0) null else if (it > 0) it - 1 else 0
        }
    }

    /**
     * Get the next parameter value if it is an instance of [clazz], else null
     */
    open fun <T : Any> get(clazz: KClass<*>): T {
        return if (_values.isEmpty()) {
            null
        } else {
            increaseIndex()
            // A null or non-matching value steps back, leaving it unconsumed.
            _values[index!!]?.takeIf { clazz.isInstance(it) } ?: null.also {
                decreaseIndex()
            }
        } as T
    }

    override fun toString() = "DefinitionParameters${_values.joinToString()}"
}
